// Stand-in for the server internal net.minecraft.core.BlockPosition (only what this project reaches).
package net.minecraft.core;

public class BlockPosition {
    public BlockPosition(int x, int y, int z) {
    }
}
