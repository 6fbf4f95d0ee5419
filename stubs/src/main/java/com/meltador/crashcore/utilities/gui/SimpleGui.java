// Replacement for the core plug-in's type com.meltador.crashcore.utilities.gui.SimpleGui: a chest GUI with buttons.
package com.meltador.crashcore.utilities.gui;

import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class SimpleGui {

    /**
     * Live GUIs by their inventory; GuiListener looks clicks and closes up here.
     */
    public static HashMap<Inventory, SimpleGui> guis = new HashMap<>();

    private final int size;
    private Inventory inventory;
    private final HashMap<Integer, ButtonHandler> buttons = new HashMap<>();
    private CloseHandler closeHandler;

    public SimpleGui(int size, String title) {
        this.size = size;
        this.inventory = Bukkit.createInventory(null, size, title);
        guis.put(inventory, this);
    }

    /**
     * Puts a copy of the item in every empty slot.
     */
    public void fill(ItemStack item) {
        for (int i = 0; i < size; i++) {
            ItemStack current = inventory.getItem(i);
            if (current == null || current.getType() == Material.AIR) {
                inventory.setItem(i, item.clone());
            }
        }
    }

    public void addButton(int slot, ItemStack item, ButtonHandler handler) {
        inventory.setItem(slot, item);
        buttons.put(slot, handler);
    }

    public void setCloseHandler(CloseHandler handler) {
        this.closeHandler = handler;
    }

    /**
     * Re-creates the inventory under the new title with the same items and buttons.
     */
    public void setTitle(String title) {
        Inventory old = inventory;
        inventory = Bukkit.createInventory(null, size, title);
        for (int i = 0; i < size; i++) {
            inventory.setItem(i, old.getItem(i));
        }
        if (guis.remove(old) != null) {
            guis.put(inventory, this);
        }
    }

    /**
     * Forgets this GUI: its inventory no longer reacts to clicks or closes.
     */
    public void close() {
        guis.remove(inventory);
    }

    public Inventory getInventory() {
        return inventory;
    }

    ButtonHandler getButton(int slot) {
        return buttons.get(slot);
    }

    CloseHandler getCloseHandler() {
        return closeHandler;
    }
}
