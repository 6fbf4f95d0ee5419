/*
 * Bukkit plugin entry point that sets up shared namespaced keys, loads block, script, world and
 * marker data, and then wires the plugin to a remote panel through ConnectionClientHandler.
 * Request listeners answer panel queries with one info packet; info listeners apply edits or
 * deletions, then save and send the updated state back. Both kinds are stored in the shared
 * listener maps under their packet name. A repeating task runs the tick action of block scripts on
 * every placed instance, and event listeners and commands are registered last, once all data is
 * loaded.
 */
package com.meltador.crashblock;

import com.meltador.crashblock.breaking.BreakingListener;
import com.meltador.crashblock.breaking.BreakingManager;
import com.meltador.crashblock.data.CompiledScript;
import com.meltador.crashblock.data.NormalBlock;
import com.meltador.crashblock.data.NormalBlocks;
import com.meltador.crashblock.data.PlacedBlockData;
import com.meltador.crashblock.data.ScriptFunctions;
import com.meltador.crashblock.data.Scripts;
import com.meltador.crashblock.marker.Configurator;
import com.meltador.crashblock.marker.MarkerCommand;
import com.meltador.crashblock.marker.MarkerListener;
import com.meltador.crashblock.marker.Markers;
import com.meltador.crashblock.world.WorldListener;
import com.meltador.crashblock.world.WorldManager;
import com.meltador.crashblock.world.WorldScripts;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.net.ConnectionClientHandler;
import com.meltador.crashcore.net.InfoPacketListener;
import com.meltador.crashcore.net.RequestPacketListener;
import com.meltador.crashcore.script.CustomNodes;
import com.meltador.crashcore.utilities.VersionChecker;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.channel.ChannelHandlerContext;

import java.io.File;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;
import org.joml.Vector3i;

public class Main extends JavaPlugin {
	
	/**
	 * Assigned at the start of onEnable, so it is null before that; handlers below use it to find
	 * the data folder.
	 */
	public static JavaPlugin INSTANCE;
	public static NamespacedKey ITEM_KEY;
	/**
	 * This key and the next two are namespaced under the crashcore plugin's instance, not this
	 * plugin, so they share that plugin's namespace.
	 */
	public static NamespacedKey TAG_KEY;
	public static NamespacedKey DIG_SPEED_KEY;
	public static NamespacedKey CRASHITEMS_KEY;
	
	/**
	 * Bukkit calls onLoad before onEnable, so the addon name and script functions are registered
	 * before any block or script data is read.
	 */
	public void onLoad() {
		ConnectionClientHandler.addons.add("crashblock");
		ScriptFunctions.load();
	}
	
	public void onEnable() {
		VersionChecker.checkVersion("CrashBlock", "6", "0.4.4 BETA");
		// Must be set before the keys built from INSTANCE and before the loaders below run.
		INSTANCE = this;
		ITEM_KEY = new NamespacedKey(this, "blockitem");
		TAG_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashtag");
		DIG_SPEED_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashdigspeed");
		Configurator.KEY = new NamespacedKey(INSTANCE, "configurator");
		Markers.KEY = new NamespacedKey(INSTANCE, "marker");
		CRASHITEMS_KEY = new NamespacedKey(com.meltador.crashcore.Main.INSTANCE, "crashitems");
		// The loaders run only after every key is set.
		NormalBlocks.load();
		Scripts.load();
		WorldManager.load();
		WorldScripts.load();
		Markers.load();
		BreakingManager.init();
		
		// Lists blocks whose name contains the panel's search text, ignoring case; page and
		// maxpage are fixed at 1, so every match goes out in one reply. An empty search text
		// matches every block. The create link points at NormalBlocks.idCounter.
		ConnectionClientHandler.requestPacketListeners.put("normalblockslist", new RequestPacketListener("normalblockslist") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();

				JsonObject json = new JsonObject();
				json.addProperty("page", 1);
				json.addProperty("maxpage", 1);
				json.addProperty("sessionid", data.get("sessionid").getAsInt());
				json.addProperty("createlink", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/normalblockinformation/" + NormalBlocks.idCounter);

				JsonArray elements = new JsonArray();
				String name = data.get("text").getAsString();
				List<NormalBlock> list = new ArrayList<NormalBlock>(NormalBlocks.blocks.values());
				// Compares b to a, so the highest id comes first; ids 3, 7, 5 come out as 7, 5, 3.
				list.sort((a, b) -> Integer.compare(b.data.id, a.data.id));
				for(NormalBlock block : list) {
					if(block.data.name.toLowerCase().contains(name.toLowerCase())) {
						JsonObject element = new JsonObject();
						element.addProperty("modeltype", "minecraft:" + block.data.type.toString().toLowerCase());
						element.addProperty("name", block.data.name);
						element.addProperty("id", block.data.id);
						element.addProperty("link", "/crashpanel/network/" + ConnectionClientHandler.networkID + "/serverdata/" + ConnectionClientHandler.serverID + "/normalblockinformation/" + block.data.id);
						elements.add(element);
					}
				}
				json.add("elements", elements);

				ConnectionClientHandler.sendInfoPacket("normalblockslist", json);
			}
		});
		
		// Replies with the details of one block. A bad id or uuid returns with no reply;
		// NumberFormatException extends IllegalArgumentException, so one catch covers both parses.
		ConnectionClientHandler.requestPacketListeners.put("normalblockinformation", new RequestPacketListener("normalblockinformation") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				int id;
				UUID uuid;
				
				try {
					id = Integer.parseInt(data.get("id").getAsString());
					uuid = UUID.fromString(data.get("uuid").getAsString());
				}catch(IllegalArgumentException e) {return;}
				
				NormalBlock block = NormalBlocks.getNormalBlock(id, uuid);
				if(block != null) {
					JsonObject json = new JsonObject();
					json.addProperty("type", "update");
					json.addProperty("name", block.data.name);
					// key and id carry the same block id.
					json.addProperty("key", block.data.id);
					json.addProperty("id", block.data.id);
					json.addProperty("modeltype", "minecraft:" + block.data.type.toString().toLowerCase());
					json.addProperty("createdon", block.data.createdOn);
					json.addProperty("createdby", block.data.createdBy.toString());
					json.addProperty("modifiedon", block.data.modifiedOn);
					json.addProperty("modifiedby", block.data.modifiedBy.toString());
					// Size is the length of the block's data file plus the length of its first
					// script file; File.length gives 0 for a file that does not exist. Reading
					// scripts.get(0) needs the block to have at least one script.
					json.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "normalblocks/" + block.data.id + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + block.data.scripts.get(0).toString()).length());
					json.addProperty("editlink", block.data.scripts.get(0).toString());

					ConnectionClientHandler.sendInfoPacket("normalblockinformation", json);
				}
			}
		});
		
		// Only the "delete" type is handled; any other type is ignored.
		ConnectionClientHandler.infoPacketListeners.put("normalblockinformation", new InfoPacketListener("normalblockinformation") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				String type = data.get("type").getAsString();
				int id;
				
				try {
					id = Integer.parseInt(data.get("id").getAsString());
				}catch(IllegalArgumentException e) {return;}

				if(type.equals("delete")) {
					// The block leaves the map before remove() runs. An unknown id yields null,
					// and no confirmation is sent.
					NormalBlock block = NormalBlocks.blocks.remove(id);
					if(block != null) {
						block.remove();
						
						JsonObject json = new JsonObject();
						json.addProperty("type", "delete");
						json.addProperty("key", block.data.id);
						// The panel's token is echoed back with the deleted key.
						json.addProperty("token", data.get("token").getAsString());
						ConnectionClientHandler.sendInfoPacket("normalblockinformation", json);
					}
				}
			}
		});
		
		// Sends the editable properties of the block whose id arrives as the "data" string. Each
		// entry is built by getField, and the type code is passed through unchanged.
		ConnectionClientHandler.requestPacketListeners.put("normalblockdataproperties", new RequestPacketListener("normalblockdataproperties") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				int id;
				try {
					id = Integer.parseInt(packet.get("info").getAsJsonObject().get("data").getAsString());
				}catch(IllegalArgumentException e) {return;}
				
				NormalBlock block = NormalBlocks.blocks.get(id);
				if(block != null) {
					JsonObject json = new JsonObject();
					// The key goes out as a string here, while the other replies send it as a
					// number.
					json.addProperty("key", ""+id);

					JsonArray datas = new JsonArray();
					datas.add(getField("name", "Name", 1, block.data.name));
					datas.add(getField("type", "Type", 1, block.data.type.toString()));
					datas.add(getField("permission", "Permission", 1, ""+block.data.permission));
					datas.add(getField("custommodel", "Custom Model", 0, ""+block.data.customModel));
					datas.add(getField("custommodelrotation", "Custom Model Rotation", 1, ""+block.data.customModelRotation));
					// A null UUID is sent as an empty string; the edit handler turns that back
					// into null.
					datas.add(getField("custommodeluuid", "Custom Model UUID", 9, (block.data.customModelUUID != null) ? block.data.customModelUUID.toString() : ""));
					datas.add(getField("customdurability", "Custom Durability", 0, ""+block.data.customDurability));
					datas.add(getField("hardness", "Hardness", 1, ""+block.data.hardness));
					datas.add(getField("canceldrop", "Cancel Drop", 0, ""+block.data.cancelDrop));
					datas.add(getField("breakparticles", "Break Particles", 1, ""+block.data.breakParticles));
					datas.add(getField("lightlevel", "Light Level", 1, ""+block.data.lightLevel));
					datas.add(getField("explosionimmunity", "Explosion Immunity", 0, ""+block.data.explosionImmunity));
					
					// Each tag is followed by a newline, so ["a","b"] becomes "a\nb\n"; the edit
					// handler splits on newlines and drops blank parts, so the trailing newline
					// does not add an empty tag.
					StringBuilder breakWhitelist = new StringBuilder();
					for(String tag : block.data.breakWhitelist) {
						breakWhitelist.append(tag + "\n");
					}
					datas.add(getField("breakwhitelist", "Break Whitelist", 3, ""+breakWhitelist));
					
					datas.add(getField("breaksoundname", "Break Sound Name", 1, ""+block.data.breakSoundName));
					datas.add(getField("breaksoundvolume", "Break Sound Volume", 1, ""+block.data.breakSoundVolume));
					datas.add(getField("breaksoundpitch", "Break Sound Pitch", 1, ""+block.data.breakSoundPitch));
					datas.add(getField("placesoundname", "Place Sound Name", 1, ""+block.data.placeSoundName));
					datas.add(getField("placesoundvolume", "Place Sound Volume", 1, ""+block.data.placeSoundVolume));
					datas.add(getField("placesoundpitch", "Place Sound Pitch", 1, ""+block.data.placeSoundPitch));
					json.add("data", datas);
					
					ConnectionClientHandler.sendInfoPacket("normalblockdataproperties", json);
				}
			}
			
			// Builds one property descriptor with the given key, label, type code and current
			// value.
			public JsonObject getField(String key, String name, int type, String value) {
				JsonObject p = new JsonObject();
				p.addProperty("key", key);
				p.addProperty("name", name);
				p.addProperty("type", type);
				p.addProperty("value", value);
				return p;
			}
		});
		
		// Applies property edits. "data" holds a JSON string, not an object, so it is parsed again
		// with gson before its key and entries are read.
		ConnectionClientHandler.infoPacketListeners.put("normalblockdataproperties", new InfoPacketListener("normalblockdataproperties") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject json = ConnectionClientHandler.gson.fromJson(packet.get("info").getAsJsonObject().get("data").getAsString(), JsonObject.class);
				
				int id;
				try {
					id = Integer.parseInt(json.get("key").getAsString());
				}catch(IllegalArgumentException e) {return;}
				
				NormalBlock block = NormalBlocks.blocks.get(id);
				if(block != null) {
					// The modifier and time are stamped before any entry is read, so they change
					// even when no entry alters a field.
					block.data.modifiedBy = UUID.fromString(packet.get("info").getAsJsonObject().get("uuid").getAsString());
					block.data.modifiedOn = Instant.now().getEpochSecond();
					
					// each entry has the form "key:value"
					for(JsonElement el : json.get("data").getAsJsonArray()) {
						// Null array elements are skipped; keys the switch does not know are
						// ignored.
						if(el.isJsonNull()) continue;
						String entry = el.getAsString();
						// Only the first ':' splits, so a value may itself contain colons. For
						// example, "name:My Block" gives key "name" and value "My Block", which is
						// stored as "My_Block". A number that does not parse leaves its field
						// unchanged.
						int colon = entry.indexOf(':');
						String key = entry.substring(0, colon);
						String value = entry.substring(colon+1, entry.length());
						switch(key) {
							case "name":
								block.data.name = value.replace(" ", "_");
								break;
							case "type":
								// An unknown material name, or AIR, leaves the type unchanged.
								Material mat = Material.matchMaterial(value);
								if(mat != null && mat != Material.AIR) block.data.type = mat;
								break;
							case "permission":
								block.data.permission = value;
								break;
							case "custommodel":
								// Any value other than "true", ignoring case, counts as false. The
								// setmodel packet is sent only when the value actually changes;
								// for block id 12 its base is "crashplugin:item/12/model".
								boolean newValue = value.equalsIgnoreCase("true");
								if(newValue != block.data.customModel) {
									block.data.customModel = newValue;
									JsonObject json2 = new JsonObject();
									json2.addProperty("type", "setmodel");
									json2.addProperty("key", block.data.id);
									json2.addProperty("base", "crashplugin:item/" + block.data.id + "/model");
									json2.addProperty("value", newValue);
									ConnectionClientHandler.sendInfoPacket("normalblockinformation", json2);
								}
								break;
							case "custommodelrotation":
								try {block.data.customModelRotation = Float.valueOf(value);}catch(NumberFormatException ex) {}
								break;
							case "custommodeluuid":
								// Unlike the numeric fields, a value that does not parse clears
								// the UUID to null, so the empty string sent for "no UUID"
								// round-trips.
								try {block.data.customModelUUID = UUID.fromString(value);}catch(IllegalArgumentException ex) {block.data.customModelUUID = null;}
								break;
							case "customdurability":
								block.data.customDurability = value.equalsIgnoreCase("true");
								break;
							case "hardness":
								try {block.data.hardness = Float.valueOf(value);}catch(NumberFormatException ex) {}
								break;
							case "canceldrop":
								block.data.cancelDrop = value.equalsIgnoreCase("true");
								break;
							case "breakparticles":
								block.data.breakParticles = value;
								break;
							case "lightlevel":
								try {block.data.lightLevel = Integer.valueOf(value);}catch(NumberFormatException ex) {}
								break;
							case "explosionimmunity":
								block.data.explosionImmunity = value.equalsIgnoreCase("true");
								break;
							case "breakwhitelist":
								// The whole whitelist is replaced, not merged, so tags left out of
								// the edit are removed.
								block.data.breakWhitelist.clear();
								for(String tag : value.split("\n")) {
									if(tag.isBlank()) continue;
									block.data.breakWhitelist.add(tag);
								}
								break;
							case "breaksoundname":
								block.data.breakSoundName = value;
								break;
							case "breaksoundvolume":
								try {block.data.breakSoundVolume = Float.valueOf(value);}catch(NumberFormatException ex) {}
								break;
							case "breaksoundpitch":
								try {block.data.breakSoundPitch = Float.valueOf(value);}catch(NumberFormatException ex) {}
								break;
							case "placesoundname":
								block.data.placeSoundName = value;
								break;
							case "placesoundvolume":
								try {block.data.placeSoundVolume = Float.valueOf(value);}catch(NumberFormatException ex) {}
								break;
							case "placesoundpitch":
								try {block.data.placeSoundPitch = Float.valueOf(value);}catch(NumberFormatException ex) {}
								break;
						}
					}
					// Saved once, after every entry has been applied.
					block.save();
					
					// Same layout as the normalblockinformation reply, so the panel can refresh
					// its entry from the edit.
					JsonObject json2 = new JsonObject();
					json2.addProperty("type", "update");
					json2.addProperty("name", block.data.name);
					json2.addProperty("key", block.data.id);
					json2.addProperty("id", block.data.id);
					json2.addProperty("modeltype", "minecraft:" + block.data.type.toString().toLowerCase());
					json2.addProperty("createdon", block.data.createdOn);
					json2.addProperty("createdby", block.data.createdBy.toString());
					json2.addProperty("modifiedon", block.data.modifiedOn);
					json2.addProperty("modifiedby", block.data.modifiedBy.toString());
					json2.addProperty("filesize", new File(Main.INSTANCE.getDataFolder(), "normalblocks/" + block.data.id + ".dat").length() + new File(Main.INSTANCE.getDataFolder(), "scripts/" + block.data.scripts.get(0).toString()).length());
					json2.addProperty("editlink", block.data.scripts.get(0).toString());
					ConnectionClientHandler.sendInfoPacket("normalblockinformation", json2);
				}
			}
		});
		
		// Sends the script with this UUID to the editor, tagged with the id and name of the first
		// block whose script list contains it. If the script is missing, or no block uses it,
		// nothing is sent.
		ConnectionClientHandler.requestPacketListeners.put("editorblocks", new RequestPacketListener("editorblocks") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				String key = packet.get("info").getAsJsonObject().get("id").getAsString();
				UUID uuid;
				try {
					uuid = UUID.fromString(key);
				}catch(IllegalArgumentException e) {return;}

				EditorFile file = Scripts.scripts.get(uuid);
				if(file != null) {
					NormalBlock block = null;
					// Blocks are searched in the map's iteration order, so if several blocks share
					// a script, the first one found is reported.
					for(NormalBlock b : NormalBlocks.blocks.values()) {
						if(b.data.scripts.contains(uuid)) {
							block = b;
							break;
						}
					}
					if(block != null) {
						JsonObject json = file.serialize();
						json.addProperty("key", key);
						json.addProperty("infoid", block.data.id);
						json.addProperty("filename", block.data.name);
						CustomNodes.addCustomNodes(json);
						ConnectionClientHandler.sendInfoPacket("editorblocks", json);
					}
				}
			}
		});
		
		// Saves an edited script and stamps the modifier and time on the first block that uses it.
		// This handler writes only the script, through Scripts.save.
		ConnectionClientHandler.infoPacketListeners.put("editorblocks", new InfoPacketListener("editorblocks") {
			public void onPacket(ChannelHandlerContext ctx, JsonObject packet) {
				JsonObject data = packet.get("info").getAsJsonObject();
				String key = data.get("id").getAsString();
				UUID uuid;
				try {
					uuid = UUID.fromString(key);
				}catch(IllegalArgumentException e) {return;}
				
				EditorFile file = Scripts.scripts.get(uuid);
				if(file != null) {
					for(NormalBlock block : NormalBlocks.blocks.values()) {
						if(block.data.scripts.contains(uuid)) {
							block.data.modifiedBy = UUID.fromString(data.get("uuid").getAsString());
							block.data.modifiedOn = Instant.now().getEpochSecond();
							break;
						}
					}
					// The script is saved whenever it exists, even when no block lists it.
					Scripts.save(uuid, EditorFile2.deserialize(data));
					EditorFile2.sendSavedSuccess("editorblocks", key);
				}
			}
		});
		
		// Starts after 40 ticks and then runs every tick. timer counts every run, skipped ones
		// included, and is what hasTicks and tick receive. skip pauses the scan: a run that finds
		// no tickable block sets it to 40, the next 40 runs only count it down to 0, and the run
		// after that scans again.
		Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
			int timer = 0;
			int skip = 0;
			public void run() {
				// Cleared on every run, including skipped ones.
				PlayerListener.redstoneEventBlocks.clear();
				if(skip == 0) {
					boolean noTickable = true;
					for(NormalBlock b : NormalBlocks.blocks.values()) {
						// Only each block's first script is checked for a tick action.
						CompiledScript script = Scripts.getCompiledScript(b.data.scripts.get(0));
						if(script.has("block_tickaction")) {
							noTickable = false;
							if(script.hasTicks(timer)) {
								// Keys of placedBlocks are world UUID strings. Every placed block
								// in every world is visited once for each tickable block type, so
								// the cost grows with both counts.
								for(Map.Entry<String, HashMap<Vector3i, PlacedBlockData>> entry : NormalBlocks.placedBlocks.entrySet()) {
									World world = Bukkit.getWorld(UUID.fromString(entry.getKey()));
									for(Map.Entry<Vector3i, PlacedBlockData> entry2 : entry.getValue().entrySet()) {
										PlacedBlockData data = entry2.getValue();
										Vector3i pos = entry2.getKey();
										// Only placed instances of this block type are ticked.
										if(data.id == b.data.id) {
											script.tick(timer, world.getBlockAt(pos.x, pos.y, pos.z));
										}
									}
								}
							}
						}
					}
					// no block has a tick action: pause the scan for 40 ticks
					if(noTickable) skip = 40;
				}else {
					skip--;
				}
				timer++;
			}
		}, 40, 1);
		
		// Listeners are registered only after all data and packet handlers are in place.
		Bukkit.getPluginManager().registerEvents(new PlayerListener(), this);
		Bukkit.getPluginManager().registerEvents(new WorldListener(), this);
		Bukkit.getPluginManager().registerEvents(new MarkerListener(), this);
		Bukkit.getPluginManager().registerEvents(new BreakingListener(), this);
		// The executor and tab completer are separate instances. getCommand finds only commands
		// declared in the plugin's plugin.yml.
		getCommand("crashblock").setExecutor(new CrashBlockCommand());
		getCommand("crashblock").setTabCompleter(new CrashBlockCommand());
		getCommand("marker").setExecutor(new MarkerCommand());
		getCommand("marker").setTabCompleter(new MarkerCommand());
	}
}
