package app.random.base;

import java.util.Random;

/** A random source backed by a java.util.Random that subclasses supply. */
public abstract class RandomSource {
   public abstract Random getRandom();
}
