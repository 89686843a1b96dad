/*
 * Supplies the calling thread's ThreadLocalRandom as this RandomSource's Random, so each thread
 * gets its own generator.
 */
package util.random;

import java.util.concurrent.ThreadLocalRandom;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import app.util2.RandomSource;

public final class ThreadRandom extends RandomSource {

    @Override
    public Random currentRandom() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        Intrinsics.checkNotNull(r, "current(...)");
        return r;
    }
}
