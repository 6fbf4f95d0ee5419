// Stand-in for the Spigot API type org.bukkit.entity.Display (declares only the members this project calls).
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {

    void setTransformation(Transformation transformation);

    void setInterpolationDuration(int duration);
}
