// Replacement for the core plug-in's type com.meltador.crashcore.net.ConnectionClientHandler: stand-in for the web panel connection.
package com.meltador.crashcore.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ConnectionClientHandler {

    public static HashSet<String> addons = new HashSet<>();
    public static HashMap<String, RequestPacketListener> requestPacketListeners = new HashMap<>();
    public static HashMap<String, InfoPacketListener> infoPacketListeners = new HashMap<>();
    public static String networkID = "network";
    public static String serverID = "server";
    public static Gson gson = new Gson();

    /**
     * Every info packet sent to the panel, oldest first.
     */
    public static List<SentPacket> sentPackets = new ArrayList<>();

    public static void sendInfoPacket(String type, JsonObject data) {
        sentPackets.add(new SentPacket(type, data));
        System.out.println("[panel] " + type + " " + data);
    }

    /**
     * One info packet sent to the panel: its type and its JSON.
     */
    public static class SentPacket {
        public final String type;
        public final JsonObject data;

        public SentPacket(String type, JsonObject data) {
            this.type = type;
            this.data = data;
        }
    }
}
