// Replacement for the core plug-in's type com.meltador.crashcore.editor.EditorFile2: the current script file format.
package com.meltador.crashcore.editor;

import com.meltador.crashcore.net.ConnectionClientHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class EditorFile2 extends EditorFile {
    private static final long serialVersionUID = 1L;

    /**
     * Reads the "nodes" object of the given JSON (the format serialize writes; the object may
     * also come as JSON text). Missing parts give an empty script or node.
     */
    public static EditorFile2 deserialize(JsonObject json) {
        EditorFile2 file = new EditorFile2();
        JsonElement nodes = json.get("nodes");
        if (nodes != null && nodes.isJsonPrimitive()) {
            nodes = JsonParser.parseString(nodes.getAsString());
        }
        if (nodes == null || !nodes.isJsonObject()) {
            return file;
        }
        for (Map.Entry<String, JsonElement> entry : nodes.getAsJsonObject().entrySet()) {
            JsonObject json2 = entry.getValue().getAsJsonObject();
            EditorNode node = new EditorNode(json2.has("type") ? json2.get("type").getAsString() : "");
            if (json2.has("inputs") && json2.get("inputs").isJsonArray()) {
                for (JsonElement input : json2.getAsJsonArray("inputs")) {
                    node.inputs.add(input.toString());
                }
            }
            if (json2.has("next") && json2.get("next").isJsonArray()) {
                for (JsonElement next : json2.getAsJsonArray("next")) {
                    node.next.add(next.getAsString());
                }
            }
            file.nodes.put(entry.getKey(), node);
        }
        return file;
    }

    public static void sendSavedSuccess(String type, String key) {
        JsonObject json = new JsonObject();
        json.addProperty("type", "saved");
        json.addProperty("key", key);
        ConnectionClientHandler.sendInfoPacket(type, json);
    }
}
