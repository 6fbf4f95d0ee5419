/*
 * Drives custom block breaking from two Bukkit events. A damage event looks up the custom block
 * placed at that position, falling back to the multiblock covering it, and registers a BrokenBlock
 * carrying the block definition's data. Each arm swing ray-casts the block the player aims at. If
 * that block is registered, it removes the player's slow-dig effect and adds damage scaled by the
 * held item. A swing only has effect after a damage event has registered the block.
 */
package com.meltador.crashblock.breaking;

import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.PlacedBlockData;
import com.meltador.crashblock.multi.MultiBlock;
import com.meltador.crashblock.multi.MultiBlocks;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.joml.Vector3i;

public class BreakingListener implements Listener {

    @EventHandler
    public void onBlockDamage(final BlockDamageEvent event) {
        Block block = event.getBlock();

        Vector3i vi = block.getLocation().toVector().toVector3i();

        PlacedBlockData data = NormalBlocks.getPlacedBlock(block.getWorld(), vi);
        if (data == null) {
            // fall back to the multiblock covering this position
            MultiBlock multi = MultiBlocks.getPlacedBlock(block.getWorld(), vi);
            if (multi != null) {
                // For a multiblock, the origin's placed data supplies the id, so every part of it
                // breaks with the origin block's definition.
                data = multi.origin;
            }
        }
        if (data != null) {

            // A null definition means no BrokenBlock is created, and later swings on this block
            // are ignored by onPlayerAnimation.
            NormalBlock normalBlock  = NormalBlocks.getNormalBlock(data.id, null);
            if (normalBlock != null) {
                BreakingManager.brokenBlocksService.createBrokenBlock(event.getBlock(), normalBlock.data);
            }

        }
    }

    /**
     * Materials the target ray passes through; aiming at stone behind water or light blocks
     * selects the stone.
     */
    public Set<Material> transparentBlocks = new HashSet<Material>() {{
        add(Material.WATER);
        add(Material.AIR);
        add(Material.LIGHT);
    }};

    @EventHandler
    public void onPlayerAnimation(final PlayerAnimationEvent event) {
        Player player = event.getPlayer();
        // The ray is limited to 5 blocks.
        Block block = player.getTargetBlock(transparentBlocks, 5);

        Location blockPosition = block.getLocation();
        if (BreakingManager.brokenBlocksService.isBrokenBlock(blockPosition)) {
            // Squared distance avoids a square root: 32*32 = 1024 means within 32 blocks.
            if (player.getLocation().distanceSquared(blockPosition) < 32*32) {
                // Slow dig must be removed before getBreakingSpeed runs, since that method
                // multiplies the speed down while the effect is present.
                BreakingManager.removeSlowDig(player);
                BrokenBlock brokenBlock = BreakingManager.brokenBlocksService.getBrokenBlock(blockPosition);
                brokenBlock.incrementDamage(player, BreakingManager.getBreakingSpeed(player, player.getInventory().getItemInMainHand(), block, brokenBlock));
            }
            return;
        }
    }

}
