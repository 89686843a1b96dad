package popup;

/**
 * Marks a popup that the back key does not close.
 */
public interface BlockingPopup {
}
