// Stand-in for the Spigot API type org.bukkit.block.data.type.Light (declares only the members this project calls).
package org.bukkit.block.data.type;

import org.bukkit.block.data.Levelled;

public interface Light extends Levelled {
}
