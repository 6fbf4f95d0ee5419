/*
 * Runs commands as the player from TestServer.start through Start.line, or as another sender
 * through Bukkit.dispatchCommand. It then reads back chat lines from each sender's received list,
 * plus the open inventory and the player's items. since snapshots the message count before a
 * command so only new lines are compared. The tests cover /crashblock giving by id or by name and
 * its refusals, the paged browser with arrows at slots 45 and 53, tab completion, the /kill @e
 * guard, and /marker with its files under plugins/CrashBlock/markers.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.marker.Marker;
import com.meltador.crashblock.marker.MarkerData;
import com.meltador.crashblock.marker.Markers;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.data.Item;
import com.meltador.crashitem.data.Items;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.server.StandInConsole;
import standin.world.StandInPlayer;
import standin.world.Worlds;

/**
 * /crashblock (give, browser), tab completion, the /kill @e guard and /marker.
 */
public class CommandTest {

    private static final String PANE = "GRAY_STAINED_GLASS_PANE";
    private static final String ONLY_PLAYERS = "§cOnly players can execute this command.";
    private static StandInPlayer steve;

    @BeforeAll
    public static void startServer() {
        steve = TestServer.start();
        com.meltador.crashcore.Main.upgrade = "test";
    }

    @Test
    public void giveBlockByIdAndByName() {
        NormalBlock paper = TestServer.createBlock();
        NormalBlock stone = TestServer.createBlock();
        stone.data.type = Material.STONE;
        stone.data.name = "GiveStone";
        // The first block keeps the default PAPER type. The second is named in lower case with
        // amount 5, so names match case-insensitively.
        Start.line("/crashblock " + paper.data.id);
        Start.line("/crashblock givestone 5");

        ItemStack p = find(steve, paper.data.id);
        assertEquals(Material.PAPER, p.getType());
        assertEquals(1, p.getAmount());
        // Custom model data is id + 100 for both items.
        assertEquals(paper.data.id + 100, p.getItemMeta().getCustomModelData());
        ItemStack s = find(steve, stone.data.id);
        assertEquals(Material.STONE, s.getType());
        assertEquals(5, s.getAmount());
        assertEquals("GiveStone", s.getItemMeta().getDisplayName());
        assertEquals(stone.data.id + 100, s.getItemMeta().getCustomModelData());
        assertEquals("§aItem givved.", last(steve.received));
    }

    @Test
    public void giveBlockRefusesMistakes() {
        NormalBlock b = TestServer.createBlock();
        StandInPlayer alex = Worlds.join("Alex", false);
        // The player without permission gets the permission message and nothing else. The console
        // is refused because it is not a player.
        Bukkit.dispatchCommand(alex, "crashblock " + b.data.id);
        assertEquals(List.of("§cYou don't have permission."), alex.received);
        assertNull(find(alex, b.data.id));
        StandInConsole console = (StandInConsole) Bukkit.getConsoleSender();
        Bukkit.dispatchCommand(console, "crashblock " + b.data.id);
        assertEquals("§cYou must be a Player.", last(console.received));

        // The id equal to NormalBlocks.idCounter is rejected as invalid.
        Start.line("/crashblock " + NormalBlocks.idCounter);
        assertEquals("§cInvalid ID.", last(steve.received));
        Start.line("/crashblock NoSuchBlockName");
        assertEquals("§cItem not existent.", last(steve.received));
        // Amounts 0 and 65 each give only the invalid-amount line, and nothing is handed out.
        for (String amount : new String[] {"0", "65"}) {
            int n = steve.received.size();
            Start.line("/crashblock " + b.data.id + " " + amount);
            assertEquals(List.of("§cInvalid amount"), since(n), amount);
        }
        assertNull(find(steve, b.data.id));
    }

    @Test
    public void browserGivesBlocksAndFlaggedCrashItems() {
        NormalBlock b = TestServer.createBlock();
        b.data.name = "BrowserBlock";
        // Only CrashItem items with the seeincustomblocks property are expected in the browser,
        // and only while crashitems is among the connected addons. The finally block restores both
        // collections.
        Item hidden = new Item(1, "HiddenItem", Material.DIAMOND);
        Item shown = new Item(2, "ShownItem", Material.APPLE);
        shown.data.properties.add("seeincustomblocks");
        Items.items.put(1, hidden);
        Items.items.put(2, shown);
        ConnectionClientHandler.addons.add("crashitems");
        try {
            // b, created last, is expected at index n - 1 in id order, which is page (n - 1) / 45,
            // slot (n - 1) % 45. Slot 53 turns the page. For example, with n = 50 there is one
            // click and b sits in slot 4.
            int n = NormalBlocks.blocks.size();
            Start.line("/crashblock");
            for (int i = 0; i < (n - 1) / 45; i++) Start.line("click 53");
            // Slot 49 is filled with a pane.
            assertEquals(PANE, slot(49).getType().name());
            ItemStack button = slot((n - 1) % 45);
            assertEquals("BrowserBlock", button.getItemMeta().getDisplayName());
            assertEquals("§8ID: " + b.data.id, button.getItemMeta().getLore().get(0));
            Start.line("click " + (n - 1) % 45);
            assertEquals(Material.PAPER, find(steve, b.data.id).getType());

            // The flagged item follows the blocks at index n, which starts a new page when n is a
            // multiple of 45. That page is the last one, n / 45 + 1. For example, with n = 45, b
            // is in slot 44 of page 1, and one click leads to page 2/2 with the item in slot 0.
            if (n % 45 == 0) Start.line("click 53");
            String page = (n / 45 + 1) + "/" + (n / 45 + 1);
            assertEquals("§4CrashBlocks§r | Page: " + page, steve.getOpenInventory().getTitle());
            ItemStack item = slot(n % 45);
            assertEquals("ShownItem", item.getItemMeta().getDisplayName());
            assertEquals("§6From CrashItem", item.getItemMeta().getLore().get(2));
            Start.line("click " + n % 45);
            assertTrue(has(steve, Material.APPLE, "ShownItem"));
        } finally {
            ConnectionClientHandler.addons.remove("crashitems");
            Items.items.clear();
        }
    }

    @Test
    public void browserPagesHold45BlocksSortedById() {
        while (NormalBlocks.blocks.size() < 45) TestServer.createBlock();
        Start.line("/crashblock");
        assertEquals("§4CrashBlocks§r | Page: 1/1", steve.getOpenInventory().getTitle());
        assertEquals(PANE, slot(53).getType().name());

        // The 46th block adds page 2. Page 1 shows a pane at 45, with no back arrow, and an arrow
        // at 53.
        NormalBlock last = TestServer.createBlock();
        int first = NormalBlocks.blocks.keySet().stream().min(Integer::compare).get();
        Start.line("/crashblock");
        assertEquals("§4CrashBlocks§r | Page: 1/2", steve.getOpenInventory().getTitle());
        assertEquals(PANE, slot(45).getType().name());
        assertEquals(Material.ARROW, slot(53).getType());
        // Page 2 shows the newest block in slot 0, fills empty slots with panes, and puts the back
        // arrow at 45.
        Start.line("click 53");
        assertEquals("§4CrashBlocks§r | Page: 2/2", steve.getOpenInventory().getTitle());
        assertEquals("§8ID: " + last.data.id, slot(0).getItemMeta().getLore().get(0));
        assertEquals(PANE, slot(1).getType().name());
        assertEquals(PANE, slot(53).getType().name());
        assertEquals(Material.ARROW, slot(45).getType());
        Start.line("click 45");
        assertEquals("§4CrashBlocks§r | Page: 1/2", steve.getOpenInventory().getTitle());
        // Page 1 starts with the smallest id, so entries are sorted in ascending order.
        assertEquals("§8ID: " + first, slot(0).getItemMeta().getLore().get(0));
    }

    @Test
    public void tabCompletesBlockNamesAndMarkerIds() {
        TestServer.createBlock().data.name = "TabOakPlank";
        TestServer.createBlock().data.name = "TabStoneBrick";
        PluginCommand cb = Bukkit.getPluginCommand("crashblock");
        // Names match by case-insensitive substring, so "oak" finds TabOakPlank. A second argument
        // gets no suggestions.
        assertEquals(List.of("TabOakPlank"), cb.tabComplete(steve, "crashblock", new String[] {"oak"}));
        assertEquals(Set.of("TabOakPlank", "TabStoneBrick"), new HashSet<>(cb.tabComplete(steve, "crashblock", new String[] {"tab"})));
        assertTrue(cb.tabComplete(steve, "crashblock", new String[] {"tab", ""}).isEmpty());

        PluginCommand mc = Bukkit.getPluginCommand("marker");
        List<String> subs = mc.tabComplete(steve, "marker", new String[] {""});
        assertEquals(9, subs.size());
        assertTrue(subs.containsAll(List.of("configurator", "create", "remove", "edit", "edithere", "show", "hide", "shownear", "list")));
        // For hide, the second argument completes to marker ids that contain the typed text. For
        // edit, "x" matches none.
        String id = Integer.toString(Markers.create(new Location(world(), 300, 70, 300)).data.id);
        List<String> ids = mc.tabComplete(steve, "marker", new String[] {"hide", id});
        assertTrue(ids.contains(id));
        assertTrue(ids.stream().allMatch(s -> s.contains(id)));
        assertTrue(mc.tabComplete(steve, "marker", new String[] {"edit", "x"}).isEmpty());
    }

    @Test
    public void killAllEntitiesNeedsConfirm() {
        int n = steve.received.size();
        // Plain /kill @e is blocked and only the warning is sent.
        Start.line("/kill @e");
        assertEquals(List.of("§c§lThis command could destroy all CrashBlocks if used incorrectly. §cTo execute the command anyway, type '/kill @e confirm'."), since(n));

        // Adding confirm lets the command through with the confirm word stripped, even with a
        // selector.
        PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(steve, "/kill @e[type=pig] confirm");
        Bukkit.getPluginManager().callEvent(e);
        assertFalse(e.isCancelled());
        assertEquals("/kill @e[type=pig]", e.getMessage());
    }

    @Test
    public void markerCommands() throws Exception {
        steve.teleport(new Location(world(), 40.5, 64, 40.5));
        int n = steve.received.size();
        Start.line("/marker help");
        // Help prints nine lines.
        assertEquals(9, since(n).size());
        Start.line("/marker configurator");
        assertEquals("§aConfigurator given.", last(steve.received));
        assertTrue(has(steve, Material.GLOWSTONE, "§6§lMarker Configurator"));

        // create uses the player's block coordinates, 40, 64, 40, and saves
        // plugins/CrashBlock/markers/<id>.dat. A second create on the same spot is refused.
        Start.line("/marker create");
        Marker m = Markers.markers.stream().filter(k -> k.data.x == 40 && k.data.y == 64 && k.data.z == 40).findFirst().get();
        int id = m.data.id;
        File file = new File("plugins/CrashBlock/markers/" + id + ".dat");
        assertEquals("§aMarker created with ID '" + id + "'.", last(steve.received));
        assertTrue(file.isFile());
        Start.line("/marker create");
        assertEquals("§cThere is already a marker at your location.", last(steve.received));

        // A marker 13 blocks away along x is left out of shownear. Nearby lines read id | world
        // name | coordinates | shown.
        int far = Markers.create(new Location(world(), 53, 64, 40)).data.id;
        n = steve.received.size();
        Start.line("/marker shownear");
        List<String> near = since(n);
        assertEquals("§eList of nearby markers:", near.get(0));
        assertTrue(near.contains(id + " | world | x:40 y:64 z:40 | shown"));
        assertFalse(near.stream().anyMatch(s -> s.startsWith(far + " |")));

        // hide is saved to the file and removes the entity in uuids[0]. show saves false, and the
        // entity in uuids[1] exists.
        Start.line("/marker hide " + id);
        assertTrue(m.data.hide);
        assertTrue(((MarkerData) SLAPI.load(file)).hide);
        assertNull(Bukkit.getEntity(m.data.uuids[0]));
        Start.line("/marker show " + id);
        assertFalse(((MarkerData) SLAPI.load(file)).hide);
        assertNotNull(Bukkit.getEntity(m.data.uuids[1]));

        // edithere opens the settings for the marker at the player's spot, and edit opens them for
        // any id.
        Start.line("/marker edithere");
        assertEquals("Marker Settings | ID: " + id, steve.getOpenInventory().getTitle());
        steve.closeInventory();
        Start.line("/marker edit " + far);
        assertEquals("Marker Settings | ID: " + far, steve.getOpenInventory().getTitle());
        steve.closeInventory();

        // remove deletes the marker, its file and its entity. Removing again reports that no
        // marker has that id.
        Start.line("/marker remove " + id);
        assertFalse(Markers.markers.contains(m));
        assertFalse(file.exists());
        assertNull(Bukkit.getEntity(m.data.uuids[1]));
        Start.line("/marker remove " + id);
        assertEquals("§cThere is no marker with this ID.", last(steve.received));

        StandInConsole console = (StandInConsole) Bukkit.getConsoleSender();
        // Each of these five subcommands answers the console with only the players-only line. list
        // still works for the console.
        for (String cmd : new String[] {"configurator", "create", "shownear", "edithere", "edit " + far}) {
            console.received.clear();
            Bukkit.dispatchCommand(console, "marker " + cmd);
            assertEquals(List.of(ONLY_PLAYERS), console.received, cmd);
        }
        console.received.clear();
        Bukkit.dispatchCommand(console, "marker list");
        assertTrue(console.received.get(0).startsWith("§eMarker List | Page 1/"));
    }

    @Test
    public void markerListShowsTenAPage() {
        // Tops the set up to 12 markers and moves one into a random world UUID, so the list must
        // still show a marker whose world is unknown.
        for (int x = 0; Markers.markers.size() < 12; x++) Markers.create(new Location(world(), 200 + x, 80, 0));
        Markers.markers.iterator().next().data.world = UUID.randomUUID();
        Set<String> ids = new HashSet<>();
        for (int page = 1; page <= 2; page++) {
            int n = steve.received.size();
            Start.line("/marker list " + page);
            List<String> lines = since(n);
            assertEquals("§eMarker List | Page " + page + "/2", lines.get(0));
            // Page 1 is a header plus ten lines and page 2 a header plus two, so 12 markers make
            // two pages.
            assertEquals(page == 1 ? 11 : 3, lines.size());
            // Each line starts with the id, before " | ".
            for (String line : lines.subList(1, lines.size())) ids.add(line.split(" \\| ")[0]);
        }
        Set<String> all = new HashSet<>();
        for (Marker m : Markers.markers) all.add(Integer.toString(m.data.id));
        // The ids across both pages are exactly the set of all markers.
        assertEquals(all, ids);
    }

    private static World world() {
        return Bukkit.getWorld("world");
    }

    private static ItemStack slot(int i) {
        return steve.getOpenInventory().getTopInventory().getItem(i);
    }

    private static List<String> since(int n) {
        // Copies the messages after the first n, so later messages do not change the result.
        return List.copyOf(steve.received.subList(n, steve.received.size()));
    }

    private static String last(List<String> l) {
        return l.get(l.size() - 1);
    }

    /**
     * Returns the first inventory item whose Main.ITEM_KEY equals id, or null.
     */
    private static ItemStack find(Player p, int id) {
        for (int i = 0; i < p.getInventory().getSize(); i++) {
            ItemStack it = p.getInventory().getItem(i);
            if (it != null && it.hasItemMeta()
                    && Integer.valueOf(id).equals(it.getItemMeta().getPersistentDataContainer().get(Main.ITEM_KEY, PersistentDataType.INTEGER))) return it;
        }
        return null;
    }

    /**
     * Matches by material and exact display name.
     */
    private static boolean has(Player p, Material type, String name) {
        for (int i = 0; i < p.getInventory().getSize(); i++) {
            ItemStack it = p.getInventory().getItem(i);
            if (it != null && it.getType() == type && name.equals(it.getItemMeta().getDisplayName())) return true;
        }
        return false;
    }
}
