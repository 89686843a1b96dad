package app.data;

import app.web.WebFeatures;

/** @noinspection ALL*/
public class StringUtils {

    /**
     * Adds no check of its own and defers entirely to WebFeatures.isValid.
     */
    public static boolean isValidString(String string) {
        return WebFeatures.isValid(string);
    }

}
