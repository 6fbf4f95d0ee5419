// Stand-in for the Spigot API enum org.bukkit.event.inventory.InventoryType (only the constants this project uses).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST,
    CRAFTING;

    public enum SlotType {
        CONTAINER,
        QUICKBAR,
        OUTSIDE
    }
}
