/*
 * Drives the plugin on a booted server: each test places custom blocks with TestServer.place or a
 * paper item, fires Bukkit events through the plugin manager, and then checks block types,
 * placed-block lookups, the record file on disk, item drops and probe calls. Block scripts are
 * JSON node graphs built by n, links and hook. The functions t3cancel and t3tick, registered once
 * in start, cancel anything aimed at a block with negative z and log runs of the tick timer. Time
 * only moves through tick, so the static now counter is shared by all tests. Several effects, such
 * as drops after explosions and cleanup after breaking, are checked only after one tick.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashblock.data.BlockManager;
import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.PlacedBlockData;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Pins;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Light;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.joml.Vector3i;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.world.StandInPlayer;
import standin.world.StandInWorld;
import standin.world.Worlds;

/**
 * Placing, breaking, exploding, drops, block scripts with the tick timer, creative pick-block.
 */
public class BlockTest {

    /**
     * Four listener and probe pairs use node ids 1-2, 3-4, 5-6 and 7-8, which leaves 9 and 10 free
     * for TICK. Each probe records its label and then the chosen listener outputs. For interact
     * hooks, outputs 0 and 3 read back as player and block. Shift adds output 3 as true. Redstone
     * outputs 0, 1 and 2 read back as block, old power and new power.
     */
    private static final String HOOKS = hook(1, "block_leftinteract", "left", 0, 3) + "," + hook(3, "block_rightinteract", "right", 0, 3)
            + "," + hook(5, "block_shiftaction", "shift", 0, 2, 3) + "," + hook(7, "block_redstoneaction", "red", 0, 1, 2);
    /**
     * Node 9 is a tick action with input "5" and runs node 10, which passes output 0 (the block)
     * to t3tick. Because this part is a separate string, the timer test can drop it from the
     * script and add it back.
     */
    private static final String TICK = "," + n(9, "block_tickaction", "\"5\"", 10) + "," + n(10, "t3tick", links(9, 0));

    private static StandInPlayer steve;
    private static StandInWorld world;
    /**
     * Counts the ticks run through tick since boot. It is never reset, so its value when a test
     * starts depends on which tests ran before.
     */
    private static int now;
    /**
     * Holds the value of now at each t3tick run, in call order.
     */
    private static final List<Integer> tickAt = new ArrayList<>();
    private static Object tickBlock;
    /**
     * Placed at 50, 64, 50 in start and carries the HOOKS and TICK script.
     */
    private static NormalBlock hooked;

    @BeforeAll
    public static void start() {
        steve = TestServer.start();
        world = (StandInWorld) Bukkit.getWorld("world");
        // Cancels the event in input 0 when the block in input 1 has negative z. Tests use
        // negative z for placements that must be refused and positive z for ones that must
        // succeed.
        FunctionsManager.addFunction("t3cancel", p -> {
            if (((Block) p.values[1]).getZ() < 0) ((Cancellable) p.values[0]).setCancelled(true);
            return new Pins();
        });
        // Records the current tick and keeps input 0, so the timer test can compare it with the
        // placed block.
        FunctionsManager.addFunction("t3tick", p -> {
            tickAt.add(now);
            tickBlock = p.values[0];
            return new Pins();
        });
        hooked = TestServer.createBlock();
        TestServer.setScript(hooked, "{" + HOOKS + TICK + "}");
        // The block is placed while now is still 0, which starts the timer that
        // blockScriptsAndTheTickTimer measures from.
        TestServer.place(steve, hooked, at(50, 64, 50));
    }

    /**
     * Builds one node as a JSON member, turning every single quote into a double quote, so inputs
     * must use single or escaped double quotes. For example, n(9, "block_tickaction", "\"5\"", 10)
     * gives "9":{"type":"block_tickaction","inputs":["5"],"next":["10"]}.
     */
    private static String n(int id, String type, String inputs, int... next) {
        StringBuilder s = new StringBuilder();
        // Only the first id gets no leading comma, so next ids 2 and 3 become '2','3'.
        for (int x : next) s.append(s.length() == 0 ? "'" : ",'").append(x).append("'");
        return ("'" + id + "':{'type':'" + type + "','inputs':[" + inputs + "],'next':[" + s + "]}").replace('\'', '"');
    }

    /**
     * Builds references to outputs of one node. For example, links(1, 0, 3) gives
     * {'node':'1','output':0},{'node':'1','output':3}, and n later swaps the quotes.
     */
    private static String links(int node, int... outputs) {
        StringBuilder s = new StringBuilder();
        for (int o : outputs) s.append(s.length() == 0 ? "" : ",").append("{'node':'" + node + "','output':" + o + "}");
        return s.toString();
    }

    /**
     * Node id is the listener and runs id + 1 next. Node id + 1 is a t3hook probe whose inputs are
     * the quoted label followed by the listed outputs of the listener.
     */
    private static String hook(int id, String type, String label, int... outputs) {
        return n(id, type, "", id + 1) + "," + n(id + 1, "t3hook", "\"" + label + "\"," + links(id, outputs));
    }

    /** A block whose script on listener calls probe (player, block, true) and t3cancel. */
    private static NormalBlock block(String listener, String probe) {
        NormalBlock block = TestServer.createBlock();
        // Node 1 runs both 2 and 3. The probe gets listener outputs 0, 3 and 5, seen as player,
        // block and true. t3cancel gets outputs 1 and 3, the event and the block.
        TestServer.setScript(block, "{" + n(1, listener, "", 2, 3) + "," + n(2, probe, links(1, 0, 3, 5)) + "," + n(3, "t3cancel", links(1, 1, 3)) + "}");
        return block;
    }

    /** Advances time one tick at a time; now counts ticks since boot. */
    private static void tick(int n) {
        for (int i = 0; i < n; i++) {
            // now rises before the tick runs, so a script that fires during that tick logs the new
            // value.
            now++;
            Start.ticks(1);
        }
    }

    private static Block at(int x, int y, int z) {
        return world.getBlockAt(x, y, z);
    }

    private static File record(Block b) {
        // Path of the file the plugin keeps for each placed block, with one folder per world UID
        // and the file named by the coordinates.
        return new File("plugins/CrashBlock/placedblocks/" + world.getUID() + "/" + b.getX() + " " + b.getY() + " " + b.getZ());
    }

    private static PlacedBlockData placed(Block b) {
        // Returns null once the plugin no longer tracks a custom block there.
        return NormalBlocks.getPlacedBlock(world, new Vector3i(b.getX(), b.getY(), b.getZ()));
    }

    /**
     * Collects the plugin item keys of item entities lying inside b. key expects each such item to
     * carry Main.ITEM_KEY.
     */
    private static List<Integer> drops(Block b) {
        List<Integer> ids = new ArrayList<>();
        for (Entity e : world.getEntities()) {
            if (e instanceof Item && e.getLocation().getBlock().equals(b)) ids.add(key(((Item) e).getItemStack()));
        }
        return ids;
    }

    private static int key(ItemStack item) {
        return item.getItemMeta().getPersistentDataContainer().get(Main.ITEM_KEY, PersistentDataType.INTEGER);
    }

    private static <T extends Event> T call(T e) {
        Bukkit.getPluginManager().callEvent(e);
        return e;
    }

    /**
     * Follows the same steps as the end of BrokenBlock.incrementDamage: it fires BlockBreakEvent
     * and clears the block only if no listener cancelled it.
     */
    private static BlockBreakEvent dig(StandInPlayer p, Block b) {
        BlockBreakEvent e = call(new BlockBreakEvent(b, p));
        if (!e.isCancelled()) b.setType(Material.AIR);
        return e;
    }

    @Test
    public void placingACustomBlock() {
        NormalBlock block = block("block_placeaction", "t3place");
        List<Object[]> calls = TestServer.probe("t3place");
        block.data.type = Material.GLASS;
        // Sends a permission property for this block id through the info channel. From then on,
        // placing needs t3.place.
        TestServer.info("normalblockdataproperties", "{'uuid':'" + UUID.randomUUID() + "','data':\"{'key':'" + block.data.id + "','data':['permission:t3.place']}\"}");
        block.data.lightLevel = 5;
        block.data.customModel = true;
        block.data.customModelRotation = 10;
        StandInPlayer alex = Worlds.join("Alex", false);
        alex.teleport(new Location(world, 0.5, 64, 0.5, 100, 0));
        Block b = at(10, 64, 10);

        // Without the permission the place event is cancelled, and the place-action script never
        // runs.
        assertTrue(TestServer.place(alex, block, b).isCancelled());
        assertTrue(calls.isEmpty());
        alex.grant("t3.place");
        assertFalse(TestServer.place(alex, block, b).isCancelled());
        // The probe sees player, block and true, as laid out by block().
        assertArrayEquals(new Object[] {alex, b, true}, calls.get(0));
        assertTrue(record(b).isFile());
        assertEquals(Material.AIR, alex.getInventory().getItemInMainHand().getType());
        // Light level 5 puts level-4 light blocks, one lower, on each of the five faces checked.
        for (BlockFace f : new BlockFace[] {BlockFace.UP, BlockFace.EAST, BlockFace.WEST, BlockFace.NORTH, BlockFace.SOUTH}) {
            assertEquals(4, ((Light) b.getRelative(f).getBlockData()).getLevel(), f.name());
        }
        ItemDisplay display = (ItemDisplay) Bukkit.getEntity(placed(b).uuid);
        // Model data is id + 100. Yaw 100 is the player's yaw of 100 snapped to 90, plus
        // customModelRotation 10, as in modelsSnapToFourDirections.
        assertEquals(block.data.id + 100, display.getItemStack().getItemMeta().getCustomModelData());
        assertEquals(100, display.getLocation().getYaw());
        // The place sound plays at the block centre.
        assertTrue(world.sounds.contains("minecraft:block.stone.place 10.5 64.5 10.5"));

        steve.setGameMode(GameMode.CREATIVE);
        block.data.lightLevel = 1;
        Block c = at(12, 64, 14);
        // In creative the held item is not used up. With light level 1, neighbours would get level
        // 0, so no light block appears above.
        TestServer.place(steve, block, c);
        steve.setGameMode(GameMode.SURVIVAL);
        assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
        assertEquals(Material.AIR, c.getRelative(BlockFace.UP).getType());

        // At z = -10, t3cancel cancels the placement, and neither a record file nor placed data is
        // left behind.
        Block d = at(10, 64, -10);
        assertTrue(TestServer.place(steve, block, d).isCancelled());
        assertFalse(record(d).exists());
        assertNull(placed(d));
        assertFalse(dig(alex, b).isCancelled());
    }

    @Test
    public void rightClickWithAPaperItemPlacesNextTick() {
        NormalBlock block = block("block_placeaction", "t3paper");
        // Starts with two items, so one left at the end shows that only the accepted placement
        // used an item.
        steve.getInventory().setItemInMainHand(BlockManager.createItem(block, 2));
        Block b = at(20, 64, 20);
        Block d = at(20, 64, -20);
        for (Block x : new Block[] {b, d}) {
            // Right-clicks the top face of the block under each target.
            call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, steve.getInventory().getItemInMainHand(), x.getRelative(BlockFace.DOWN), BlockFace.UP, EquipmentSlot.HAND));
        }
        // Placement waits for the next tick: b stays air until tick(1) and then holds BARRIER.
        assertEquals(Material.AIR, b.getType());
        tick(1);
        assertEquals(Material.BARRIER, b.getType());
        assertTrue(record(b).isFile());
        // The click at negative z was cancelled by t3cancel, so nothing appears there.
        assertEquals(Material.AIR, d.getType());
        assertNull(placed(d));
        assertEquals(1, steve.getInventory().getItemInMainHand().getAmount());
    }

    @Test
    public void breakingACustomBlock() {
        NormalBlock block = block("block_breakaction", "t3break");
        List<Object[]> calls = TestServer.probe("t3break");
        block.data.permission = "t3.break";
        block.data.lightLevel = 3;
        block.data.customModel = true;
        steve.setGameMode(GameMode.SURVIVAL);
        Block b = at(30, 64, 30);
        TestServer.place(steve, block, b);
        Entity display = Bukkit.getEntity(placed(b).uuid);

        // A freshly joined player without t3.break has the break cancelled before the break-action
        // script runs.
        assertTrue(dig(Worlds.join("Bob", false), b).isCancelled());
        assertTrue(calls.isEmpty());
        // Vanilla drops are switched off. The plugin's own item is already on the ground before
        // any tick, as drops(b) shows.
        assertFalse(dig(steve, b).isDropItems());
        // The break sound uses the block's corner coordinates, unlike the centred place sound.
        assertTrue(world.sounds.contains("minecraft:block.stone.break 30.0 64.0 30.0"));
        assertArrayEquals(new Object[] {steve, b, true}, calls.get(0));
        assertEquals(List.of(block.data.id), drops(b));
        // The display entity, the light above, the placed data and the record file are removed
        // only on the following tick.
        tick(1);
        assertFalse(display.isValid());
        assertEquals(Material.AIR, b.getRelative(BlockFace.UP).getType());
        assertNull(placed(b));
        assertFalse(record(b).exists());

        Block c = at(32, 64, 30);
        steve.setGameMode(GameMode.CREATIVE);
        TestServer.place(steve, block, c);
        // A creative break and a break with cancelDrop both yield no item. The flags are reset
        // before the tick, and drops stay empty afterwards, so whether a block drops is decided
        // when it breaks.
        dig(steve, c);
        steve.setGameMode(GameMode.SURVIVAL);
        block.data.cancelDrop = true;
        Block d = at(34, 64, 30);
        TestServer.place(steve, block, d);
        dig(steve, d);
        block.data.cancelDrop = false;
        block.data.lightLevel = 0;
        tick(1);
        assertEquals(List.of(), drops(c));
        assertEquals(List.of(), drops(d));
        assertNull(placed(d));

        Block o = at(36, 64, 30);
        Block part = o.getRelative(BlockFace.UP);
        TestServer.place(steve, block, o);
        // placemultiblock takes the origin block and a map from "dx dy dz" offsets to block names,
        // and returns true on success. Here it puts stone one block above o.
        assertEquals(true, FunctionsManager.functions.get("placemultiblock").apply(new Pins(o, new HashMap<>(Map.of("0 1 0", "stone")))).values[0]);
        assertEquals(Material.STONE, part.getType());
        // Breaking the part removes the origin at once and forgets the part. After the tick the
        // origin drops exactly one item and its records are gone.
        dig(steve, part);
        assertEquals(Material.AIR, o.getType());
        assertNull(MultiBlocks.getPlacedBlock(world, new Vector3i(36, 65, 30)));
        tick(1);
        assertEquals(1, drops(o).size());
        assertNull(placed(o));
        assertFalse(record(o).exists());
    }

    @Test
    public void explosionsBreakCustomBlocksThemselves() {
        NormalBlock plain = TestServer.createBlock();
        NormalBlock immune = TestServer.createBlock();
        immune.data.explosionImmunity = true;
        NormalBlock noDrop = TestServer.createBlock();
        noDrop.data.cancelDrop = true;
        Block a = at(40, 64, 40);
        Block i = at(42, 64, 40);
        Block c = at(44, 64, 40);
        Block stone = at(40, 63, 40);
        TestServer.place(steve, plain, a);
        TestServer.place(steve, immune, i);
        TestServer.place(steve, noDrop, c);

        // A radius-1 explosion whose list holds three custom blocks and plain stone.
        EntityExplodeEvent e = call(new EntityExplodeEvent(steve, a.getLocation(), new ArrayList<>(List.of(a, i, c, stone)), 1));
        // The listener removes every custom block from the list, so only the stone is left for the
        // explosion to break.
        assertEquals(List.of(stone), e.blockList());
        // The noDrop block is already air, while a's item appears only after the tick.
        assertEquals(Material.AIR, c.getType());
        assertTrue(drops(a).isEmpty());
        tick(1);
        assertEquals(List.of(plain.data.id), drops(a));
        assertTrue(drops(c).isEmpty());
        assertNull(placed(c));
        assertFalse(record(c).exists());
        // The immune block drops nothing and keeps its record file.
        assertTrue(drops(i).isEmpty());
        assertTrue(record(i).isFile());
    }

    @Test
    public void customBlocksLoseVanillaDrops() {
        Block b = at(80, 64, 80);
        TestServer.place(steve, TestServer.createBlock(), b);
        // The same drop event empties the list for the custom block but leaves the one stone for
        // the plain block below it.
        for (Block x : new Block[] {b, b.getRelative(BlockFace.DOWN)}) {
            List<Item> items = new ArrayList<>(List.of(world.dropItemNaturally(x.getLocation(), new ItemStack(Material.STONE))));
            call(new BlockDropItemEvent(x, x.getState(), steve, items));
            assertEquals(x == b ? 0 : 1, items.size());
        }
    }

    @Test
    public void blockScriptsAndTheTickTimer() {
        Block b = at(50, 64, 50);
        while (now < 61 || now % 5 != 0) tick(1);
        // Runs start at tick 40 and repeat every 5 ticks with none skipped, and the last one is on
        // the current tick.
        for (int i = 0; i < tickAt.size(); i++) assertEquals(40 + 5 * i, tickAt.get(i));
        assertEquals(now, tickAt.get(tickAt.size() - 1));
        assertEquals(b, tickBlock);
        int count = tickAt.size();
        // Removing the TICK nodes for one tick and then restoring them restarts the timer. With
        // now at 65, the script changes at 66, nothing runs through 106, and the single new run is
        // at 110.
        TestServer.setScript(hooked, "{" + HOOKS + "}");
        tick(1);
        TestServer.setScript(hooked, "{" + HOOKS + TICK + "}");
        tick(40);
        assertEquals(count, tickAt.size());
        tick(4);
        assertEquals(List.of(now), tickAt.subList(count, tickAt.size()));

        List<Object[]> calls = TestServer.probe("t3hook");
        steve.getInventory().setItemInMainHand(null);
        // Of the three clicks, the off-hand right click leaves no entry, since calls[1] is the
        // main-hand right click.
        call(new PlayerInteractEvent(steve, Action.LEFT_CLICK_BLOCK, null, b, BlockFace.UP, EquipmentSlot.HAND));
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, b, BlockFace.UP, EquipmentSlot.OFF_HAND));
        call(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK, null, b, BlockFace.UP, EquipmentSlot.HAND));
        // The sneak happens while steve stands on top of b, and then steve moves away.
        steve.teleport(new Location(world, 50.5, 65, 50.5));
        call(new PlayerToggleSneakEvent(steve, true));
        steve.teleport(new Location(world, 0.5, 64, 0.5));
        // The rise from 0 to 15 beside b is logged with b as the block, and the fall from 15 to 0
        // on the other side adds no entry before the tick. After the tick, the direct change at b
        // from 15 to 3 is logged. Power levels reach the probe as doubles.
        call(new BlockRedstoneEvent(b.getRelative(BlockFace.EAST), 0, 15));
        call(new BlockRedstoneEvent(b.getRelative(BlockFace.WEST), 15, 0));
        tick(1);
        call(new BlockRedstoneEvent(b, 15, 3));
        assertArrayEquals(new Object[] {"left", steve, b}, calls.get(0));
        assertArrayEquals(new Object[] {"right", steve, b}, calls.get(1));
        assertArrayEquals(new Object[] {"shift", steve, b, true}, calls.get(2));
        assertArrayEquals(new Object[] {"red", b, 0.0, 15.0}, calls.get(3));
        assertArrayEquals(new Object[] {"red", b, 15.0, 3.0}, calls.get(4));
    }

    @Test
    public void creativePickBlockGivesTheCustomItem() {
        NormalBlock block = TestServer.createBlock();
        Block b = at(70, 65, 70);
        TestServer.place(steve, block, b);
        // Looks straight along +z at b from 2.5 blocks away, at eye height.
        steve.teleport(new Location(world, 70.5, 64, 67.5, 0, 0));
        steve.getInventory().setItem(0, null);
        // The cursor holds a barrier while creative clicks go to raw slot 36, hotbar slot 0. The
        // click is not cancelled when standing and is cancelled when sneaking.
        steve.setItemOnCursor(new ItemStack(Material.BARRIER));
        for (boolean sneaking : new boolean[] {false, true}) {
            steve.setSneaking(sneaking);
            assertEquals(sneaking, call(new InventoryClickEvent(steve.getOpenInventory(), InventoryType.SlotType.QUICKBAR, 36, ClickType.CREATIVE, InventoryAction.PLACE_ALL)).isCancelled());
        }
        // After both clicks, slot 0 holds the item keyed to the block's id.
        assertEquals(block.data.id, key(steve.getInventory().getItem(0)));
        steve.setSneaking(false);
        steve.setItemOnCursor(null);
        steve.teleport(new Location(world, 0.5, 64, 0.5));
    }

    @Test
    public void modelsSnapToFourDirections() {
        Location loc = new Location(world, 0, 70, 0);
        ItemDisplay display = (ItemDisplay) world.spawnEntity(loc, EntityType.ITEM_DISPLAY);
        // Pairs a player yaw with the expected model yaw for rotation 10. Yaw in (-45, 45] gives
        // 0, (45, 135) gives 90, (-135, -45] gives -90, and the rest gives 180; then 10 is added,
        // e.g. 46 gives 100 and -135 gives 190.
        float[][] cases = {{0, 10}, {45, 10}, {46, 100}, {135, 190}, {180, 190}, {-135, 190}, {-134, -80}, {-45, -80}, {-44, 10}};
        for (float[] c : cases) {
            // rotateLocation returns the raw sum, but the display stores a normalized yaw, so 190
            // reads back as -170.
            assertEquals(c[1], NormalBlocks.rotateLocation(loc, c[0], 10).getYaw(), "" + c[0]);
            NormalBlocks.rotateBlock(display, c[0], 10);
            assertEquals(Location.normalizeYaw(c[1]), display.getLocation().getYaw());
        }
    }
}
