/*
 * Reacts to player events for markers: placing the configurator item, chatting, right-clicking
 * tagged entities, respawning and moving. Two static maps keyed by player UUID hold one-shot
 * prompts. The next configurator placement or chat message from that player is handed to the
 * waiting callback, which is then removed. Respawns are redirected to a marker that carries a type
 * 0 function. Entering a marker's area runs its functions, and leaving it fires script events
 * through callEvent. getTerrain shifts a chosen spot vertically so the player lands on open
 * ground.
 */
package com.meltador.crashblock.marker;

import com.meltador.crashblock.CustomGuiBridge;
import com.meltador.crashblock.Main;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.script.CompiledScript;
import com.meltador.crashcore.script.CustomEvent;
import com.meltador.crashcore.script.CustomNodes;
import com.meltador.crashcore.utilities.ColorUtils;

import java.util.HashMap;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class MarkerListener implements Listener {
    /**
     * Pending block callbacks per player, consumed by the player's next configurator placement.
     */
    public static HashMap<UUID, Consumer<Block>> interactionPrompts = new HashMap<>();

    @EventHandler
    public void onPlace(BlockPlaceEvent e)
    {
        ItemStack item = e.getItemInHand();
        // The configurator is recognised by a BYTE entry under Configurator.KEY in the item's
        // persistent data.
        if (item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(Configurator.KEY, PersistentDataType.BYTE))
        {
            // The placement is cancelled before the permission check, so the configurator block is
            // never actually placed, even by players without permission.
            e.setCancelled(true);
            if (!e.getPlayer().hasPermission("crashblock.command.marker"))
            {
                return;
            }
            // remove rather than get makes each prompt run only once. With no prompt waiting, a
            // marker is created at the block, and a null result (the block is already marked) is
            // ignored.
            Consumer<Block> prompt = interactionPrompts.remove(e.getPlayer().getUniqueId());
            if (prompt != null)
            {
                prompt.accept(e.getBlock());
            }
            else {
                Markers.create(e.getBlock().getLocation());
            }
        }
    }

    /**
     * Pending chat callbacks per player, consumed by the player's next chat message.
     */
    public static HashMap<UUID, Consumer<String>> prompts = new HashMap<>();

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e)
    {
        // While a prompt waits, the message is cancelled so it is not broadcast, and the prompt is
        // removed after that single message.
        Consumer<String> prompt = prompts.remove(e.getPlayer().getUniqueId());
        if (prompt != null)
        {
            e.setCancelled(true);
            // AsyncPlayerChatEvent can fire off the main server thread, so the callback is
            // scheduled with runTask to run on the server thread.
            Bukkit.getScheduler().runTask(Main.INSTANCE, () -> {
                prompt.accept(e.getMessage());
            });
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e)
    {
        // Players without the permission are left alone, and their click is not cancelled.
        if (!e.getPlayer().hasPermission("crashblock.command.marker"))
        {
            return;
        }
        Entity ent = e.getRightClicked();
        // Only entities carrying a BYTE under Markers.KEY are handled. The click is cancelled even
        // when no marker's UUID matches.
        if (ent.getPersistentDataContainer().has(Markers.KEY, PersistentDataType.BYTE))
        {
            e.setCancelled(true);
            for (Marker m : Markers.markers)
            {
                // The second UUID of a marker identifies its clickable entity, and the length
                // check skips markers with fewer entries. The first match wins.
                if (m.data.uuids != null && m.data.uuids.length >= 2 && m.data.uuids[1].equals(ent.getUniqueId()))
                {
                    m.edit(e.getPlayer());
                    break;
                }
            }
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e)
    {
        Location loc = e.getPlayer().getLocation();
        UUID world = loc.getWorld().getUID();
        Marker current = null;
        double currentDistance = 0;

        // Only markers with at least one type 0 function are respawn candidates.
        for (Marker m : Markers.markers)
        {
            boolean spawnPoint = false;
            for (MarkerFunction f : m.data.functions)
            {
                if (f.type == 0)
                {
                    spawnPoint = true;
                    break;
                }
            }
            if (!spawnPoint)
            {
                continue;
            }
            // The first usable candidate is always taken. Its distance is real if it is in the
            // player's world, and Double.MAX_VALUE if it is in another loaded world, so any
            // same-world candidate later replaces it.
            if (current == null)
            {
                if (m.data.world.equals(world))
                {
                    currentDistance = m.distance(loc);
                }
                else if (Bukkit.getWorld(m.data.world) != null)
                {
                    currentDistance = Double.MAX_VALUE;
                }
                else
                {
                    // A marker in an unloaded world is skipped, because no Location can be built
                    // for it.
                    continue;
                }
                current = m;
            }
            else if (m.data.world.equals(world))
            {
                // Once a candidate is held, only markers in the player's world compete. Because
                // the comparison is strict, the earlier marker wins a tie.
                double dist = m.distance(loc);
                if (currentDistance > dist)
                {
                    currentDistance = dist;
                    current = m;
                }
            }
        }
        if (current != null)
        {
            // Type 0 respawns at the centre of the marker's block.
            if (current.data.type == 0)
            {
                e.setRespawnLocation(MarkerListener.getTerrain(new Location(Bukkit.getWorld(current.data.world), current.data.x + 0.5, current.data.y, current.data.z + 0.5)));
            }
            else if (current.data.type == 1)
            {
                // Each axis is offset by radius * r with r in [-1, 1). For example, radius 3
                // around x 10 gives x in [7, 13).
                e.setRespawnLocation(MarkerListener.getTerrain(new Location(Bukkit.getWorld(current.data.world), current.data.x + current.data.radius*(Math.random()*2-1), current.data.y + current.data.radius*(Math.random()*2-1), current.data.z + current.data.radius*(Math.random()*2-1))));
            }
            else
            {
                // Each axis runs from the first corner toward the second, whichever is larger. For
                // example, x 5 and x2 2 give x in (2, 5].
                e.setRespawnLocation(MarkerListener.getTerrain(new Location(Bukkit.getWorld(current.data.world), current.data.x + (current.data.x2-current.data.x)*Math.random(), current.data.y + (current.data.y2-current.data.y)*Math.random(), current.data.z + (current.data.z2-current.data.z)*Math.random())));
            }
        }
    }

    /**
     * Returns a position near loc at block height where the player is not inside a solid block. If
     * the start block is solid, it climbs to the first passable block. Otherwise it sinks onto the
     * first solid block below. The argument itself is modified and may be the value returned.
     */
    public static Location getTerrain(Location loc)
    {
        int minY = loc.getWorld().getMinHeight();
        int maxY = loc.getWorld().getMaxHeight();

        // Y is cut to the block coordinate, so every check looks at whole blocks.
        loc.setY(loc.getBlockY());

        // The clone keeps the starting height, because add() changes loc in place.
        Location clone = loc.clone();
        if (!loc.getBlock().isPassable())
        {
            // Climbing stops at the first passable block, which is returned as it is. If none is
            // found below maxY, the downward search runs from the start instead.
            while (loc.getBlockY() < maxY)
            {
                if (loc.getBlock().isPassable())
                {
                    return loc;
                }
                loc.add(0,1,0);
            }
        }

        loc = clone;
        // The position sinks while the block underneath is passable, stopping at minY. For
        // example, starting at y 70 with solid ground at 64, it returns y 65.
        while (loc.getBlockY() > minY)
        {
            if (!loc.getBlock().getRelative(BlockFace.DOWN).isPassable())
            {
                break;
            }
            loc.add(0,-1,0);
        }
        return loc;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e)
    {
        Location f = e.getFrom();
        Location t = e.getTo();

        // Only markers in the world the player is moving from are checked.
        UUID world = f.getWorld().getUID();
        for (Marker m : Markers.markers)
        {
            if (m.data.world.equals(world))
            {
                if (m.isInside(t))
                {
                    // Functions run only on entry, when "to" is inside and "from" is not. Moving
                    // within the area triggers nothing.
                    if (!m.isInside(f))
                    {
                        // A type 8 function supplies yaw and pitch in datas[0] and datas[1], and
                        // the first one found is used.
                        MarkerFunction rot = null;
                        for (MarkerFunction fun : m.data.functions)
                        {
                            if (fun.type == 8)
                            {
                                rot = fun;
                                break;
                            }
                        }
                        // functions is a HashSet, so the order in which these actions run does not
                        // follow the order they were added.
                        for (MarkerFunction fun : m.data.functions)
                        {
                            if (fun.type == 1)
                            {
                                if (rot != null)
                                {
                                    // Type 1 teleports to the integer coordinates in datas,
                                    // centred on x and z. The first teleport uses the type 8
                                    // rotation. Clearing rot then makes later teleports keep the
                                    // player's facing and skips the rotation step below.
                                    e.getPlayer().teleport(new Location(f.getWorld(), Integer.parseInt(fun.datas[0])+0.5F,Integer.parseInt(fun.datas[1]),Integer.parseInt(fun.datas[2])+0.5F, Float.parseFloat(rot.datas[0]), Float.parseFloat(rot.datas[1])));
                                    rot = null;
                                }
                                else
                                {
                                    Location loc = e.getPlayer().getLocation();
                                    e.getPlayer().teleport(new Location(f.getWorld(), Integer.parseInt(fun.datas[0])+0.5F,Integer.parseInt(fun.datas[1]),Integer.parseInt(fun.datas[2])+0.5F,loc.getYaw(),loc.getPitch()));
                                }
                            }
                            else if (fun.type == 2)
                            {
                                // Type 2 opens a GUI by numeric ID, but only when "crashitems" is
                                // in ConnectionClientHandler.addons. A non-integer ID sends an
                                // error message instead.
                                if (ConnectionClientHandler.addons.contains("crashitems"))
                                {
                                    try
                                    {
                                        CustomGuiBridge.openGUI(e.getPlayer(), Integer.parseInt(fun.datas[0]));
                                    }
                                    catch (NumberFormatException ex)
                                    {
                                        e.getPlayer().sendMessage("§cThe 'Open GUI' feature of the marker was configured incorrectly. ");
                                    }
                                }
                            }
                            else if (fun.type == 3)
                            {
                                e.getPlayer().sendMessage(ColorUtils.color(fun.datas[0]));
                            }
                            else if (fun.type == 4)
                            {
                                // Type 4 shows a title and subtitle that fade in for 10 ticks,
                                // stay for 70 and fade out for 20.
                                e.getPlayer().sendTitle(ColorUtils.color(fun.datas[0]),ColorUtils.color(fun.datas[1]),10,70,20);
                            }
                            else if (fun.type == 5)
                            {
                                e.getPlayer().spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ColorUtils.color(fun.datas[0])));
                            }
                            else if (fun.type == 6)
                            {
                                // Type 6 kills the entering player unless they are an operator.
                                if (!e.getPlayer().isOp())
                                {
                                    e.getPlayer().setHealth(0);
                                }
                            }
                            else if (fun.type == 7)
                            {
                                // Type 7 starts "marker_enterevent" scripts whose ID matches
                                // datas[0]. It passes the player, this event and datas[1].
                                callEvent(fun.datas[0], new Object[]{e.getPlayer(), e, fun.datas[1]},"marker_enterevent");
                            }
                        }

                        // If no teleport used the rotation, it is applied by rewriting the move's
                        // destination, which keeps the position and changes only the facing.
                        if (rot != null)
                        {
                            Location loc = e.getTo().clone();
                            loc.setYaw(Float.parseFloat(rot.datas[0]));
                            loc.setPitch(Float.parseFloat(rot.datas[1]));
                            e.setTo(loc);
                        }
                    }
                }
                else
                {
                    // When "to" is outside the marker, each type 7 function sends a leave event,
                    // but only if "from" was inside.
                    for (MarkerFunction fun : m.data.functions)
                    {
                        if (fun.type == 7)
                        {
                            if (m.isInside(f))
                            {
                                callEvent(fun.datas[0], new Object[]{e.getPlayer(), e, fun.datas[1]}, "marker_leaveevent");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans every enabled custom event file and starts each starting node of the given type whose
     * first input text equals id, ignoring case. Several scripts can therefore run for one
     * trigger, each with a new empty variable map and the same args.
     */
    public void callEvent(String id, Object[] args, String type)
    {
        for (CustomEvent file : CustomNodes.customevent.values())
        {
            if (file.data.disabled)
            {
                continue;
            }
            for (CompiledScript.Node node : file.getScript().startingNodes)
            {
                if (node.type.equals(type) && ((CompiledScript.Data) node.input[0]).data.equalsIgnoreCase(id))
                {
                    node.start(new HashMap<>(), args);
                }
            }
        }
    }
}
