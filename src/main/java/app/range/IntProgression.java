/*
 * A run of ints from first toward last in steps of step, with last taken from
 * getProgressionLastElement rather than directly from end. Iteration goes through
 * IntProgressionIterator. isEmpty depends on the sign of step, and equals and hashCode use it so
 * that all empty progressions count as equal. The Companion only forwards to the constructor.
 */
package app.range;

import app.util.ProgressionUtilKt;

import kotlin.collections.IntIterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class IntProgression implements Iterable<Integer> {
    private final int first;
    private final int last;
    private final int step;

    public static final Companion companion = new Companion(null);

    public final int getFirst() {
        return this.first;
    }

    public final int getLast() {
        return this.last;
    }

    public final int getStep() {
        return this.step;
    }

    public IntProgression(int start, int end, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        // Integer.MIN_VALUE is rejected because toString negates the step, and -Integer.MIN_VALUE
        // overflows back to Integer.MIN_VALUE.
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        this.last = ProgressionUtilKt.getProgressionLastElement(start, end, step);
        this.step = step;
    }

    @Override
    public IntIterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }

    public boolean isEmpty() {
        // With a positive step the progression is empty when first > last. With a negative step it
        // is empty when first < last, so 5 downTo 7 holds nothing.
        if (this.step > 0) {
            return this.first > this.last;
        }
        return this.first < this.last;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IntProgression) {
            // When both sides are empty the fields are never compared, so for example (1, 0, 1)
            // equals (9, 3, 2). Otherwise first, last and step must all match.
            if (!isEmpty() || !((IntProgression) obj).isEmpty()) {
                IntProgression intProgression = (IntProgression) obj;
                if (this.first != intProgression.first || this.last != intProgression.last || this.step != intProgression.step) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // Returning -1 for every empty progression keeps hashCode consistent with equals,
            // which treats all empty progressions as equal.
            return -1;
        }
        return ((this.first * 31) + this.last) * 31 + this.step;
    }

    @Override
    public String toString() {
        if (this.step > 0) {
            return this.first + ".." + this.last + " step " + this.step;
        }
        // A negative step is printed as its magnitude after downTo. For example, first 9, last 1
        // and step -2 prints "9 downTo 1 step 2".
        return this.first + " downTo " + this.last + " step " + (-this.step);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final IntProgression fromClosedRange(int start, int end, int step) {
            return new IntProgression(start, end, step);
        }
    }
}
