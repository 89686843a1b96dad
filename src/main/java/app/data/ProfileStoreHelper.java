package app.data;

import app.web.ProfileStoreProvider;
import app.web.WebFeatures;

import androidx.webkit.ProfileStore;

/** @noinspection ALL*/
public final class ProfileStoreHelper {

    /**
     * Throws instead of returning null when the profile store feature is unavailable.
     */
    public static ProfileStore getProfileStore() {
        if (WebFeatures.profileStoreFeature.isSupported()) {
            return ProfileStoreProvider.get();
        } else {
            throw WebFeatures.unsupported();
        }
    }

}
