// Stand-in for the server internal net.minecraft.core.BlockPosition (only what this project reaches).
package net.minecraft.core;

public class BlockPosition {
    public final int x;
    public final int y;
    public final int z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlockPosition && ((BlockPosition) obj).x == x && ((BlockPosition) obj).y == y
                && ((BlockPosition) obj).z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPosition{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
