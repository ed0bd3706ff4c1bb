// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.util;

import java.util.Random;

/** Stand-in only: the RandomSource behind RandomSource.create. */
final class JavaRandomSource implements RandomSource {
    private final Random random;

    JavaRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override public void setSeed(long seed) { random.setSeed(seed); }

    @Override public int nextInt() { return random.nextInt(); }

    @Override public int nextInt(int bound) { return random.nextInt(bound); }

    @Override public long nextLong() { return random.nextLong(); }

    @Override public boolean nextBoolean() { return random.nextBoolean(); }

    @Override public float nextFloat() { return random.nextFloat(); }

    @Override public double nextDouble() { return random.nextDouble(); }

    @Override public double nextGaussian() { return random.nextGaussian(); }
}
