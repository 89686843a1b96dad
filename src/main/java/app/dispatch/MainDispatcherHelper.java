/*
 * Creates the main coroutine dispatcher from a factory and turns any failure into a thrown
 * exception. tryCreate returns only when the factory succeeds. failWith never returns normally: it
 * either rethrows the given cause or reports a missing main dispatcher module.
 */
package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlin.KotlinNothingValueException;

import java.util.List;

public final class MainDispatcherHelper {
    /**
     * Default-argument bridge. Bit 1 clears the cause and bit 2 clears the hint, so mask = 3 clears
     * both.
     */
    static /* synthetic */ MainDispatcherImpl failWith$default(Throwable e, String hintOnError, int mask, Object unused) {
        if ((mask & 1) != 0) {
            e = null;
        }
        if ((mask & 2) != 0) {
            hintOnError = null;
        }
        return failWith(e, hintOnError);
    }

    /**
     * Any throwable from the factory goes to failWith, which rethrows it, so this method never
     * returns a failure value.
     */
    public static final MainCoroutineDispatcher tryCreate(MainDispatcherFactory factory, List<? extends MainDispatcherFactory> allFactories) {
        try {
            return factory.createDispatcher(allFactories);
        } catch (Throwable cause) {
            return failWith(cause, factory.hintOnError());
        }
    }

    static final MainDispatcherImpl failWith(Throwable cause, String hintOnError) {
        // The cause is rethrown unchecked
        if (cause != null) {
            throw sneakyThrow(cause);
        }
        throwMissingMainDispatcher();
        // throwMissingMainDispatcher always throws, so this line is never reached. It only
        // satisfies the declared return type.
        throw new KotlinNothingValueException();
    }

    public static final Void throwMissingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    /**
     * A dispatcher counts as main when its immediate form is a MainDispatcherImpl.
     */
    public static final boolean isMainDispatcher(MainCoroutineDispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MainDispatcherImpl;
    }

    /**
     * The cast to T is erased at run time, so checked throwables are thrown without being wrapped.
     * The RuntimeException return type lets callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
