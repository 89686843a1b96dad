/*
 * Returns the ProfileStoreImpl singleton when WebView reports the multi-profile feature as
 * supported, and otherwise throws the UnsupportedOperationException that WebViewFeatureInternal
 * builds.
 */
package app.data;

import androidx.webkit.internal.ProfileStoreImpl;
import androidx.webkit.internal.WebViewFeatureInternal;

import androidx.webkit.ProfileStore;

/** @noinspection ALL*/
public final class ProfileStoreHelper {

    public static ProfileStore getProfileStore() {
        if (WebViewFeatureInternal.MULTI_PROFILE.isSupported()) {
            return ProfileStoreImpl.getInstance();
        } else {
            throw WebViewFeatureInternal.getUnsupportedOperationException();
        }
    }

}
