// Stand-in server: the terrain of a world created without a generator (stone below y 64, air above).
package standin.world;

import java.util.Random;

import org.bukkit.Material;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public class VanillaTerrain extends ChunkGenerator {
    public static final int SURFACE = 64;

    @Override
    public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = chunkData.getMinHeight(); y < SURFACE; y++) {
                    chunkData.setBlock(x, y, z, Material.STONE);
                }
            }
        }
    }
}
