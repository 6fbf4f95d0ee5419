package com.meltador.crashblock.breaking;

import com.meltador.crashblock.data.NormalBlockData4;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Breaking progress of one custom block, from 0 to 1, advanced by each arm swing at it.
 */
public class BrokenBlock {

    public NormalBlockData4 data;
    /**
     * Epoch milliseconds of the last hit; BreakingManager drops trackers idle for 100 ms.
     */
    public long lastDamage;

    private final Block block;
    private double progress = 0;

    public BrokenBlock(Block block, NormalBlockData4 data) {
        this.block = block;
        this.data = data;
        this.lastDamage = System.currentTimeMillis();
    }

    /**
     * One swing adds speed / (hardness * 30), the game's damage per tick. Mining Fatigue is kept
     * on the player so the client does not break the block itself; at progress 1 the block breaks
     * through a BlockBreakEvent.
     */
    public void incrementDamage(Player player, double speed) {
        lastDamage = System.currentTimeMillis();
        progress += speed / (data.hardness * 30);
        BreakingManager.addSlowDig(player, 20);

        if (!data.breakParticles.isBlank()) {
            try {
                Particle particle = Particle.valueOf(data.breakParticles.toUpperCase());
                block.getWorld().spawnParticle(particle, block.getX() + 0.5, block.getY() + 0.5, block.getZ() + 0.5, 5, 0.3, 0.3, 0.3, 0, null);
            } catch (IllegalArgumentException e) {
                // An unknown particle name shows no particles.
            }
        }

        if (progress >= 1) {
            BlockBreakEvent event = new BlockBreakEvent(block, player);
            Bukkit.getPluginManager().callEvent(event);
            if (!event.isCancelled()) {
                block.setType(Material.AIR);
            }
            destroyBlockObject();
            return;
        }
        sendCrack((int) (progress * 10));
    }

    /**
     * Clears the crack and stops tracking this block.
     */
    public void destroyBlockObject() {
        sendCrack(-1);
        BreakingManager.brokenBlocksService.brokenBlocks.remove(block.getLocation());
    }

    private void sendCrack(int stage) {
        try {
            BreakingManager.breakingEffect.simulateBreaking(block, stage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
