// Stand-in for the Spigot API type org.bukkit.entity.Damageable (declares only the members this project calls).
package org.bukkit.entity;

public interface Damageable extends Entity {

    void setHealth(double health);
}
