// Replacement for the core plug-in's type com.meltador.crashcore.packet.PacketManager: sends animation packets (stand-in: counts arm swings).
package com.meltador.crashcore.packet;

import org.bukkit.entity.Player;

import standin.world.StandInPlayer;

public class PacketManager {

    public static void attackAnimation(Player p) {
        ((StandInPlayer) p).armSwings++;
    }
}
