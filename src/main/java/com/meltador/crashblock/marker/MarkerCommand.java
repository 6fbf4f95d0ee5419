/*
 * Handles the /marker command and its tab completion. The first argument picks a subcommand:
 * configurator, create, shownear and edithere act on the sending player, and list pages through
 * every marker. Any other word followed by an ID looks up that marker and applies remove, show,
 * hide or edit to it. All state lives in the shared Markers.markers set and in Marker objects,
 * since this class has no fields. Misuse is reported through chat messages rather than the return
 * value.
 */
package com.meltador.crashblock.marker;

import com.meltador.crashcore.utilities.ItemStackBuilder;
import com.meltador.crashcore.utilities.gui.ButtonHandler;
import com.meltador.crashcore.utilities.gui.SimpleGui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class MarkerCommand implements CommandExecutor, TabCompleter {
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments at all, the sender only gets the help text.
        if (args.length == 0)
        {
            sendHelpMessage(sender);
        }
        else
        {
            if (args[0].equalsIgnoreCase("help"))
            {
                sendHelpMessage(sender);
            }
            else if (args[0].equalsIgnoreCase("configurator"))
            {
                if (sender instanceof Player)
                {
                    Player p = (Player)sender;
                    p.getInventory().addItem(Configurator.getConfigurator());
                    sender.sendMessage("§aConfigurator given.");
                }
                else
                {
                    sendPlayerRestriction(sender);
                }
            }
            else if (args[0].equalsIgnoreCase("create"))
            {
                if (sender instanceof Player)
                {
                    Player p = (Player)sender;
                    // Markers.create works on the block coordinates of the player's position and
                    // returns null when a marker already starts on that block in this world.
                    Marker marker = Markers.create(p.getLocation());
                    if (marker == null)
                    {
                        sender.sendMessage("§cThere is already a marker at your location.");
                        return true;
                    }
                    sender.sendMessage("§aMarker created with ID '"+marker.data.id+"'.");
                }
                else
                {
                    sendPlayerRestriction(sender);
                }
            }
            else if (args[0].equalsIgnoreCase("shownear"))
            {
                if (sender instanceof Player)
                {
                    Player p = (Player)sender;
                    sender.sendMessage("§eList of nearby markers:");
                    Location loc = p.getLocation();
                    UUID world = p.getWorld().getUID();
                    for (Marker m : Markers.markers)
                    {
                        // Only markers in the player's own world are listed, and only if
                        // Marker.distance gives a value below 144. Because the world matches the
                        // player's, Bukkit.getWorld resolves to a loaded world here.
                        if (m.data.world.equals(world) && m.distance(loc) < 144)
                        {
                            sender.sendMessage(m.data.id + " | " + Bukkit.getWorld(m.data.world).getName() + " | x:" + m.data.x + " y:" + m.data.y + " z:" + m.data.z + " | " + (m.data.hide ? "hidden" : "shown"));
                        }
                    }
                    return true;
                }
                else
                {
                    sendPlayerRestriction(sender);
                }
            }
            else if (args[0].equalsIgnoreCase("edithere"))
            {
                if (sender instanceof Player)
                {
                    Player p = (Player)sender;

                    Location loc = p.getLocation();
                    UUID world = p.getWorld().getUID();
                    List<Marker> markers = new ArrayList<>();
                    // Collects every marker whose area, as judged by Marker.isInside, contains the
                    // player's current position.
                    for (Marker m : Markers.markers)
                    {
                        if (m.data.world.equals(world) && m.isInside(loc))
                        {
                            markers.add(m);
                        }
                    }
                    // Zero matches give an error, one match opens its editor directly, and several
                    // matches open a chooser inventory.
                    if (markers.size() == 0)
                    {
                        p.sendMessage("§cThere are no markers at your location.");
                        return true;
                    }
                    else if (markers.size() == 1)
                    {
                        markers.get(0).edit(p);
                        return true;
                    }
                    else
                    {
                        // Each matching marker gets a glowstone button in slot i, in the order the
                        // markers were collected.
                        SimpleGui gui = new SimpleGui(54, "Choose the marker");
                        for (int i = 0; i < markers.size(); i++)
                        {
                            Marker marker = markers.get(i);
                            // The anonymous handler captures this iteration's marker and player,
                            // so each button edits its own marker. Cancelling the click keeps the
                            // glowstone from being taken out of the inventory.
                            gui.addButton(i, ItemStackBuilder.Builder(Material.GLOWSTONE).setDisplayName("§6§l"+marker.data.id).build(), new ButtonHandler() {
                                @Override
                                public void onClick(InventoryClickEvent e) {
                                    e.setCancelled(true);
                                    marker.edit(p);
                                }
                            });
                        }
                        p.openInventory(gui.getInventory());
                        return true;
                    }
                }
                else
                {
                    sendPlayerRestriction(sender);
                }
            }
            else if (args[0].equalsIgnoreCase("list"))
            {
                if (Markers.markers.size() == 0)
                {
                    sender.sendMessage("§cThere are no markers");
                }
                else
                {
                    // The page defaults to 1. If the second argument is not an integer, a message
                    // is sent and page 1 is shown anyway.
                    int page = 1;
                    if (args.length > 1)
                    {
                        try {
                            page = Integer.parseInt(args[1]);
                        } catch (NumberFormatException e) {
                            sender.sendMessage("Invalid ");
                        }
                    }
                    // The total is ceil(count / 10). For example, 23 markers give 3 pages.
                    sender.sendMessage("§eMarker List | Page "+page+"/" + (int)Math.ceil(Markers.markers.size()/10D));
                    // i is the marker's position in the set's iteration order, so page 2 shows
                    // positions 10 to 19. A page of 0 or below, or past the last page, matches no
                    // position and prints only the header.
                    int i = 0;
                    for (Marker m : Markers.markers)
                    {
                        // A marker whose world is not loaded shows the world's UUID.
                        if (i >= (page-1)*10 && i < page*10)
                        {
                            sender.sendMessage(m.data.id + " | " + (Bukkit.getWorld(m.data.world) != null ? Bukkit.getWorld(m.data.world).getName() : m.data.world) + " | x:" + m.data.x + " y:" + m.data.y + " z:" + m.data.z + " | " + (m.data.hide ? "hidden" : "shown"));
                        }
                        i++;
                    }
                    return true;
                }
            }
            else if (args.length == 1)
            {
                // A single word that is not a known subcommand also falls back to the help text.
                sendHelpMessage(sender);
            }
            else
            {
                // The ID is matched as text against each ID's decimal form, so "07" does not find
                // marker 7. The loop does not stop at a match, so if two markers share an ID, the
                // last one visited is used.
                String id = args[1];
                Marker marker = null;
                for (Marker m : Markers.markers)
                {
                    if (Integer.toString(m.data.id).equals(id))
                    {
                        marker = m;
                    }
                }
                // The ID is checked before the subcommand. So "/marker foo 99" reports a missing
                // marker when 99 does not exist, and shows help only when it does.
                if (marker != null)
                {
                    if (args[0].equalsIgnoreCase("remove"))
                    {
                        marker.remove();
                    }
                    else if (args[0].equalsIgnoreCase("show"))
                    {
                        marker.show();
                        marker.save();
                    }
                    else if (args[0].equalsIgnoreCase("hide"))
                    {
                        marker.hide();
                        marker.save();
                    }
                    else if (args[0].equalsIgnoreCase("edit"))
                    {
                        if (sender instanceof Player)
                        {
                            Player p = (Player)sender;
                            marker.edit(p);
                        }
                        else
                        {
                            sendPlayerRestriction(sender);
                        }
                    }
                    else
                    {
                        // A valid ID with an unrecognised subcommand shows the help text.
                        sendHelpMessage(sender);
                    }
                }
                else
                {
                    sender.sendMessage("§cThere is no marker with this ID.");
                }
            }
        }
        // Returning true on every path stops Bukkit from printing the command's registered usage
        // message.
        return true;
    }

    public void sendHelpMessage(CommandSender sender)
    {
        sender.sendMessage("§e§l/marker configurator: §fGives the configurator.");
        sender.sendMessage("§e§l/marker create: §fCreate a marker at your location.");
        sender.sendMessage("§e§l/marker remove <id>: §fRemoves the marker.");
        sender.sendMessage("§e§l/marker edit <id>: §fEdit the marker.");
        sender.sendMessage("§e§l/marker edithere: §fEdit the markers in your position.");
        sender.sendMessage("§e§l/marker show <id>: §fShow the marker.");
        sender.sendMessage("§e§l/marker hide <id>: §fHide the marker.");
        sender.sendMessage("§e§l/marker shownear: §fShow all nearby markers.");
        sender.sendMessage("§e§l/marker list [index]: §fList of markers.");
    }

    public void sendPlayerRestriction(CommandSender sender)
    {
        sender.sendMessage("§cOnly players can execute this command.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> list = new ArrayList<>();
        // The first argument gets every subcommand name, with no filtering by what has been typed
        // so far.
        if (args.length == 0 || args.length == 1)
        {
            list.add("configurator");
            list.add("create");
            list.add("remove");
            list.add("edit");
            list.add("edithere");
            list.add("show");
            list.add("hide");
            list.add("shownear");
            list.add("list");
        }
        else if (args.length == 2)
        {
            // Lowercasing makes completion case-insensitive, the same as the equalsIgnoreCase
            // checks in onCommand.
            switch (args[0].toLowerCase())
            {
                case "remove":
                case "show":
                case "hide":
                case "edit":
                    // IDs are suggested when they contain the typed text anywhere, so "1" offers
                    // 1, 10 and 21. The counter breaks only after it exceeds 10, so at most 11 IDs
                    // are returned.
                    int i = 0;
                    for (Marker m : Markers.markers)
                    {
                        String id = Integer.toString(m.data.id);
                        if (id.contains(args[1]))
                        {
                            list.add(id);
                            i++;
                            if (i > 10)
                            {
                                break;
                            }
                        }
                    }
                    break;
            }
        }
        return list;
    }
}
