// Replacement for the core plug-in's type com.meltador.crashcore.script.CustomNodes: the custom events offered to the editor.
package com.meltador.crashcore.script;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CustomNodes {

    public static HashMap<String, CustomEvent> customevent = new HashMap<>();

    /**
     * Adds the names of the custom events, sorted, as the "customnodes" array.
     */
    public static void addCustomNodes(JsonObject json) {
        List<String> names = new ArrayList<>();
        for (CustomEvent event : customevent.values()) {
            names.add(event.data.name);
        }
        Collections.sort(names);
        JsonArray array = new JsonArray();
        for (String name : names) {
            array.add(name);
        }
        json.add("customnodes", array);
    }
}
