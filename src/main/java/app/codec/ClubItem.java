/*
 * Specializes BaseCipher, passing its bytes up and building key bytes with CipherBytes.
 */
package app.codec;

final class ClubItem extends BaseCipher {
    ClubItem(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] emptyKeyBytes() {
        return CipherBytes.toBytes("");
    }
}
