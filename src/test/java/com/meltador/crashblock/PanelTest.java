/*
 * Tests the panel packet handlers for normal blocks and world generators. Request and info packets
 * go in through TestServer, and replies are read from ConnectionClientHandler.sentPackets. Checks
 * cover the in-memory maps (NormalBlocks.blocks, Scripts.scripts, WorldManager.generators), the
 * files under plugins/CrashBlock and the fields of each reply. Asking for the information of the
 * id a counter currently holds creates that entry and advances the counter; asking again only
 * shows it.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlockData4;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.Scripts;
import com.meltador.crashblock.world.WorldGenerator;
import com.meltador.crashblock.world.WorldGeneratorData;
import com.meltador.crashblock.world.WorldManager;
import com.meltador.crashblock.world.WorldScripts;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.script.CustomEvent;
import com.meltador.crashcore.script.CustomNodes;
import com.meltador.crashcore.storage.SLAPI;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web panel's block and world generator handlers.
 */
public class PanelTest {

    @BeforeAll
    public static void start() {
        // The player returned by TestServer.start is not needed here.
        TestServer.start();
    }

    private static File file(String path) {
        return new File("plugins/CrashBlock/" + path);
    }

    /**
     * Comparing this count before and after a packet shows whether any reply was sent.
     */
    private static int sentCount() {
        return ConnectionClientHandler.sentPackets.size();
    }

    /** Sends a packet written with ' for ", returns the last reply of its type. */
    private static JsonObject send(boolean info, String type, String json) {
        // Info packets carry edits and deletes; request packets ask for data to show.
        if (info) TestServer.info(type, json.replace('\'', '"'));
        else TestServer.request(type, json.replace('\'', '"'));
        return TestServer.sent(type);
    }

    /** A properties info packet: "data" is the edit as JSON text. */
    private static void edit(String type, UUID user, Object key, String entries) {
        // Each entry is key:value in single quotes. Example: key 5 with 'name:X' gives
        // {"key":"5","data":["name:X"]}, and gson.toJson then quotes and escapes it, so the
        // packet's data field holds that text as a JSON string.
        String edit = ("{'key':'" + key + "','data':[" + entries + "]}").replace('\'', '"');
        TestServer.info(type, "{\"uuid\":\"" + user + "\",\"data\":" + ConnectionClientHandler.gson.toJson(edit) + "}");
    }

    private static String ids(Object id, Object user) {
        return "{'id':'" + id + "','uuid':'" + user + "'}";
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /**
     * Counts sent packets with a base field, which is the model notice sent when a custom model is
     * switched on.
     */
    private static long setModelNotices() {
        return ConnectionClientHandler.sentPackets.stream().filter(p -> p.data.has("base")).count();
    }

    @Test
    public void blockListMatchesNameHighestIdFirst() {
        NormalBlock a = TestServer.createBlock();
        NormalBlocks.idCounter += 63; // a and b share a hash bucket: only the sort puts b first
        NormalBlock b = TestServer.createBlock();
        TestServer.createBlock().data.name = "Other";
        a.data.name = "PanelOre_a";
        b.data.name = "panelore_b";

        // The name match ignores case, so PANELORE finds PanelOre_a and panelore_b but not Other.
        // Results come highest id first, and createlink points at the next id still to be created,
        // the counter's value.
        JsonObject reply = send(false, "normalblockslist", "{'sessionid':7,'text':'PANELORE'}");
        assertEquals(7, reply.get("sessionid").getAsInt());
        assertTrue(str(reply, "createlink").endsWith("/normalblockinformation/" + NormalBlocks.idCounter));
        JsonArray elements = reply.getAsJsonArray("elements");
        assertEquals(2, elements.size());
        JsonObject first = elements.get(0).getAsJsonObject();
        assertEquals(b.data.id + " panelore_b", str(first, "id") + " " + str(first, "name"));
        assertTrue(str(first, "link").endsWith("/normalblockinformation/" + b.data.id));
        assertEquals(a.data.id, elements.get(1).getAsJsonObject().get("id").getAsInt());

        reply = send(false, "normalblockslist", "{'sessionid':8,'text':'nosuchblockname'}");
        assertEquals(0, reply.getAsJsonArray("elements").size());
    }

    @Test
    public void createThenShowBlockWithFileSize() throws Exception {
        // Asking for the id the counter holds creates the block: the counter moves on by one,
        // createdby is the requesting user, and a .dat file plus one empty script file are
        // written.
        int id = NormalBlocks.idCounter;
        UUID user = UUID.randomUUID();
        JsonObject reply = send(false, "normalblockinformation", ids(id, user));
        NormalBlock block = NormalBlocks.blocks.get(id);
        assertEquals(id + 1, (int) NormalBlocks.idCounter);
        assertEquals(user.toString(), str(reply, "createdby"));
        File dat = file("normalblocks/" + id + ".dat");
        assertEquals(id, ((NormalBlockData4) SLAPI.load(dat)).id);
        UUID script = block.data.scripts.get(0);
        assertTrue(Scripts.scripts.get(script).nodes.isEmpty());
        File scriptFile = file("scripts/" + script);
        assertTrue(scriptFile.isFile());

        int count = NormalBlocks.blocks.size();
        // A second request for the same id creates nothing. It returns the script UUID as editlink
        // and a filesize equal to the block file plus its script file.
        reply = send(false, "normalblockinformation", ids(id, UUID.randomUUID()));
        assertEquals(count, NormalBlocks.blocks.size());
        assertEquals(script.toString(), str(reply, "editlink"));
        assertEquals(dat.length() + scriptFile.length(), reply.get("filesize").getAsLong());
    }

    @Test
    public void badIdIgnoredAndSixteenBlocksUntilUpgraded() {
        int before = sentCount();
        // A non-numeric id is dropped without any reply.
        send(false, "normalblockinformation", ids("abc", UUID.randomUUID()));
        assertEquals(before, sentCount());

        // Without Main.upgrade, creation stops at 16 blocks. The loop tops the map up to 16
        // because earlier tests may already have made some. A further creation then returns null,
        // sends nothing, leaves the counter and writes no file. Restoring the value allows the
        // seventeenth block.
        com.meltador.crashcore.Main.upgrade = null;
        while (NormalBlocks.blocks.size() < 16) TestServer.createBlock();
        int id = NormalBlocks.idCounter;
        before = sentCount();
        NormalBlock none = TestServer.createBlock();
        com.meltador.crashcore.Main.upgrade = "key";
        assertNull(none);
        assertEquals(before, sentCount());
        assertEquals(id, (int) NormalBlocks.idCounter);
        assertFalse(file("normalblocks/" + id + ".dat").exists());
        assertNotNull(TestServer.createBlock());
        assertEquals(17, NormalBlocks.blocks.size());
    }

    @Test
    public void deleteRemovesBlockAndScripts() {
        NormalBlock block = TestServer.createBlock();
        int id = block.data.id;
        UUID script = block.data.scripts.get(0);
        // A delete info packet removes the block, its script and both files. The reply echoes
        // delete, the id as key and the token.
        JsonObject reply = send(true, "normalblockinformation", "{'type':'delete','id':'" + id + "','token':'tok-1'}");
        assertFalse(NormalBlocks.blocks.containsKey(id));
        assertFalse(Scripts.scripts.containsKey(script));
        assertFalse(file("normalblocks/" + id + ".dat").exists());
        assertFalse(file("scripts/" + script).exists());
        assertEquals("delete " + id + " tok-1", str(reply, "type") + " " + str(reply, "key") + " " + str(reply, "token"));
    }

    @Test
    public void propertiesListedAndApplied() throws Exception {
        NormalBlock block = TestServer.createBlock();
        int id = block.data.id;
        // The reply lists the editable fields in a fixed order, name first with its default
        // New_Block.
        JsonObject reply = send(false, "normalblockdataproperties", "{'data':'" + id + "'}");
        JsonArray fields = reply.getAsJsonArray("data");
        StringBuilder keys = new StringBuilder();
        fields.forEach(f -> keys.append(str(f.getAsJsonObject(), "key")).append(' '));
        assertEquals("name type permission custommodel custommodelrotation custommodeluuid customdurability hardness canceldrop "
                + "breakparticles lightlevel explosionimmunity breakwhitelist breaksoundname breaksoundvolume breaksoundpitch "
                + "placesoundname placesoundvolume placesoundpitch ", keys.toString());
        assertEquals("New_Block", str(fields.get(0).getAsJsonObject(), "value"));

        UUID editor = UUID.randomUUID();
        long notices = setModelNotices();
        // Spaces in the name become underscores. The Java \\n reaches the JSON as an escaped
        // newline, so the whitelist splits into a and b with the trailing empty part dropped. A
        // value keeps everything after the first colon, so breaksoundname is x:y. Type stone is
        // reported as minecraft:stone. The invalid hardness is also sent.
        edit("normalblockdataproperties", editor, id,
                "'hardness:abc','name:My Block','permission:my.use','custommodel:true','type:stone','breakwhitelist:a\\nb\\n','breaksoundname:x:y'");
        assertEquals("My_Block", block.data.name);
        assertEquals(Set.of("a", "b"), block.data.breakWhitelist);
        assertEquals("x:y", block.data.breakSoundName);
        File dat = file("normalblocks/" + id + ".dat");
        NormalBlockData4 saved = (NormalBlockData4) SLAPI.load(dat);
        assertEquals("My_Block my.use", saved.name + " " + saved.permission);

        // Enabling the custom model sends one notice, with base crashplugin:item/<id>/model and
        // value true. It is the packet before the last, since the updated information reply comes
        // after it.
        assertEquals(notices + 1, setModelNotices());
        JsonObject model = ConnectionClientHandler.sentPackets.get(sentCount() - 2).data;
        assertEquals("crashplugin:item/" + id + "/model true", str(model, "base") + " " + str(model, "value"));
        reply = TestServer.sent("normalblockinformation");
        assertEquals("update My_Block minecraft:stone " + editor,
                str(reply, "type") + " " + str(reply, "name") + " " + str(reply, "modeltype") + " " + str(reply, "modifiedby"));
        assertEquals(dat.length() + file("scripts/" + block.data.scripts.get(0)).length(), reply.get("filesize").getAsLong());

        // Sending custommodel again, as TRUE, adds no further notice.
        edit("normalblockdataproperties", editor, id, "'custommodel:TRUE'");
        assertEquals(notices + 1, setModelNotices());
    }

    @Test
    public void scriptEditorShowsSavesAndRecompiles() throws Exception {
        NormalBlock block = TestServer.createBlock();
        UUID script = block.data.scripts.get(0);
        // The custom event lists under its name panel_event, not under its map key ev.
        CustomNodes.customevent.put("ev", new CustomEvent("panel_event", new EditorFile2(), List.of()));
        JsonObject reply = send(false, "editorblocks", "{'id':'" + script + "'}");
        assertEquals(block.data.id, reply.get("infoid").getAsInt());
        assertEquals("{}", reply.get("nodes").toString());
        assertEquals("panel_event", reply.getAsJsonArray("customnodes").get(0).getAsString());

        List<Object[]> calls = TestServer.probe("probe");
        // Saving a script replies saved with the script UUID as key and writes the nodes to the
        // script file. Node 2 takes output 3 of the right-click event, which the probe then shows
        // to be the clicked block.
        TestServer.setScript(block, "{'1':{'type':'block_rightinteract','inputs':[],'next':['2']},"
                + "'2':{'type':'probe','inputs':[{'node':'1','output':3}],'next':[]}}".replace('\'', '"'));
        reply = TestServer.sent("editorblocks");
        assertEquals("saved " + script, str(reply, "type") + " " + str(reply, "key"));
        assertEquals("probe", ((EditorFile) SLAPI.load(file("scripts/" + script))).nodes.get("2").type);

        Block b = Bukkit.getWorld("world").getBlockAt(20, 64, 20);
        // The placed block must stay placed for the right-click to reach its script.
        assertFalse(TestServer.place(TestServer.steve, block, b).isCancelled());
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(TestServer.steve, Action.RIGHT_CLICK_BLOCK, null, b, BlockFace.UP, EquipmentSlot.HAND));
        assertEquals(1, calls.size());
        assertEquals(b, calls.get(0)[0]);
    }

    @Test
    public void generatorCreateShowListRename() throws Exception {
        // The generator list's createlink uses the pending UUID; asking for that UUID creates the
        // generator, moves uuidCounter to a new value and writes its world script file.
        UUID pending = WorldManager.uuidCounter;
        JsonObject reply = send(false, "customgeneratorslist", "{'sessionid':3,'text':''}");
        assertTrue(str(reply, "createlink").endsWith("/generatorinformation/" + pending));

        UUID user = UUID.randomUUID();
        reply = send(false, "generatorinformation", ids(pending, user));
        WorldGenerator g = WorldManager.generators.get(pending);
        assertNotEquals(pending, WorldManager.uuidCounter);
        File dat = file("worldgenerators/" + pending + ".dat");
        assertTrue(file("worldscripts/" + g.data.scripts.get(0)).isFile());
        assertEquals("New_Generator " + user, str(reply, "name") + " " + str(reply, "createdby"));

        int count = WorldManager.generators.size();
        // A second request only shows the generator, with its script UUID as editlink.
        reply = send(false, "generatorinformation", ids(pending, UUID.randomUUID()));
        assertEquals(count, WorldManager.generators.size());
        assertEquals(g.data.scripts.get(0).toString(), str(reply, "editlink"));

        reply = send(false, "generatorsdataproperties", "{'data':'" + pending + "'}");
        assertEquals("New_Generator", str(reply.getAsJsonArray("data").get(0).getAsJsonObject(), "value"));
        UUID editor = UUID.randomUUID();
        // The rename applies the same underscore rule: Sky Lands becomes Sky_Lands in memory, in
        // the file and in the reply with the editor as modifiedby.
        edit("generatorsdataproperties", editor, pending, "'name:Sky Lands'");
        reply = TestServer.sent("generatorinformation");
        assertEquals("Sky_Lands " + editor, str(reply, "name") + " " + str(reply, "modifiedby"));
        assertEquals("Sky_Lands", ((WorldGeneratorData) SLAPI.load(dat)).name);

        // The search for sky matches Sky_Lands ignoring case, and createlink now carries the new
        // counter value.
        reply = send(false, "customgeneratorslist", "{'sessionid':4,'text':'sky'}");
        assertTrue(str(reply, "createlink").endsWith("/generatorinformation/" + WorldManager.uuidCounter));
        JsonArray elements = reply.getAsJsonArray("elements");
        assertEquals(1, elements.size());
        assertEquals(pending.toString(), str(elements.get(0).getAsJsonObject(), "id"));
    }

    @Test
    public void generatorScriptEditedThenDeleted() throws Exception {
        UUID id = WorldManager.uuidCounter;
        send(false, "generatorinformation", ids(id, UUID.randomUUID()));
        UUID script = WorldManager.generators.get(id).data.scripts.get(0);

        JsonObject reply = send(false, "editorgenerators", "{'id':'" + script + "'}");
        // For a generator script, infoid is the generator's UUID as a string.
        assertEquals(id.toString(), str(reply, "infoid"));
        assertEquals("{}", reply.get("nodes").toString());

        // The nodes arrive in an info packet. The save is written to the worldscripts file and
        // compiled, so the compiled script has the node type.
        reply = send(true, "editorgenerators", "{'id':'" + script + "','uuid':'" + UUID.randomUUID()
                + "','nodes':{'1':{'type':'customgenerator_chataction','inputs':[],'next':[]}}}");
        assertEquals("saved", str(reply, "type"));
        File scriptFile = file("worldscripts/" + script);
        assertEquals("customgenerator_chataction", ((EditorFile) SLAPI.load(scriptFile)).nodes.get("1").type);
        assertTrue(WorldScripts.getCompiledScript(script).has("customgenerator_chataction"));

        // Deleting with no token removes the generator, its script and both files.
        send(true, "generatorinformation", "{'type':'delete','id':'" + id + "'}");
        assertFalse(WorldManager.generators.containsKey(id));
        assertFalse(WorldScripts.scripts.containsKey(script));
        assertFalse(file("worldgenerators/" + id + ".dat").exists());
        assertFalse(scriptFile.exists());
    }
}
