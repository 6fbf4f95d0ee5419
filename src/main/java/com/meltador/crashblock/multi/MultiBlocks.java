/*
 * Static registry of multiblock parts, keyed first by a world UUID string and then by block
 * position. putPlacedBlock creates a world's inner map on first use. getPlacedBlock and
 * removeMultiBlocks look worlds up with World.getUID().toString(), so callers of putPlacedBlock
 * must pass the world in that same string form. Part positions come from the origin block's
 * "internal_multiblock" property.
 */
package com.meltador.crashblock.multi;

import com.meltador.crashblock.data.PlacedBlockData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.World;
import org.joml.Vector3i;

public class MultiBlocks {
	
	public static HashMap<String, HashMap<Vector3i, MultiBlock>> placedBlocks = new HashMap<>();

	public static MultiBlock getPlacedBlock(World world, Vector3i pos) {
		HashMap<Vector3i, MultiBlock> wMap = placedBlocks.get(world.getUID().toString());
		if(wMap!=null) return wMap.get(pos);

		return null;
	}
	
	public static void putPlacedBlock(String world, Vector3i pos, MultiBlock data) {
		HashMap<Vector3i, MultiBlock> wMap = placedBlocks.get(world);
		if(wMap==null) {
			wMap = new HashMap<Vector3i, MultiBlock>();
			placedBlocks.put(world, wMap);
		}
		wMap.put(pos, data);
	}
	
	public static void removeMultiBlocks(World world, PlacedBlockData data) {
		HashMap<Vector3i, MultiBlock> wMap = placedBlocks.get(world.getUID().toString());
		if(wMap!=null) {
			String[] entries;
			String[] coords;
			
			// The property holds space-separated x y z triples joined by colons: "1 64 2:1 65 2"
			// removes (1,64,2) and (1,65,2). Entries without exactly three parts are skipped, and
			// a non-integer part throws NumberFormatException.
			String prop = data.properties.get("internal_multiblock");
			if(prop!=null) {
				entries = prop.split(":");
				for(int i = 0; i<entries.length; i++) {
					coords = entries[i].split(" ");
					if(coords.length==3) {
						wMap.remove(new Vector3i(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2])));
					}
				}
			}
		}
	}
	
	/**
	 * Parses the property the same way as removeMultiBlocks and returns an empty list, never null,
	 * when the property is absent.
	 */
	public static List<Vector3i> getMultiBlocks(PlacedBlockData data) {
		String[] entries;
		String[] coords;
		
		
		String prop = data.properties.get("internal_multiblock");
		List<Vector3i> list = new ArrayList<Vector3i>();
		if(prop!=null) {
			entries = prop.split(":");
			for(int i = 0; i<entries.length; i++) {
				coords = entries[i].split(" ");
				if(coords.length==3) {
					list.add(new Vector3i(Integer.parseInt(coords[0]), Integer.parseInt(coords[1]), Integer.parseInt(coords[2])));
				}
			}
			return list;
		}
		return list;
	}
	
}
