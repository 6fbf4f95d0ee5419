// Stand-in for the Spigot API type org.bukkit.Color (declares only the members this project calls).
package org.bukkit;

public final class Color {
    public static final Color WHITE = new Color(0xFF, 0xFF, 0xFF);

    private final int red;
    private final int green;
    private final int blue;

    private Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).red == red && ((Color) o).green == green && ((Color) o).blue == blue;
    }

    @Override
    public int hashCode() {
        return (red << 16) | (green << 8) | blue;
    }

    @Override
    public String toString() {
        return "Color:[rgb0x" + Integer.toHexString(hashCode()).toUpperCase() + "]";
    }
}
