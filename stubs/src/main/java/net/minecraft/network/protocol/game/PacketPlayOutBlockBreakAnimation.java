// Stand-in for the server internal net.minecraft.network.protocol.game.PacketPlayOutBlockBreakAnimation (only what
// this project reaches): the block crack stage packet.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPosition;
import net.minecraft.network.protocol.Packet;

public class PacketPlayOutBlockBreakAnimation implements Packet<Object> {
    public final int id;
    public final BlockPosition pos;
    public final int progress;

    public PacketPlayOutBlockBreakAnimation(int id, BlockPosition pos, int progress) {
        this.id = id;
        this.pos = pos;
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "PacketPlayOutBlockBreakAnimation{id=" + id + ", pos=" + pos + ", progress=" + progress + "}";
    }
}
