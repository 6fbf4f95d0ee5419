// Stand-in for the Spigot API type org.bukkit.inventory.InventoryHolder (declares only the members this project calls).
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
