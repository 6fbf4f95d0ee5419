/*
 * Bundles the arguments of one ChunkGenerator.generateNoise call, so a script event receives the
 * world info, random source, chunk coordinates and writable chunk data as one object.
 */
package com.meltador.crashblock.world;

import java.util.Random;

import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public class WorldChunk {
	
	public WorldInfo worldInfo;
	public Random random;
	public int chunkX;
	public int chunkZ;
	public ChunkGenerator.ChunkData chunkData;

	public WorldChunk(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkGenerator.ChunkData chunkData) {
		this.worldInfo = worldInfo;
		this.random = random;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
		this.chunkData = chunkData;
	}

}
