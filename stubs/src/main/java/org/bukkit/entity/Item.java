// Stand-in for the Spigot API type org.bukkit.entity.Item (declares only the members this project calls).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {

    ItemStack getItemStack();
}
