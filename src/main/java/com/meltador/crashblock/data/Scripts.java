/*
 * Keeps each script's editor file and its compiled form in two static maps keyed by UUID, mirrored
 * on disk as one file per script in the plugin data folder's "scripts" directory, named by the
 * UUID string. load reads every file there, renames legacy listener node types and compiles each
 * against the shared rules, whose listener names the static block registers. save and remove
 * change both maps and the matching file together, and getCompiledScript answers unknown ids with
 * a shared fallback.
 */
package com.meltador.crashblock.data;

import com.meltador.crashblock.Main;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.editor.EditorNode;
import com.meltador.crashcore.script.CompiledScriptRules;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class Scripts {

    public static HashMap<UUID, EditorFile> scripts = new HashMap<>();
    public static HashMap<UUID, CompiledScript> compiledScripts = new HashMap<>();
    public static CompiledScriptRules scriptRules = new CompiledScriptRules();

    static {
        // These names are exactly the ones renameListeners produces, so migrated listener nodes
        // compile as registered listeners.
        scriptRules.listeners.add("block_leftinteract");
        scriptRules.listeners.add("block_rightinteract");
        scriptRules.listeners.add("block_shiftaction");
        scriptRules.listeners.add("block_breakaction");
        scriptRules.listeners.add("block_placeaction");
        scriptRules.listeners.add("block_tickaction");
        scriptRules.listeners.add("block_redstoneaction");
        scriptRules.listeners.add("block_receiveblockdata");
    }

    public static CompiledScript getCompiledScript(UUID id) {
        CompiledScript script = compiledScripts.get(id);
        if(script == null) {
            // Callers always get a non-null script; an unknown id maps to the shared NULL_SCRIPT.
            script = CompiledScript.NULL_SCRIPT;
        }
        return script;
    }

    public static void load() {
        File dir = new File(Main.INSTANCE.getDataFolder(), "scripts");
        if (!dir.exists()) dir.mkdirs();
        for (File file : dir.listFiles()) {
            try {
                EditorFile script = (EditorFile) SLAPI.load(file);
                // Convert a script saved in the old format into the current one.
                if(!(script instanceof EditorFile2)) {
                    EditorFile2 script2 = new EditorFile2();
                    script2.nodes = script.nodes;
                    script = script2;
                }
                // A file name that is not a UUID throws here, before either map is touched, so
                // that file is skipped entirely.
                UUID id = UUID.fromString(file.getName());
                scripts.put(id, script);
                // Renaming happens in memory before compiling, so the compiled script sees the new
                // names; the file on disk keeps the old names until the script is next saved.
                renameListeners(script);
                compiledScripts.put(id, new CompiledScript(scriptRules, script));
            } catch (Exception e){
                // One unreadable file is logged and skipped; the loop goes on with the rest.
                e.printStackTrace();
            }
        }
    }

    public static void save(UUID id, EditorFile script) {
        File dir = new File(Main.INSTANCE.getDataFolder(), "scripts");
        if (!dir.exists()) dir.mkdirs();
        scripts.put(id, script);
        CompiledScript compiledScript = compiledScripts.get(id);
        // An already compiled script keeps its object in the map and is refreshed through update
        // instead of being replaced.
        if(compiledScript == null) compiledScripts.put(id, new CompiledScript(scriptRules, script));
        else compiledScript.update(scriptRules, script);
        try {
            // Both maps are updated before writing, so a failed write leaves memory newer than the
            // file until the next save.
            SLAPI.save(script, new File(dir, id.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void remove(UUID id) {
        scripts.remove(id);
        compiledScripts.remove(id);
        File dir = new File(Main.INSTANCE.getDataFolder(), "scripts");
        if (!dir.exists()) dir.mkdirs();
        try {
            new File(dir, id.toString()).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only exact legacy names are rewritten, for example "tickaction" becomes "block_tickaction";
     * prefixed or other node types are left unchanged.
     */
    private static void renameListeners(EditorFile script) {
        for(EditorNode node : script.nodes.values()) {
            if(node.type.equals("leftinteract")) node.type = "block_leftinteract";
            else if(node.type.equals("rightinteract")) node.type = "block_rightinteract";
            else if(node.type.equals("shiftaction")) node.type = "block_shiftaction";
            else if(node.type.equals("breakaction")) node.type = "block_breakaction";
            else if(node.type.equals("placeaction")) node.type = "block_placeaction";
            else if(node.type.equals("tickaction")) node.type = "block_tickaction";
            else if(node.type.equals("redstoneaction")) node.type = "block_redstoneaction";
            else if(node.type.equals("receiveblockdata")) node.type = "block_receiveblockdata";
        }
    }
}
