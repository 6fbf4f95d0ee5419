// Stand-in for the Spigot API type org.bukkit.WorldCreator (declares only the members this project calls).
package org.bukkit;

import java.util.Random;

import org.bukkit.generator.ChunkGenerator;

/**
 * Holds a world's name, seed, environment and generator; copy takes only the seed, environment and
 * generator, whereas Spigot's copy also takes further settings such as the world type.
 */
public class WorldCreator {
    private final String name;
    private long seed;
    private World.Environment environment = World.Environment.NORMAL;
    private ChunkGenerator generator = null;

    public WorldCreator(String name) {
        if (name == null) {
            throw new IllegalArgumentException("World name cannot be null");
        }
        this.name = name;
        this.seed = new Random().nextLong();
    }

    public WorldCreator copy(World world) {
        if (world == null) {
            throw new IllegalArgumentException("World cannot be null");
        }
        seed = world.getSeed();
        environment = world.getEnvironment();
        generator = world.getGenerator();
        return this;
    }

    public String name() {
        return name;
    }

    public long seed() {
        return seed;
    }

    public World.Environment environment() {
        return environment;
    }

    public ChunkGenerator generator() {
        return generator;
    }

    public WorldCreator generator(ChunkGenerator generator) {
        this.generator = generator;
        return this;
    }
}
