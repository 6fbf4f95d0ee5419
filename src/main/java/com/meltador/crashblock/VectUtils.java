/*
 * Converts between Bukkit vectors and JOML integer vectors, using getBlockX/Y/Z to floor to block
 * coordinates.
 */
package com.meltador.crashblock;

import org.bukkit.util.Vector;
import org.joml.Vector3i;

public class VectUtils {

    public static Vector3i toVector3i(Vector v) {
        return new Vector3i(v.getBlockX(), v.getBlockY(), v.getBlockZ());
    }

    public static Vector toVector(Vector3i v) {
        return new Vector(v.x, v.y, v.z);
    }

}
