/*
 * Measures custom block breaking. swing fires one BlockDamageEvent and then arm-swing events,
 * counting swings until the block's type changes, while cracks reads the stage of each
 * block-break-animation packet sent to steve. breakingSpeedFactors calls
 * BreakingManager.getBreakingSpeed directly with a BrokenBlock that is never registered, through
 * the shared target and broken fields. It checks how tool, enchantments, item tags, potion
 * effects, water and standing in air scale the speed.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashblock.breaking.BreakingManager;
import com.meltador.crashblock.breaking.BrokenBlock;
import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashitem.data.ItemManager;
import com.meltador.crashitem.data.Items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.PacketPlayOutBlockBreakAnimation;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerAnimationType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.joml.Vector3i;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.world.StandInPlayer;

/**
 * Custom break speed, crack packets and breaking by arm swings.
 */
public class BreakingTest {

    static StandInPlayer steve;
    static World world;
    static Block target;
    static BrokenBlock broken;

    @BeforeAll
    static void start() {
        steve = TestServer.start();
        world = steve.getWorld();
    }

    /**
     * In send order; -1 clears the crack.
     */
    private static List<Integer> cracks() {
        List<Integer> list = new ArrayList<>();
        for (Object p : steve.packets) {
            if (p instanceof PacketPlayOutBlockBreakAnimation) list.add(((PacketPlayOutBlockBreakAnimation) p).progress);
        }
        return list;
    }

    private static int swing(Block b, NormalBlock block, int max) {
        // The damage event starts tracking the block. Swinging stops as soon as the block type
        // changes, so the result is the number of swings needed, capped at max.
        Bukkit.getPluginManager().callEvent(new BlockDamageEvent(steve, b, steve.getInventory().getItemInMainHand(), false));
        int n = 0;
        for (; n < max && b.getType() == block.data.type; n++) {
            Bukkit.getPluginManager().callEvent(new PlayerAnimationEvent(steve, PlayerAnimationType.ARM_SWING));
        }
        return n;
    }

    @Test
    public void swingsBreakACustomBlockAtItsHardness() throws Exception {
        NormalBlock block = TestServer.createBlock();
        block.data.breakWhitelist.add("pickaxe");
        Block b = world.getBlockAt(2, 64, 0);
        steve.teleport(new Location(world, 0.5, 64, 0.5, -90, 30));
        TestServer.place(steve, block, b);
        steve.getInventory().setItemInMainHand(new ItemStack(Material.DIAMOND_PICKAXE));
        steve.packets.clear();

        // Eight swings with a diamond pickaxe at speed 8. Each stage is (int)(progress * 10), and
        // the breaking swing sends -1 from destroyBlockObject instead of a stage.
        assertEquals(8, swing(b, block, 20));
        assertEquals(List.of(1, 2, 4, 5, 6, 7, 9, -1), cracks());
        assertEquals(Material.AIR, b.getType());
        Start.ticks(1);
        assertEquals(null, NormalBlocks.getPlacedBlock(world, new Vector3i(2, 64, 0)));
        assertTrue(world.getEntities().stream().anyMatch(e -> e instanceof Item && Integer.valueOf(block.data.id)
                .equals(((Item) e).getItemStack().getItemMeta().getPersistentDataContainer().get(Main.ITEM_KEY, PersistentDataType.INTEGER))));

        TestServer.place(steve, block, b);
        steve.getInventory().setItemInMainHand(null);
        steve.packets.clear();
        // With a bare hand, eight swings leave the block standing and still tracked at stage 1,
        // about 8/60 of the 60 swings needed below.
        assertEquals(8, swing(b, block, 8));
        assertEquals(List.of(block.data.type, true, 1), List.of(b.getType(), BreakingManager.brokenBlocksService.isBrokenBlock(b.getLocation()), cracks().get(7)));
        // 150 ms is past the 100 ms idle limit, so the next ticks drop the tracker and clear the
        // crack.
        Thread.sleep(150);
        Start.ticks(2);
        assertEquals(List.of(false, -1), List.of(BreakingManager.brokenBlocksService.isBrokenBlock(b.getLocation()), cracks().get(8)));
        // Progress starts again from zero, so breaking takes 60 bare-hand swings.
        assertEquals(60, swing(b, block, 100));
    }

    private static ItemStack tool(Material type, Enchantment ench, Double digSpeed) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        // Adds the enchantment at level 3 and, if given, a DIG_SPEED_KEY double to the item.
        if (ench != null) meta.addEnchant(ench, 3, true);
        if (digSpeed != null) meta.getPersistentDataContainer().set(Main.DIG_SPEED_KEY, PersistentDataType.DOUBLE, digSpeed);
        item.setItemMeta(meta);
        return item;
    }

    private static void speed(double expected, ItemStack tool) {
        // The 1e-9 tolerance absorbs floating-point error in products such as 8 * 0.3^4.
        assertEquals(expected, BreakingManager.getBreakingSpeed(steve, tool, target, broken), 1e-9);
    }

    private static void effect(PotionEffectType type, int amplifier) {
        steve.addPotionEffect(new PotionEffect(type, 1000, amplifier, false, false));
    }

    @Test
    public void breakingSpeedFactors() {
        NormalBlock block = TestServer.createBlock();
        block.data.breakWhitelist.add("pickaxe");
        target = world.getBlockAt(61, 64, 60);
        broken = new BrokenBlock(target, block.data);
        steve.teleport(new Location(world, 60.5, 64, 60.5));
        // The swing test calls addSlowDig on the same shared player, so Mining Fatigue may still
        // be active.
        steve.removePotionEffect(PotionEffectType.SLOW_DIGGING);
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        // A whitelisted pickaxe gives 8, and Efficiency III adds 3. A shovel outside the whitelist
        // gives 1 despite its enchantment. A DIG_SPEED_KEY value replaces the speed only on a
        // whitelisted tool.
        speed(8, pick);
        speed(11, tool(Material.DIAMOND_PICKAXE, Enchantment.DIG_SPEED, null));
        speed(1, tool(Material.DIAMOND_SHOVEL, Enchantment.DIG_SPEED, null));
        speed(3.5, tool(Material.DIAMOND_PICKAXE, null, 3.5));
        speed(1, tool(Material.STICK, null, 3.5));

        com.meltador.crashitem.data.Item drill = new com.meltador.crashitem.data.Item(7, "Drill", Material.IRON_SHOVEL);
        // A crashtags line "Big PICKAXE" lets an iron shovel match the pickaxe whitelist at iron
        // speed 6. With only "hammer" the speed falls back to 1.
        drill.data.attributes.put("crashtags", "hammer\nBig PICKAXE");
        Items.items.put(7, drill);
        speed(6, ItemManager.createItem(drill));
        drill.data.attributes.put("crashtags", "hammer");
        speed(1, ItemManager.createItem(drill));

        // Haste amplifier 2 gives x1.4 and conduit power amplifier 3 gives x1.6. When both are
        // active, only the larger factor applies.
        effect(PotionEffectType.FAST_DIGGING, 2);
        speed(8 * 1.4, pick);
        effect(PotionEffectType.CONDUIT_POWER, 3);
        speed(8 * 1.6, pick);
        steve.removePotionEffect(PotionEffectType.FAST_DIGGING);
        // Mining Fatigue amplifier 1 applies one factor of 0.3 on top of the conduit's 1.6.
        // Amplifier 6 applies four factors.
        effect(PotionEffectType.SLOW_DIGGING, 1);
        speed(8 * 1.6 * 0.3, pick);
        steve.removePotionEffect(PotionEffectType.CONDUIT_POWER);
        effect(PotionEffectType.SLOW_DIGGING, 6);
        speed(8 * 0.3 * 0.3 * 0.3 * 0.3, pick);
        steve.removePotionEffect(PotionEffectType.SLOW_DIGGING);

        // Water in the player's block divides speed by 5 (8 becomes 1.6) unless the helmet has
        // Aqua Affinity. Standing half a block up in air also divides by 5.
        world.getBlockAt(60, 64, 60).setType(Material.WATER);
        speed(1.6, pick);
        steve.getInventory().setHelmet(tool(Material.DIAMOND_HELMET, Enchantment.WATER_WORKER, null));
        speed(8, pick);
        steve.getInventory().setHelmet(null);
        world.getBlockAt(60, 64, 60).setType(Material.AIR);
        steve.teleport(new Location(world, 60.5, 64.5, 60.5));
        speed(1.6, pick);
    }
}
