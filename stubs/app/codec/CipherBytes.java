// Stand-in for the Google Mobile Ads SDK's internal byte helper, under the name the copied files use: only the members they call.
package app.codec;

import java.nio.charset.StandardCharsets;

public final class CipherBytes {
    private CipherBytes() {
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
