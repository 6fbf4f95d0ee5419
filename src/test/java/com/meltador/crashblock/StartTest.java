/*
 * Boots the server and checks that the core plug-in and CrashBlock are both running: the addon, a
 * script function, two panel request listeners, the data folders and the id file. It then runs two
 * commands as the player: /crashblock must open the block list on page 1 of 1, and /marker help
 * must send nine help lines, starting with the configurator entry.
 */
package com.meltador.crashblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.script.FunctionsManager;

import java.io.File;

import org.junit.jupiter.api.Test;

import standin.server.Start;
import standin.world.StandInPlayer;

/**
 * The server enables the core plug-in, then CrashBlock.
 */
public class StartTest {

    @Test
    public void pluginStartsAndAnswersItsCommands() {
        StandInPlayer steve = TestServer.start();

        assertNotNull(com.meltador.crashcore.Main.INSTANCE);
        assertTrue(ConnectionClientHandler.addons.contains("crashblock"));
        assertTrue(FunctionsManager.functions.containsKey("setcrashblock"));
        assertTrue(ConnectionClientHandler.requestPacketListeners.containsKey("normalblockslist"));
        assertTrue(ConnectionClientHandler.requestPacketListeners.containsKey("customgeneratorslist"));
        for (String folder : new String[] {"normalblocks", "scripts", "worldgenerators", "worldscripts", "markers", "placedblocks"}) {
            assertTrue(new File("plugins/CrashBlock/" + folder).isDirectory(), folder);
        }
        assertTrue(new File("plugins/CrashBlock/idnormaldata.dat").isFile());

        Start.line("/crashblock");
        assertTrue(steve.getOpenInventory().getTitle().startsWith("§4CrashBlocks§r | Page: 1/1"));
        Start.line("/marker help");
        assertEquals(9, steve.received.size());
        assertEquals("§e§l/marker configurator: §fGives the configurator.", steve.received.get(0));
    }
}
