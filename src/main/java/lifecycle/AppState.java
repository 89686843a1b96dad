package lifecycle;

/**
 * Whether the application is running; PoolGameBase.dispose clears it.
 */
public class AppState {
    public static boolean active = true;
}
