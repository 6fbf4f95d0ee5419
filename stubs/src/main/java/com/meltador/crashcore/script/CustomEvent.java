// Replacement for the core plug-in's type com.meltador.crashcore.script.CustomEvent: a custom event script.
package com.meltador.crashcore.script;

import com.meltador.crashcore.editor.EditorFile;

import java.util.Collection;

public class CustomEvent {

    public EventData data = new EventData();
    private CompiledScript script;

    public CustomEvent(String name, EditorFile file, Collection<String> listeners) {
        data.name = name;
        CompiledScriptRules rules = new CompiledScriptRules();
        rules.listeners.addAll(listeners);
        script = new CompiledScript(rules, file);
    }

    /**
     * The script compiled from this event's file with the listener types it was given.
     */
    public CompiledScript getScript() {
        return script;
    }

    public static class EventData {
        public String name;
        public boolean disabled;
    }
}
