// Stand-in for the Spigot API type org.bukkit.inventory.ItemFactory (declares only the members this project calls).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {

    ItemMeta getItemMeta(Material material);

    boolean equals(ItemMeta meta1, ItemMeta meta2) throws IllegalArgumentException;
}
