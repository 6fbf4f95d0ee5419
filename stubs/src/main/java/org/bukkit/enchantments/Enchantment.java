// Stand-in for the Spigot API type org.bukkit.enchantments.Enchantment (declares only the members this project calls).
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment WATER_WORKER = new Enchantment("aqua_affinity", "WATER_WORKER", 1) { };
    public static final Enchantment DIG_SPEED = new Enchantment("efficiency", "DIG_SPEED", 5) { };

    private final String key;
    private final String name;
    private final int maxLevel;

    protected Enchantment(String key, String name, int maxLevel) {
        this.key = key;
        this.name = name;
        this.maxLevel = maxLevel;
    }

    /**
     * Returns the level fixed by the constructor, 1 for WATER_WORKER and 5 for DIG_SPEED; in
     * Bukkit this method is abstract and the server supplies it.
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    @Override
    public String toString() {
        return "Enchantment[minecraft:" + key + ", " + name + "]";
    }
}
