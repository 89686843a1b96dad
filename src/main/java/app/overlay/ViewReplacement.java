/*
 * Takes a web view out of its parent ViewGroup. It records the view's layout params, context,
 * parent and child position, so the view can be put back in the same place later.
 */
package app.overlay;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.internal.ads.Kx;

public final class ViewReplacement {
   public final ViewGroup.LayoutParams layoutParams;
   public final Context context;
   public final ViewGroup parent;
   public final int index;

   public ViewReplacement(Kx webView) throws OverlayException {
      // Layout params and context are read before the parent check, so they are set even on the
      // throwing path. The exception means the object is never returned.
      this.layoutParams = webView.getLayoutParams();
      ViewParent viewParent = webView.getParent();
      this.context = webView.Q();
      if(viewParent instanceof ViewGroup) {
         this.parent = (ViewGroup)viewParent;
         // The index must be taken before removeView, because afterwards the view is no longer a
         // child and its position is lost.
         this.index = this.parent.indexOfChild(webView.l0());
         this.parent.removeView(webView.l0());
         webView.g1(true);
      } else {
         // A missing parent (null) also lands here, since null is not an instance of ViewGroup.
         throw new OverlayException("Could not get the parent of the WebView for an overlay.");
      }
   }
}
