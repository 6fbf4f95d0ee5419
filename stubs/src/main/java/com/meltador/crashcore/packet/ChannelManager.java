// Replacement for the core plug-in's type com.meltador.crashcore.packet.ChannelManager: reaches the server internals (stand-in ones).
package com.meltador.crashcore.packet;

import net.minecraft.server.dedicated.DedicatedPlayerList;
import net.minecraft.server.level.WorldServer;

import org.bukkit.World;

public class ChannelManager {

    private static final DedicatedPlayerList SERVER = new DedicatedPlayerList();

    /**
     * The server's player list.
     */
    public static Object getServer() {
        return SERVER;
    }

    public static WorldServer getWorldServer(World world) {
        return new WorldServer(world);
    }
}
