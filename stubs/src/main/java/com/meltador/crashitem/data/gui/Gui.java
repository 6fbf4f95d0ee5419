// Replacement for the item plug-in's type com.meltador.crashitem.data.gui.Gui: a custom GUI.
package com.meltador.crashitem.data.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class Gui {

    public GuiData data = new GuiData();

    public Gui(int id, int size) {
        data.id = id;
        data.size = size;
    }

    public static class GuiData {
        public int id;
        public int size;
        public boolean disabletexture;
        /**
         * The GUI's scripts; the first drives its views.
         */
        public List<UUID> scripts = new ArrayList<>();
        /**
         * Slot to the item laid out there.
         */
        public HashMap<Integer, ItemStack> items = new HashMap<>();
    }
}
