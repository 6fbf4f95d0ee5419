// Stand-in for the Spigot API type org.bukkit.inventory.PlayerInventory (declares only the members this project calls).
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {

    ItemStack getItem(EquipmentSlot slot);

    ItemStack getHelmet();

    void setHelmet(ItemStack helmet);

    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
