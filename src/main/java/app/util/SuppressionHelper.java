/*
 * Attaches a suppressed exception to a Throwable through reflection, so the call works even where
 * Throwable has no addSuppressed method. A nested holder looks the methods up once, when it is
 * first touched. addSuppressed then invokes the cached method, or does nothing when none was
 * found. Any failure from the reflective call is rethrown as is, without a checked-exception
 * declaration.
 */
package app.util;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

import app.util2.Countable;
import app.util2.CountableImpl;

public class SuppressionHelper {
    // Throwable's suppression methods, looked up by reflection; null where the runtime lacks them.
    private static final class SuppressionMethods {
        public static final Method addSuppressedMethod;
        public static final SuppressionMethods instance = new SuppressionMethods();
        public static final Method getSuppressedMethod;

        static {
            // The first loop keeps the addSuppressed overload whose only parameter is Throwable;
            // the second keeps the first method named getSuppressed, whatever its signature.
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNull(methods);
            int length = methods.length;
            Method method = null;
            Method found = null;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                Method candidate = methods[i];
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                    // ArraysKt.single throws unless the array has exactly one element, so a
                    // same-named method with zero or several parameters would fail this holder's
                    // initialization.
                    if (Intrinsics.areEqual(ArraysKt.single(parameterTypes), Throwable.class)) {
                        found = candidate;
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = found;
            int count = methods.length;
            int j = 0;
            while (true) {
                if (j >= count) {
                    break;
                }
                Method current = methods[j];
                if (Intrinsics.areEqual(current.getName(), "getSuppressed")) {
                    method = current;
                    break;
                }
                j++;
            }
            getSuppressedMethod = method;
        }
    }

    public void addSuppressed(Throwable cause, Throwable exception) {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Intrinsics.checkNotNullParameter(exception, "exception");
        Method method = SuppressionMethods.addSuppressedMethod;
        // Without the method, the call is a no-op and exception is dropped.
        if (method != null) {
            try {
                // Errors raised by addSuppressed itself, such as self-suppression, reach the catch
                // wrapped in InvocationTargetException, and that wrapper is what gets rethrown.
                method.invoke(cause, new Object[]{exception});
            } catch (Throwable thrown) {
                // Rethrow unchanged without declaring the checked reflection exceptions.
                throw sneakyThrow(thrown);
            }
        }
    }

    public Countable newPlatform() {
        return new CountableImpl();
    }

    /**
     * The cast to T is erased, so any Throwable leaves without a throws clause; the method never
     * returns, and its RuntimeException type only lets callers write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
