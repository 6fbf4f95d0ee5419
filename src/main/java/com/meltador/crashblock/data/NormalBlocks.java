/*
 * Keeps static registries of block definitions by id and of placed blocks by world UUID string and
 * position, and mirrors both to files in the plugin data folder. load must run first: it reads the
 * id counter, converts each saved definition to the current data version, and rebuilds the
 * placed-block maps and their multiblock registrations. getNormalBlock creates a definition when
 * asked for the next free id, and the rotate helpers snap a yaw to one of four directions.
 */
package com.meltador.crashblock.data;

import com.meltador.crashblock.Main;
import com.meltador.crashblock.multi.MultiBlock;
import com.meltador.crashblock.multi.MultiBlocks;
import com.meltador.crashcore.storage.SLAPI;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.joml.Vector3i;

public class NormalBlocks {
	/**
	 * Raised by one for each created block and written to idnormaldata.dat each time.
	 */
	public static Integer idCounter = 1000000;
	public static HashMap<Integer, NormalBlock> blocks = new HashMap<>();
	public static HashMap<String, HashMap<Vector3i, PlacedBlockData>> placedBlocks = new HashMap<>();
	
	public static void load() {
		File folder = new File(Main.INSTANCE.getDataFolder(), "normalblocks");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		
		File idDataFile = new File(Main.INSTANCE.getDataFolder(), "idnormaldata.dat");
		// A missing counter file is created from the current value, 1000000 on a first start.
		if (idDataFile.exists()) {
			try {
				idCounter = (Integer) SLAPI.load(idDataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				SLAPI.save(NormalBlocks.idCounter, idDataFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Classes are tested from newest to oldest because each version subclasses the one before;
		// objects of any other class are skipped.
		for (File file : folder.listFiles()) {
			try {
				Object obj = SLAPI.load(file);
				NormalBlockData4 data = null;
				if (obj instanceof NormalBlockData4) {
					data = (NormalBlockData4) obj;
				} else if (obj instanceof NormalBlockData3) {
					data = NormalBlockData4.fromV3((NormalBlockData3) obj);
				} else if (obj instanceof NormalBlockData2) {
					data = NormalBlockData4.fromV2((NormalBlockData2) obj);
				} else if (obj instanceof NormalBlockData) {
					data = NormalBlockData4.fromV1((NormalBlockData) obj);
				}
				if (data != null) {
					blocks.put(data.id, new NormalBlock(data));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		File placedBlocksFile = new File(Main.INSTANCE.getDataFolder(), "placedblocks");
		placedBlocksFile.mkdirs();
		// There is one folder per world UUID string, holding one file per placed block named "x y
		// z", e.g. "10 64 -3".
		for (File worldFolder : placedBlocksFile.listFiles()) {
			String worldid = worldFolder.getName();
			HashMap<Vector3i, PlacedBlockData> map = new HashMap<>();
			for (File blockFile : worldFolder.listFiles()) {
				String[] coords = blockFile.getName().split(" ");
				Vector3i vi = new Vector3i(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2]));
				try {
					PlacedBlockData data = (PlacedBlockData) SLAPI.load(blockFile);
					map.put(vi, data);
					// Each extra position of a multiblock is registered to one shared MultiBlock
					// that points back to the origin position and its data.
					List<Vector3i> positions = MultiBlocks.getMultiBlocks(data);
					MultiBlock origin = new MultiBlock();
					origin.originPos = vi;
					origin.origin = data;
					for (Vector3i m : positions) {
						MultiBlocks.putPlacedBlock(worldid, m, origin);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			placedBlocks.put(worldid, map);
		}
	}
	
	public static void saveIDCounter() {
		try {
			SLAPI.save(NormalBlocks.idCounter, new File(Main.INSTANCE.getDataFolder(), "idnormaldata.dat"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveBlockPlaced(String world, Vector3i v, PlacedBlockData data) {
		File placedBlocks = new File(Main.INSTANCE.getDataFolder(), "placedblocks");
		placedBlocks.mkdirs();
		
		File placedBlocksWorld = new File(placedBlocks, world);
		placedBlocksWorld.mkdir();
		
		try {
			SLAPI.save(data, new File(placedBlocksWorld, v.x + " " + v.y + " " + v.z));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeBlockPlaced(String world, Vector3i v) {
		File placedBlocks = new File(Main.INSTANCE.getDataFolder(), "placedblocks");
		// The entry and its file are removed only when the world already has an in-memory map.
		HashMap<Vector3i, PlacedBlockData> map = NormalBlocks.placedBlocks.get(world);
		if (map != null) {
			map.remove(v);
			File placedBlocksWorld = new File(placedBlocks, world);
			placedBlocksWorld.mkdir();
			new File(placedBlocksWorld, v.x + " " + v.y + " " + v.z).delete();
		}
	}
	
	public static NormalBlock getNormalBlock(int id, UUID uuid) {
		// A uuid together with the next free id creates a block; any other call only looks up an
		// existing id and returns null if it is absent.
		if (uuid != null && id == idCounter) {
			// While com.meltador.crashcore.Main.upgrade is null, creation stops at 16
			// registered blocks.
			if (com.meltador.crashcore.Main.upgrade == null && (blocks.size() >= 16)) {
				return null;
			}
			// The counter is raised and saved before the block is created, so the id is not handed
			// out twice.
			idCounter++;
			saveIDCounter();
			NormalBlock block = new NormalBlock(id, uuid);
			block.save();
			blocks.put(id, block);
			return block;
		} else {
			return blocks.get(id);
		}
	}
	
	public static PlacedBlockData getPlacedBlock(World world, Vector3i pos) {
		HashMap<Vector3i, PlacedBlockData> wMap = placedBlocks.get(world.getUID().toString());
		if (wMap != null) {
			return wMap.get(pos);
		}
		return null;
	}
	
	public static void putPlacedBlock(World world, Vector3i pos, PlacedBlockData data) {
		HashMap<Vector3i, PlacedBlockData> wMap = placedBlocks.get(world.getUID().toString());
		if (wMap == null) {
			wMap = new HashMap<>();
			placedBlocks.put(world.getUID().toString(), wMap);
		}
		wMap.put(pos, data);
	}
	
	public static void rotateBlock(ItemDisplay display, float yaw, float add) {
		if (display != null) {
			// Yaw snaps to four directions: near ±180 gives 180, -135 to -45 gives -90, 45 to 135
			// gives 90, and the rest gives 0, with add added on top; e.g. yaw 100 with add 0 sets
			// 90.
			if ((yaw >= 135 && yaw <= 180) || (yaw >= -180 && yaw <= -135)) {
				display.setRotation(180 + add, 0);
			} else if (yaw > -135 && yaw <= -45) {
				display.setRotation(-90 + add, 0);
			} else if (yaw > 45 && yaw <= 135) {
				display.setRotation(90 + add, 0);
			} else {
				display.setRotation(add, 0);
			}
		}
	}
	
	/**
	 * Uses the same snapping as rotateBlock, but sets the location's yaw and returns the location.
	 */
	public static Location rotateLocation(Location loc, float yaw, float add) {
		if ((yaw >= 135 && yaw <= 180) || (yaw >= -180 && yaw <= -135)) {
			loc.setYaw(180 + add);
		} else if (yaw > -135 && yaw <= -45) {
			loc.setYaw(-90 + add);
		} else if (yaw > 45 && yaw <= 135) {
			loc.setYaw(90 + add);
		} else {
			loc.setYaw(add);
		}
		return loc;
	}
	
	/**
	 * Uses the same snapping, but add is first truncated to a multiple of 90, e.g. yaw -60 with
	 * add 100 gives -90 + 90 = 0.
	 */
	public static int rotateMultiBlock(float yaw, float add) {
		if ((yaw >= 135 && yaw <= 180) || (yaw >= -180 && yaw <= -135)) {
			return 180 + (int)(add / 90) * 90;
		} else if (yaw > -135 && yaw <= -45) {
			return -90 + (int)(add / 90) * 90;
		} else if (yaw > 45 && yaw <= 135) {
			return 90 + (int)(add / 90) * 90;
		} else {
			return (int)(add / 90) * 90;
		}
	}
}
