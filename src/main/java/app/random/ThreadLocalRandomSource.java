/*
 * Supplies a Random backed by the calling thread's ThreadLocalRandom, checked to be non-null
 * before it is returned.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.checks.Preconditions;
import app.random.base.RandomSource;

public final class ThreadLocalRandomSource extends RandomSource {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Preconditions.checkNotNullExpressionValue(current, "current(...)");
        return current;
    }
}
