// Stand-in for the Spigot API type org.bukkit.Color (declares only the members this project calls).
package org.bukkit;

public final class Color {
    public static final Color WHITE = new Color(0xFF, 0xFF, 0xFF);

    private Color(int red, int green, int blue) {
    }
}
