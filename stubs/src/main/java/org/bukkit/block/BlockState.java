// Stand-in for the Spigot API type org.bukkit.block.BlockState (declares only the members this project calls).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface BlockState {

    Block getBlock();

    BlockData getBlockData();

    Material getType();

    Location getLocation();
}
