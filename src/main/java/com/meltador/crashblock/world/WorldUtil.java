package com.meltador.crashblock.world;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;

public class WorldUtil {
	
	/**
	 * Saves the origin, copies its folder beside it under the target name (without uid.dat and
	 * session.lock, so the copy gets its own identity) and loads the copy with the origin's
	 * settings and generator. Returns null when the copy fails.
	 */
	public static World copyWorld(World origin, String target) {
		origin.save();
		File source = origin.getWorldFolder();
		try {
			copyDir(source, new File(source.getParentFile(), target));
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
		return Bukkit.createWorld(new WorldCreator(target).copy(origin));
	}
	
	private static void copyDir(File source, File target) throws IOException {
		target.mkdirs();
		File[] contents = source.listFiles();
		if(contents == null) return;
		for(File f : contents) {
			if(f.getName().equals("uid.dat") || f.getName().equals("session.lock")) continue;
			File dest = new File(target, f.getName());
			if(f.isDirectory()) copyDir(f, dest);
			else Files.copy(f.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
	
}
