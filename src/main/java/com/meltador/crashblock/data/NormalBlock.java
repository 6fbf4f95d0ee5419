/*
 * Holds one custom block definition and carries it through its life: creation with defaults and an
 * empty script, saving to and deleting from the normalblocks folder, and placing or breaking a
 * copy in a world. Placing takes two calls. prepare registers the position in the NormalBlocks
 * map, then place adds light, spawns a visual and writes the placed data to disk. breakBlock
 * undoes all of this, including multiblock parts.
 */
package com.meltador.crashblock.data;

import com.meltador.crashblock.Main;
import com.meltador.crashblock.VectUtils;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashcore.editor.EditorFile;
import com.meltador.crashcore.editor.EditorFile2;
import com.meltador.crashcore.model.CustomModel;
import com.meltador.crashcore.model.ModelEditor;
import com.meltador.crashcore.model.ModelEntity;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.time.Instant;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Light;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.joml.Vector3i;

public class NormalBlock {
	public NormalBlockData4 data;
	
	public NormalBlock(int id, UUID createdBy) {
		this.data = new NormalBlockData4();
		this.data.id = id;
		this.data.name = "New_Block";
		this.data.type = Material.BARRIER;
		this.data.customDurability = false;
		this.data.durability = -1;
		this.data.customModel = false;
		this.data.createdBy = createdBy;
		this.data.createdOn = Instant.now().getEpochSecond();
		this.data.modifiedBy = createdBy;
		this.data.modifiedOn = Instant.now().getEpochSecond();
		// Each new block starts with one script, saved and registered in Scripts.scripts under a
		// fresh UUID that is also kept in data.scripts.
		UUID scriptUUID = UUID.randomUUID();
		this.data.scripts.add(scriptUUID);
		EditorFile script = new EditorFile2();
		Scripts.save(scriptUUID, script);
		Scripts.scripts.put(scriptUUID, script);
	}
	
	public NormalBlock(NormalBlockData4 data) {
		this.data = data;
	}
	
	public void save() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "normalblocks");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		try {
			// The file is named after the numeric id, e.g. 1000000.dat, which is the form
			// NormalBlocks.load reads back; errors are printed, not thrown.
			SLAPI.save(this.data, new File(folder, this.data.id + ".dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void remove() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "normalblocks");
		
		try {
			new File(folder, this.data.id + ".dat").delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (UUID uuid : this.data.scripts) {
			Scripts.remove(uuid);
		}
	}
	
	public PlacedBlockData prepare(Block b) {
		Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
		// The UUID stays null until place records the spawned visual.
		PlacedBlockData placedData = new PlacedBlockData(this.data.id, null);
		NormalBlocks.putPlacedBlock(b.getWorld(), vi, placedData);
		return placedData;
	}
	
	public ItemDisplay place(Block b, PlacedBlockData placedData, float yaw) {
		// The stored light level is one higher than the level placed: lightLevel 5 gives level 4,
		// anything above 16 is capped at 15, and 0 or 1 places no light.
		if (this.data.lightLevel > 1) {
			int level = Math.min(this.data.lightLevel - 1, 15);
			for (BlockFace face : new BlockFace[] {BlockFace.UP, BlockFace.DOWN, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH}) {
				Block adjacent = b.getRelative(face);
				// Only air neighbours become LIGHT blocks, so no solid block is replaced.
				if (adjacent.getType() == Material.AIR) {
					adjacent.setType(Material.LIGHT);
					Light light = (Light) adjacent.getBlockData();
					light.setLevel(level);
					adjacent.setBlockData(light);
				}
			}
		}
		
		Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
		
		// A core custom model takes precedence over the customModel flag; if the model is missing
		// from ModelEditor.models, the item display path runs instead.
		if (this.data.customModelUUID != null) {
			CustomModel model = ModelEditor.models.get(this.data.customModelUUID);
			if (model != null) {
				// The model entity stands at the centre of the block's base, turned by
				// rotateLocation from the placer's yaw plus the stored rotation.
				Location loc = b.getLocation().add(0.5, 0, 0.5).clone();
				NormalBlocks.rotateLocation(loc, yaw, this.data.customModelRotation);
				ModelEntity ent = new ModelEntity(UUID.randomUUID(), this.data.customModelUUID);
				ent.spawn(model, loc);
				placedData.uuid = ent.data.uuid;
				NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), vi, placedData);
				return null;
			}
		}
		
		if (this.data.customModel) {
			// The display sits at the block centre and shows PAPER with model data id + 100, the
			// value BlockManager puts on items; only this path returns a display.
			ItemDisplay display = (ItemDisplay) b.getWorld().spawnEntity(b.getLocation().add(0.5, 0.5, 0.5), EntityType.ITEM_DISPLAY);
			ItemStack paper = new ItemStack(Material.PAPER);
			ItemMeta metaPaper = paper.getItemMeta();
			metaPaper.setCustomModelData(this.data.id + 100);
			paper.setItemMeta(metaPaper);
			display.setItemStack(paper);
			placedData.uuid = display.getUniqueId();
			NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), vi, placedData);
			return display;
		}
		NormalBlocks.saveBlockPlaced(b.getWorld().getUID().toString(), vi, placedData);
		return null;
	}
	
	public void breakBlock(Block b, PlacedBlockData data) {
		Vector3i vi = new Vector3i(b.getX(), b.getY(), b.getZ());
		HashMap<Vector3i, PlacedBlockData> wMap = NormalBlocks.placedBlocks.get(b.getWorld().getUID().toString());
		if (wMap != null) {
			wMap.remove(vi);
		}
		// The stored UUID may belong to a Bukkit entity or to a ModelEntity, so both are tried in
		// that order.
		if (data.uuid != null) {
			Entity ent = Bukkit.getEntity(data.uuid);
			if (ent != null) {
				ent.remove();
			} else {
				ModelEntity model = ModelEditor.entities.get(data.uuid);
				if (model != null) {
					model.remove();
				}
			}
		}
		// Extra positions of a multiblock are set to air before their registrations are dropped.
		for (Vector3i v : MultiBlocks.getMultiBlocks(data)) {
			VectUtils.toVector(v).toLocation(b.getWorld()).getBlock().setType(Material.AIR);
		}
		MultiBlocks.removeMultiBlocks(b.getWorld(), data);
		// Every adjacent LIGHT block on the six faces that place lights is turned back to air.
		for (BlockFace face : new BlockFace[] {BlockFace.UP, BlockFace.DOWN, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH}) {
			Block adjacent = b.getRelative(face);
			if (adjacent.getType() == Material.LIGHT) {
				adjacent.setType(Material.AIR);
			}
		}
		NormalBlocks.removeBlockPlaced(b.getWorld().getUID().toString(), vi);
	}
}
