/*
 * Wraps a WorldGeneratorData and writes it to the plugin's "worldgenerators" folder as <uuid>.dat.
 * The new-generator constructor also creates an empty script and registers it in WorldScripts.
 * remove deletes the file and every script the generator lists.
 */
package com.meltador.crashblock.world;

import com.meltador.crashblock.Main;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.time.Instant;
import java.util.UUID;

public class WorldGenerator {
	
	public WorldGeneratorData data;
	
	public WorldGenerator(UUID uuid, UUID createdBy) {//new generator created
		this.data = new WorldGeneratorData();
		data.uuid = uuid;
		data.name = "New_Generator";
		data.createdBy = createdBy;
		data.createdOn = Instant.now().getEpochSecond();
		data.modifiedBy = createdBy;
		data.modifiedOn = Instant.now().getEpochSecond();
		
		// Each new generator starts with exactly one fresh script, and WorldManager treats
		// scripts.get(0) as the generator's script.
		UUID scriptUUID = UUID.randomUUID();
		data.scripts.add(scriptUUID);
		
		EditorFile2 script = new EditorFile2();
		
		WorldScripts.save(scriptUUID, script);
		WorldScripts.scripts.put(scriptUUID, script);
	}
	
	public WorldGenerator(WorldGeneratorData data) {
		this.data = data;
	}

	public void save() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "worldgenerators");
		if(!folder.exists()) folder.mkdirs();
		
		try {
			SLAPI.save(data, new File(folder, data.uuid.toString() + ".dat"));
		} catch(Exception e) {
			// A failed save is only printed, so the in-memory data can differ from what is on
			// disk.
			e.printStackTrace();
		}
	}
	
	public void remove() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "worldgenerators");
		
		try {
			File file = new File(folder, data.uuid.toString() + ".dat");
			file.delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		for(UUID uuid : data.scripts) {
			WorldScripts.remove(uuid);
		}
	}

}
