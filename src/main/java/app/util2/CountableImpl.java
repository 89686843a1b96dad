package app.util2;

import java.util.Random;

/**
 * The default platform Countable: one java.util.Random per thread.
 */
public final class CountableImpl extends RandomSource {
    private final ThreadLocal<Random> implStorage = ThreadLocal.withInitial(Random::new);

    @Override
    public Random currentRandom() {
        return implStorage.get();
    }
}
