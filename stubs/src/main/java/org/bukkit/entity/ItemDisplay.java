// Stand-in for the Spigot API type org.bukkit.entity.ItemDisplay (declares only the members this project calls).
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {

    ItemStack getItemStack();

    void setItemStack(ItemStack item);
}
