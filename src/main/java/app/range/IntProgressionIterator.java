package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

/**
 * Walks from first to last by step and stops when next equals end, without comparing past the
 * bound. This means the counter is never pushed beyond last, but it relies on last being exactly
 * reachable from first.
 */
public final class IntProgressionIterator extends IntIterator {
    private final int step;
    private boolean hasNext;
    private final int end;
    private int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.end = last;
        boolean notEmpty = false;
        if (step > 0 ? first <= last : first >= last) {
            notEmpty = true;
        }
        this.hasNext = notEmpty;
        // For an empty range next is set to last and hasNext to false, so the first nextInt hits
        // the end branch and throws NoSuchElementException.
        this.next = !notEmpty ? last : first;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.end) {
            if (!this.hasNext) {
                throw new NoSuchElementException();
            }
            this.hasNext = false;
            return value;
        }
        this.next = value + this.step;
        return value;
    }
}
