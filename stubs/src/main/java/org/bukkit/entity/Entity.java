// Stand-in for the Spigot API type org.bukkit.entity.Entity (declares only the members this project calls).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends CommandSender, PersistentDataHolder {

    Location getLocation();

    void setVelocity(Vector velocity);

    boolean isOnGround();

    boolean isInWater();

    World getWorld();

    void setRotation(float yaw, float pitch);

    boolean teleport(Location location);

    void remove();

    boolean isDead();

    boolean isValid();

    UUID getUniqueId();

    void setGlowing(boolean flag);
}
