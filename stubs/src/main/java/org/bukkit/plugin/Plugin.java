// Stand-in for the Spigot API type org.bukkit.plugin.Plugin (declares only the members this project calls).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    boolean isEnabled();

    void onLoad();

    void onEnable();

    Logger getLogger();

    String getName();
}
