// Replacement for the item plug-in's type com.meltador.crashitem.data.gui.GuiListener: the open custom GUI views.
package com.meltador.crashitem.data.gui;

import java.util.HashMap;

import org.bukkit.inventory.Inventory;

public class GuiListener {

    public static HashMap<Inventory, GuiView> views = new HashMap<>();
}
