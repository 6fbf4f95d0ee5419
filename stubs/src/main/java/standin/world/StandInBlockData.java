// Stand-in server: block data of one block type (no properties except a light block's level, see StandInLight).
package standin.world;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class StandInBlockData implements BlockData {
    protected final Material material;

    protected StandInBlockData(Material material) {
        this.material = material;
    }

    /** Default block data of a block type; throws for a type that is not a block. */
    public static BlockData create(Material material) {
        if (!material.isBlock()) {
            throw new IllegalArgumentException("Cannot get data for not block " + material);
        }
        if (material == Material.LIGHT) {
            return new StandInLight(15);
        }
        return new StandInBlockData(material);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        return "minecraft:" + material.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandInBlockData && ((StandInBlockData) obj).getAsString().equals(getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    @Override
    public String toString() {
        return "StandInBlockData{" + getAsString() + "}";
    }
}
