// Stand-in for the Spigot API type org.bukkit.block.Block (declares only the members this project calls).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public interface Block {

    BlockData getBlockData();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    void setBlockData(BlockData data);

    void setType(Material type);

    BlockState getState();

    boolean isPassable();

    boolean breakNaturally();

    boolean breakNaturally(ItemStack tool);

    boolean canPlace(BlockData data);
}
