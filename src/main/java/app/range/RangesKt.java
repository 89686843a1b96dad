/*
 * Clamping helpers for int and long, plus downTo, which builds a descending IntProgression with
 * step -1. For example, coerceAtLeast(3, 5) returns 5, and coerceAtMost(7, 4) returns 4.
 */
package app.range;

class RangesKt extends RangesBase {
    public static int coerceAtLeast(int value, int minimum) {
        if (value < minimum) {
            return minimum;
        }
        return value;
    }

    public static long coerceAtLeast(long value, long minimum) {
        if (value < minimum) {
            return minimum;
        }
        return value;
    }

    public static int coerceAtMost(int value, int maximum) {
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    public static long coerceAtMost(long value, long maximum) {
        if (value > maximum) {
            return maximum;
        }
        return value;
    }

    public static IntProgression downTo(int from, int to) {
        // A step of -1 makes isEmpty test first < last, so a call whose to is above from gives an
        // empty progression.
        return IntProgression.companion.fromClosedRange(from, to, -1);
    }
}
