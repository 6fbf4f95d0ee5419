// Stand-in for the Spigot API type org.bukkit.Particle (declares only the members this project calls).
package org.bukkit;

public enum Particle {
    REDSTONE(DustOptions.class);

    private final Class<?> dataType;

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        public DustOptions(Color color, float size) {
            if (color == null) {
                throw new IllegalArgumentException("color");
            }
        }
    }
}
