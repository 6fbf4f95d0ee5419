// Stand-in for the Spigot API type org.bukkit.command.CommandSender (declares only the members this project calls).
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

public interface CommandSender extends Permissible {
    void sendMessage(String message);

    String getName();
}
