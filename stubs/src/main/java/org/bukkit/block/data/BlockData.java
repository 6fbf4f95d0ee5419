// Stand-in for the Spigot API type org.bukkit.block.data.BlockData (declares only the members this project calls).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {

    Material getMaterial();

    String getAsString();
}
