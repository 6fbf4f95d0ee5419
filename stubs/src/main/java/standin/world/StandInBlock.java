// Stand-in server: a block position in a stand-in world; reads and writes the world's chunk storage.
package standin.world;

import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public class StandInBlock implements Block {
    /** Blocks that drop nothing when broken naturally. */
    private static final Set<Material> NO_DROP = EnumSet.of(Material.WATER, Material.LAVA, Material.LIGHT,
            Material.GRASS, Material.TALL_GRASS, Material.FERN, Material.COBWEB, Material.OAK_LEAVES, Material.GLASS,
            Material.GRAY_STAINED_GLASS_PANE, Material.BEDROCK, Material.BARRIER);

    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;

    public StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public BlockData getBlockData() {
        return world.getBlockData(x, y, z);
    }

    @Override
    public Block getRelative(int modX, int modY, int modZ) {
        return new StandInBlock(world, x + modX, y + modY, z + modZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    @Override
    public Material getType() {
        return world.getType(x, y, z);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public void setBlockData(BlockData data) {
        if (data == null) {
            throw new IllegalArgumentException("BlockData cannot be null");
        }
        world.setBlockData(x, y, z, data);
    }

    @Override
    public void setType(Material type) {
        if (type == null || !type.isBlock()) {
            throw new IllegalArgumentException("Material must be a block: " + type);
        }
        world.setType(x, y, z, type);
    }

    @Override
    public BlockState getState() {
        // The returned state keeps neither this block nor its data, unlike Bukkit, where getState
        // gives a snapshot of the block's type and data that can be read and updated.
        return new StandInBlockState(this, getBlockData());
    }

    /** Passable = no collision: air, liquids, light, plants, cobweb. */
    @Override
    public boolean isPassable() {
        return !getType().isSolid();
    }

    @Override
    public boolean breakNaturally() {
        return breakNaturally(null);
    }

    /** Drops the block's item (if it drops one) as an item entity and sets air. */
    @Override
    public boolean breakNaturally(ItemStack tool) {
        // The tool is ignored, and the drop is always one item of the block's own type unless it
        // is listed in NO_DROP; Bukkit picks drops from the block's loot table and the tool used.
        Material type = getType();
        if (type.isAir()) {
            return false;
        }
        setType(Material.AIR);
        if (!NO_DROP.contains(type) && type.isItem()) {
            world.dropItemNaturally(getLocation(), new ItemStack(type));
        }
        return true;
    }

    @Override
    public boolean canPlace(BlockData data) {
        return data != null && data.getMaterial().isBlock();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StandInBlock)) {
            return false;
        }
        StandInBlock o = (StandInBlock) obj;
        return o.world == world && o.x == x && o.y == y && o.z == z;
    }

    @Override
    public int hashCode() {
        return ((y << 24) ^ x ^ (z << 12)) ^ world.getUID().hashCode();
    }

    @Override
    public String toString() {
        return "StandInBlock{world=" + world.getName() + ",x=" + x + ",y=" + y + ",z=" + z + ",type=" + getType() + "}";
    }
}
