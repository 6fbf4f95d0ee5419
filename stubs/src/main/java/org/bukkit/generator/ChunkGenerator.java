// Stand-in for the Spigot API type org.bukkit.generator.ChunkGenerator (declares only the members this project calls).
package org.bukkit.generator;

import java.util.Random;

import org.bukkit.Material;

public abstract class ChunkGenerator {

    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
    }

    public interface ChunkData {

        int getMinHeight();

        void setBlock(int x, int y, int z, Material material);

        Material getType(int x, int y, int z);
    }
}
