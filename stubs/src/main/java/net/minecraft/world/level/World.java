// Stand-in for the server internal net.minecraft.world.level.World (only what this project reaches).
package net.minecraft.world.level;

public abstract class World {
}
