/*
 * Coroutine exception handler that looks up the static Thread pre-handler getter by reflection
 * once and caches the outcome in a volatile field, which starts with the instance itself as a "not
 * yet looked up" sentinel. handleException delegates to handleUncaught and rethrows its checked
 * reflection exceptions unwrapped. On other API levels, or when no pre-handler is installed,
 * nothing is done with the exception.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Forwards exceptions to the current thread's uncaught exception pre-handler on API 26 and 27. */
public final class PreHandlerUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

  /** _preHandler == this: not looked up yet; otherwise the cached getter Method or null */
  private volatile Object _preHandler;

  public PreHandlerUncaughtHandler() {
    super(CoroutineExceptionHandler.Key);

    this._preHandler = this;
  }

  private final Method findPreHandler() {
    Object preHandler = this._preHandler;

    // Any value other than the sentinel, null included, is a finished lookup, so a missing or
    // non-public-static getter is not searched for again.
    if (preHandler != this) {
      return (Method) preHandler;
    }

    Method method = null;
    try {
      final Method getter = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");

      // save if it's accessible
      if (Modifier.isPublic(getter.getModifiers()) && Modifier.isStatic(getter.getModifiers())) {
        method = getter;
      }
    } catch (Throwable th) {
      // lookup failed; null is cached
    }

    // Two threads may both run the lookup before either writes; they store the same result, so the
    // race only repeats work.
    this._preHandler = method;

    return method;
  }

  @Override
  public void handleException(CoroutineContext context, Throwable th) {
    try {
      handleUncaught(context, th);
    } catch (ReflectiveOperationException e) {
      throw sneakyThrow(e);
    }
  }

  // Reflection errors escape unchanged, as they do from Kotlin.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  private void handleUncaught(CoroutineContext context, Throwable th)
      throws IllegalAccessException, InvocationTargetException {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

      final Method preHandler = this.findPreHandler();

      // A null result means no pre-handler is set; the instanceof check below turns it into a null
      // handler and the exception is skipped.
      final Object result = (preHandler != null) ? preHandler.invoke(null) : null; // static call

      final Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
          (result instanceof Thread.UncaughtExceptionHandler)
              ? (Thread.UncaughtExceptionHandler) result
              : null;

      if (uncaughtExceptionHandler != null) {
        uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), th);
      }
    }
  }
}
