// Replacement for the core plug-in's type com.meltador.crashcore.editor.EditorFile: a node script as the editor saves it.
package com.meltador.crashcore.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EditorFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public HashMap<String, EditorNode> nodes = new LinkedHashMap<>();

    /**
     * The editor's JSON: {"nodes":{"<id>":{"type":...,"inputs":[...],"next":[...]}}}.
     */
    public JsonObject serialize() {
        JsonObject all = new JsonObject();
        for (Map.Entry<String, EditorNode> entry : nodes.entrySet()) {
            EditorNode node = entry.getValue();
            JsonObject json = new JsonObject();
            json.addProperty("type", node.type);
            JsonArray inputs = new JsonArray();
            for (String input : node.inputs) {
                inputs.add(JsonParser.parseString(input == null ? "null" : input));
            }
            json.add("inputs", inputs);
            JsonArray next = new JsonArray();
            for (String id : node.next) {
                next.add(id);
            }
            json.add("next", next);
            all.add(entry.getKey(), json);
        }
        JsonObject json = new JsonObject();
        json.add("nodes", all);
        return json;
    }
}
