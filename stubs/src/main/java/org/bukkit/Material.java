// Stand-in for the Spigot API type org.bukkit.Material (declares only the members this project calls).
package org.bukkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

import standin.world.StandInBlockData;

public enum Material {
    AIR(Kind.AIR),
    CAVE_AIR(Kind.AIR),
    VOID_AIR(Kind.AIR),
    STONE(Kind.SOLID),
    DIRT(Kind.SOLID),
    OAK_LEAVES(Kind.SOLID),
    GREEN_WOOL(Kind.SOLID),
    GRAY_WOOL(Kind.SOLID),
    YELLOW_WOOL(Kind.SOLID),
    GLASS(Kind.SOLID),
    GRAY_STAINED_GLASS_PANE(Kind.SOLID),
    BEDROCK(Kind.SOLID),
    BARRIER(Kind.SOLID),
    GLOWSTONE(Kind.SOLID),
    GOLD_BLOCK(Kind.SOLID),
    DIAMOND_BLOCK(Kind.SOLID),
    WATER(Kind.FLUID),
    LAVA(Kind.FLUID),
    LIGHT(Kind.NON_SOLID),
    GRASS(Kind.NON_SOLID),
    TALL_GRASS(Kind.NON_SOLID),
    FERN(Kind.NON_SOLID),
    COBWEB(Kind.NON_SOLID),
    PAPER(Kind.ITEM),
    ARROW(Kind.ITEM),
    STICK(Kind.ITEM),
    DIAMOND(Kind.ITEM),
    APPLE(Kind.ITEM),
    SHEARS(Kind.TOOL),
    IRON_SHOVEL(Kind.TOOL),
    DIAMOND_PICKAXE(Kind.TOOL),
    DIAMOND_SHOVEL(Kind.TOOL),
    DIAMOND_HELMET(Kind.TOOL);

    /** How a constant behaves as a block and as an item. */
    private enum Kind {
        AIR(true, false, 64),
        SOLID(true, true, 64),
        FLUID(true, false, 64),
        NON_SOLID(true, false, 64),
        ITEM(false, false, 64),
        TOOL(false, false, 1);

        final boolean block;
        final boolean solid;
        final int maxStack;

        Kind(boolean block, boolean solid, int maxStack) {
            this.block = block;
            this.solid = solid;
            this.maxStack = maxStack;
        }
    }

    private static final Map<String, Material> BY_NAME = new HashMap<>();

    static {
        for (Material m : values()) {
            BY_NAME.put(m.name(), m);
        }
    }

    private final Kind kind;

    Material(Kind kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind.block;
    }

    public boolean isItem() {
        return kind != Kind.FLUID && this != CAVE_AIR && this != VOID_AIR;
    }

    public boolean isAir() {
        return kind == Kind.AIR;
    }

    public boolean isSolid() {
        return kind.solid;
    }

    public int getMaxStackSize() {
        return kind.maxStack;
    }

    /**
     * Made directly by StandInBlockData, whereas Bukkit asks the server through
     * Bukkit.createBlockData.
     */
    public BlockData createBlockData() {
        return StandInBlockData.create(this);
    }

    /**
     * Only the constants declared above are found, so a name such as "SAND" gives null here, where
     * Bukkit returns its constant.
     */
    public static Material getMaterial(String name) {
        return BY_NAME.get(name);
    }

    public static Material matchMaterial(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        String filtered = name;
        if (filtered.startsWith("minecraft:")) {
            filtered = filtered.substring("minecraft:".length());
        }
        filtered = filtered.toUpperCase(Locale.ENGLISH);
        filtered = filtered.replaceAll("\\s+", "_").replaceAll("\\W", "");
        return getMaterial(filtered);
    }
}
