/*
 * Computes the last value an integer progression from start toward end actually reaches for a
 * non-zero step.
 */
package app.util;

public final class ProgressionUtilKt {
    private static final int differenceModulo(int a, int b, int modulus) {
        return mod(mod(a, modulus) - mod(b, modulus), modulus);
    }

    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            // For 0 to 10 step 3: 10 minus mod(10 - 0, 3), that is 10 - 1 = 9; when start is
            // already at or past end, end is returned.
            return start >= end ? end : end - differenceModulo(end, start, step);
        }
        if (step < 0) {
            return start <= end ? end : end + differenceModulo(start, end, -step);
        }
        throw new IllegalArgumentException("Step is zero.");
    }

    /**
     * Java's % keeps the sign of value, so a negative remainder is shifted up: mod(-1, 3) is 2.
     */
    private static final int mod(int value, int modulus) {
        int remainder = value % modulus;
        return remainder >= 0 ? remainder : remainder + modulus;
    }
}
