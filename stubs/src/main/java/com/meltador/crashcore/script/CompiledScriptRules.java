// Replacement for the core plug-in's type com.meltador.crashcore.script.CompiledScriptRules: which node types start a script.
package com.meltador.crashcore.script;

import java.util.HashSet;

public class CompiledScriptRules {

    public HashSet<String> listeners = new HashSet<>();
}
