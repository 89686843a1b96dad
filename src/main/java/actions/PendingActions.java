package actions;

/**
 * Work that waits for an interstitial to close; AdManager posts it to the render thread and
 * clears it.
 */
public class PendingActions {
    public static Runnable afterAd;
}
