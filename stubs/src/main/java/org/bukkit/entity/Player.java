// Stand-in for the Spigot API type org.bukkit.entity.Player (declares only the members this project calls).
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

public interface Player extends HumanEntity {

    boolean isSneaking();

    void setSneaking(boolean sneak);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void resetTitle();

    Spigot spigot();

    class Spigot {

        public void sendMessage(ChatMessageType position, BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
