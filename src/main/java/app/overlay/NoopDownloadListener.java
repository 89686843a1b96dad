/*
 * Shared, stateless download listener for the overlay's web view. On a download request it starts
 * no download and only reads AdOverlayActivity.staticValue.
 */
package app.overlay;

import android.webkit.DownloadListener;

final class NoopDownloadListener implements DownloadListener {
   static final NoopDownloadListener instance = new NoopDownloadListener();

   private NoopDownloadListener() {
   }

   public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      int value = AdOverlayActivity.staticValue;
   }
}
