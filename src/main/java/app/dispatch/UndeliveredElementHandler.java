package app.dispatch;

import context.ExecutionContext;
import coroutines.ExceptionHandling;
import functions.UnaryFunction;
import lambda.LambdaBase;
import lang.Exceptions;
import lang.UnitValue;

public final class UndeliveredElementHandler {
    /**
     * The returned callback ignores the cancellation cause and hands the captured value to
     * handler. A failure in handler is reported through context, not thrown to the canceller.
     */
    public static final <E> UnaryFunction<Throwable, UnitValue> onCancellationHandler(UnaryFunction<? super E, UnitValue> handler, E value, ExecutionContext context) {
        // Invoked with the cancellation cause; passes the element on to the undelivered handler
        final class CancellationHandler extends LambdaBase implements UnaryFunction {
            CancellationHandler() {
                super(1);
            }

            public final void invoke(Throwable cause) {
                UndeliveredElementHandler.callUndeliveredHandler(handler, value, context);
            }

            @Override
            public Object apply(Object o) {
                invoke((Throwable) o);
                return UnitValue.INSTANCE;
            }
        }
        return new CancellationHandler();
    }

    public static final <E> void callUndeliveredHandler(UnaryFunction<? super E, UnitValue> handler, E value, ExecutionContext context) {
        // Starting from null means any handler failure produces a fresh UndeliveredElementFailure.
        UndeliveredElementFailure reportException = callHandlerSafely(handler, value, (UndeliveredElementFailure) null);
        if (reportException != null) {
            ExceptionHandling.handleException(context, reportException);
        }
    }

    /**
     * Bit 2 of mask clears undeliveredException, so the handler runs with no prior failure.
     */
    public static /* synthetic */ UndeliveredElementFailure callHandlerSafelyDefault(UnaryFunction unaryFunction, Object obj, UndeliveredElementFailure undeliveredException, int mask, Object unused) {
        if ((mask & 2) != 0) {
            undeliveredException = null;
        }
        return callHandlerSafely(unaryFunction, obj, undeliveredException);
    }

    public static final <E> UndeliveredElementFailure callHandlerSafely(UnaryFunction<? super E, UnitValue> handler, E value, UndeliveredElementFailure undeliveredException) {
        try {
            handler.apply(value);
            // On success the incoming exception is returned unchanged, which may be null.
            return undeliveredException;
        } catch (Throwable ex) {
            // A new wrapper is made when there is none yet, or when the existing one already has
            // this exact throwable as its cause. Otherwise the throwable is added as suppressed,
            // so one exception carries every handler failure.
            if (undeliveredException == null || undeliveredException.getCause() == ex) {
                return new UndeliveredElementFailure("Exception in undelivered element handler for " + value, ex);
            }
            Exceptions.addSuppressed(undeliveredException, ex);
            return undeliveredException;
        }
    }
}
