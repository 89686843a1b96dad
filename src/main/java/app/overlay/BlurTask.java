/*
 * Builds a window background for the overlay activity from a bitmap looked up with the overlay's
 * blur settings. When blurring is on and the radius is valid, the bitmap goes through
 * RenderScript's intrinsic blur. Otherwise the bitmap is used as it is. The result is posted as a
 * BackgroundRunnable.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.util.Objects;

import admob.volley.I0_2;

final class BlurTask extends admob.volley.B_2 {
   final AdOverlayActivity owner;

   BlurTask(AdOverlayActivity overlayActivity, byte[] ignored) {
      super();
      Objects.requireNonNull(overlayActivity);
      this.owner = overlayActivity;
   }

   public final void a() {
      AdOverlayActivity overlayActivity = this.owner;
      Bitmap bitmap = t1.t_2.C().a(overlayActivity.overlayInfo.blurSettings.l);
      // With no bitmap, nothing is posted and the window background stays as it was.
      if(bitmap != null) {
         t1.t_2.g();
         t1.l_2 settings = overlayActivity.overlayInfo.blurSettings;
         boolean blurEnabled = settings.j;
         float radius = settings.k;
         Context context = overlayActivity.activity;
         BitmapDrawable drawable;
         // Blur only when enabled and the radius lies in (0, 25].
         if(blurEnabled && !(radius <= 0.0f) && !(radius > 25.0f)) {
            try {
               // Scaling to the bitmap's own size gives a copy to use as blur input. createBitmap
               // then gives a second bitmap of the same size to receive the output.
               Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
               Bitmap blurred = Bitmap.createBitmap(scaled);
               RenderScript renderScript = RenderScript.create(context);
               ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
               Allocation input = Allocation.createFromBitmap(renderScript, scaled);
               Allocation output = Allocation.createFromBitmap(renderScript, blurred);
               blur.setRadius(radius);
               blur.setInput(input);
               // forEach writes the blurred pixels into the output allocation, and copyTo moves
               // them into the blurred bitmap.
               blur.forEach(output);
               output.copyTo(blurred);
               input.destroy();
               output.destroy();
               blur.destroy();
               renderScript.destroy();
               drawable = new BitmapDrawable(context.getResources(), blurred);
            }
            catch(RuntimeException e) {
               // If any RenderScript step throws, the unblurred bitmap is used, so a background is
               // still posted.
               drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
         }
         else {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
         }

         I0_2.l.post(new BackgroundRunnable(this, drawable));
      }
   }
}
