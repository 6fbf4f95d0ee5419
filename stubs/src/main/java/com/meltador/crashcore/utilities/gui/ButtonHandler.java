// Replacement for the core plug-in's type com.meltador.crashcore.utilities.gui.ButtonHandler: what a GUI button does.
package com.meltador.crashcore.utilities.gui;

import org.bukkit.event.inventory.InventoryClickEvent;

public abstract class ButtonHandler {

    public abstract void onClick(InventoryClickEvent event);
}
