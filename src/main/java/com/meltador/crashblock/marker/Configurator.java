/*
 * Builds the glowstone marker configurator item on first request, tags its persistent data with a
 * byte under KEY, and hands out that same cached stack afterwards.
 */
package com.meltador.crashblock.marker;

import com.meltador.crashcore.utilities.ItemStackBuilder;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class Configurator {

    public static NamespacedKey KEY = null;

    public static ItemStack item = null;

    public static ItemStack getConfigurator() {
        // The tag is written only on the first build, so KEY must be assigned before the first
        // call.
        if(item != null) return item;
        item = ItemStackBuilder.Builder(Material.GLOWSTONE)
                .setDisplayName("§6§lMarker Configurator")
                .setLore(new String[]{"§eRight-click to set/edit a marker.", "§eLeft-click to remove a marker."})
                .build();
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(KEY, PersistentDataType.BYTE, (byte) 0);
        item.setItemMeta(meta);
        return item;
    }
}
