// Stand-in for the Spigot API type org.bukkit.Particle (declares only the members this project calls).
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public enum Particle {
    EXPLOSION_NORMAL,
    EXPLOSION_LARGE,
    FIREWORKS_SPARK,
    WATER_SPLASH,
    CRIT,
    SMOKE_NORMAL,
    SPELL_WITCH,
    DRIP_WATER,
    VILLAGER_HAPPY,
    NOTE,
    PORTAL,
    FLAME,
    LAVA,
    CLOUD,
    REDSTONE(DustOptions.class),
    SNOWBALL,
    HEART,
    ITEM_CRACK(ItemStack.class),
    BLOCK_CRACK(BlockData.class),
    BLOCK_DUST(BlockData.class),
    TOTEM,
    END_ROD;

    private final Class<?> dataType;

    Particle() {
        this(Void.class);
    }

    Particle(Class<?> dataType) {
        this.dataType = dataType;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) {
            if (color == null) {
                throw new IllegalArgumentException("color");
            }
            this.color = color;
            this.size = size;
        }
    }
}
