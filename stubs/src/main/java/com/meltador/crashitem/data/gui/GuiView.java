// Replacement for the item plug-in's type com.meltador.crashitem.data.gui.GuiView: one open view of a custom GUI.
package com.meltador.crashitem.data.gui;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GuiView {

    public Gui gui;
    public String data;
    public Inventory inv;

    /**
     * Lays the GUI's items into this view's inventory.
     */
    public void init() {
        for (Map.Entry<Integer, ItemStack> entry : gui.data.items.entrySet()) {
            inv.setItem(entry.getKey(), entry.getValue().clone());
        }
    }
}
