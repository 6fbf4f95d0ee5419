// Stand-in for the Spigot API type org.bukkit.inventory.EquipmentSlot (declares only the members this project calls).
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    FEET,
    LEGS,
    CHEST
}
