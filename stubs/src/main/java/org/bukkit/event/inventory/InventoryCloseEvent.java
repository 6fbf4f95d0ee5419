// Stand-in for the Spigot API type org.bukkit.event.inventory.InventoryCloseEvent (declares only the members this project calls).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {

    public InventoryCloseEvent(InventoryView transaction) {
        super(transaction);
    }
}
