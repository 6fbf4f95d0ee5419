// Stand-in for the Spigot API enum org.bukkit.event.inventory.ClickType (only the constants this project uses).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    CREATIVE
}
