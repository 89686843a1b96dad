/*
 * Runs a handler for an element that could not be delivered and turns any exception it throws into
 * an UndeliveredElementException. callUndeliveredHandler passes that exception to the context's
 * coroutine exception handler. onCancellationHandler wraps the same call as a one-argument
 * function: the cancellation cause it receives is not passed on.
 */
package app.dispatch;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.internal.UndeliveredElementException;
import functions.UnaryFunction;
import kotlin.jvm.internal.Lambda;
import kotlin.ExceptionsKt;
import kotlin.Unit;

public final class UndeliveredElementHandler {
    public static final <E> UnaryFunction<Throwable, Unit> onCancellationHandler(UnaryFunction<? super E, Unit> handler, E value, CoroutineContext context) {
        // Invoked with the cancellation cause; passes the element on to the undelivered handler
        final class CancellationHandler extends Lambda implements UnaryFunction {
            CancellationHandler() {
                // Declares arity 1 to the Kotlin Lambda base class.
                super(1);
            }

            public final void invoke(Throwable cause) {
                UndeliveredElementHandler.callUndeliveredHandler(handler, value, context);
            }

            @Override
            public Object apply(Object o) {
                // Returns Unit because the function interface must return a value.
                invoke((Throwable) o);
                return Unit.INSTANCE;
            }
        }
        return new CancellationHandler();
    }

    public static final <E> void callUndeliveredHandler(UnaryFunction<? super E, Unit> handler, E value, CoroutineContext context) {
        // Starting from null means any handler failure produces a fresh UndeliveredElementException.
        UndeliveredElementException reportException = callHandlerSafely(handler, value, (UndeliveredElementException) null);
        if (reportException != null) {
            CoroutineExceptionHandlerKt.handleCoroutineException(context, reportException);
        }
    }

    /**
     * Mask bit 2 drops the passed exception, so a failure always creates a new one.
     */
    public static /* synthetic */ UndeliveredElementException callHandlerSafelyDefault(UnaryFunction unaryFunction, Object obj, UndeliveredElementException undeliveredException, int mask, Object unused) {
        if ((mask & 2) != 0) {
            undeliveredException = null;
        }
        return callHandlerSafely(unaryFunction, obj, undeliveredException);
    }

    /**
     * On success the incoming exception is returned unchanged, possibly null. On failure the
     * result depends on the incoming exception, so several handler failures can accumulate on one
     * exception.
     */
    public static final <E> UndeliveredElementException callHandlerSafely(UnaryFunction<? super E, Unit> handler, E value, UndeliveredElementException undeliveredException) {
        try {
            handler.apply(value);
            return undeliveredException;
        } catch (Throwable ex) {
            // A new exception is created when none was given, or when the given one already has
            // this throwable as its cause. Otherwise the throwable is added as suppressed and the
            // existing exception is returned.
            if (undeliveredException == null || undeliveredException.getCause() == ex) {
                return new UndeliveredElementException("Exception in undelivered element handler for " + value, ex);
            }
            ExceptionsKt.addSuppressed(undeliveredException, ex);
            return undeliveredException;
        }
    }
}
