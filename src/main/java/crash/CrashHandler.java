package crash;

/**
 * Installed as the default handler in debug builds: prints the uncaught exception, then hands it
 * to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        System.err.println("Uncaught exception in thread " + thread.getName());
        throwable.printStackTrace();
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
