// Stand-in for the Spigot API type org.bukkit.inventory.EntityEquipment (declares only the members this project calls).
package org.bukkit.inventory;

public interface EntityEquipment {

    ItemStack getItem(EquipmentSlot slot);

    ItemStack getItemInMainHand();
}
