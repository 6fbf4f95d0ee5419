// Stand-in for the server internal net.minecraft.server.level.WorldServer (only what this project reaches).
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.World;

public class WorldServer {
    private final ResourceKey<World> dimension;

    public WorldServer(org.bukkit.World world) {
        this.dimension = new ResourceKey<>(world.getUID());
    }

    /** The dimension key of this world (obfuscated name, as on a server). */
    public ResourceKey<World> ac() {
        return dimension;
    }
}
