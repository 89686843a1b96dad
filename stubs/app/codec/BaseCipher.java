// Stand-in for the Google Mobile Ads SDK's internal cipher base class, under the name the copied files use: only the members they call.
package app.codec;

public abstract class BaseCipher {
    protected final byte[] key;

    protected BaseCipher(byte[] key) {
        this.key = key;
    }

    protected abstract byte[] emptyKeyBytes();
}
