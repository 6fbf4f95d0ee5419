/*
 * Serializable link from a multiblock part back to its origin block data and position; getOrigin
 * returns the stored origin whatever world is passed.
 */
package com.meltador.crashblock.multi;

import com.meltador.crashblock.data.PlacedBlockData;

import java.io.Serializable;

import org.bukkit.World;
import org.joml.Vector3i;

public class MultiBlock implements Serializable {
	private static final long serialVersionUID = 1L;

	public PlacedBlockData origin;
	public Vector3i originPos;
	
	public PlacedBlockData getOrigin(World world) {
		return origin;
	}

}
