/*
 * Checks that the plug-in starts on saved data in older formats. start() first lays out that data
 * on disk, then boots, so loading happens at boot. The data covers block records of all four data
 * classes, an id counter, old-format block and world scripts, placed blocks including a
 * multiblock, and markers. The test then checks the loaded values and defaults, the renamed node
 * types and how placed blocks resolve. It also fires clicks, ticks and chat to show that the
 * loaded scripts run, and checks that new marker IDs follow the loaded ones.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashblock.data.NormalBlockData;
import com.meltador.crashblock.data.NormalBlockData2;
import com.meltador.crashblock.data.NormalBlockData3;
import com.meltador.crashblock.data.NormalBlockData4;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.PlacedBlockData;
import com.meltador.crashblock.data.Scripts;
import com.meltador.crashblock.marker.MarkerData;
import com.meltador.crashblock.marker.Markers;
import com.meltador.crashblock.multi.MultiBlock;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashblock.world.WorldManager;
import com.meltador.crashblock.world.WorldScripts;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.storage.SLAPI;
import com.google.gson.JsonParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.joml.Vector3i;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;

/** The plug-in starts on saved data of older versions. */
public class UpgradeTest {

    /**
     * Random for each run; each UUID ties the files below together, e.g. WORLD names both the
     * world and its placed-block folder.
     */
    private static final UUID WORLD = UUID.randomUUID();
    private static final UUID SCRIPT = UUID.randomUUID();
    private static final UUID WSCRIPT = UUID.randomUUID();
    private static final UUID MODEL = UUID.randomUUID();
    private static final UUID USER = UUID.randomUUID();
    private static final File DIR = new File("plugins/CrashBlock");

    @BeforeAll
    public static void start() throws Exception {
        TestServer.clean();
        // Placed records are kept per world, in a folder named after the world UID.
        for (String f : new String[] {"normalblocks", "scripts", "worldscripts", "markers", "placedblocks/" + WORLD}) new File(DIR, f).mkdirs();
        new File("world").mkdirs();
        // Writes the UID as two longs, most significant first, so the loaded world gets UID WORLD
        // and finds the placed-block folder.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream("world/uid.dat"))) {
            out.writeLong(WORLD.getMostSignificantBits());
            out.writeLong(WORLD.getLeastSignificantBits());
        }
        NormalBlockData2 v2 = new NormalBlockData2();
        v2.customModelRotation = 90;
        NormalBlockData3 v3 = new NormalBlockData3();
        v3.customModelUUID = MODEL;
        NormalBlockData4 v4 = new NormalBlockData4();
        v4.hardness = 7;
        // One record per data class, each with one field that only its class sets: rotation 90,
        // the model uuid and hardness 7.
        NormalBlockData[] all = {new NormalBlockData(), v2, v3, v4};
        for (int v = 0; v < 4; v++) {
            // Ids run 1000001 to 1000004.
            all[v].id = 1000001 + v;
            all[v].name = "b" + v;
            all[v].durability = 3.5f;
            all[v].createdBy = USER;
            all[v].scripts.add(SCRIPT);
            save(all[v], "normalblocks/" + all[v].id + ".dat");
        }
        // The id counter is saved above every block id.
        save(1000010, "idnormaldata.dat");
        // Old listener types lack a prefix: 'rightinteract' and 'tickaction' must load as "block_"
        // types. The tick action has input 20.
        save(old("{'1':{'type':'rightinteract','next':['2']},'2':{'type':'up','inputs':[{'node':'1','output':3}]},"
                + "'3':{'type':'tickaction','inputs':[20],'next':['4']},'4':{'type':'tk'}}"), "scripts/" + SCRIPT);
        // World listener types must load with a "customgenerator_" prefix; 'said' gets the
        // listener's outputs 0 and 3.
        save(old("{'1':{'type':'chataction','next':['2']},'2':{'type':'said','inputs':[{'node':'1','output':0},{'node':'1','output':3}]},"
                + "'3':{'type':'chunkgeneration'}}"), "worldscripts/" + WSCRIPT);
        save(new PlacedBlockData(1000001, null), "placedblocks/" + WORLD + "/3 64 3");
        PlacedBlockData multi = new PlacedBlockData(1000002, null);
        // Part positions are listed in one property, separated by a colon.
        multi.properties.put("internal_multiblock", "6 65 6:7 64 6");
        save(multi, "placedblocks/" + WORLD + "/6 64 6");
        for (int id : new int[] {3, 7}) {
            MarkerData m = new MarkerData();
            m.id = id;
            m.world = WORLD;
            m.x = id * 10;
            // Marker 7 gets type 2, marker 3 type 0, and x is ten times the id.
            m.type = (byte) (id == 7 ? 2 : 0);
            save(m, "markers/" + id + ".dat");
        }
        TestServer.boot();
    }

    /** An old-format script. */
    private static EditorFile old(String nodes) {
        EditorFile f = new EditorFile();
        // The single-quoted JSON is read by Gson's lenient parser. Only the nodes are copied into
        // a plain EditorFile, so the saved object is the older class.
        f.nodes = EditorFile2.deserialize(JsonParser.parseString("{'nodes':" + nodes + "}").getAsJsonObject()).nodes;
        return f;
    }

    private static void save(Object o, String path) throws Exception {
        SLAPI.save(o, new File(DIR, path));
    }

    @Test
    public void oldSavedDataIsReadAsCurrentData() {
        for (int v = 0; v < 4; v++) {
            NormalBlockData4 d = NormalBlocks.blocks.get(1000001 + v).data;
            assertEquals(List.of("b" + v, 3.5f, USER, List.of(SCRIPT)), List.of(d.name, d.durability, d.createdBy, d.scripts));
            // Fields the older classes lack take defaults: hardness 2, an empty permission and the
            // stone place sound. Only the fourth record keeps its hardness 7.
            assertEquals(List.of(v == 3 ? 7f : 2f, "", "minecraft:block.stone.place"), List.of(d.hardness, d.permission, d.placeSoundName));
            assertEquals(v == 1 ? 90f : 0f, d.customModelRotation);
            assertEquals(v == 2 ? MODEL : null, d.customModelUUID);
        }
        assertEquals(1000010, NormalBlocks.idCounter);

        EditorFile s = Scripts.scripts.get(SCRIPT);
        EditorFile w = WorldScripts.scripts.get(WSCRIPT);
        // Both kinds of script are turned into EditorFile2 on load.
        assertTrue(s instanceof EditorFile2 && w instanceof EditorFile2);
        assertEquals(List.of("block_rightinteract", "up", "block_tickaction", "tk"), types(s));
        assertEquals(List.of("customgenerator_chataction", "said", "customgenerator_chunkgeneration"), types(w));

        World world = Bukkit.getWorld("world");
        assertEquals(WORLD, world.getUID());
        assertEquals(1000001, NormalBlocks.getPlacedBlock(world, new Vector3i(3, 64, 3)).id);
        for (MultiBlock m : List.of(MultiBlocks.getPlacedBlock(world, new Vector3i(6, 65, 6)), MultiBlocks.getPlacedBlock(world, new Vector3i(7, 64, 6)))) {
            // Both parts named in the old property resolve to the origin at 6 64 6 with id
            // 1000002.
            assertEquals(List.of(new Vector3i(6, 64, 6), 1000002), List.of(m.originPos, m.origin.id));
        }
        List<Object[]> up = TestServer.probe("up");
        // A right-click on the plain record and on a multiblock part both run the 'up' node, with
        // the clicked block as its first value.
        for (Block b : new Block[] {world.getBlockAt(3, 64, 3), world.getBlockAt(7, 64, 6)}) {
            Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(TestServer.steve, Action.RIGHT_CLICK_BLOCK, null, b, BlockFace.UP, EquipmentSlot.HAND));
            assertEquals(b, up.get(up.size() - 1)[0]);
        }
        List<Object[]> tk = TestServer.probe("tk");
        // 80 ticks give the tick action, whose input is 20, time to fire.
        Start.ticks(80);
        assertFalse(tk.isEmpty());
        List<Object[]> said = TestServer.probe("said");
        // The world script is picked through the world's data container, so chat only reaches
        // 'said' after this key is set.
        world.getPersistentDataContainer().set(WorldManager.WORLD_SCRIPT, PersistentDataType.STRING, WSCRIPT.toString());
        Start.line("hi there");
        // 'said' gets the world and the chat text.
        assertEquals(List.of(world, "hi there"), List.of(said.get(0)));

        assertEquals(List.of(3, 7), Markers.markers.stream().map(m -> m.data.id).sorted().toList());
        MarkerData m = Markers.markers.stream().filter(k -> k.data.id == 7).findAny().get().data;
        assertEquals(List.of(70, 2, WORLD), List.of(m.x, (int) m.type, m.world));
        Start.line("/marker create");
        // The new marker gets ID 8, after the loaded markers 3 and 7, and is saved to its own
        // file.
        assertEquals("§aMarker created with ID '8'.", TestServer.steve.received.get(TestServer.steve.received.size() - 1));
        assertTrue(new File(DIR, "markers/8.dat").isFile());
    }

    private static List<String> types(EditorFile f) {
        // Lists node types in the nodes map's iteration order, which the asserts above compare
        // against.
        return f.nodes.values().stream().map(n -> n.type).toList();
    }
}
