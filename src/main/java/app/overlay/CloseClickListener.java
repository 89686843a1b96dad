/*
 * Close button handler: stores close reason 2 on the owning overlay and then finishes its
 * activity.
 */
package app.overlay;

import android.view.View;

import java.util.Objects;

final class CloseClickListener implements View.OnClickListener {
   final AdOverlayActivity owner;

   CloseClickListener(AdOverlayActivity overlayActivity) {
      Objects.requireNonNull(overlayActivity);
      this.owner = overlayActivity;
   }

   public final void onClick(View view) {
      this.owner.closeReason = 2;
      this.owner.activity.finish();
   }
}
