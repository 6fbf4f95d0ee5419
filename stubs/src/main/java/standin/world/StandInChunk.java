// Stand-in server: the blocks of one 16x16 chunk column (types and light levels); also the ChunkData handed to
// ChunkGenerator.generateNoise.
package standin.world;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.generator.ChunkGenerator;

public class StandInChunk implements ChunkGenerator.ChunkData {
    private final int minHeight;
    private final int maxHeight;
    final Material[] types;
    /** Light level by block index, for LIGHT blocks only. */
    final Map<Integer, Integer> lightLevels = new HashMap<>();

    StandInChunk(int minHeight, int maxHeight) {
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.types = new Material[16 * 16 * (maxHeight - minHeight)];
        Arrays.fill(types, Material.AIR);
    }

    boolean inside(int x, int y, int z) {
        return x == (x & 15) && z == (z & 15) && y >= minHeight && y < maxHeight;
    }

    int index(int x, int y, int z) {
        return ((y - minHeight) * 16 + z) * 16 + x;
    }

    @Override
    public int getMinHeight() {
        return minHeight;
    }

    /** Local coordinates outside the chunk are ignored, as on a server. */
    @Override
    public void setBlock(int x, int y, int z, Material material) {
        if (!inside(x, y, z)) {
            return;
        }
        if (!material.isBlock()) {
            throw new IllegalArgumentException("Material " + material + " is not a block");
        }
        int i = index(x, y, z);
        types[i] = material;
        if (material == Material.LIGHT) {
            lightLevels.put(i, 15);
        } else {
            lightLevels.remove(i);
        }
    }

    @Override
    public Material getType(int x, int y, int z) {
        if (!inside(x, y, z)) {
            return Material.AIR;
        }
        return types[index(x, y, z)];
    }

    int getLightLevel(int x, int y, int z) {
        Integer level = lightLevels.get(index(x, y, z));
        return level == null ? 15 : level;
    }

    void setLightLevel(int x, int y, int z, int level) {
        lightLevels.put(index(x, y, z), level);
    }
}
