/*
 * Owns the shared broken-block service and breaking effect as static state; init creates them and
 * must run before the listener's handlers use them. init also starts a repeating task that
 * destroys broken blocks nobody has damaged recently. getBreakingSpeed turns the held tool, its
 * enchantments, potion effects, water and grounding into a per-swing damage multiplier. Its
 * starting value comes from getBaseBreakingSpeed, which rewards only tools that isPreferredTool
 * matches against the block's whitelist.
 */
package com.meltador.crashblock.breaking;

import com.meltador.crashblock.Main;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.Items;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class BreakingManager {

    /**
     * Null until init runs.
     */
    public static BrokenBlocksService brokenBlocksService;
    public static BreakingEffect breakingEffect;

    public static void init() {
        brokenBlocksService = new BrokenBlocksService();
        breakingEffect = new BreakingEffect();

        // drop broken blocks that have not been damaged in the last 100 ms
        Bukkit.getScheduler().runTaskTimer(Main.INSTANCE, () -> {
            long millis = System.currentTimeMillis() - 100;
            // Iterates over a copy, so the loop is unaffected if destroyBlockObject changes the
            // service's map.
            for (BrokenBlock block : new HashMap<>(brokenBlocksService.brokenBlocks).values()) {
                if (block.lastDamage < millis) {
                    block.destroyBlockObject();
                }
            }
        }, 2L, 2L);
    }

    public static void addSlowDig(Player player, int duration) {
        // The two false flags turn off the ambient and particle display of the effect.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, duration, -1, false, false));
    }

    public static void removeSlowDig(Player player) {
        player.removePotionEffect(PotionEffectType.SLOW_DIGGING);
    }

    /**
     * Any tool that is not preferred, including an empty hand, yields 1.
     */
    private static double getBaseBreakingSpeed(ItemStack tool, Block block, BrokenBlock brokenBlock) {
        if (isPreferredTool(tool, brokenBlock)) {
            String type = tool.getType().toString();


            if (tool.hasItemMeta()) {
                PersistentDataContainer cont = tool.getItemMeta().getPersistentDataContainer();
                // A dig speed stored on the item replaces the material table, but only for
                // preferred tools.
                if (cont.has(Main.DIG_SPEED_KEY, PersistentDataType.DOUBLE)) {
                    return cont.get(Main.DIG_SPEED_KEY, PersistentDataType.DOUBLE);
                }
            }


            // Checks run in order on substrings of the material name, so GOLDEN_SWORD returns 1.5
            // from the sword branch before reaching GOLD; DIAMOND_PICKAXE returns 8.
            if (type.contains("SWORD")) {
                if (block.getType() == Material.COBWEB) return 15;
                return 1.5;
            }
            if (type.contains("WOODEN")) return 2;
            if (type.contains("STONE")) return 4;
            if (type.contains("IRON")) return 6;
            if (type.contains("DIAMOND")) return 8;
            if (type.contains("NETHERITE")) return 9;
            if (type.contains("GOLD")) return 12;
            if (type.contains("SHEARS")) {
                String typeBlock = block.getType().toString();
                if (typeBlock.contains("WOOL")) return 5;
                if (typeBlock.contains("LEAVES") || typeBlock.contains("COBWEB")) return 15;
                return 2;
            }
        }
        return 1;
    }

    public static double getBreakingSpeed(Player player, ItemStack tool, Block block, BrokenBlock brokenBlock) {
        double speedMultiplier = getBaseBreakingSpeed(tool, block, brokenBlock);
        // Efficiency only adds to speeds above 1; a diamond pickaxe at 8 with level 5 gives 13.
        if (speedMultiplier > 1) speedMultiplier += tool.getEnchantmentLevel(Enchantment.DIG_SPEED);

        // With both effects, only the larger amplifier counts; amplifier 1 multiplies by 0.2*1+1 =
        // 1.2.
        if (player.hasPotionEffect(PotionEffectType.FAST_DIGGING) && player.hasPotionEffect(PotionEffectType.CONDUIT_POWER)) {
            speedMultiplier *= 0.2 * Math.max(player.getPotionEffect(PotionEffectType.FAST_DIGGING).getAmplifier(), player.getPotionEffect(PotionEffectType.CONDUIT_POWER).getAmplifier()) + 1;
        } else if (player.hasPotionEffect(PotionEffectType.FAST_DIGGING)) {
            speedMultiplier *= 0.2 * player.getPotionEffect(PotionEffectType.FAST_DIGGING).getAmplifier() + 1;
        } else if (player.hasPotionEffect(PotionEffectType.CONDUIT_POWER)) {
            speedMultiplier *= 0.2 * player.getPotionEffect(PotionEffectType.CONDUIT_POWER).getAmplifier() + 1;
        }
        if (player.hasPotionEffect(PotionEffectType.SLOW_DIGGING)) {
            // The amplifier is capped at 4: amplifier 1 gives ×0.3, and 4 or more gives 0.3^4 =
            // 0.0081.
            speedMultiplier *= Math.pow(0.3, Math.min(player.getPotionEffect(PotionEffectType.SLOW_DIGGING).getAmplifier(), 4));
        }

        ItemStack helmet = player.getInventory().getHelmet();
        // Being in water costs ×0.2 unless the helmet has item meta and an Aqua Affinity level
        // above 0.
        if (player.isInWater() && (helmet == null || !helmet.hasItemMeta() || helmet.getEnchantmentLevel(Enchantment.WATER_WORKER) == 0)) speedMultiplier *= 0.2;

        // Airborne also costs ×0.2, so swimming off the ground gives ×0.04 in total.
        if (!player.isOnGround()) speedMultiplier *= 0.2;

        return speedMultiplier;
    }


    public static boolean isPreferredTool(ItemStack tool, BrokenBlock brokenBlock) {
        // Whitelist entries are matched as case-insensitive substrings, so an entry of "pickaxe"
        // matches diamond_pickaxe; empty entries are skipped because they would match every name.
        HashSet<String> whitelist = brokenBlock.data.breakWhitelist;
        String type = tool.getType().toString().toLowerCase();
        for (String entry : whitelist) {
            if (entry.isEmpty()) continue;
            if (type.contains(entry.toLowerCase())) return true;
        }
        if (tool.hasItemMeta()) {
            int id = -1;
            PersistentDataContainer cont = tool.getItemMeta().getPersistentDataContainer();
            if (cont.has(Main.CRASHITEMS_KEY, PersistentDataType.INTEGER)) {
                id = cont.get(Main.CRASHITEMS_KEY, PersistentDataType.INTEGER);
            }
            // Items without a stored item id fall back to false.
            if (id == -1) return false;
            Item item = Items.getItem(id, null);
            if (item == null) return false;

            if (!item.data.attributes.containsKey("crashtags")) return false;

            String data = item.data.attributes.get("crashtags");
            if (data.length() == 0) return false;

            // The item's tags are newline-separated; a tool matches if any non-empty whitelist
            // entry is a case-insensitive substring of any tag.
            List<String> tags = Arrays.asList(data.split("\n"));
            for (String entry : whitelist) {
                if (entry.isEmpty()) continue;
                for (String tag : tags) {
                    if (tag.isEmpty()) continue;
                    if (tag.toLowerCase().contains(entry.toLowerCase())) return true;
                }
            }
        }


        return false;
    }


}
