// Replacement for the core plug-in's type com.meltador.crashcore.script.FunctionsManager: the script functions by node type.
package com.meltador.crashcore.script;

import java.util.HashMap;
import java.util.function.Function;

public class FunctionsManager {

    public static HashMap<String, Function<Pins, Pins>> functions = new HashMap<>();

    public static void addFunction(String type, Function<Pins, Pins> function) {
        functions.put(type, function);
    }
}
