// Stand-in for the Spigot API type org.bukkit.World (declares only the members this project calls).
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataHolder;

public interface World extends WorldInfo, PersistentDataHolder {

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    List<Entity> getEntities();

    List<Player> getPlayers();

    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z, Predicate<? super Entity> filter);

    Entity spawnEntity(Location location, EntityType type);

    Item dropItemNaturally(Location location, ItemStack item);

    void playSound(Location location, String sound, float volume, float pitch);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX, double offsetY,
            double offsetZ, double extra, T data);

    ChunkGenerator getGenerator();

    File getWorldFolder();

    void save();

    /**
     * Only NORMAL is declared here, whereas Bukkit's World.Environment also has NETHER, THE_END
     * and CUSTOM.
     */
    enum Environment {
        NORMAL
    }
}
