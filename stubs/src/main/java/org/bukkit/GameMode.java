// Stand-in for the Spigot API type org.bukkit.GameMode (declares only the members this project calls).
package org.bukkit;

public enum GameMode {
    CREATIVE,
    SURVIVAL,
    SPECTATOR
}
