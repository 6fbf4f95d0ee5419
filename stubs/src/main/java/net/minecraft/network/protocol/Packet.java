// Stand-in for the server internal net.minecraft.network.protocol.Packet (only what this project reaches).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
