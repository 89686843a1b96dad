/*
 * The static initializer collects every MainDispatcherFactory service, keeps the one with the
 * highest load priority and asks MainDispatcherHelper to create the dispatcher. Any failure
 * propagates out of class initialization, which Java reports as an ExceptionInInitializerError.
 */
package app.dispatch;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.internal.SystemPropsKt;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Holds the single main dispatcher. It is chosen once, during class initialization, from the
 * MainDispatcherFactory services visible to this class's loader.
 */
public final class MainDispatcherLoader {
    public static final MainDispatcherLoader INSTANCE = new MainDispatcherLoader();
    public static final MainCoroutineDispatcher mainDispatcher;

    static {
        SystemPropsKt.systemProp("kotlinx.coroutines.fast.service.loader", true);
        // Static initializers run in textual order, so INSTANCE is already set when it is used
        // here.
        mainDispatcher = INSTANCE.loadMainDispatcher();
    }

    private MainDispatcherLoader() {
    }

    private final MainCoroutineDispatcher loadMainDispatcher() {
        try {
            // The full factory list is kept because it is also passed to the chosen factory's
            // createDispatcher.
            List factories = SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(MainDispatcherFactory.class, MainDispatcherFactory.class.getClassLoader()).iterator()));
            // Pick the factory with the highest load priority
            Iterator iterator = factories.iterator();
            Object best;
            if (!iterator.hasNext()) {
                best = null;
            } else {
                best = iterator.next();
                if (iterator.hasNext()) {
                    int bestPriority = ((MainDispatcherFactory) best).getLoadPriority();
                    do {
                        Object candidate = iterator.next();
                        int priority = ((MainDispatcherFactory) candidate).getLoadPriority();
                        // Because the comparison is strict, a tie keeps the earlier factory. For
                        // example, priorities 0, 2, 2 select the second factory.
                        if (bestPriority < priority) {
                            best = candidate;
                            bestPriority = priority;
                        }
                    } while (iterator.hasNext());
                }
            }
            MainDispatcherFactory factory = (MainDispatcherFactory) best;
            if (factory != null) {
                MainCoroutineDispatcher dispatcher = MainDispatcherHelper.tryCreate(factory, factories);
                if (dispatcher != null) {
                    return dispatcher;
                }
            }
            // Mask 3 clears both cause and hint, so this throws the missing-module
            // IllegalStateException. The return after it is never reached.
            MainDispatcherHelper.failWith$default(null, null, 3, null);
            return null;
        } catch (Throwable e) {
            // Mask 2 keeps the cause, so the caught throwable is rethrown as it is. This includes
            // any throwable that tryCreate rethrew.
            MainDispatcherHelper.failWith$default(e, null, 2, null);
            return null;
        }
    }
}
