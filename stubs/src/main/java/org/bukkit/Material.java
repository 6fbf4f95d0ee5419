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
    DEEPSLATE(Kind.SOLID),
    GRANITE(Kind.SOLID),
    DIRT(Kind.SOLID),
    GRASS_BLOCK(Kind.SOLID),
    SAND(Kind.SOLID),
    GRAVEL(Kind.SOLID),
    SANDSTONE(Kind.SOLID),
    CLAY(Kind.SOLID),
    SNOW_BLOCK(Kind.SOLID),
    COBBLESTONE(Kind.SOLID),
    OBSIDIAN(Kind.SOLID),
    NETHERRACK(Kind.SOLID),
    OAK_PLANKS(Kind.SOLID),
    OAK_LOG(Kind.SOLID),
    OAK_LEAVES(Kind.SOLID),
    WHITE_WOOL(Kind.SOLID),
    GREEN_WOOL(Kind.SOLID),
    GRAY_WOOL(Kind.SOLID),
    YELLOW_WOOL(Kind.SOLID),
    RED_WOOL(Kind.SOLID),
    BLUE_WOOL(Kind.SOLID),
    BLACK_WOOL(Kind.SOLID),
    GLASS(Kind.SOLID),
    GRAY_STAINED_GLASS_PANE(Kind.SOLID),
    BEDROCK(Kind.SOLID),
    BARRIER(Kind.SOLID),
    TNT(Kind.SOLID),
    CHEST(Kind.SOLID),
    CRAFTING_TABLE(Kind.SOLID),
    FURNACE(Kind.SOLID),
    GLOWSTONE(Kind.SOLID),
    REDSTONE_BLOCK(Kind.SOLID),
    IRON_BLOCK(Kind.SOLID),
    GOLD_BLOCK(Kind.SOLID),
    DIAMOND_BLOCK(Kind.SOLID),
    COAL_ORE(Kind.SOLID),
    IRON_ORE(Kind.SOLID),
    WATER(Kind.FLUID),
    LAVA(Kind.FLUID),
    LIGHT(Kind.NON_SOLID),
    GRASS(Kind.NON_SOLID),
    TALL_GRASS(Kind.NON_SOLID),
    FERN(Kind.NON_SOLID),
    DANDELION(Kind.NON_SOLID),
    POPPY(Kind.NON_SOLID),
    COBWEB(Kind.NON_SOLID),
    TORCH(Kind.NON_SOLID),
    REDSTONE_TORCH(Kind.NON_SOLID),
    LEVER(Kind.NON_SOLID),
    PAPER(Kind.ITEM),
    ARROW(Kind.ITEM),
    STICK(Kind.ITEM),
    STRING(Kind.ITEM),
    COAL(Kind.ITEM),
    IRON_INGOT(Kind.ITEM),
    GOLD_INGOT(Kind.ITEM),
    DIAMOND(Kind.ITEM),
    REDSTONE(Kind.ITEM),
    APPLE(Kind.ITEM),
    BREAD(Kind.ITEM),
    SHEARS(Kind.TOOL),
    WOODEN_PICKAXE(Kind.TOOL),
    WOODEN_AXE(Kind.TOOL),
    WOODEN_SHOVEL(Kind.TOOL),
    WOODEN_SWORD(Kind.TOOL),
    STONE_PICKAXE(Kind.TOOL),
    STONE_AXE(Kind.TOOL),
    STONE_SHOVEL(Kind.TOOL),
    STONE_SWORD(Kind.TOOL),
    IRON_PICKAXE(Kind.TOOL),
    IRON_AXE(Kind.TOOL),
    IRON_SHOVEL(Kind.TOOL),
    IRON_SWORD(Kind.TOOL),
    GOLDEN_PICKAXE(Kind.TOOL),
    GOLDEN_AXE(Kind.TOOL),
    GOLDEN_SHOVEL(Kind.TOOL),
    GOLDEN_SWORD(Kind.TOOL),
    DIAMOND_PICKAXE(Kind.TOOL),
    DIAMOND_AXE(Kind.TOOL),
    DIAMOND_SHOVEL(Kind.TOOL),
    DIAMOND_SWORD(Kind.TOOL),
    NETHERITE_PICKAXE(Kind.TOOL),
    NETHERITE_AXE(Kind.TOOL),
    NETHERITE_SHOVEL(Kind.TOOL),
    NETHERITE_SWORD(Kind.TOOL),
    IRON_HELMET(Kind.TOOL),
    DIAMOND_HELMET(Kind.TOOL),
    DIAMOND_CHESTPLATE(Kind.TOOL),
    DIAMOND_LEGGINGS(Kind.TOOL),
    DIAMOND_BOOTS(Kind.TOOL);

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

    public BlockData createBlockData() {
        return StandInBlockData.create(this);
    }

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
