/*
 * Checks the block script functions by building node-graph scripts as JSON, saving them onto
 * blocks through the panel, placing the blocks and firing events or calling functions directly.
 * Probe functions record the inputs of every call, so each test compares those recorded values,
 * the in-memory placed-block records and the records saved on disk. The server, player and world
 * are set up once and shared by all tests, so each test uses its own coordinates to keep its
 * blocks apart.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.PlacedBlockData;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashcore.model.CustomModel;
import com.meltador.crashcore.model.ModelEditor;
import com.meltador.crashcore.model.ModelEntity;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Pins;
import com.meltador.crashcore.script.Vector;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.joml.Vector3i;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.world.StandInPlayer;

/**
 * Block script functions, multiblocks and block messages.
 */
public class ScriptFunctionsTest {

    /**
     * Set once in start() and reused by every helper and test.
     */
    static StandInPlayer steve;
    static World world;

    @BeforeAll
    static void start() {
        steve = TestServer.start();
        world = steve.getWorld();
        // Cancels whatever value reaches its first input, which must be Cancellable or the cast
        // throws; it has no outputs.
        FunctionsManager.addFunction("cancel", p -> {
            ((Cancellable) p.values[0]).setCancelled(true);
            return new Pins();
        });
    }

    /**
     * Builds one node entry; next is a space-separated id list, so "2 3" becomes ["2","3"] and ""
     * becomes []. Inputs are raw JSON text, so string literals must carry their own quotes, as in
     * "\"red\"".
     */
    private static String n(int id, String type, String next, String... inputs) {
        return "\"" + id + "\":{\"type\":\"" + type + "\",\"inputs\":[" + String.join(",", inputs) + "],\"next\":["
                + (next.isEmpty() ? "" : "\"" + next.replace(" ", "\",\"") + "\"") + "]}";
    }

    /**
     * Links an input to an output of another node, e.g. l(1, 3) gives {"node":"1","output":3}.
     */
    private static String l(int node, int output) {
        return "{\"node\":\"" + node + "\",\"output\":" + output + "}";
    }

    private static NormalBlock block(String... nodes) {
        NormalBlock b = TestServer.createBlock();
        TestServer.setScript(b, "{" + String.join(",", nodes) + "}");
        return b;
    }

    private static NormalBlock cancels(String listener) {
        // The listener's output 1 is what gets cancelled, so the listener's event stops.
        return block(n(1, listener, "2"), n(2, "cancel", "", l(1, 1)));
    }

    private static Object[] fn(String name, Object... in) {
        // Calls the registered function directly, without a script, and returns its output values.
        return FunctionsManager.functions.get(name).apply(new Pins(in)).values;
    }

    private static PlacedBlockData record(Block b) {
        // Reads the in-memory record at the block's position; null when no crash block is recorded
        // there.
        return NormalBlocks.getPlacedBlock(world, new Vector3i(b.getX(), b.getY(), b.getZ()));
    }

    private static File file(Block b) {
        // Saved records live in a folder named after the world UID, in a file named "x y z".
        return new File("plugins/CrashBlock/placedblocks/" + world.getUID() + "/" + b.getX() + " " + b.getY() + " " + b.getZ());
    }

    private static PlacedBlockData saved(Block b) throws Exception {
        // Loads from disk, so asserts on it check what was saved and not only what is in memory.
        return (PlacedBlockData) SLAPI.load(file(b));
    }

    private static void click(Block b, BlockFace face) {
        // Empties the hand first, so the item left there by place() plays no part in the click.
        steve.getInventory().setItemInMainHand(null);
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, b, face, EquipmentSlot.HAND));
    }

    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        // Keys and values alternate; an odd count throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void blockScriptReadsItsBlock() throws Exception {
        List<Object[]> calls = TestServer.probe("probe");
        // Node 1 runs nodes 2, 3 and 8 in that order, so the property is set to red before node 3
        // reads it. Node 3 gets one output of iscrashblock and blockproperty and two outputs each
        // of crashblockentity and crashblockmodel.
        String[] script = {n(1, "block_rightinteract", "2 3 8"), n(2, "setblockproperty", "", l(1, 3), "\"color\"", "\"red\""),
            n(3, "probe", "", l(4, 0), l(5, 0), l(6, 0), l(6, 1), l(7, 0), l(7, 1)), n(4, "iscrashblock", "", l(1, 3)),
            n(5, "blockproperty", "", l(1, 3), "\"color\""), n(6, "crashblockentity", "", l(1, 3)), n(7, "crashblockmodel", "", l(1, 3)),
            n(8, "crashblockrotation", "", l(1, 3), l(1, 4))};
        NormalBlock shown = block(script);
        NormalBlock modelled = block(script);
        // Both blocks share one script; one uses a plain custom model, the other a registered
        // CustomModel found by its uuid.
        shown.data.customModel = true;
        CustomModel model = new CustomModel(UUID.randomUUID(), new ItemStack(Material.PAPER));
        ModelEditor.models.put(model.uuid, model);
        modelled.data.customModelUUID = model.uuid;
        Block a = world.getBlockAt(10, 64, 10);
        Block m = world.getBlockAt(12, 64, 10);
        TestServer.place(steve, shown, a);
        TestServer.place(steve, modelled, m);
        click(a, BlockFace.EAST);
        click(m, BlockFace.EAST);

        // For the plain model the entity is found by the record's uuid, and the model outputs are
        // false and null.
        assertEquals(Arrays.asList(true, "red", true, Bukkit.getEntity(record(a).uuid), false, null), Arrays.asList(calls.get(0)));
        ModelEntity me = ModelEditor.entities.get(record(m).uuid);
        // For the CustomModel the entity is the ModelEntity's "root" part, and the model outputs
        // are true and the ModelEntity itself.
        assertEquals(Arrays.asList(true, "red", true, Bukkit.getEntity(me.data.uuids.get("root")), true, me), Arrays.asList(calls.get(1)));
        assertEquals("red", saved(a).properties.get("color"));
        // The rotation from node 8 is only seen after a tick, when the entity's yaw reads -90.
        Start.ticks(1);
        assertEquals(-90, Bukkit.getEntity(record(a).uuid).getLocation().getYaw(), 1e-4);

        // Assigning the model to the first block makes crashblockmodel return it and stores its
        // uuid in the saved record.
        fn("setcrashblockmodel", a, me);
        assertEquals(Arrays.asList(me, me.data.uuid), Arrays.asList(fn("crashblockmodel", a)[1], saved(a).uuid));
    }

    private static NormalBlock actions(String tag) {
        // Each action reports its tag and the listener's output 0, so the probe shows both which
        // action ran and whether that output was null.
        return block(n(1, "block_breakaction", "2"), n(2, "acts", "", "\"break" + tag + "\"", l(1, 0)),
            n(3, "block_placeaction", "4"), n(4, "acts", "", "\"place" + tag + "\"", l(3, 0)));
    }

    @Test
    public void setAndBreakRunTheBlockActions() throws Exception {
        List<Object[]> acts = TestServer.probe("acts");
        NormalBlock c = actions("C");
        NormalBlock d = actions("D");
        d.data.type = Material.GLASS;
        Block b = world.getBlockAt(20, 64, 14);
        Block b2 = world.getBlockAt(22, 64, 14);
        Vector up = new Vector(0, 1, 0);
        TestServer.place(steve, c, b);
        // The id is passed as a double.
        fn("setcrashblock", (double) d.data.id, b, steve, up);
        assertEquals(d.data.id + " GLASS", record(b).id + " " + b.getType());
        fn("setcrashblock2", (double) c.data.id, b, steve, up);
        assertEquals(c.data.id, saved(b).id);
        fn("breakblock", b);
        TestServer.place(steve, c, b2);
        fn("breakwithtool", b2, "diamond pickaxe");
        StringBuilder tags = new StringBuilder();
        // A "+" means output 0 was set, a "-" that it was null.
        for (Object[] call : acts) tags.append(call[0]).append(call[1] == null ? "- " : "+ ");
        // Each replace runs the old block's break action and then the new block's place action.
        // setcrashblock passes a set output 0, while setcrashblock2, breakblock and breakwithtool
        // pass null.
        assertEquals("placeC+ breakC+ placeD+ breakD- placeC- breakC- placeC+ breakC- ", tags.toString());
        assertEquals(Arrays.asList(null, null, false, Material.AIR, Material.AIR), Arrays.asList(record(b), record(b2), file(b).exists(), b.getType(), b2.getType()));

        // A break action that cancels keeps the block: replacing it leaves stay's id, and C's
        // actions do not run.
        NormalBlock stay = cancels("block_breakaction");
        Block b3 = world.getBlockAt(24, 64, 14);
        Block b4 = world.getBlockAt(26, 64, 14);
        TestServer.place(steve, stay, b3);
        fn("setcrashblock", (double) c.data.id, b3, steve, up);
        fn("setcrashblock", (double) cancels("block_placeaction").data.id, b4, steve, up);
        // acts still holds the 8 calls counted above, so neither refused placement ran any action.
        assertEquals(List.of(stay.data.id, false, 8), List.of(record(b3).id, fn("iscrashblock", b4)[0], acts.size()));
    }

    @Test
    public void functionsOnPlainBlocks() {
        Block s = world.getBlockAt(30, 63, 30);
        // On a block with no record, most functions return false or an empty string.
        // transmitblockdata still returns true, and multiblockorigin returns the block itself.
        assertEquals(List.of(false, "", false, false, true, false, s), List.of(fn("iscrashblock", s)[0], fn("blockproperty", s, "color")[0],
            fn("crashblockentity", s)[0], fn("crashblockmodel", s)[0], fn("transmitblockdata", s, "ping", "x")[0],
            fn("placemultiblock", s, map("0 1 0", "stone"))[0], fn("multiblockorigin", s)[0]));
        // An unknown tool name leaves the block, and the diamond pickaxe then breaks it to air.
        fn("breakwithtool", s, "golden spoon");
        Material kept = s.getType();
        fn("breakwithtool", s, "diamond pickaxe");
        assertEquals(List.of(Material.STONE, Material.AIR), List.of(kept, s.getType()));
    }

    @Test
    public void multiblockPlacedWholeAndResolvedToOrigin() throws Exception {
        List<Object[]> calls = TestServer.probe("multi");
        NormalBlock block = block(n(1, "block_rightinteract", "2"), n(2, "multi", "", l(1, 3)));
        Block o = world.getBlockAt(40, 64, 40);
        Block east = o.getRelative(1, 0, 0);
        Block up = o.getRelative(0, 1, 0);
        TestServer.place(steve, block, o);
        // Both maps are refused, and the east part is not placed by either, so a refused map
        // places none of its parts.
        assertEquals(Arrays.asList(false, false, Material.AIR), Arrays.asList(fn("placemultiblock", o, map("1 0 0", "stone", "0 -1 0", "stone"))[0],
            fn("placemultiblock", o, map("1 0 0", "nothing"))[0], east.getType()));
        assertEquals(true, fn("placemultiblock", o, map("1 0 0", "stone", "0 1 0", "glass"))[0]);
        assertEquals(List.of(Material.STONE, Material.GLASS), List.of(east.getType(), up.getType()));
        // Any part's position resolves to the origin's position.
        assertEquals(new Vector3i(40, 64, 40), MultiBlocks.getPlacedBlock(world, new Vector3i(41, 64, 40)).originPos);
        assertEquals(2, MultiBlocks.getMultiBlocks(saved(o)).size());
        assertEquals(List.of(o, true), List.of(fn("multiblockorigin", up)[0], fn("iscrashblock", east)[0]));
        fn("setblockproperty", east, "k", "v");
        // A property set through a part is stored on the origin's saved record, and the part gets
        // no file of its own.
        assertEquals(List.of("v", false), List.of(saved(o).properties.get("k"), file(east).exists()));
        click(east, BlockFace.UP);
        // Clicking a part runs the origin's script, with the clicked part, not the origin, as the
        // listener's output 3.
        assertEquals(east, calls.get(0)[0]);

        fn("breakblock", east);
        // Breaking one part removes the origin, the other parts, the record and its file.
        assertEquals(Arrays.asList(Material.AIR, Material.AIR, null, false, false), Arrays.asList(o.getType(), up.getType(), record(o), fn("iscrashblock", east)[0], file(o).exists()));
    }

    /**
     * Places a one-part map at offset (1, 0, 0) and checks where the stone lands for the given yaw
     * and model rotation. The message names both values when the assert fails.
     */
    private static void rotated(NormalBlock block, int x, float yaw, float rotation, int dx, int dz) {
        Block o = world.getBlockAt(x, 64, 50);
        TestServer.place(steve, block, o);
        // Set after placing because the same block definition is reused by every call.
        block.data.customModelRotation = rotation;
        steve.setRotation(yaw, 0);
        assertEquals(true, fn("placemultiblockrotated", o, map("1 0 0", "stone"), steve)[0]);
        assertEquals(Material.STONE, o.getRelative(dx, 0, dz).getType(), yaw + " " + rotation);
    }

    @Test
    public void rotatedMultiblockTurnsWithYawAndModelRotation() {
        NormalBlock block = TestServer.createBlock();
        // At yaw 90 with no model rotation the offset lands one block south (dz 1). At yaw 135 it
        // lands west, at yaw -90 with rotation 100 east, and at yaw 10 with rotation -100 north.
        rotated(block, 50, 90, 0, 0, 1);
        rotated(block, 54, 135, 0, -1, 0);
        rotated(block, 58, -90, 100, 1, 0);
        rotated(block, 62, 10, -100, 0, -1);
    }

    @Test
    public void blockMessagesReachMatchingReceivers() {
        List<Object[]> got = TestServer.probe("got");
        List<Object[]> other = TestServer.probe("other");
        // Node 1 listens on "Ping", reports output 0 and 2, and cancels output 1. Node 4 listens
        // on "pong" and only reports output 2.
        NormalBlock block = block(n(1, "block_receiveblockdata", "2 3", "\"Ping\""), n(2, "got", "", l(1, 0), l(1, 2)),
            n(3, "cancel", "", l(1, 1)), n(4, "block_receiveblockdata", "5", "\"pong\""), n(5, "other", "", l(4, 2)));
        Block x = world.getBlockAt(70, 64, 70);
        TestServer.place(steve, block, x);
        // "pInG" reaches the "Ping" receiver, so channel names match without regard to case. The
        // other receiver is not called.
        assertEquals(true, fn("transmitblockdata", x, "pInG", "hello")[0]);
        assertEquals(Arrays.asList(x, "hello", 0), Arrays.asList(got.get(0)[0], got.get(0)[1], other.size()));
        // The cancelling Ping receiver is paired with true, and the pong receiver, which does not
        // cancel, with false.
        assertEquals(false, fn("transmitblockdata", x, "PONG", "v")[0]);
        assertEquals(Arrays.asList(1, "v"), Arrays.asList(got.size(), other.get(0)[0]));
    }
}
