/*
 * Tests markers end to end on a server started once by TestServer.start, driving it through
 * console lines passed to Start.line, fired Bukkit events and direct changes to Markers.markers.
 * The helpers place the configurator, find a marker by block position, build markers with
 * functions, simulate walks and reload a marker's .dat file, so assertions check what was
 * persisted as well as what is in memory. Every test shares one world and the player steve, and
 * each works in its own coordinate range, which keeps one test's markers out of another's walks
 * and particle counts. Chat checks read steve.received, whose last entry is the newest message.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.meltador.crashblock.marker.Configurator;
import com.meltador.crashblock.marker.Marker;
import com.meltador.crashblock.marker.MarkerData;
import com.meltador.crashblock.marker.MarkerFunction;
import com.meltador.crashblock.marker.MarkerListener;
import com.meltador.crashblock.marker.Markers;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.script.CustomEvent;
import com.meltador.crashcore.script.CustomNodes;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Pins;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashitem.data.gui.Gui;
import com.meltador.crashitem.data.gui.GuiListener;
import com.meltador.crashitem.data.gui.Guis;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.world.StandInPlayer;
import standin.world.StandInWorld;
import standin.world.Worlds;

/**
 * Marker editor, configurator, marker functions, respawn points, outlines and marker_teleport.
 */
public class MarkerTest {

    /**
     * Shared by every test; its received list keeps growing across tests, so checks look only at
     * the newest entry or test membership.
     */
    static StandInPlayer steve;
    static World world;

    @BeforeAll
    static void start() {
        steve = TestServer.start();
        world = Bukkit.getWorld("world");
    }

    /**
     * Simulates placing the configurator as a glowstone block. The block is set before the event
     * fires so listeners see it placed, and it is turned back to air when a listener cancels. The
     * event is returned so callers can assert on cancellation.
     */
    private static BlockPlaceEvent configure(Player p, int x, int y, int z) {
        Block b = world.getBlockAt(x, y, z);
        BlockPlaceEvent e = new BlockPlaceEvent(b, b.getState(), b.getRelative(BlockFace.DOWN), Configurator.getConfigurator(), p, true, EquipmentSlot.HAND);
        b.setType(Material.GLOWSTONE);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) b.setType(Material.AIR);
        return e;
    }

    /**
     * Linear scan matching world UID and integer block coordinates; null means no marker exists
     * there, which tests use to show a placement created nothing.
     */
    private static Marker find(World w, int x, int y, int z) {
        for (Marker m : Markers.markers) {
            if (m.data.world.equals(w.getUID()) && m.data.x == x && m.data.y == y && m.data.z == z) return m;
        }
        return null;
    }

    /**
     * Adds the given functions straight to the marker's in-memory data, bypassing the editor and
     * its chat prompts.
     */
    private static Marker marker(World w, int x, int y, int z, MarkerFunction... fns) {
        Marker m = Markers.create(new Location(w, x, y, z));
        m.data.functions.addAll(Arrays.asList(fns));
        return m;
    }

    /**
     * The type is narrowed to a byte; datas becomes the varargs array, so fn(6) gives an empty
     * array rather than null.
     */
    private static MarkerFunction fn(int type, String... datas) {
        MarkerFunction f = new MarkerFunction((byte) type);
        f.datas = datas;
        return f;
    }

    /**
     * Both ends are at y 64. The event is returned because listeners may change its destination,
     * for example its yaw and pitch.
     */
    private static PlayerMoveEvent move(Player p, double x1, double z1, double x2, double z2) {
        PlayerMoveEvent e = new PlayerMoveEvent(p, new Location(world, x1, 64, z1), new Location(world, x2, 64, z2));
        Bukkit.getPluginManager().callEvent(e);
        return e;
    }

    /**
     * Reads the marker back from plugins/CrashBlock/markers/<id>.dat, so assertions see what was
     * written to disk.
     */
    private static MarkerData saved(Marker m) throws Exception {
        return (MarkerData) SLAPI.load(new File("plugins/CrashBlock/markers/" + m.data.id + ".dat"));
    }

    /**
     * Type of the item in a slot of the open top inventory; an empty slot gives a null item and
     * this throws.
     */
    private static Material slot(int i) {
        return steve.getOpenInventory().getTopInventory().getItem(i).getType();
    }

    private static void assertLast(String expected) {
        assertEquals(expected, steve.received.get(steve.received.size() - 1));
    }

    @Test
    public void editorSetsTypeVisibilityFunctionsAndDeletes() throws Exception {
        // Placing the configurator creates a marker at that block.
        configure(steve, 1000, 64, 1000);
        Marker m = find(world, 1000, 64, 1000);
        String title = "Marker Settings | ID: " + m.data.id;
        Start.line("/marker edit " + m.data.id);
        assertEquals(title, steve.getOpenInventory().getTitle());
        assertEquals(27, steve.getOpenInventory().getTopInventory().getSize());

        // Slot 1 asks for a radius in chat: "five" is rejected with an error, and "5.5" then sets
        // type 1 with radius 5.5.
        Start.line("click 1");
        assertLast("[title]  | Type the radius of the marker in chat.");
        Start.line("five");
        assertLast("§cThe radius must be a number (example: 5.3)");
        Start.line("5.5");
        assertLast("§aRadius set!");
        assertEquals(1, saved(m).type);
        assertEquals(5.5F, saved(m).radius);

        steve.closeInventory();
        // Right-clicking the marker's second entity is cancelled and reopens the editor, where
        // slot 1 now shows green wool for the active type.
        PlayerInteractEntityEvent click = new PlayerInteractEntityEvent(steve, Bukkit.getEntity(m.data.uuids[1]));
        Bukkit.getPluginManager().callEvent(click);
        assertTrue(click.isCancelled());
        assertEquals(title, steve.getOpenInventory().getTitle());
        assertEquals(Material.GREEN_WOOL, slot(1));

        // Slot 2 arms corner selection: the next configurator placement is cancelled, creates no
        // marker, and stores its block as x2, y2, z2 with type 2, after which the marker has three
        // entities.
        Start.line("click 2");
        assertTrue(configure(steve, 1003, 66, 1002).isCancelled());
        assertNull(find(world, 1003, 66, 1002));
        assertEquals(2, saved(m).type);
        assertEquals(1003, saved(m).x2);
        assertEquals(66, saved(m).y2);
        assertEquals(1002, saved(m).z2);
        assertEquals(3, m.data.uuids.length);
        // A later placement creates an ordinary marker again, so corner selection applies to one
        // placement only; find would return null and throw if none were made.
        configure(steve, 1006, 64, 1006);
        find(world, 1006, 64, 1006).remove();

        // Slot 7 toggles hide: hiding despawns each listed entity and the slot turns gray; showing
        // again is checked against the current uuids, which may differ from the hidden set.
        UUID[] shown = m.data.uuids;
        Start.line("/marker edit " + m.data.id);
        Start.line("click 7");
        assertTrue(saved(m).hide);
        for (UUID u : shown) assertNull(Bukkit.getEntity(u));
        Start.line("/marker edit " + m.data.id);
        assertEquals(Material.GRAY_WOOL, slot(7));
        Start.line("click 7");
        assertFalse(saved(m).hide);
        for (UUID u : m.data.uuids) assertNotNull(Bukkit.getEntity(u));

        // Slot 0 returns the marker to type 0 with two entities.
        Start.line("/marker edit " + m.data.id);
        Start.line("click 0");
        assertEquals(0, saved(m).type);
        assertEquals(2, m.data.uuids.length);

        Start.line("/marker edit " + m.data.id);
        // Slots 18 to 26 each add one function. Slot 19 takes its destination from the next
        // configurator placement; the rows in chats give a slot followed by its chat answers. No
        // confirmation follows the final answer, so the script-data prompt stays the last message.
        Start.line("click 18");
        assertEquals(Material.GREEN_WOOL, slot(18));
        Start.line("click 19");
        assertLast("[title]  | Right click with the \"configurator\" in the destination.");
        configure(steve, 1020, 64, 1021);
        Start.line("click 20");
        assertLast("[title]  | Type the GUI ID in chat.");
        Start.line("3");
        String[][] chats = {{"21", "&aHi"}, {"22", "T", "S"}, {"23", "&eBar"}, {"25", "90", "10"}, {"26", "s1", "payload"}};
        for (String[] c : chats) {
            Start.line("click " + c[0]);
            for (int i = 1; i < c.length; i++) Start.line(c[i]);
        }
        assertLast("[title]  | Type the script data in chat.");
        // Slot 24 needs no input and leaves the editor open.
        Start.line("click 24");
        assertEquals(title, steve.getOpenInventory().getTitle());
        for (int i = 18; i <= 26; i++) assertEquals(Material.GREEN_WOOL, slot(i), "slot " + i);

        // Indexed by function type. The slots map 18 to 26 onto types 0 to 6, then 25 to type 8
        // (yaw, pitch) and 26 to type 7 (script id, data). Null datas counts as empty.
        String[][] expected = {{}, {"1020", "64", "1021"}, {"3"}, {"&aHi"}, {"T", "S"}, {"&eBar"}, {}, {"s1", "payload"}, {"90", "10"}};
        MarkerData data = saved(m);
        assertEquals(9, data.functions.size());
        for (MarkerFunction f : data.functions) {
            assertArrayEquals(expected[f.type], f.datas == null ? new String[0] : f.datas, "function " + f.type);
        }
        // A second click on slot 24 removes that function again, leaving 8.
        Start.line("click 24");
        assertEquals(Material.GRAY_WOOL, slot(24));
        assertEquals(8, saved(m).functions.size());

        UUID[] last = m.data.uuids;
        // Slot 8 deletes the marker: its file, its entry in Markers.markers and each entity it
        // had.
        Start.line("click 8");
        assertLast("§aMarker deleted!");
        assertFalse(new File("plugins/CrashBlock/markers/" + m.data.id + ".dat").exists());
        assertFalse(Markers.markers.contains(m));
        for (UUID u : last) assertNull(Bukkit.getEntity(u));
    }

    @Test
    public void configuratorCreatesMarkersAndIsNeverPlaced() throws Exception {
        // A new marker takes the current value of Markers.currentMarkerId.
        int next = Markers.currentMarkerId;
        assertTrue(configure(steve, 1100, 70, 1100).isCancelled());
        Marker m = find(world, 1100, 70, 1100);
        assertEquals(next, m.data.id);
        assertEquals(1100, saved(m).x);
        // The first entity is an ItemDisplay showing glowstone.
        assertEquals(Material.GLOWSTONE, ((org.bukkit.entity.ItemDisplay) Bukkit.getEntity(m.data.uuids[0])).getItemStack().getType());
        int count = Markers.markers.size();
        // Placing again on a block that already has a marker is cancelled and adds none.
        assertTrue(configure(steve, 1100, 70, 1100).isCancelled());
        assertEquals(count, Markers.markers.size());

        StandInPlayer bob = Worlds.join("Bob", false);
        // Bob's placement is cancelled too, yet creates no marker.
        assertTrue(configure(bob, 1102, 70, 1100).isCancelled());
        assertNull(find(world, 1102, 70, 1100));
    }

    @Test
    public void walkingIntoMarkersRunsTheirFunctions() {
        // Walking from z 1998.5 to 2000.5 enters block 2000, running every function: type 1
        // teleports to block 2010,65,2011 centred as 2010.5, 65, 2011.5; type 8 sets yaw 90 and
        // pitch 10; types 3, 4 and 5 send chat, title and action bar with & codes turned into §.
        marker(world, 2000, 64, 2000, fn(1, "2010", "65", "2011"), fn(8, "90", "10"), fn(3, "&aHello &rthere"), fn(4, "&bT", "&cS"), fn(5, "&dAct"));
        move(steve, 2000.5, 1998.5, 2000.5, 2000.5);
        Location at = steve.getLocation();
        assertEquals(new Location(world, 2010.5, 65, 2011.5, 90, 10), at);
        assertTrue(steve.received.containsAll(List.of("§aHello §rthere", "[title] §bT | §cS", "[actionbar] §dAct")));

        // With only type 8, the marker changes the move's destination rotation to yaw -45 and
        // pitch 20 rather than teleporting.
        marker(world, 2020, 64, 2000, fn(8, "-45", "20"));
        PlayerMoveEvent turn = move(steve, 2020.5, 1998.5, 2020.5, 2000.5);
        assertEquals(-45F, turn.getTo().getYaw());
        assertEquals(20F, turn.getTo().getPitch());

        // Type 6 kills the entering player: Alex dies, while steve, walking in afterwards, is
        // checked to stay alive.
        marker(world, 2040, 64, 2000, fn(6));
        StandInPlayer alex = Worlds.join("Alex", false);
        move(alex, 2040.5, 1998.5, 2040.5, 2000.5);
        move(steve, 2040.5, 1998.5, 2040.5, 2000.5);
        assertTrue(alex.isDead());
        assertFalse(steve.isDead());

        // With the crashitems addon registered, type 2 opens GUI 7; GuiListener.views maps the
        // opened top inventory back to that Gui, and slot 4 holds its diamond.
        ConnectionClientHandler.addons.add("crashitems");
        Gui gui = new Gui(7, 27);
        gui.data.scripts.add(UUID.randomUUID());
        gui.data.items.put(4, new ItemStack(Material.DIAMOND));
        Guis.guis.put(7, gui);
        marker(world, 2060, 64, 2000, fn(2, "7"));
        move(steve, 2060.5, 1998.5, 2060.5, 2000.5);
        Inventory top = steve.getOpenInventory().getTopInventory();
        assertSame(gui, GuiListener.views.get(top).gui);
        assertEquals(Material.DIAMOND, top.getItem(4).getType());

        // The probes record calls of the markerenter and markerleave nodes. The enter event,
        // filtered on s1, passes its outputs 0 and 2 (player and data), and the leave event passes
        // output 2. The function's S1 still matches s1. Only the second move enters the marker;
        // the third stays inside its block and fires nothing again. Moving to 2081 fires one leave
        // with payload and no enter, since that marker only has the script id other.
        List<Object[]> enter = TestServer.probe("markerenter");
        List<Object[]> leave = TestServer.probe("markerleave");
        String nodes = "{\"nodes\":{\"1\":{\"type\":\"marker_enterevent\",\"inputs\":[\"s1\"],\"next\":[\"2\"]},"
                + "\"2\":{\"type\":\"markerenter\",\"inputs\":[{\"node\":\"1\",\"output\":0},{\"node\":\"1\",\"output\":2}],\"next\":[]},"
                + "\"3\":{\"type\":\"marker_leaveevent\",\"inputs\":[\"s1\"],\"next\":[\"4\"]},"
                + "\"4\":{\"type\":\"markerleave\",\"inputs\":[{\"node\":\"3\",\"output\":2}],\"next\":[]}}}";
        CustomNodes.customevent.put("markers", new CustomEvent("markers",
                EditorFile2.deserialize(JsonParser.parseString(nodes).getAsJsonObject()), List.of("marker_enterevent", "marker_leaveevent")));
        marker(world, 2080, 64, 2000, fn(7, "other", "x"), fn(7, "S1", "payload"));
        marker(world, 2081, 64, 2000, fn(7, "other", "x"));
        move(steve, 2080.5, 1997.5, 2080.5, 1998.5);
        move(steve, 2080.5, 1998.5, 2080.5, 2000.5);
        move(steve, 2080.5, 2000.5, 2080.5, 2000.7);
        assertEquals(1, enter.size());
        assertArrayEquals(new Object[] {steve, "payload"}, enter.get(0));
        assertTrue(leave.isEmpty());
        move(steve, 2080.5, 2000.5, 2081.5, 2000.5);
        assertEquals(1, leave.size());
        assertEquals("payload", leave.get(0)[0]);
        assertEquals(1, enter.size());
    }

    @Test
    public void respawnAtNearestSpawnPointOnTheTerrain() {
        // The near marker is 10 blocks away, the far one 40, and a marker in another world is
        // nearer than both. The type 3 marker 1 block away has no spawn point. Putting foreign and
        // far first in iteration order checks that the choice does not depend on that order. The
        // player respawns centred on the nearest spawn marker in the same world, dropped to the
        // terrain at y 64 rather than the marker's y 70.
        World other = Bukkit.createWorld(new WorldCreator("markerother"));
        steve.teleport(new Location(world, 3000.5, 64, 3000.5));
        Marker near = marker(world, 3010, 70, 3000, fn(0));
        Marker far = marker(world, 3040, 64, 3000, fn(0));
        Marker foreign = marker(other, 3000, 64, 3000, fn(0));
        marker(world, 3001, 64, 3000, fn(3, "no spawn point"));
        LinkedHashSet<Marker> ordered = new LinkedHashSet<>(List.of(foreign, far));
        ordered.addAll(Markers.markers);
        Markers.markers = ordered;

        PlayerRespawnEvent e = new PlayerRespawnEvent(steve, new Location(world, 0.5, 64, 0.5), false);
        Bukkit.getPluginManager().callEvent(e);
        assertEquals(new Location(world, 3010.5, 64, 3000.5), e.getRespawnLocation());
        // Removes the spawn markers, so later respawns in other tests do not use them.
        near.remove();
        far.remove();
        foreign.remove();
    }

    @Test
    public void terrainClimbsOutOfSolidAndDropsOntoGround() {
        // Clearing block 51 opens a pocket in the ground, so climbing from 48.7 stops at 51
        // instead of the surface. From 20.2 the climb reaches 64. Above the stone placed at y 70
        // the drop lands on 71, and without it on 64.
        world.getBlockAt(3100, 51, 3100).setType(Material.AIR);
        assertEquals(51, MarkerListener.getTerrain(new Location(world, 3100.5, 48.7, 3100.5)).getY());
        assertEquals(64, MarkerListener.getTerrain(new Location(world, 3102.5, 20.2, 3100.5)).getY());
        world.getBlockAt(3104, 70, 3100).setType(Material.STONE);
        assertEquals(71, MarkerListener.getTerrain(new Location(world, 3104.5, 90.9, 3100.5)).getY());
        assertEquals(64, MarkerListener.getTerrain(new Location(world, 3106.5, 90.9, 3100.5)).getY());
    }

    @Test
    public void outlinesForVisibleCubesAndCuboidsAndMarkerTeleport() {
        // A cube of radius 1 around 4000 spans blocks 3999 to 4001, with outline points from
        // 3999.5, 69.5 to 4001.5, 71.5. The cuboid spans x 4010 to 4012. The hidden cube and the
        // type 0 point must draw nothing.
        Marker cube = marker(world, 4000, 70, 4000);
        cube.data.type = 1;
        cube.data.radius = 1;
        Marker cuboid = marker(world, 4010, 70, 4010);
        cuboid.data.type = 2;
        cuboid.data.x2 = 4012;
        cuboid.data.y2 = 71;
        Marker hidden = marker(world, 4020, 70, 4020);
        hidden.data.type = 1;
        hidden.data.radius = 1;
        hidden.hide();
        Marker point = marker(world, 4030, 70, 4030);
        // The first 120 ticks pass before the list is cleared, so the counts cover only the next
        // 20 ticks.
        Start.ticks(120);
        List<String> particles = ((StandInWorld) world).particles;
        particles.clear();
        Start.ticks(20);

        assertEquals(36, count(particles, 3998, 4002, 3998, 4002));
        assertTrue(particles.contains("REDSTONE 3999.5 69.5 3999.5"));
        assertTrue(particles.contains("REDSTONE 4001.5 71.5 4001.5"));
        assertEquals(24, count(particles, 4009, 4014, 4009, 4012));
        assertTrue(particles.contains("REDSTONE 4012.5 71.5 4010.5"));
        assertEquals(0, count(particles, 4018, 4032, 4018, 4032));

        // marker_teleport takes the player and the id as a double, and lands on the terrain at y
        // 64 centred on the block, not at the marker's y 70.
        FunctionsManager.functions.get("marker_teleport").apply(new Pins(steve, (double) point.data.id));
        assertEquals(new Location(world, 4030.5, 64, 4030.5), steve.getLocation());
    }

    /**
     * Splits each particle record as name x y z and counts REDSTONE points whose x and z fall in
     * the inclusive ranges; y is ignored.
     */
    private static long count(List<String> particles, double x1, double x2, double z1, double z2) {
        return particles.stream().map(s -> s.split(" ")).filter(p -> p[0].equals("REDSTONE")
                && Double.parseDouble(p[1]) >= x1 && Double.parseDouble(p[1]) <= x2
                && Double.parseDouble(p[3]) >= z1 && Double.parseDouble(p[3]) <= z2).count();
    }
}
