/*
 * Manages one marker: a block point, a cube of a given radius, or a two-corner cuboid in a world,
 * together with the list of functions attached to it. All state lives in the shared `data` record,
 * which `save` writes to `markers/<id>.dat` through SLAPI and `remove` deletes. `show` spawns
 * display and interaction entities and records their UUIDs in `data.uuids` so that `hide` can
 * remove them later. `edit` opens a 27-slot settings GUI whose buttons change the type, visibility
 * and functions. Some buttons register callbacks, keyed by the player's UUID, in
 * `MarkerListener.prompts` (for chat text) or `MarkerListener.interactionPrompts` (for a clicked
 * block), and those callbacks finish the change, save and usually reopen the GUI.
 */
package com.meltador.crashblock.marker;

import com.meltador.crashblock.Main;
import com.meltador.crashcore.storage.SLAPI;
import com.meltador.crashcore.utilities.ItemStackBuilder;
import com.meltador.crashcore.utilities.gui.ButtonHandler;
import com.meltador.crashcore.utilities.gui.SimpleGui;

import java.io.File;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

public class Marker {

	/**
	 * Every persisted setting (world, corners, type, radius, hide flag, functions, spawned entity
	 * UUIDs) is kept here, and the GUI callbacks change it in place.
	 */
	public MarkerData data;
	
	/**
	 * The second corner starts equal to the first, so switching to a cuboid before picking a
	 * second position gives a one-block cuboid. The id comes from the shared
	 * `Markers.currentMarkerId` counter, which is then incremented, so consecutive constructions
	 * get consecutive ids.
	 */
	public Marker(World w, int x, int y, int z) {
		data = new MarkerData();
		data.world = w.getUID();
		data.x = x;
		data.y = y;
		data.z = z;
		data.x2 = x;
		data.y2 = y;
		data.z2 = z;
		data.id = Markers.currentMarkerId;
		
		Markers.currentMarkerId++;
	}
	/**
	 * Wraps existing data as it is, without touching the id counter or spawning entities.
	 */
	public Marker(MarkerData pData) {
		data = pData;
	}
	/**
	 * The markers folder is created on demand, and the file name is the marker id, so saving again
	 * overwrites the same file. Failures are printed, not thrown.
	 */
	public void save() {
		File folder = new File(Main.INSTANCE.getDataFolder(),"markers");
		if(!folder.exists()) folder.mkdirs();
		try {
			SLAPI.save(data, new File(folder,data.id+".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hides first so the tracked entities are removed while `data.uuids` still lists them.
	 * `File.delete` reports a missing file by returning false, not by throwing.
	 */
	public void remove() {
		hide();
		File folder = new File(Main.INSTANCE.getDataFolder(),"markers");
		try {
			new File(folder,data.id+".dat").delete();
		} catch(Exception e) {
			e.printStackTrace();
		}
		Markers.markers.remove(this);
	}
	/**
	 * Calling `hide` first removes any entities from an earlier `show`, so repeated calls do not
	 * stack duplicates. The world in `data.world` must be loaded, because the result of `getWorld`
	 * is used directly.
	 */
	public void show() {
		hide();
		data.hide=false;
		World w = Bukkit.getWorld(data.world);
		// The offset of +0.5 on each axis centres the display in the marker block.
		ItemDisplay display = (ItemDisplay) w.spawnEntity(new Location(w, data.x+0.5D, data.y+0.5D, data.z+0.5D), EntityType.ITEM_DISPLAY);
		display.setItemStack(ItemStackBuilder.Builder(Material.GLOWSTONE).build());
		display.setGlowing(true);
		
		// The transform (half scale, rotated by pi about Y) is set 5 ticks after spawning, with a
		// 20-tick interpolation duration, so the change is not applied in the spawn tick itself.
		Bukkit.getScheduler().runTaskLater(Main.INSTANCE, () -> {
			display.setInterpolationDuration(20);
			display.setTransformation(
				new Transformation(
					new Vector3f(), //Translation
					new AxisAngle4f((float)Math.PI, 0, 1, 0), //Left Rotation
					new Vector3f(0.5F,0.5F,0.5F), //Scale
					new AxisAngle4f() //Right Rotation
				));
			}, 5L);

		// The interaction box is 0.5 high and based at y+0.25, so it spans y+0.25 to y+0.75,
		// centred in the block.
		Interaction interaction = (Interaction) w.spawnEntity(new Location(w, data.x+0.5D, data.y+0.25D, data.z+0.5D), EntityType.INTERACTION);
		// Tags the interaction in its persistent data container under `Markers.KEY`.
		interaction.getPersistentDataContainer().set(Markers.KEY, PersistentDataType.BYTE, (byte)0);
		interaction.setInteractionWidth(0.5F);
		interaction.setInteractionHeight(0.5F);
		
		// `uuids` must list every entity `hide` has to remove: two for point and cube markers,
		// three for cuboids.
		if(data.type == 0 || data.type == 1) {
			data.uuids = new UUID[] {display.getUniqueId(), interaction.getUniqueId()};
		}else if(data.type == 2) {
			// The cuboid's second corner gets its own glowing display, a smaller (0.4 scale)
			// yellow wool, with the same delayed transform.
			ItemDisplay display2 = (ItemDisplay) w.spawnEntity(new Location(w, data.x2+0.5D, data.y2+0.5D, data.z2+0.5D), EntityType.ITEM_DISPLAY);
			display2.setGlowing(true);
			display2.setItemStack(ItemStackBuilder.Builder(Material.YELLOW_WOOL).build());
			
			Bukkit.getScheduler().runTaskLater(Main.INSTANCE, () -> {
				display2.setInterpolationDuration(20);
				display2.setTransformation(
					new Transformation(
						new Vector3f(), //Translation
						new AxisAngle4f((float)Math.PI, 0, 1, 0), //Left Rotation
						new Vector3f(0.4F,0.4F,0.4F), //Scale
						new AxisAngle4f() //Right Rotation
					));
				}, 5L);
				
			data.uuids = new UUID[] {display.getUniqueId(), interaction.getUniqueId(), display2.getUniqueId()};
		}
	}
	/**
	 * `Bukkit.getEntity` returns null for entities that are already gone or not loaded, so those
	 * are skipped. `uuids` is not cleared, so a later call finds nothing to remove.
	 */
	public void hide() {
		if(data.uuids != null) {
			for(UUID uuid : data.uuids) {
				Entity ent = Bukkit.getEntity(uuid);
				if(ent != null) ent.remove();
			}
		}
		data.hide = true;
	}

	/**
	 * Returns the squared distance from the block's minimum corner, with no square root. For a
	 * marker at (0,0,0) and a location at (3,4,0) the result is 25. Squares keep the order of
	 * distances, so the result still ranks markers by nearness.
	 */
	public double distance(Location loc) {
		return Math.pow(data.x - loc.getX(), 2) + Math.pow(data.y - loc.getY(), 2) + Math.pow(data.z - loc.getZ(), 2);
	}
	/**
	 * Type 0 compares whole block coordinates. Type 1 is an inclusive cube of half-side `radius`
	 * around the block corner: with x=10 and radius 2.5, X is accepted from 7.5 to 12.5. Every
	 * other type is treated as the cuboid.
	 */
	public boolean isInside(Location loc) {
		if(data.type == 0) {
			if(loc.getBlockX() == data.x && loc.getBlockY() == data.y && loc.getBlockZ() == data.z) return true;
			return false;
		}else if(data.type == 1) {
			 		// - X     - Y     - Z     + X			+ Y			+ Z
			if(loc.getX() >= (data.x - data.radius) && loc.getY() >= (data.y - data.radius) && loc.getZ() >= (data.z - data.radius)
					&& loc.getX() <= (data.x + data.radius) && loc.getY() <= (data.y + data.radius) && loc.getZ() <= (data.z + data.radius)) {
				return true;
			}
			return false;
		}else {
					//Min x ->		Min y -> 	Min z ->      		Max x ->                       Max y ->                       Max Z ->
			if(loc.getX() >= Math.min(data.x,data.x2) && loc.getY() >= Math.min(data.y,data.y2) && loc.getZ() >= Math.min(data.z,data.z2)
					&& loc.getX() <= Math.max(data.x,data.x2)+1 && loc.getY() <= Math.max(data.y,data.y2)+1 && loc.getZ() <= Math.max(data.z,data.z2)+1) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Green or gray wool reflects the state at build time, so callbacks that change a function
	 * call `edit` again to rebuild the GUI with current colours. Every button cancels its click so
	 * items cannot be taken out.
	 */
	public void edit(Player p) {
		
  	    SimpleGui s = new SimpleGui(27,"Marker Settings | ID: " + data.id);
	    s.fill(ItemStackBuilder.Builder(Material.GRAY_STAINED_GLASS_PANE).setDisplayName("").build());
		
		//Marker Options
	    s.addButton(0, ItemStackBuilder.Builder(data.type == 0 ? Material.GREEN_WOOL : Material.GRAY_WOOL).setDisplayName("§6§lPoint marker").build(), new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				data.type = 0;
				if(!data.hide) show();
				p.closeInventory();
				save();
			}
	    });
	    
	    // The type changes in memory at once, but it is saved only once a valid radius arrives.
	    s.addButton(1, ItemStackBuilder.Builder(data.type == 1 ? Material.GREEN_WOOL : Material.GRAY_WOOL).setDisplayName("§6§lCube marker (radius)").build(), new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				data.type = 1;
				if(!data.hide) show();
				
				p.closeInventory();
				p.sendTitle("", "Type the radius of the marker in chat.", 0, 1000, 0);
				MarkerListener.prompts.put(p.getUniqueId(), new Consumer<String>() {
					@Override
					public void accept(String message) {
						// When parsing fails the callback registers itself again, so the next
						// message is parsed too and the radius stays unchanged. For example, "5.3"
						// gives a radius of 5.3.
						try {
							data.radius = Float.parseFloat(message);
							p.sendMessage("§aRadius set!");
							p.resetTitle();
							save();
						}catch(NumberFormatException ex) {
							MarkerListener.prompts.put(p.getUniqueId(), this);
							p.sendMessage("§cThe radius must be a number (example: 5.3)");
						}
					}
				});
			}
	    });
	    
	    // Unlike the other type buttons this one does not re-show at once. The block callback
	    // stores the second corner and only then re-shows, so the second display appears at the
	    // chosen block.
	    s.addButton(2, ItemStackBuilder.Builder(data.type == 2 ? Material.GREEN_WOOL : Material.GRAY_WOOL).setDisplayName("§6§lCuboid marker (second position)").build(), new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				data.type = 2;
				
				p.closeInventory();
				p.sendTitle("", "Right click with the \"configurator\" in the second position.", 0, 1000, 0);
				MarkerListener.interactionPrompts.put(p.getUniqueId(), (Block b) -> {
					data.x2 = b.getX();
					data.y2 = b.getY();
					data.z2 = b.getZ();
					p.sendMessage("§aSecond position set!");
					p.resetTitle();
					if(!data.hide) show();
					save();
				});
			}
	    });
	    
	    // Flips the flag and then hides or shows. Both methods set `hide` themselves, consistently
	    // with the flipped value.
	    s.addButton(7, ItemStackBuilder.Builder(data.hide ? Material.GRAY_WOOL : Material.GREEN_WOOL).setDisplayName(data.hide ? "§6§lHidden" : "§6§lVisible").build(), new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				data.hide = !data.hide;
				if(data.hide) hide();
				else show();
				save();
				p.closeInventory();
				p.sendMessage("§aVisibility changed!");
			}
	    });
	    
	    // Deletes the file, removes the entities and drops the marker from `Markers.markers`. The
	    // marker's id is not returned to the counter.
	    s.addButton(8, ItemStackBuilder.Builder(Material.BARRIER).setDisplayName("§c§lDelete").build(), new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				remove();
				p.closeInventory();
				p.sendMessage("§aMarker deleted!");
			}
	    });
    
		//Marker Functions
	    ItemStack spawnpoint = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lSpawn Point").setLore("§fSet the spawnpoint at this marker.","§fIf the marker is not a point, then it will be random in the area.","§fIf there are multiple Spawn Points, the closest one will be used.").build();
	    data.functions.forEach(m -> { if(m.type == 0) spawnpoint.setType(Material.GREEN_WOOL); });
	    s.addButton(18, spawnpoint, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				// The loop keeps the last entry with the code. Clicking adds an entry with no data
				// when none exists, and otherwise removes only that one.
				for(MarkerFunction f : data.functions) if(f.type == 0) fun = f;
				if(fun == null) data.functions.add(new MarkerFunction((byte)0));
				else data.functions.remove(fun);
		  	    save();
				edit(p);
			}
	    });
	    
	    ItemStack teleport = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lTeleport").setLore("§fTeleports players entering the marker to the indicated location.").build();
	    data.functions.forEach(m -> { if(m.type == 1) teleport.setType(Material.GREEN_WOOL); });
	    s.addButton(19, teleport, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 1) fun = f;
				
				// Adding a teleport waits for a block click and stores the block's X, Y and Z as
				// three decimal strings in `datas`.
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Right click with the \"configurator\" in the destination.", 0, 1000, 0);
					MarkerListener.interactionPrompts.put(p.getUniqueId(), (Block b) -> {
						MarkerFunction fun2 = new MarkerFunction((byte)1);
						fun2.datas = new String[] {Integer.toString(b.getX()), Integer.toString(b.getY()), Integer.toString(b.getZ())};
						data.functions.add(fun2);
						p.resetTitle();
				  	    save();
						edit(p);
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    ItemStack opengui = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lOpen GUI").setLore("§fOpens the Custom Gui to players entering the marker.","§fCustom Gui from CrashItems will be used.").build();
	    data.functions.forEach(m -> { if(m.type == 2) opengui.setType(Material.GREEN_WOOL); });
	    s.addButton(20, opengui, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 2) fun = f;
				
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Type the GUI ID in chat.", 0, 1000, 0);
					// The text typed after the prompt is stored unchanged as the GUI id.
					MarkerListener.prompts.put(p.getUniqueId(), (String message) -> {
						MarkerFunction fun2 = new MarkerFunction((byte)2);
						fun2.datas = new String[] {message};
						data.functions.add(fun2);
						p.resetTitle();
				  	    save();
						edit(p);
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    ItemStack chatmessage = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lChat message").setLore("§fSend the message to the players who enter.").build();
	    data.functions.forEach(m -> { if(m.type == 3) chatmessage.setType(Material.GREEN_WOOL); });
	    s.addButton(21, chatmessage, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 3) fun = f;
				
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Type the message in chat.", 0, 1000, 0);
					// The typed chat message is stored as the only element of `datas`.
					MarkerListener.prompts.put(p.getUniqueId(), (String message) -> {
						MarkerFunction fun2 = new MarkerFunction((byte)3);
						fun2.datas = new String[] {message};
						data.functions.add(fun2);
						p.resetTitle();
				  	    save();
						edit(p);
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    ItemStack titlemessage = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lTitle message").setLore("§fSend the message to the players who enter.").build();
	    data.functions.forEach(m -> { if(m.type == 4) titlemessage.setType(Material.GREEN_WOOL); });
	    s.addButton(22, titlemessage, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 4) fun = f;
				
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Type the title in chat.", 0, 1000, 0);
					// Two chained prompts: the title callback registers the subtitle callback, so
					// two successive messages give `datas = {title, subtitle}`.
					MarkerListener.prompts.put(p.getUniqueId(), (String message) -> {
						p.sendTitle("", "Type the subtitle in chat.", 0, 1000, 0);
						MarkerListener.prompts.put(p.getUniqueId(), (String message2) -> {
							MarkerFunction fun2 = new MarkerFunction((byte)4);
							fun2.datas = new String[] {message, message2};
							data.functions.add(fun2);
							p.resetTitle();
							save();
							edit(p);
						});
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    ItemStack actionmessage = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lAction message").setLore("§fSend the message to the players who enter.").build();
	    data.functions.forEach(m -> { if(m.type == 5) actionmessage.setType(Material.GREEN_WOOL); });
	    s.addButton(23, actionmessage, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 5) fun = f;
				
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Type the message in chat.", 0, 1000, 0);
					// Stored the same way as the chat message, as a single string.
					MarkerListener.prompts.put(p.getUniqueId(), (String message) -> {
						MarkerFunction fun2 = new MarkerFunction((byte)5);
						fun2.datas = new String[] {message};
						data.functions.add(fun2);
						p.resetTitle();
				  	    save();
						edit(p);
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    ItemStack kill = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lKill").setLore("§fKills players who enter the marker.","§cOperators will NOT be killed.").build();
	    data.functions.forEach(m -> { if(m.type == 6) kill.setType(Material.GREEN_WOOL); });
	    s.addButton(24, kill, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 6) fun = f;
				// Like the spawn point, this toggles an entry that carries no data.
				if(fun == null) data.functions.add(new MarkerFunction((byte)6));
				else data.functions.remove(fun);
		  	    save();
				edit(p);
			}
	    });
	    
	    ItemStack direction = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lSet Direction").setLore("§fChange the player's yaw and pitch.").build();
	    data.functions.forEach(m -> { if(m.type == 8) direction.setType(Material.GREEN_WOOL); });
	    s.addButton(25, direction, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 8) fun = f;
				
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Type the yaw in chat.", 0, 1000, 0);
					// Yaw and then pitch are collected by two chained prompts, like the title and
					// subtitle.
					MarkerListener.prompts.put(p.getUniqueId(), (String message) -> {
						p.sendTitle("", "Type the pitch in chat.", 0, 1000, 0);
						MarkerListener.prompts.put(p.getUniqueId(), (String message2) -> {
							// Both values are parsed only to check them and are stored as the
							// original strings. If either fails, the callback returns before
							// adding an entry, so no direction function is created.
							try {
								Float.valueOf(message);
								Float.valueOf(message2);
							}catch(NumberFormatException ex) {
								p.sendMessage("§cThe yaw and pitch values must be decimal numbers.");
								return;
							}
							MarkerFunction fun2 = new MarkerFunction((byte)8);
							fun2.datas = new String[] {message, message2};
							data.functions.add(fun2);
							p.resetTitle();
							save();
							edit(p);
						});
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    ItemStack script = ItemStackBuilder.Builder(Material.GRAY_WOOL).setDisplayName("§e§lScript").setLore("§6For advanced users.","§fUse a Custom Listener Script for Custom Features","§fwhen a player enters or exits the marker.").build();
	    data.functions.forEach(m -> { if(m.type == 7) script.setType(Material.GREEN_WOOL); });
	    s.addButton(26, script, new ButtonHandler() {
			@Override
			public void onClick(InventoryClickEvent e) {
				e.setCancelled(true);
				MarkerFunction fun = null;
				for(MarkerFunction f : data.functions) if(f.type == 7) fun = f;
				
				if(fun == null) {
					p.closeInventory();
					p.sendTitle("", "Type the script ID in chat.", 0, 1000, 0);
					// The script id and the script data come from two chained prompts and are
					// stored as `{id, data}`.
					MarkerListener.prompts.put(p.getUniqueId(), (String message) -> {
						p.sendTitle("", "Type the script data in chat.", 0, 1000, 0);
						MarkerListener.prompts.put(p.getUniqueId(), (String message2) -> {
							MarkerFunction fun2 = new MarkerFunction((byte)7);
							fun2.datas = new String[] {message, message2};
							data.functions.add(fun2);
							p.resetTitle();
							save();
							edit(p);
						});
					});
				}else {
					data.functions.remove(fun);
			  	    save();
					edit(p);
				}
			}
	    });
	    
	    // The GUI opens only after every button is registered, and it shows the state read at
	    // build time.
	    p.openInventory(s.getInventory());
	
	}

}
