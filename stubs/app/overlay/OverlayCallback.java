// Stand-in for the Google Mobile Ads SDK's internal overlay callback, under the name the copied files use: only the members they call.
package app.overlay;

public interface OverlayCallback {
}
