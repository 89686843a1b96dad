/*
 * Callback attached to the overlay activity. Each call invokes T on the owner's web view if there
 * is one. The callback's arguments are not read.
 */
package app.overlay;

import com.google.android.gms.internal.ads.Kx;
import com.google.android.gms.internal.ads.Ly;

final class OverlayListener implements Ly {
   private final AdOverlayActivity owner;

   OverlayListener(AdOverlayActivity overlayActivity) {
      this.owner = overlayActivity;
   }

   public final void a(boolean flag, int code, String message, String detail) {
      Kx webView = this.owner.webView;
      if(webView != null) {
         webView.T();
      }

   }
}
