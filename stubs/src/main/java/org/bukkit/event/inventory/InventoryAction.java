// Stand-in for the Spigot API enum org.bukkit.event.inventory.InventoryAction (only the constants this project uses).
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL,
    PLACE_ALL
}
