// Stand-in for the Spigot API type org.bukkit.inventory.EntityEquipment (declares only the members this project calls).
package org.bukkit.inventory;

public interface EntityEquipment {

    void setItem(EquipmentSlot slot, ItemStack item);

    ItemStack getItem(EquipmentSlot slot);

    ItemStack getItemInMainHand();
}
