// Stand-in for the Spigot API type org.bukkit.block.BlockState (declares only the members this project calls).
package org.bukkit.block;

public interface BlockState {
}
