package app.util2;

import java.util.Random;

/**
 * A Countable backed by a java.util.Random that subclasses supply; size draws the next int from it.
 */
public abstract class RandomSource extends Countable {
    public abstract Random currentRandom();

    @Override
    public int size() {
        return currentRandom().nextInt();
    }
}
