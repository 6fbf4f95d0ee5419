// Replacement for the core plug-in's type com.meltador.crashcore.Main: the core plug-in's main class.
package com.meltador.crashcore;

import com.meltador.crashcore.utilities.gui.GuiListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    public static Main INSTANCE;
    /**
     * The upgrade key; null means not upgraded. Nothing here sets it (a test may).
     */
    public static String upgrade;

    @Override
    public void onEnable() {
        INSTANCE = this;
        Bukkit.getPluginManager().registerEvents(new GuiListener(), this);
    }
}
