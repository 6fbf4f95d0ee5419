/*
 * Connects Bukkit events to custom blocks, meaning placed blocks tracked by NormalBlocks or as
 * parts of MultiBlocks. Most handlers follow the same lookup: turn the block position into a
 * Vector3i, ask NormalBlocks for its PlacedBlockData, and if there is none, fall back to the
 * MultiBlock's origin data. The handler then resolves the NormalBlock by id and runs the first
 * compiled script with an action name. Right-clicking with a custom non-block item fires a
 * synthetic BlockPlaceEvent one tick later, and onPlace handles it like a normal placement. The
 * clicked face stored by onInteract is passed to the place and break scripts.
 */
package com.meltador.crashblock;

import com.meltador.crashblock.data.BlockManager;
import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.PlacedBlockData;
import com.meltador.crashblock.data.Scripts;
import com.meltador.crashblock.multi.MultiBlock;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashcore.packet.PacketManager;
import com.meltador.crashcore.script.Vector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.joml.Vector3i;

public class PlayerListener implements Listener {

    /**
     * Last clicked face per player as a unit vector, written by onInteract for main-hand clicks
     * only. The place and break scripts get null from it for a player who has not clicked yet, and
     * nothing in this class removes entries.
     */
    public static HashMap<Player, Vector> blockFace = new HashMap<>();

    @EventHandler
    public void onPlaceCustomModels(PlayerInteractEvent e){
        if(e.getAction() == Action.RIGHT_CLICK_BLOCK){
            ItemStack item = e.getPlayer().getEquipment().getItem(e.getHand());
            // Block-type items are skipped here because vanilla placement already fires
            // BlockPlaceEvent for them. Only non-block items tagged with an integer ITEM_KEY go
            // on.
            if(item == null || item.getType().isBlock() || !item.hasItemMeta() || !item.getItemMeta().getPersistentDataContainer().has(Main.ITEM_KEY, PersistentDataType.INTEGER)){
                return;
            }
            int id = item.getItemMeta().getPersistentDataContainer().get(Main.ITEM_KEY, PersistentDataType.INTEGER);
            NormalBlock block = NormalBlocks.getNormalBlock(id, null);
            // A tag id with no registered definition is ignored, and the event goes on unchanged.
            if(block == null) return;
            if(!e.getPlayer().hasPermission(block.data.permission)){
                e.setCancelled(true);
                return;
            }
            Block b;
            Material mat = e.getClickedBlock().getType();
            // Grass and tall grass are replaced in place, as vanilla treats them as replaceable.
            // Any other clicked block gets the new block on its adjacent clicked face.
            if(mat == Material.GRASS || mat == Material.TALL_GRASS){
                b = e.getClickedBlock();
            }else{
                b = e.getClickedBlock().getRelative(e.getBlockFace());
            }
            Location blockCenter = b.getLocation().add(0.5,0.5,0.5);
            // check for entities on that block
            Collection<Entity> entitiesOnBlock = b.getWorld().getNearbyEntities(blockCenter, 0.5,0.5,0.5, (entity) -> !(entity instanceof Item) && !(entity instanceof Display) && !(entity instanceof Interaction));
            if(entitiesOnBlock.size() > 0) return;
            // Delayed one tick. The task swings the arm and fires a BlockPlaceEvent carrying the
            // held item, which lets onPlace spawn the display and take the item. Only if nothing
            // cancels it is the block's material set to data.type.
            Bukkit.getScheduler().runTaskLater(Main.INSTANCE, () -> {
                PacketManager.attackAnimation(e.getPlayer());
                BlockPlaceEvent ev = new BlockPlaceEvent(b, b.getState(), e.getClickedBlock(), item, e.getPlayer(), true, e.getHand());
                Bukkit.getPluginManager().callEvent(ev);
                if(!ev.isCancelled()){
                    b.setType(block.data.type);
                }
            }, 1);
        }
    }

    /**
     * HIGHEST priority with ignoreCancelled, so this runs after most other handlers and never on a
     * placement that is already cancelled.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent e){
        ItemStack item = e.getItemInHand();
        if(item == null || !item.hasItemMeta() || !item.getItemMeta().getPersistentDataContainer().has(Main.ITEM_KEY, PersistentDataType.INTEGER)) return;
        int id = item.getItemMeta().getPersistentDataContainer().get(Main.ITEM_KEY, PersistentDataType.INTEGER);
        NormalBlock block = NormalBlocks.getNormalBlock(id, null);
        if(block == null) return;
        if(!e.getPlayer().hasPermission(block.data.permission)){
            e.setCancelled(true);
            return;
        }
        Block b = e.getBlock();
        PlacedBlockData data = block.prepare(b);
        // The placement script gets the event and can cancel it, which decides between the two
        // branches below.
        Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_placeaction", e.getPlayer(), e, item, b, blockFace.get(e.getPlayer()), true);
        if(!e.isCancelled()){
            // The same eye yaw is used to spawn the display and to rotate it by the block's
            // customModelRotation.
            float yaw = e.getPlayer().getEyeLocation().getYaw();
            ItemDisplay display = block.place(b, data, yaw);

            NormalBlocks.rotateBlock(display, yaw, block.data.customModelRotation);
            // The held stack shrinks by one outside creative and spectator mode.
            if(e.getPlayer().getGameMode() != GameMode.CREATIVE && e.getPlayer().getGameMode() != GameMode.SPECTATOR){
                item.setAmount(item.getAmount() - 1);
            }
            // An empty sound name means the block has no place sound.
            if(!block.data.placeSoundName.isEmpty()){
                b.getWorld().playSound(b.getLocation().add(0.5,0.5,0.5), block.data.placeSoundName, block.data.placeSoundVolume, block.data.placeSoundPitch);
            }
        }else{
            Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
            // On cancellation the placed-block entry at this position is dropped from
            // NormalBlocks.
            NormalBlocks.removeBlockPlaced(b.getWorld().getUID().toString(), vi);
        }


    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent e){
        Block b0 = e.getBlock();
        // b0 keeps the block actually broken, while b may be moved to the multi-block origin
        // below.
        Block b = b0;
        Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
        PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);

        if(data == null){
            MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
            if(multi != null){
                data = multi.origin;
                // When a part of a multi-block is broken, the origin's data and origin block stand
                // in for it, so the whole structure is handled.
                b = VectUtils.toVector(multi.originPos).toLocation(b.getWorld()).getBlock();
            }
        }

        if(data == null) return;

        NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
        if(block == null){
            return;
        }
        // Breaking is cancelled for players lacking the block's permission.
        if(!e.getPlayer().hasPermission(block.data.permission)){
            e.setCancelled(true);
            return;
        }

        if(!block.data.breakSoundName.isEmpty()){
            b.getWorld().playSound(b.getLocation(), block.data.breakSoundName, block.data.breakSoundVolume, block.data.breakSoundPitch);
        }

        // The script gets the block actually broken (e.getBlock()), not the origin.
        Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_breakaction", e.getPlayer(), e, e.getPlayer().getEquipment().getItemInMainHand(), e.getBlock(), blockFace.get(e.getPlayer()), true);

        if(!e.isCancelled()){

            Block originBlock = b;
            PlacedBlockData originData = data;
            // breakBlock runs on the next tick. The effectively final copies are needed because b
            // and data are reassigned above and a lambda cannot capture them.
            Bukkit.getScheduler().runTask(Main.INSTANCE, () ->{
                block.breakBlock(originBlock, originData);
            });
            // Vanilla drops are turned off. Outside creative mode the custom item drops instead,
            // unless cancelDrop is set, with a horizontal velocity in [-0.05, 0.05) on each axis
            // and 0.2 upward.
            e.setDropItems(false);
            if(!block.data.cancelDrop && e.getPlayer().getGameMode() != GameMode.CREATIVE){
                ItemStack drop = BlockManager.createItem(block);
                b.getWorld().dropItemNaturally(b.getLocation(), drop).setVelocity(new org.bukkit.util.Vector((Math.random()-0.5)*0.1,0.2,(Math.random()-0.5)*0.1));
            }
            // b differs from b0 only when a part was broken. The event removes just that part, so
            // the origin block is cleared by hand.
            if(b != b0){
                b.setType(Material.AIR);
            }
            // Removes the multi-block records tied to this origin.
            MultiBlocks.removeMultiBlocks(b.getWorld(), data);
        }
    }

    /**
     * LOWEST priority, so custom blocks leave blockList before later handlers see it. The loop
     * walks a copy because the list is changed inside it.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onExplode(EntityExplodeEvent e){
        for(Block b : new ArrayList<>(e.blockList())){
            // Skips air, which also skips an origin already cleared earlier in this same loop.
            if(b.getType() == Material.AIR) continue;
            Block origin = b;
            Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
            PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
            if(data == null){
                MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
                if(multi != null){
                    data = multi.origin;
                    origin = VectUtils.toVector(multi.originPos).toLocation(b.getWorld()).getBlock();
                }
            }
            if(data != null){
                // Custom blocks always leave the vanilla explosion list. Immune blocks are
                // therefore left standing, and the rest are broken by the code below.
                e.blockList().remove(b);
                NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);

                if(block != null && !block.data.explosionImmunity){
                    Cancellable cancellable = new Cancellable() {
                        boolean cancelled = false;

                        @Override
                        public void setCancelled(boolean cancel) {
                            cancelled = cancel;
                        }
                        @Override
                        public boolean isCancelled() {
                            return cancelled;
                        }
                    };

                    if(!cancellable.isCancelled()){

                        Block originBlock = origin;
                        PlacedBlockData originData = data;
                        // Breaking and dropping run on the next tick, at the origin block rather
                        // than at the exploded part.
                        Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
                            block.breakBlock(originBlock, originData);
                            if(!block.data.cancelDrop){
                                ItemStack drop = BlockManager.createItem(block);
                                originBlock.getWorld().dropItemNaturally(originBlock.getLocation(), drop).setVelocity(new org.bukkit.util.Vector((Math.random()-0.5)*0.1,0.2,(Math.random()-0.5)*0.1));
                            }
                        });
                        // Cleared now; the deferred task still breaks and drops using originBlock.
                        origin.setType(Material.AIR);
                        // Takes the other parts of this multi-block out of the explosion list so
                        // vanilla does not destroy them too. The inner break stops after the first
                        // matching position.
                        for(Vector3i v : MultiBlocks.getMultiBlocks(originData)){
                            for(Block b2 : e.blockList()){
                                if(b2.getX() == v.x && b2.getY() == v.y && b2.getZ() == v.z){
                                    e.blockList().remove(b2);
                                    break;
                                }
                            }
                        }
                        // Drops the multi-block records for this origin after its parts have been
                        // taken from the list.
                        MultiBlocks.removeMultiBlocks(b.getWorld(), data);
                    }
                }
            }
        }
    }

    /**
     * Clears every vanilla drop from a custom block or multi-block part, so only the item these
     * handlers spawn ever drops.
     */
    @EventHandler(ignoreCancelled = true, priority = EventPriority.LOWEST)
    public void onDropItem(BlockDropItemEvent e){
        Block b = e.getBlock();
        Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
        PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
        if(data == null){
            MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
            if(multi != null){
                data = multi.origin;
            }
        }
        if(data != null){
            NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
            if(block != null && e.getItems().size() > 0){
                e.getItems().clear();
            }
        }
    }

    // Script Actions

    @EventHandler
    public void onInteract(PlayerInteractEvent e){
        // Off-hand events are ignored, so each click is handled once, through the main hand.
        if(e.getHand() == EquipmentSlot.OFF_HAND) return;
        BlockFace face = e.getBlockFace();
        Vector faceVect = new Vector(face.getModX(), face.getModY(), face.getModZ());
        // The face is recorded for every action, including air clicks, before any block lookup.
        blockFace.put(e.getPlayer(), faceVect);
        if(e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK){
            Block b = e.getClickedBlock();
            Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
            PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
            if(data == null){
                MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
                if(multi != null){
                    data = multi.origin;
                }
            }
            if(data == null) return;
            NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
            if(block != null){
                ItemStack item = e.getItem();
                // A null item is replaced by an AIR stack, so the interact scripts always get a
                // stack.
                if(item == null) item = new ItemStack(Material.AIR);
                if(e.getAction() == Action.LEFT_CLICK_BLOCK){
                    Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_leftinteract", e.getPlayer(), e, item, b, faceVect);
                }else if(e.getAction() == Action.RIGHT_CLICK_BLOCK){
                    Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_rightinteract", e.getPlayer(), e, item, b, faceVect);
                }
            }
        }
    }

    @EventHandler
    public void onShift(PlayerToggleSneakEvent e){
        // Uses the block directly under the player's feet. The script runs on both sneak start and
        // sneak end, with isSneaking() giving the new state.
        Block b = e.getPlayer().getLocation().getBlock().getRelative(BlockFace.DOWN);
        Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
        PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
        if(data == null){
            MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
            if(multi != null){
                data = multi.origin;
            }
        }
        if(data == null) return;
        NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
        if(block != null){
            Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_shiftaction", e.getPlayer(), e, b, e.isSneaking());
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPickBlock(InventoryClickEvent e){
        // Handles a creative pick-block: sneaking, an empty clicked slot and a barrier on the
        // cursor. Only a barrier targeted within 5 blocks is resolved.
        if(e.getClick() == ClickType.CREATIVE){
            ItemStack item = e.getCurrentItem();
            ItemStack cursor = e.getCursor();
            if(e.getWhoClicked() instanceof Player){
                Player p = (Player) e.getWhoClicked();
                if(p.isSneaking() && item.getType() == Material.AIR && cursor.getType() == Material.BARRIER){
                    Block b = p.getTargetBlockExact(5);
                    if(b == null || b.getType() != Material.BARRIER) return;
                    Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
                    PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
                    if(data == null){
                        MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
                        if(multi != null){
                            data = multi.origin;
                        }
                    }
                    if(data == null) return;
                    NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
                    if(block != null){
                        // Puts the custom item in the clicked slot and cancels the event, so the
                        // barrier itself is not given.
                        p.getInventory().setItem(e.getSlot(), BlockManager.createItem(block));
                        e.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * Blocks that have already had a redstone action dispatched. Nothing here removes entries, so
     * each block is dispatched at most once while it remains in the set.
     */
    public static HashSet<Block> redstoneEventBlocks = new HashSet<>();

    @EventHandler
    public void onRedstone(BlockRedstoneEvent e){
        Block cb = e.getBlock();
        // Checks the changed block and its six neighbours, so a custom block next to a powered
        // component gets the action too.
        for(Block b : new Block[]{cb, cb.getRelative(BlockFace.DOWN), cb.getRelative(BlockFace.UP), cb.getRelative(BlockFace.NORTH), cb.getRelative(BlockFace.SOUTH), cb.getRelative(BlockFace.EAST), cb.getRelative(BlockFace.WEST)}){
            if(!redstoneEventBlocks.contains(b)){
                redstoneEventBlocks.add(b);
            }else{
                continue;
            }
            Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
            PlacedBlockData data = NormalBlocks.getPlacedBlock(b.getWorld(), vi);
            if(data == null){
                MultiBlock multi = MultiBlocks.getPlacedBlock(b.getWorld(), vi);
                if(multi != null){
                    data = multi.origin;
                }
            }
            if(data == null) continue;
            NormalBlock block = NormalBlocks.getNormalBlock(data.id, null);
            if(block != null){
                // The old and new currents are passed as doubles, and no player is involved.
                Scripts.getCompiledScript(block.data.scripts.get(0)).run("block_redstoneaction", b,(double) e.getOldCurrent(),(double) e.getNewCurrent());
            }
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e){
        String message = e.getMessage();
        // Only the exact lowercase prefix "/kill @e" is intercepted.
        if(message.startsWith("/kill @e")){
            if(message.endsWith(" confirm")){
                // " confirm" is 8 characters long, so for example "/kill @e[type=item] confirm"
                // runs as "/kill @e[type=item]".
                e.setMessage(message.substring(0, message.length() - 8));
            }else{
                e.setCancelled(true);
                e.getPlayer().sendMessage("§c§lThis command could destroy all CrashBlocks if used incorrectly. §cTo execute the command anyway, type '" + message + " confirm'.");
            }
        }
    }

}
