// Stand-in for the server internal net.minecraft.world.entity.player.EntityHuman (only what this project reaches).
package net.minecraft.world.entity.player;

public class EntityHuman {
}
