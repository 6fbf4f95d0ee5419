// Replacement for the item plug-in's type com.meltador.crashitem.data.gui.Scripts: the compiled GUI scripts.
package com.meltador.crashitem.data.gui;

import com.meltador.crashcore.script.CompiledScript;

import java.util.HashMap;
import java.util.UUID;

public class Scripts {

    public static HashMap<UUID, CompiledScript> compiledScripts = new HashMap<>();

    /**
     * The GUI's compiled script, or an empty one.
     */
    public static CompiledScript getCompiledScript(UUID id) {
        CompiledScript script = compiledScripts.get(id);
        return script == null ? new CompiledScript() : script;
    }
}
