package app.data;

import androidx.webkit.internal.WebViewFeatureInternal;

/** @noinspection ALL*/
public class StringUtils {

    /**
     * Adds no check of its own and defers entirely to WebViewFeatureInternal.isSupported.
     */
    public static boolean isValidString(String string) {
        return WebViewFeatureInternal.isSupported(string);
    }

}
