// Replacement for the core plug-in's type com.meltador.crashcore.utilities.ItemStackBuilder: builds menu items.
package com.meltador.crashcore.utilities;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackBuilder {

    private final ItemStack item;

    private ItemStackBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    public static ItemStackBuilder Builder(Material material) {
        return new ItemStackBuilder(material);
    }

    public ItemStackBuilder setDisplayName(String name) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return this;
    }

    public ItemStackBuilder setLore(String... lore) {
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setLore(new ArrayList<>(Arrays.asList(lore)));
            item.setItemMeta(meta);
        }
        return this;
    }

    public ItemStack build() {
        return item.clone();
    }
}
