/*
 * Sends a block-crack animation at a chosen progress to players near a Bukkit block, working on
 * the server's internal world and player-list objects. simulateBreaking finds two methods by
 * reflection, caches them on the instance and reuses them on later calls. The first is the world's
 * accessor that returns ResourceKey<World>. The second is the player list's broadcast method named
 * "a". It then broadcasts a new animation packet around the block's coordinates.
 */
package com.meltador.crashblock.breaking;

import com.meltador.crashcore.packet.ChannelManager;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.PacketPlayOutBlockBreakAnimation;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.DedicatedPlayerList;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.entity.player.EntityHuman;
import net.minecraft.world.level.World;

import org.bukkit.block.Block;

public class BreakingEffect {

    /**
     * Accessor on the world class whose generic return type is ResourceKey<World>; set during the
     * first simulateBreaking call.
     */
    public Method worldKeyMethod;
    public Method broadcastMethod;


    public BreakingEffect() { }


    public void simulateBreaking(Block block, int progress) throws Exception {
        DedicatedPlayerList server = (DedicatedPlayerList) ChannelManager.getServer();
        WorldServer world = ChannelManager.getWorldServer(block.getWorld());

        Object resourceKeyWorld;
        // Lookup runs only while worldKeyMethod is unset. Later calls reuse both cached Method
        // objects.
        if (worldKeyMethod == null) {
            // Look up the world's ResourceKey<World> accessor and the player list's nearby broadcast method by signature
            for (Method method : world.getClass().getMethods()) {
                if (method.getReturnType() == ResourceKey.class) {
                    // The raw return type cannot tell ResourceKey<World> apart from other
                    // ResourceKey accessors, so the first generic type argument is compared; when
                    // several methods match, the last one found is kept.
                    Class<?> genericClass = (Class<?>) ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
                    if (genericClass == World.class) {
                        worldKeyMethod = method;
                    }
                }
            }
            resourceKeyWorld = worldKeyMethod.invoke(world);

            broadcastMethod = server.getClass().getMethod("a", EntityHuman.class, double.class, double.class, double.class, double.class, ResourceKey.class, Packet.class);
        } else {
            resourceKeyWorld = worldKeyMethod.invoke(world);
        }

        // The centre is passed as doubles, while the packet carries the integer block position;
        // 120.0 is the radius argument and progress goes into the packet unchanged.
        broadcastMethod.invoke(server, null, (double) block.getX(), (double) block.getY(), (double) block.getZ(), 120.0, resourceKeyWorld, new PacketPlayOutBlockBreakAnimation(0, new BlockPosition(block.getX(), block.getY(), block.getZ()), progress));
    }

}
