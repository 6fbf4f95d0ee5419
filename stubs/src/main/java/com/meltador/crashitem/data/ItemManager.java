// Replacement for the item plug-in's type com.meltador.crashitem.data.ItemManager: makes item stacks of custom items.
package com.meltador.crashitem.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class ItemManager {

    /**
     * The item, carrying its id as an INTEGER under the core plug-in's "crashitems" key.
     */
    public static ItemStack createItem(Item item) {
        ItemStack stack = new ItemStack(item.data.material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(item.data.name);
        meta.getPersistentDataContainer().set(new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashitems"), PersistentDataType.INTEGER, item.data.id);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Display copy for menus: the lore shows id, then name.
     */
    public static ItemStack createItemButton(Item item) {
        ItemStack stack = new ItemStack(item.data.material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(item.data.name);
        List<String> lore = new ArrayList<>();
        lore.add("\u00a78ID: " + item.data.id);
        lore.add("\u00a78Name: " + item.data.name);
        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }
}
