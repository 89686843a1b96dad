package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A progression with a step of 1 whose isEmpty, equals, hashCode and toString ignore the step. It
 * keeps a static EMPTY range built in the static initializer.
 */
public final class IntRange extends IntProgression {

    private static final IntRange EMPTY;

    public static final Companion Companion = new Companion(null);

    public IntRange(int start, int end) {
        super(start, end, 1);
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds. Non-empty ranges need matching
            // first and last.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            IntRange intRange = (IntRange) obj;
            if (getFirst() != intRange.getFirst() || getLast() != intRange.getLast()) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // For example, 2..5 hashes to 2 * 31 + 5 = 67, and every empty range hashes to -1.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    static {
        // 1..0 is empty because first 1 is greater than last 0.
        IntRange intRange = new IntRange(1, 0);
        EMPTY = intRange;
    }
}
