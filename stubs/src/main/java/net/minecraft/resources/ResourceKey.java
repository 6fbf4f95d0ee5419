// Stand-in for the server internal net.minecraft.resources.ResourceKey (only what this project reaches):
// here it names a world by the UUID of its Bukkit world.
package net.minecraft.resources;

import java.util.UUID;

public class ResourceKey<T> {
    private final UUID worldUid;

    public ResourceKey(UUID worldUid) {
        this.worldUid = worldUid;
    }

    public UUID worldUid() {
        return worldUid;
    }
}
