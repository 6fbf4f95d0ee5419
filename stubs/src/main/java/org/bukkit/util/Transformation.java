// Stand-in for the Spigot API type org.bukkit.util.Transformation (declares only the members this project calls).
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {
    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this(translation, new Quaternionf(leftRotation), scale, new Quaternionf(rightRotation));
    }

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        if (translation == null || leftRotation == null || scale == null || rightRotation == null) {
            // The parts are checked, then dropped, while Spigot's class stores them.
            throw new IllegalArgumentException("Transformation parts cannot be null");
        }
    }
}
