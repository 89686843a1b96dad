/*
 * Abstract base for coroutine exception handlers that registers every subclass under
 * CoroutineExceptionHandler.Key; the public constructor ignores its marker argument and delegates
 * to the private one.
 */
package app.crash;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseCrashHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
  public BaseCrashHandler(DefaultConstructorMarker options) {
    this();
  }

  private BaseCrashHandler() { super(CoroutineExceptionHandler.Key); }
}
