/*
 * Central registry and remote-panel bridge for world generators. load must run first. It creates
 * the WORLD_SCRIPT key that WorldListener reads and loads saved generators from disk. It then
 * registers packet handlers for listing, viewing, creating, renaming, deleting and script editing,
 * and starts a per-tick timer that fires tick nodes in worlds bound to each generator's first
 * script. uuidCounter is a one-time id placed in the list's create link, and asking for that id
 * through getWorldGenerator creates a generator.
 */
package com.meltador.crashblock.world;

import com.meltador.crashblock.Main;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.net.InfoPacketListener;
import com.meltador.crashcore.net.RequestPacketListener;
import com.meltador.crashcore.script.CustomNodes;
import com.meltador.crashcore.storage.SLAPI;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class WorldManager {
	
	/**
	 * Generators keyed by their own UUID, which is also the id used in panel links and in each
	 * <uuid>.dat file name.
	 */
	public static HashMap<UUID, WorldGenerator> generators = new HashMap<UUID, WorldGenerator>();
	public static UUID uuidCounter = UUID.randomUUID();
	
	public static NamespacedKey WORLD_SCRIPT;
	
	public static void load() {
		// Must be set before the listener or the timer reads WORLD_SCRIPT as the persistent-data
		// key.
		WORLD_SCRIPT = new NamespacedKey(Main.INSTANCE, "worldscript");
		
		File folder = new File(Main.INSTANCE.getDataFolder(), "worldgenerators");
		if(!folder.exists()) folder.mkdirs();
		
		Object obj;
		WorldGeneratorData data;
		// Each file loads on its own: one that throws is printed and skipped, and one holding
		// another object type is ignored.
		for(File file : folder.listFiles()) {
			try {
				data = null;
				obj = SLAPI.load(file);
				if(obj instanceof WorldGeneratorData) data = (WorldGeneratorData) obj;
				if(data!=null) {
					generators.put(data.uuid, new WorldGenerator(data));
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// Lists generators whose name contains the search text, ignoring case, with the most
		// recently modified first; an empty text matches all of them. Paging is fixed at one page,
		// and the create link carries uuidCounter, which getWorldGenerator turns into a new
		// generator.
		ConnectionClientHandler.requestPacketListeners.put("customgeneratorslist", new RequestPacketListener("customgeneratorslist") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				
				JsonObject json = new JsonObject();
				json.addProperty("page", 1);
				json.addProperty("maxpage", 1);
				json.addProperty("sessionid", data.get("sessionid").getAsInt());
				json.addProperty("createlink", "/crashpanel/network/"+ConnectionClientHandler.networkID+"/serverdata/"+ConnectionClientHandler.serverID+"/generatorinformation/"+uuidCounter.toString());
				
				JsonArray elements = new JsonArray();
				JsonObject element;
				
				String name = data.get("text").getAsString();
				List<WorldGenerator> list = new ArrayList<WorldGenerator>(generators.values());
				// The comparator puts b before a, which sorts modifiedOn in descending order: a
				// generator edited at 200 comes ahead of one edited at 100.
				list.sort((a, b) -> Long.compare(b.data.modifiedOn,a.data.modifiedOn));
				for(WorldGenerator generator : list) {
					if(generator.data.name.toLowerCase().contains(name.toLowerCase())) {
						element = new JsonObject();
						element.addProperty("image", "/images/crashcommand/CommandBlock.webp");
						element.addProperty("name", generator.data.name);
						element.addProperty("id", generator.data.uuid.toString());
						element.addProperty("link", "/crashpanel/network/"+ConnectionClientHandler.networkID+"/serverdata/"+ConnectionClientHandler.serverID+"/generatorinformation/"+generator.data.uuid);
						elements.add(element);
					}
				}
				
				json.add("elements", elements);
				ConnectionClientHandler.sendInfoPacket("customgeneratorslist", json);
			}
		});
		
		// Sends one generator's details. Both id and uuid must be valid UUID strings, or nothing
		// is sent. uuid is recorded as creator and modifier only when id matches uuidCounter and a
		// new generator is made.
		ConnectionClientHandler.requestPacketListeners.put("generatorinformation", new RequestPacketListener("generatorinformation") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				
				UUID id;
				UUID uuid;
				try {
					id = UUID.fromString(data.get("id").getAsString());
					uuid = UUID.fromString(data.get("uuid").getAsString());
				} catch(IllegalArgumentException e) {
					return;
				}
				
				WorldGenerator generator = getWorldGenerator(id, uuid);
				
				if(generator!=null) {
				
					JsonObject json = new JsonObject();
					json.addProperty("name", generator.data.name);
					json.addProperty("key", generator.data.uuid.toString());
					json.addProperty("id", generator.data.uuid.toString());
					json.addProperty("createdon", generator.data.createdOn);
					json.addProperty("createdby", generator.data.createdBy.toString());
					json.addProperty("modifiedon", generator.data.modifiedOn);
					json.addProperty("modifiedby", generator.data.modifiedBy.toString());
					// editlink is the first script's UUID, which the editorgenerators handlers
					// accept as their id.
					json.addProperty("editlink", generator.data.scripts.get(0).toString());
					
					ConnectionClientHandler.sendInfoPacket("generatorinformation", json);
					
				}
				
			}
		});
		
		// Only type "delete" is handled: the generator is removed from the map first, and then its
		// file and scripts are deleted. Other types and unknown ids do nothing.
		ConnectionClientHandler.infoPacketListeners.put("generatorinformation", new InfoPacketListener("generatorinformation") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				String type = data.get("type").getAsString();
				
				WorldGenerator generator;
				UUID id;
				try { id = UUID.fromString(data.get("id").getAsString()); } catch(IllegalArgumentException e) { return; }
				if(type.equals("delete")) {
					generator = generators.remove(id);
					if(generator!=null) generator.remove();
				}
			}
		});
		
		// Finds the generator that owns the requested script by scanning all generators, and sends
		// nothing if no generator owns it. The reply is the serialized editor file plus key,
		// owning generator id and name, passed through CustomNodes.addCustomNodes before sending.
		ConnectionClientHandler.requestPacketListeners.put("editorgenerators", new RequestPacketListener("editorgenerators") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				String key = packet.get("info").getAsJsonObject().get("id").getAsString();
				UUID uuid;
				try { uuid = UUID.fromString(key); } catch(IllegalArgumentException e) { return; }
				EditorFile file = WorldScripts.scripts.get(uuid);
				if(file!=null) {
					WorldGenerator generator = null;
					for(WorldGenerator g : generators.values()) {
						if(g.data.scripts.contains(uuid)) {
							generator = g;
							break;
						}
					}
					if(generator!=null) {
						JsonObject json = file.serialize();
						json.addProperty("key", key);
						json.addProperty("infoid", generator.data.uuid.toString());
						json.addProperty("filename", generator.data.name);
						CustomNodes.addCustomNodes(json);
						ConnectionClientHandler.sendInfoPacket("editorgenerators", json);
					}
				}
			}
		});
		
		// Saves an edited script through WorldScripts.save and sends a success packet. The owning
		// generator's modifier and time are updated here, but generator.save is not called, so
		// they reach disk only on a later save.
		ConnectionClientHandler.infoPacketListeners.put("editorgenerators", new InfoPacketListener("editorgenerators") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				String key = data.get("id").getAsString();
				UUID uuid;
				try { uuid = UUID.fromString(key); } catch(IllegalArgumentException e) { return; }
				EditorFile file = WorldScripts.scripts.get(uuid);
				if(file!=null) {
					for(WorldGenerator generator : generators.values()) {
						if(generator.data.scripts.contains(uuid)) {
							generator.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
							generator.data.modifiedOn = Instant.now().getEpochSecond();
							break;
						}
					}
					
					WorldScripts.save(uuid, EditorFile2.deserialize(data));
					EditorFile2.sendSavedSuccess("editorgenerators", key);
				}
			}
		});
		
		// Describes the editable properties of one generator; only the name is exposed, as field
		// type 1.
		ConnectionClientHandler.requestPacketListeners.put("generatorsdataproperties", new RequestPacketListener("generatorsdataproperties") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				
				UUID id;
				try { id = UUID.fromString(packet.get("info").getAsJsonObject().get("data").getAsString()); } catch(IllegalArgumentException e) { return; }
				WorldGenerator generator = generators.get(id);
				if(generator!=null) {
					JsonObject json = new JsonObject();
					json.addProperty("key", ""+id);
					JsonArray datas = new JsonArray();
					datas.add(getField("name", "Name", 1, generator.data.name));
					json.add("data", datas);
					
					ConnectionClientHandler.sendInfoPacket("generatorsdataproperties", json);
				}
			}
			
			// Builds one property descriptor with a key, display name, numeric field type and
			// current value.
			public JsonObject getField(String key, String name, int type, String value) {
				JsonObject p = new JsonObject();
				p.addProperty("key", key);
				p.addProperty("name", name);
				p.addProperty("type", type);
				p.addProperty("value", value);
				return p;
			}
		});
		
		// The info's data is itself a JSON string holding a key and a data array of "key:value"
		// strings. For example, "name:My World" sets the name to My_World, because spaces become
		// underscores. Unknown keys are ignored; the generator is then saved, and its refreshed
		// details go out as a generatorinformation packet.
		ConnectionClientHandler.infoPacketListeners.put("generatorsdataproperties", new InfoPacketListener("generatorsdataproperties") {
			@Override
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				
				JsonObject json = ConnectionClientHandler.gson.fromJson(packet.get("info").getAsJsonObject().get("data").getAsString(), JsonObject.class);
				
				UUID id;
				try { id = UUID.fromString(json.get("key").getAsString()); } catch(IllegalArgumentException e) { return; }
				WorldGenerator generator = generators.get(id);
				if(generator!=null) {
					generator.data.modifiedBy = UUID.fromString(packet.get("info").getAsJsonObject().get("uuid").getAsString());
					generator.data.modifiedOn = Instant.now().getEpochSecond();
					
					for(JsonElement el : json.get("data").getAsJsonArray()) {
						String entry = el.getAsString();
						
						// Splitting at the first colon keeps any later colons in the value:
						// "name:a:b" gives the key name and the value a:b.
						int colon = entry.indexOf(':');
						String key = entry.substring(0, colon);
						String value = entry.substring(colon+1, entry.length());
						
						switch(key) {
							case "name":
								generator.data.name = value.replace(" ", "_");
								break;
						}
					}
					
					generator.save();
					
					json = new JsonObject();
					json.addProperty("name", generator.data.name);
					json.addProperty("key", generator.data.uuid.toString());
					json.addProperty("id", generator.data.uuid.toString());
					json.addProperty("createdon", generator.data.createdOn);
					json.addProperty("createdby", generator.data.createdBy.toString());
					json.addProperty("modifiedon", generator.data.modifiedOn);
					json.addProperty("modifiedby", generator.data.modifiedBy.toString());
					json.addProperty("editlink", generator.data.scripts.get(0).toString());
					
					ConnectionClientHandler.sendInfoPacket("generatorinformation", json);
					
				}
			}
		});
		
		
		
		// Runs every server tick after a 40-tick delay. For each generator with a tick node that
		// has a node due at timer, tick runs once per loaded world whose WORLD_SCRIPT matches that
		// generator's first script, with the world as the only argument. When no generator has a
		// tick node, the next 40 runs skip the scan.
		Bukkit.getScheduler().runTaskTimer(Main.INSTANCE, new Runnable() {
			
			int timer = 0;
			int skip = 0;
			
			@Override
			public void run() {
				CompiledScript script;
				if(skip==0) {
					boolean noTickable = true;
					for(WorldGenerator generator : generators.values()) {
						script = WorldScripts.getCompiledScript(generator.data.scripts.get(0));
						if(script.has("customgenerator_tickaction")) {
							noTickable = false;
							// A generator with tick nodes keeps skip at zero even when none of its
							// nodes is due on this tick.
							if(!script.hasTicks(timer)) continue;
							
							for(World world : Bukkit.getWorlds()) {
								PersistentDataContainer pdc = world.getPersistentDataContainer();
								if(pdc.has(WORLD_SCRIPT, PersistentDataType.STRING)) {
									UUID uuid = UUID.fromString(pdc.get(WORLD_SCRIPT, PersistentDataType.STRING));
									if(uuid.equals(generator.data.scripts.get(0))) {
										script.tick(timer, new Object[] {world});
									}
								}
							}
						}
					}
					// Skipped runs still advance timer, so periods keep counting: if skip is set
					// at timer 100, scanning resumes at timer 141.
					if(noTickable) skip = 40;
				} else skip--;
				
				timer++;
			}
		}, 40, 1);
		
	}
	
	
	/**
	 * Returns the stored generator for id. If id matches uuidCounter, it first creates, saves and
	 * registers a new generator with uuid as creator, then draws a new counter, so a repeat
	 * request with that id returns the created generator. An unknown id gives null.
	 */
	public static WorldGenerator getWorldGenerator(UUID id, UUID uuid) {
		if(id.equals(uuidCounter)) {
			uuidCounter = UUID.randomUUID();
			WorldGenerator g = new WorldGenerator(id, uuid);
			g.save();
			generators.put(id, g);
			return g;
		}
		return generators.get(id);
	}

	
}
