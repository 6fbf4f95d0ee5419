// Stand-in server: block data of a LIGHT block, carrying its light level 0..15.
package standin.world;

import org.bukkit.Material;
import org.bukkit.block.data.type.Light;

public class StandInLight extends StandInBlockData implements Light {
    private int level;

    public StandInLight(int level) {
        super(Material.LIGHT);
        setLevel(level);
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        if (level < 0 || level > getMaximumLevel()) {
            throw new IllegalArgumentException("Light level must be between 0 and 15: " + level);
        }
        this.level = level;
    }

    @Override
    public int getMaximumLevel() {
        return 15;
    }

    /**
     * Waterlogged is always false here; a server writes the block's actual waterlogged state.
     */
    @Override
    public String getAsString() {
        return "minecraft:light[level=" + level + ",waterlogged=false]";
    }
}
