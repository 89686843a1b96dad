/*
 * Mirrors ClubItem: passes bytes to BaseCipher and overrides emptyKeyBytes using CipherBytes.
 */
package app.codec;

final class RewardPopupFactory extends BaseCipher {
    RewardPopupFactory(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] emptyKeyBytes() {
        return CipherBytes.toBytes("");
    }
}
