/*
 * Sets the overlay activity's window background to a given drawable. BlurTask posts it once that
 * drawable is ready.
 */
package app.overlay;

import android.graphics.drawable.Drawable;

final class BackgroundRunnable implements Runnable {
   private final BlurTask owner;
   private final Drawable drawable;

   BackgroundRunnable(BlurTask blurTask, Drawable drawable) {
      this.owner = blurTask;
      this.drawable = drawable;
   }

   public final void run() {
      this.owner.owner.activity.getWindow().setBackgroundDrawable(this.drawable);
   }
}
