// Stand-in for the Spigot API type org.bukkit.util.noise.NoiseGenerator (declares only the members this project calls).
package org.bukkit.util.noise;

public abstract class NoiseGenerator {
    /** Permutation table, 256 entries repeated twice so lookups need no wrapping. */
    protected final int[] perm = new int[512];
    protected double offsetX;
    protected double offsetY;
    protected double offsetZ;

    public static int floor(double x) {
        return x >= 0 ? (int) x : (int) x - 1;
    }

    /** Quintic fade curve 6t^5 - 15t^4 + 10t^3. */
    protected static double fade(double x) {
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    protected static double lerp(double x, double y, double z) {
        return y + x * (z - y);
    }

    /** Dot product of (x, y, z) with one of the 12 cube-edge gradients picked by the hash. */
    protected static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }

    public abstract double noise(double x, double y, double z);

    public double noise(double x, double y, int octaves, double frequency, double amplitude, boolean normalized) {
        return noise(x, y, 0, octaves, frequency, amplitude, normalized);
    }

    /**
     * Sums octaves: each octave samples at the running frequency and is weighted by the running
     * amplitude (both start at 1 and are multiplied by frequency and amplitude per octave). When
     * normalized, the sum is divided by the total of the weights.
     */
    public double noise(double x, double y, double z, int octaves, double frequency, double amplitude, boolean normalized) {
        double result = 0;
        double amp = 1;
        double freq = 1;
        double total = 0;
        for (int i = 0; i < octaves; i++) {
            result += noise(x * freq, y * freq, z * freq) * amp;
            total += amp;
            freq *= frequency;
            amp *= amplitude;
        }
        if (normalized && total != 0) {
            result /= total;
        }
        return result;
    }
}
