// Stand-in for the Spigot API type org.bukkit.generator.WorldInfo (declares only the members this project calls).
package org.bukkit.generator;

import java.util.UUID;

import org.bukkit.World;

public interface WorldInfo {

    String getName();

    UUID getUID();

    World.Environment getEnvironment();

    long getSeed();

    int getMinHeight();

    int getMaxHeight();
}
