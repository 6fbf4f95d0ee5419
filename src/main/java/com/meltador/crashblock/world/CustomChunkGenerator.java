/*
 * Chunk generator that does no terrain work itself: each noise pass is wrapped in a WorldChunk and
 * sent through WorldListener.callEvent as a "customgenerator_chunkgeneration" event to the world's
 * script.
 */
package com.meltador.crashblock.world;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;

public class CustomChunkGenerator extends ChunkGenerator {
	
	@Override
	public void generateNoise(WorldInfo worldInfo, Random random, int chunkX, int chunkZ, ChunkData chunkData) {
		WorldListener.callEvent(Bukkit.getWorld(worldInfo.getUID()), new Object[] {new WorldChunk(worldInfo, random, chunkX, chunkZ, chunkData)}, "customgenerator_chunkgeneration");
	}
	
}
