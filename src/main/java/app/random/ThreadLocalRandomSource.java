/*
 * Supplies the calling thread's ThreadLocalRandom as the Random implementation, and looks it up
 * again on each call instead of caching one instance.
 */
package app.random;

import app.rng.RandomProvider;
import app.util.Preconditions;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomProvider {
    @Override
    public final Random impl() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        Preconditions.checkNotNull("current(...)", random);
        return random;
    }
}
