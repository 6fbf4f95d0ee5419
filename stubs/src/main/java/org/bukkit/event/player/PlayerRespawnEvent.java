// Stand-in for the Spigot API type org.bukkit.event.player.PlayerRespawnEvent (declares only the members this project calls).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnLocation;

    /**
     * The isBedSpawn argument is dropped here, while Spigot's event keeps it and returns it from
     * isBedSpawn().
     */
    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean isBedSpawn) {
        super(respawnPlayer);
        this.respawnLocation = respawnLocation;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        if (respawnLocation == null || respawnLocation.getWorld() == null) {
            throw new IllegalArgumentException("Respawn location can not be null");
        }
        this.respawnLocation = respawnLocation;
    }
}
