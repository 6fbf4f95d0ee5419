// Stand-in for the Spigot API type org.bukkit.util.noise.PerlinNoiseGenerator (declares only the members this project calls).
package org.bukkit.util.noise;

import java.util.Random;

/** Improved Perlin noise over a permutation shuffled from the seed. */
public class PerlinNoiseGenerator extends NoiseGenerator {

    public PerlinNoiseGenerator(long seed) {
        this(new Random(seed));
    }

    public PerlinNoiseGenerator(Random rand) {
        offsetX = rand.nextDouble() * 256;
        offsetY = rand.nextDouble() * 256;
        offsetZ = rand.nextDouble() * 256;
        for (int i = 0; i < 256; i++) {
            perm[i] = i;
        }
        // Fisher-Yates shuffle
        for (int i = 255; i > 0; i--) {
            int j = rand.nextInt(i + 1);
            int t = perm[i];
            perm[i] = perm[j];
            perm[j] = t;
        }
        for (int i = 0; i < 256; i++) {
            perm[i + 256] = perm[i];
        }
    }

    @Override
    public double noise(double x, double y, double z) {
        x += offsetX;
        y += offsetY;
        z += offsetZ;

        int fx = floor(x);
        int fy = floor(y);
        int fz = floor(z);
        // unit cube that contains the point
        int cx = fx & 255;
        int cy = fy & 255;
        int cz = fz & 255;
        // relative position inside the cube
        x -= fx;
        y -= fy;
        z -= fz;

        double u = fade(x);
        double v = fade(y);
        double w = fade(z);

        // hash the 8 cube corners
        int a = perm[cx] + cy;
        int aa = perm[a] + cz;
        int ab = perm[a + 1] + cz;
        int b = perm[cx + 1] + cy;
        int ba = perm[b] + cz;
        int bb = perm[b + 1] + cz;

        return lerp(w,
                lerp(v,
                        lerp(u, grad(perm[aa], x, y, z), grad(perm[ba], x - 1, y, z)),
                        lerp(u, grad(perm[ab], x, y - 1, z), grad(perm[bb], x - 1, y - 1, z))),
                lerp(v,
                        lerp(u, grad(perm[aa + 1], x, y, z - 1), grad(perm[ba + 1], x - 1, y, z - 1)),
                        lerp(u, grad(perm[ab + 1], x, y - 1, z - 1), grad(perm[bb + 1], x - 1, y - 1, z - 1))));
    }
}
