// Stand-in for the Spigot API type org.bukkit.entity.Interaction (declares only the members this project calls).
package org.bukkit.entity;

public interface Interaction extends Entity {

    void setInteractionWidth(float width);

    void setInteractionHeight(float height);
}
