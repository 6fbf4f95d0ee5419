// Stand-in for the server internal net.minecraft.network.protocol.game.PacketPlayOutBlockBreakAnimation: the block
// crack stage packet; players keep it, and its stage is what tests read.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutBlockBreakAnimation implements Packet<Object> {
    public final int progress;

    public PacketPlayOutBlockBreakAnimation(int id, BlockPosition pos, int progress) {
        this.progress = progress;
    }
}
