// Stand-in for the Spigot API enum org.bukkit.event.player.PlayerAnimationType (only the constants this project uses).
package org.bukkit.event.player;

public enum PlayerAnimationType {
    ARM_SWING
}
