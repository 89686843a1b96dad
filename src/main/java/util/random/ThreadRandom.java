package util.random;

import j$.util.concurrent.ThreadLocalRandom;

import java.util.Random;

import app.lang.CueTable;
import app.util2.RandomSource;

public final class ThreadRandom extends RandomSource {

    /**
     * Each call returns the calling thread's instance; keep it on that thread.
     */
    @Override
    public Random currentRandom() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        CueTable.checkNotNull(r, "current(...)");
        return r;
    }
}
