/*
 * Tests the world features of the block plug-in by running its script nodes. call wraps one
 * function node in the right-click script of a placed block and returns that node's first output.
 * generator registers a generator node graph through panel packets and returns its id, and n and l
 * write node graphs as single-quoted JSON. The player, block and clicked position are set once in
 * start and shared by all tests. Probe nodes carry test values into scripts and record what
 * scripts pass out, and each record list is taken before the events that fill it.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.world.WorldManager;
import com.meltador.crashcore.script.Vector;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.noise.PerlinNoiseGenerator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.world.StandInPlayer;
import standin.world.Worlds;

/** Custom worlds, terrain functions, world scripts. */
public class WorldTest {

    /**
     * On each chunk the start node sets the block at vector v to gold, reads it back and records
     * the result through got. v is probed as 3,70,4, and the test expects gold both there and at
     * -13,70,-12, which is 16 lower on both axes.
     */
    private static final String GOLD = "{'1':" + n("customgenerator_chunkgeneration", "", "2", "4", "3")
            + ",'2':" + n("chunkgensetblock", l("1") + "," + l("v") + ",'gold block'")
            + ",'4':" + n("chunkgengetblock", l("1") + "," + l("v")) + ",'3':" + n("got", l("4")) + ",'v':" + n("vec", "") + "}";
    private static StandInPlayer steve;
    private static NormalBlock block;
    private static Block at;

    @BeforeAll
    public static void start() {
        steve = TestServer.start();
        block = TestServer.createBlock();
        at = steve.getWorld().getBlockAt(2, 64, 2);
        TestServer.place(steve, block, at);
        TestServer.probe("vec", new Vector(3, 70, 4));
    }

    /**
     * inputs is raw JSON text and next lists node ids, and no ids give an empty array rather than
     * one empty id. For example, n("got", l("4")) gives
     * {'type':'got','inputs':[{'node':'4','output':0}],'next':[]}.
     */
    private static String n(String type, String inputs, String... next) {
        return "{'type':'" + type + "','inputs':[" + inputs + "],'next':[" + (next.length == 0 ? "" : "'" + String.join("','", next) + "'") + "]}";
    }

    private static String l(String node) {
        return "{'node':'" + node + "','output':0}";
    }

    /** fn(args) run by the placed block's right click script; its first output. */
    private static Object call(String fn, Object... args) {
        // Node 1 starts on right click and runs 2, then 3. Node 2 is fn, with each argument linked
        // from a node ai that a probe answers with args[i], and node 3 records node 2's first
        // output. The ai nodes are in no next list, so their values are reached only through the
        // links.
        StringBuilder in = new StringBuilder();
        StringBuilder nodes = new StringBuilder("{'1':" + n("block_rightinteract", "", "2", "3") + ",'3':" + n("out", l("2")));
        for (int i = 0; i < args.length; i++) {
            TestServer.probe("arg" + i, args[i]);
            in.append(i > 0 ? "," : "").append(l("a" + i));
            nodes.append(",'a" + i + "':" + n("arg" + i, ""));
        }
        // Taken before firing, so the size check fails if the script records nothing or records
        // twice.
        List<Object[]> out = TestServer.probe("out");
        TestServer.setScript(block, nodes + ",'2':" + n(fn, in.toString()) + "}");
        fire(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, at, BlockFace.UP, EquipmentSlot.HAND));
        assertEquals(1, out.size());
        return out.get(0)[0];
    }

    private static void fire(Event e) {
        Bukkit.getPluginManager().callEvent(e);
    }

    /**
     * The id is read from the counter before the request, whose packet carries it. The reply's
     * editlink names the script that the editorgenerators packet then fills with nodes.
     */
    private static UUID generator(String nodes) {
        UUID id = WorldManager.uuidCounter;
        TestServer.request("generatorinformation", "{'id':'" + id + "','uuid':'" + UUID.randomUUID() + "'}");
        String script = TestServer.sent("generatorinformation").get("editlink").getAsString();
        TestServer.info("editorgenerators", "{'id':'" + script + "','uuid':'" + UUID.randomUUID() + "','nodes':" + nodes + "}");
        return id;
    }

    /**
     * Gives null when the world has no script stored.
     */
    private static String script(World w) {
        return w.getPersistentDataContainer().get(WorldManager.WORLD_SCRIPT, PersistentDataType.STRING);
    }

    @Test
    public void worldsAreCreatedGeneratedDeletedAndCloned() throws Exception {
        World plain = (World) call("createworld", "plain");
        assertEquals(Material.STONE, plain.getBlockAt(0, 63, 0).getType());
        assertTrue(new File("plain/uid.dat").isFile());
        call("deleteworld", plain);
        assertNull(Bukkit.getWorld("plain"));
        assertFalse(new File("plain").exists());
        // Deleting World_Nether is expected to do nothing: the same world stays loaded and its
        // files remain.
        World nether = (World) call("createworld", "World_Nether");
        call("deleteworld", nether);
        assertSame(nether, Bukkit.getWorld("World_Nether"));
        assertTrue(new File("World_Nether/uid.dat").isFile());

        List<Object[]> got = TestServer.probe("got");
        UUID gen = generator(GOLD);
        World w = (World) call("createcustomworld", "custom", gen.toString());
        assertEquals(WorldManager.generators.get(gen).data.scripts.get(0).toString(), script(w));
        assertEquals(Material.GOLD_BLOCK, w.getBlockAt(3, 70, 4).getType());
        assertEquals(Material.GOLD_BLOCK, w.getBlockAt(-13, 70, -12).getType());
        // Only the vector's block is set, so other positions such as 3,63,4 are air.
        assertEquals(Material.AIR, w.getBlockAt(3, 63, 4).getType());
        // got has recorded four times at this point. Reading at 35,52 must add a fifth record,
        // index 4, which reads GOLD_BLOCK, so getblock sees the block set just before it.
        assertEquals(4, got.size());
        assertEquals(Material.GOLD_BLOCK, w.getBlockAt(35, 70, 52).getType());
        assertEquals("GOLD_BLOCK", got.get(4)[0]);
        // A taken world name, or a generator id that is not registered, gives null.
        assertNull(call("createcustomworld", "custom", gen.toString()));
        assertNull(call("createcustomworld", "nogen", UUID.randomUUID().toString()));

        // Set after generation, so the clone can only have it by copying.
        w.getBlockAt(5, 80, 5).setType(Material.DIAMOND_BLOCK);
        World copy = (World) call("cloneworld", w, "copy");
        assertNotEquals(w.getUID(), copy.getUID());
        assertEquals(Material.DIAMOND_BLOCK, copy.getBlockAt(5, 80, 5).getType());
        assertEquals(script(w), script(copy));
        // 67 is 3 plus 64, a chunk not yet read, so the copy must generate with the copied script.
        assertEquals(Material.GOLD_BLOCK, copy.getBlockAt(67, 70, 4).getType());
        // Cloning onto the loaded world's name returns that world and must leave its level.dat
        // byte for byte unchanged.
        byte[] level = Files.readAllBytes(new File("world/level.dat").toPath());
        assertSame(Bukkit.getWorld("world"), call("cloneworld", w, "world"));
        assertArrayEquals(level, Files.readAllBytes(new File("world/level.dat").toPath()));
    }

    @Test
    public void terrainFollowsNoiseAndLayers() {
        // With column height h above 60, the test expects bedrock for 2 blocks, stone up to h-1
        // and air above, with the later layers adding nothing. For h = 10 that is bedrock at 60
        // and 61, stone from 62 to 68, and air from 69.
        TestServer.probe("l2", "[{'max_offset':2,'material':'bedrock'},{'max_offset':-1,'material':'stone'},"
                + "{'max_offset':-1,'material':'gold block'},{'max_offset':99,'material':'no such'},{'max_offset':99,'material':'dirt'}]");
        // The bottom block of each solid run is dirt, a block with solid above it is stone, and
        // the top of a run of two or more is gold.
        TestServer.probe("l3", "[{'max_offset':1,'material':'dirt'},{'max_offset':-1,'material':'stone'},{'max_offset':99,'material':'gold block'}]");
        // The numbers match the noise calls below. The 2D node uses octaves 2, frequency 0.1,
        // amplitude 0.5, normalised, and heights 60 to 80. The 3D node uses octaves 1, frequency
        // 0.1, amplitude 1, normalised, heights 0 to 40 and threshold 0.1.
        World w = (World) call("createcustomworld", "terrain", generator("{'1':" + n("customgenerator_chunkgeneration", "", "2", "3")
                + ",'2':" + n("chunkgen2dlayers", l("1") + ",2,0.1,0.5,true,80,60," + l("a"))
                + ",'3':" + n("chunkgen3dlayers", l("1") + ",1,0.1,1,true,40,0,0.1," + l("b"))
                + ",'a':" + n("l2", "") + ",'b':" + n("l3", "") + "}").toString());
        // Uses the world's seed, so the test recomputes the same noise.
        PerlinNoiseGenerator noise = new PerlinNoiseGenerator(w.getSeed());
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                // Noise 0 gives h = 10, noise 1 gives 20 and noise -1 gives 0.
                int h = (int) (20 * (0.5 * noise.noise(x * 0.1, z * 0.1, 2, 0.1, 0.5, true) + 0.5));
                for (int d = -2; d < 22; d++) {
                    assertEquals(d < 0 || d >= h ? Material.AIR : d < 2 ? Material.BEDROCK : d < h - 1 ? Material.STONE : Material.AIR,
                            w.getBlockAt(x, 60 + d, z).getType());
                }
                // Entries 40 to 42 stay false, so solid[y + 1] is in bounds up to y 41 and the top
                // counts as empty.
                boolean[] solid = new boolean[43];
                for (int y = 0; y < 40; y++) solid[y] = noise.noise(x * 0.1, y * 0.1, z * 0.1, 1, 0.1, 1, true) >= 0.1;
                int run = 0;
                for (int y = 0; y < 42; y++) {
                    // For example, solid blocks at 5, 6 and 7 give dirt, stone and gold, while a
                    // lone solid block at 9 gives dirt.
                    run = solid[y] ? run + 1 : 0;
                    assertEquals(run == 0 ? Material.AIR : run == 1 ? Material.DIRT : solid[y + 1] ? Material.STONE : Material.GOLD_BLOCK,
                            w.getBlockAt(x, y, z).getType());
                }
            }
        }
    }

    @Test
    public void worldScriptNodesRunOnEventsInTheirWorld() throws Exception {
        List<Object[]> ev = TestServer.probe("ev");
        // Each event is listed with the start-node outputs that ev records after the event name.
        // tickaction gets the input 10.
        String[][] on = {{"rightinteract", "0,1,2"}, {"damageaction", "0,1,3"}, {"deathaction", "0,1"}, {"attackaction", "0,1,3,4"}, {"chataction", "0,1,3"}, {"tickaction", "0"}};
        StringBuilder nodes = new StringBuilder("{");
        for (String[] o : on) {
            StringBuilder in = new StringBuilder("'" + o[0] + "'");
            for (String i : o[1].split(",")) in.append(",{'node':'" + o[0] + "','output':" + i + "}");
            // Start node customgenerator_<event> runs p<event>, an ev probe whose first input is
            // the event name as a constant.
            nodes.append("'" + o[0] + "':" + n("customgenerator_" + o[0], o[0].equals("tickaction") ? "10" : "", "p" + o[0]));
            nodes.append(",'p" + o[0] + "':" + n("ev", in.toString()) + ",");
        }
        // substring drops the trailing comma.
        World w = (World) call("createcustomworld", "scripted", generator(nodes.substring(0, nodes.length() - 1) + "}").toString());
        StandInPlayer alex = Worlds.join("Alex", false);
        alex.teleport(new Location(w, 0.5, 80, 0.5));
        ItemStack stick = new ItemStack(Material.STICK);
        // Only the main-hand right click is expected to run rightinteract; the off-hand click and
        // the left click are not.
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, stick, null, BlockFace.UP, EquipmentSlot.HAND));
        fire(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR, stick, null, BlockFace.UP, EquipmentSlot.OFF_HAND));
        fire(new PlayerInteractEvent(alex, Action.LEFT_CLICK_BLOCK, stick, w.getBlockAt(0, 64, 0), BlockFace.UP, EquipmentSlot.HAND));
        fire(new EntityDamageEvent(alex, DamageCause.CUSTOM, 3));
        // A single hit is expected to record both damageaction with 4.0 and attackaction with
        // steve, 4.0 and alex.
        fire(new EntityDamageByEntityEvent(steve, alex, DamageCause.ENTITY_ATTACK, 4));
        fire(new EntityDeathEvent(alex, List.of()));
        // The chat event is async and fired from another thread; its record is expected only after
        // ticks run.
        Thread chat = new Thread(() -> fire(new AsyncPlayerChatEvent(true, alex, "hello", new HashSet<>())));
        chat.start();
        chat.join();
        // Steve is in another world, so this damage must not reach the scripted world's script.
        fire(new EntityDamageEvent(steve, DamageCause.CUSTOM, 3));
        Set<List<Object>> calls = new HashSet<>();
        // Arrays compare by identity, so records are compared as lists in a set, ignoring order.
        for (Object[] c : ev) calls.add(List.of(c));
        assertEquals(5, ev.size());
        assertEquals(Set.of(List.of("rightinteract", w, alex, stick), List.of("damageaction", w, alex, 3.0), List.of("damageaction", w, alex, 4.0),
                List.of("attackaction", w, steve, 4.0, alex), List.of("deathaction", w, alex)), calls);

        Start.ticks(60);
        // Tick records may arrive during these ticks too, so only the presence of the chat record
        // is checked.
        assertTrue(ev.stream().anyMatch(c -> List.of(c).equals(List.of("chataction", w, alex, "hello"))));
        ev.clear();
        Start.ticks(50);
        // With tick input 10, 50 ticks give 5 tickaction runs, and each one records only the
        // world.
        assertEquals(5, ev.size());
        for (Object[] c : ev) assertEquals(List.of("tickaction", w), List.of(c));
    }
}
