// Stand-in for the Spigot API type org.bukkit.entity.EntityType (declares only the members this project calls).
package org.bukkit.entity;

public enum EntityType {
    DROPPED_ITEM,
    ITEM_DISPLAY,
    INTERACTION,
    PLAYER
}
