/*
 * RelativeLayout that passes each intercepted touch to its x1.u_2 object, which is built from the
 * given key and two values. It returns false, so the children still receive every touch.
 */
package app.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

final class OverlayLayout extends RelativeLayout {
   final x1.u_2 adView;
   boolean overlayHidden;

   public OverlayLayout(Context context, String key, String firstValue, String secondValue) {
      super(context);
      this.adView = new x1.u_2(context, key);
      this.adView.d(firstValue);
      this.adView.c(secondValue);
   }

   public final boolean onInterceptTouchEvent(MotionEvent event) {
      // Touches are only observed here, never consumed.
      if(!this.overlayHidden) {
         this.adView.a(event);
      }

      return false;
   }
}
