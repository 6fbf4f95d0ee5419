// Stand-in for the Spigot API type org.bukkit.util.Vector (declares only the members this project calls).
package org.bukkit.util;

import org.bukkit.Location;
import org.bukkit.World;
import org.joml.Vector3i;

public class Vector implements Cloneable {
    protected double x;
    protected double y;
    protected double z;

    public Vector(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Location toLocation(World world) {
        return new Location(world, x, y, z);
    }

    public Vector3i toVector3i() {
        return new Vector3i(getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Vector)) {
            return false;
        }
        Vector o = (Vector) obj;
        // Unlike Spigot's, this does not also require both objects to be of the same class.
        return Math.abs(x - o.x) < 1.0E-6 && Math.abs(y - o.y) < 1.0E-6 && Math.abs(z - o.z) < 1.0E-6;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(x));
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(y));
        hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(z));
        return hash;
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
