// Stand-in for the Spigot API type org.bukkit.potion.PotionEffectType (declares only the members this project calls).
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType(3, "FAST_DIGGING") { };
    public static final PotionEffectType SLOW_DIGGING = new PotionEffectType(4, "SLOW_DIGGING") { };
    public static final PotionEffectType CONDUIT_POWER = new PotionEffectType(29, "CONDUIT_POWER") { };

    private final int id;
    private final String name;

    protected PotionEffectType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + name + "]";
    }
}
