// Stand-in for the Spigot API type org.bukkit.block.data.Levelled (declares only the members this project calls).
package org.bukkit.block.data;

public interface Levelled extends BlockData {

    int getLevel();

    void setLevel(int level);

    int getMaximumLevel();
}
