/*
 * Checked exception thrown by overlay code, for example when a web view has no ViewGroup parent.
 */
package app.overlay;

final class OverlayException extends Exception {
   public OverlayException(String message) {
      super(message);
   }

   public OverlayException(String message, Throwable cause) {
      super(message, cause);
   }
}
