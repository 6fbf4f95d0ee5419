// Stand-in for the server internal net.minecraft.server.dedicated.DedicatedPlayerList (only what this project
// reaches): delivers packets to the stand-in players near a point.
package net.minecraft.server.dedicated;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.level.World;

import org.bukkit.Location;

import standin.world.StandInPlayer;
import standin.world.Worlds;

public class DedicatedPlayerList {

    public DedicatedPlayerList() {
    }

    /** Sends the packet to every player in the keyed world closer than distance to x y z. */
    public void a(EntityHuman h, double x, double y, double z, double distance, ResourceKey<World> key, Packet<?> packet) {
        for (StandInPlayer player : Worlds.players()) {
            if (!player.getWorld().getUID().equals(key.worldUid())) {
                continue;
            }
            Location loc = player.getLocation();
            double dx = x - loc.getX();
            double dy = y - loc.getY();
            double dz = z - loc.getZ();
            if (dx * dx + dy * dy + dz * dz < distance * distance) {
                player.packets.add(packet);
            }
        }
    }
}
