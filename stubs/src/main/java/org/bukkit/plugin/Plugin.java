// Stand-in for the Spigot API type org.bukkit.plugin.Plugin (declares only the members this project calls).
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    String getName();
}
