// Replacement for the core plug-in's GUI listener (com.meltador.crashcore.utilities.gui.GuiListener): runs SimpleGui buttons and close handlers.
package com.meltador.crashcore.utilities.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class GuiListener implements Listener {

    /**
     * A click in a view whose top inventory is a live GUI is cancelled and runs the button on that
     * raw slot, if any.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        SimpleGui gui = SimpleGui.guis.get(event.getView().getTopInventory());
        if (gui == null) {
            return;
        }
        event.setCancelled(true);
        ButtonHandler handler = gui.getButton(event.getRawSlot());
        if (handler != null) {
            handler.onClick(event);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        SimpleGui gui = SimpleGui.guis.get(event.getView().getTopInventory());
        if (gui != null && gui.getCloseHandler() != null) {
            gui.getCloseHandler().onClose(event);
        }
    }
}
