// Replacement for the core plug-in's type com.meltador.crashcore.utilities.gui.CloseHandler: what closing a GUI does.
package com.meltador.crashcore.utilities.gui;

import org.bukkit.event.inventory.InventoryCloseEvent;

public abstract class CloseHandler {

    public abstract void onClose(InventoryCloseEvent event);
}
