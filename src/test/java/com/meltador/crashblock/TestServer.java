package com.meltador.crashblock;

import com.meltador.crashblock.data.BlockManager;
import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.script.FunctionsManager;
import com.meltador.crashcore.script.Pins;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

import standin.server.Start;
import standin.world.StandInPlayer;

/**
 * Starts the stand-in server in the test's working folder (emptied first; surefire gives every
 * test class a fresh JVM) and talks to the plug-in as the web panel, scripts and players do.
 */
public class TestServer {

    public static StandInPlayer steve;

    public static StandInPlayer start() {
        clean();
        return boot();
    }

    /**
     * Empties the working folder (surefire's target/test-server), so files can be laid out before
     * boot().
     */
    public static void clean() {
        File dir = new File(".").getAbsoluteFile().getParentFile();
        if (!dir.getName().equals("test-server")) throw new IllegalStateException("not in target/test-server: " + dir);
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) delete(f);
    }

    public static StandInPlayer boot() {
        steve = Start.boot(new File("."));
        return steve;
    }

    private static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    /**
     * Sends a request packet {"info": info} from the panel.
     */
    public static void request(String type, String info) {
        ConnectionClientHandler.requestPacketListeners.get(type).onPacket(null, packet(info));
    }

    /**
     * Sends an info packet {"info": info} from the panel.
     */
    public static void info(String type, String info) {
        ConnectionClientHandler.infoPacketListeners.get(type).onPacket(null, packet(info));
    }

    private static JsonObject packet(String info) {
        JsonObject packet = new JsonObject();
        packet.add("info", JsonParser.parseString(info));
        return packet;
    }

    /**
     * The last packet sent to the panel with this type, or null.
     */
    public static JsonObject sent(String type) {
        List<ConnectionClientHandler.SentPacket> sent = ConnectionClientHandler.sentPackets;
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).type.equals(type)) return sent.get(i).data;
        }
        return null;
    }

    /**
     * Creates a block through the panel, as its create link does.
     */
    public static NormalBlock createBlock() {
        int id = NormalBlocks.idCounter;
        request("normalblockinformation", "{\"id\":\"" + id + "\",\"uuid\":\"" + UUID.randomUUID() + "\"}");
        return NormalBlocks.blocks.get(id);
    }

    /**
     * Saves the block's script through the panel's editor; nodes is the editor's "nodes" object.
     */
    public static void setScript(NormalBlock block, String nodes) {
        info("editorblocks", "{\"id\":\"" + block.data.scripts.get(0) + "\",\"uuid\":\"" + UUID.randomUUID() + "\",\"nodes\":" + nodes + "}");
    }

    /**
     * Adds a script function that records the values of every call and returns outputs.
     */
    public static List<Object[]> probe(String name, Object... outputs) {
        List<Object[]> calls = new ArrayList<>();
        FunctionsManager.addFunction(name, pins -> {
            calls.add(pins.values);
            return new Pins(outputs);
        });
        return calls;
    }

    /**
     * Places the block's item at b as the server does: the block is set, then BlockPlaceEvent
     * runs and a cancel takes the block back.
     */
    public static BlockPlaceEvent place(Player p, NormalBlock block, Block b) {
        ItemStack item = BlockManager.createItem(block);
        p.getInventory().setItemInMainHand(item);
        BlockState replaced = b.getState();
        b.setType(block.data.type);
        BlockPlaceEvent e = new BlockPlaceEvent(b, replaced, b.getRelative(BlockFace.DOWN), p.getInventory().getItemInMainHand(), p, true, EquipmentSlot.HAND);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) b.setType(Material.AIR);
        return e;
    }
}
