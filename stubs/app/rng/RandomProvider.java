// Stand-in for Kotlin's AbstractPlatformRandom under the name the code calls: a kotlin.random.Random
// that draws every value from the java.util.Random that impl() gives.
package app.rng;

import java.util.Random;

public abstract class RandomProvider extends kotlin.random.Random {
    public abstract Random impl();

    @Override
    public int nextBits(int bitCount) {
        if (bitCount <= 0) {
            return 0;
        }
        return impl().nextInt() >>> (32 - bitCount);
    }

    @Override
    public int nextInt() {
        return impl().nextInt();
    }

    @Override
    public int nextInt(int until) {
        return impl().nextInt(until);
    }

    @Override
    public long nextLong() {
        return impl().nextLong();
    }

    @Override
    public boolean nextBoolean() {
        return impl().nextBoolean();
    }

    @Override
    public double nextDouble() {
        return impl().nextDouble();
    }

    @Override
    public float nextFloat() {
        return impl().nextFloat();
    }

    @Override
    public byte[] nextBytes(byte[] array) {
        impl().nextBytes(array);
        return array;
    }
}
