// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.util;

/** A source of random numbers (over java.util.Random in the stand-in). */
public interface RandomSource {
    static RandomSource create() { return new JavaRandomSource(new java.util.Random().nextLong()); }

    static RandomSource create(long seed) { return new JavaRandomSource(seed); }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    /** A number in [origin, bound). */
    default int nextInt(int origin, int bound) {
        if (origin >= bound) throw new IllegalArgumentException("bound - origin is non positive");
        return origin + nextInt(bound - origin);
    }

    default int nextIntBetweenInclusive(int min, int max) { return nextInt(max - min + 1) + min; }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
