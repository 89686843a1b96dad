/*
 * Sets a window's display-cutout layout mode on its layout params.
 */
package app.overlay;

import android.view.WindowManager;

public final class CutoutModeHelper {
   public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int mode) {
      params.layoutInDisplayCutoutMode = mode;
   }
}
