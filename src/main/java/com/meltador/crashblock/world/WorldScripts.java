/*
 * Keeps world scripts in two static maps keyed by UUID: the editable EditorFile and its
 * CompiledScript, built against shared rules whose listener list the static block fills once. load
 * reads every file in the plugin's worldscripts folder, each named by its UUID, upgrades old
 * saves, renames legacy listener node types, then compiles them. save and remove keep both maps
 * and the file on disk in step. Until load or save has stored a script, getCompiledScript gives
 * only the null script.
 */
package com.meltador.crashblock.world;

import com.meltador.crashblock.Main;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.editor.EditorNode;
import com.meltador.crashcore.script.CompiledScriptRules;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class WorldScripts
{
	/**
	 * Editor sources; compiledScripts is kept to the same set of keys by load, save and remove.
	 */
	public static HashMap<UUID, EditorFile> scripts = new HashMap<UUID, EditorFile>();
	public static HashMap<UUID, CompiledScript> compiledScripts = new HashMap<UUID, CompiledScript>();
	/**
	 * The eight listener names added below are exactly the types renameListeners writes, so
	 * renamed nodes match these rules.
	 */
	public static CompiledScriptRules scriptRules = new CompiledScriptRules();

	static
	{
		scriptRules.listeners.add("customgenerator_chunkgeneration");
		scriptRules.listeners.add("customgenerator_rightinteract");
		scriptRules.listeners.add("customgenerator_damageaction");
		scriptRules.listeners.add("customgenerator_deathaction");
		scriptRules.listeners.add("customgenerator_attackedaction");
		scriptRules.listeners.add("customgenerator_attackaction");
		scriptRules.listeners.add("customgenerator_chataction");
		scriptRules.listeners.add("customgenerator_tickaction");
	}

	public static CompiledScript getCompiledScript(UUID id)
	{
		// Unknown ids get CompiledScript.NULL_SCRIPT, so callers never receive null.
		CompiledScript script = compiledScripts.get(id);
		if (script == null)
		{
			script = CompiledScript.NULL_SCRIPT;
		}
		return script;
	}

	public static void load()
	{
		File folder = new File(Main.INSTANCE.getDataFolder(), "worldscripts");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		for (File f : folder.listFiles())
		{
			try
			{
				EditorFile oldFile = (EditorFile) SLAPI.load(f);
				// Older saves are converted to EditorFile2, keeping their nodes
				EditorFile file = (oldFile instanceof EditorFile2) ? oldFile : new EditorFile2();
				if (!(oldFile instanceof EditorFile2))
				{
					file.nodes = oldFile.nodes;
				}
				// A file name that is not a UUID throws here, before anything is stored, so the
				// catch below skips that file and loading goes on.
				UUID uuid = UUID.fromString(f.getName());
				scripts.put(uuid, file);
				// Renaming comes before compiling so the CompiledScript is built from the prefixed
				// listener types.
				renameListeners(file);
				compiledScripts.put(uuid, new CompiledScript(scriptRules, file));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void save(UUID uuid, EditorFile script)
	{
		File folder = new File(Main.INSTANCE.getDataFolder(), "worldscripts");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		scripts.put(uuid, script);
		CompiledScript compiledScript = compiledScripts.get(uuid);
		// An existing compiled script is updated in place rather than replaced, so the map keeps
		// the same object.
		if (compiledScript == null)
		{
			compiledScripts.put(uuid, new CompiledScript(scriptRules, script));
		}
		else
		{
			compiledScript.update(scriptRules, script);
		}
		try
		{
			// Both maps are already updated, so if this write fails, memory holds the new script
			// while the disk keeps the old one.
			SLAPI.save(script, new File(folder, uuid.toString()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void remove(UUID uuid)
	{
		scripts.remove(uuid);
		compiledScripts.remove(uuid);
		File folder = new File(Main.INSTANCE.getDataFolder(), "worldscripts");
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		try
		{
			File f = new File(folder, uuid.toString());
			f.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Maps unprefixed listener node types to their "customgenerator_" names
	private static void renameListeners(final EditorFile script)
	{
		// Types already prefixed or not listed stay as they are, so running this twice changes
		// nothing; for example "tickaction" becomes "customgenerator_tickaction".
		for (EditorNode node : script.nodes.values())
		{
			if (node.type.equals("chunkgeneration"))
			{
				node.type = "customgenerator_chunkgeneration";
			}
			else if (node.type.equals("rightinteract"))
			{
				node.type = "customgenerator_rightinteract";
			}
			else if (node.type.equals("damageaction"))
			{
				node.type = "customgenerator_damageaction";
			}
			else if (node.type.equals("deathaction"))
			{
				node.type = "customgenerator_deathaction";
			}
			else if (node.type.equals("attackedaction"))
			{
				node.type = "customgenerator_attackedaction";
			}
			else if (node.type.equals("attackaction"))
			{
				node.type = "customgenerator_attackaction";
			}
			else if (node.type.equals("chataction"))
			{
				node.type = "customgenerator_chataction";
			}
			else if (node.type.equals("tickaction"))
			{
				node.type = "customgenerator_tickaction";
			}
		}
	}
}
