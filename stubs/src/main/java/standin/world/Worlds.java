// Stand-in server: the registry of loaded worlds and online players.
package standin.world;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Entity;

public final class Worlds {
    private static final Map<String, StandInWorld> WORLDS = new LinkedHashMap<>();
    private static final Map<UUID, StandInPlayer> PLAYERS = new LinkedHashMap<>();

    private Worlds() {
    }

    /** The folder that holds the world folders: the server's world container. */
    static File container() {
        return Bukkit.getServer() == null ? new File(".") : Bukkit.getWorldContainer();
    }

    /**
     * Returns the loaded world of that name, or loads it from its folder, or makes a new one. Spawn chunks
     * are generated and the world is saved once, as a server does when it prepares a world.
     */
    public static World create(WorldCreator c) {
        World existing = get(c.name());
        if (existing != null) {
            return existing;
        }
        StandInWorld world = new StandInWorld(new File(container(), c.name()), c);
        WORLDS.put(c.name().toLowerCase(Locale.ROOT), world);
        world.prepareSpawn();
        world.save();
        return world;
    }

    public static World get(String name) {
        return WORLDS.get(name.toLowerCase(Locale.ROOT));
    }

    public static World get(UUID uid) {
        for (StandInWorld w : WORLDS.values()) {
            if (w.getUID().equals(uid)) {
                return w;
            }
        }
        return null;
    }

    public static List<World> all() {
        return new ArrayList<>(WORLDS.values());
    }

    /**
     * Unloads a world (saving it first if asked). The first world (the main one) and worlds with players
     * in them are not unloaded.
     */
    public static boolean unload(World w, boolean save) {
        if (!(w instanceof StandInWorld) || !WORLDS.containsValue(w)) {
            return false;
        }
        if (WORLDS.values().iterator().next() == w || !w.getPlayers().isEmpty()) {
            return false;
        }
        if (save) {
            w.save();
        }
        WORLDS.remove(w.getName().toLowerCase(Locale.ROOT));
        return true;
    }

    public static Entity entity(UUID uid) {
        for (StandInWorld w : WORLDS.values()) {
            Entity e = w.entity(uid);
            if (e != null) {
                return e;
            }
        }
        return null;
    }

    /** A player joins world "world" at 0.5 64 0.5 (the world is made if missing). */
    public static StandInPlayer join(String name, boolean op) {
        World world = get("world");
        if (world == null) {
            world = create(new WorldCreator("world"));
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer((StandInWorld) world, uuid, name, op);
        PLAYERS.put(uuid, player);
        return player;
    }

    public static Collection<StandInPlayer> players() {
        return Collections.unmodifiableCollection(new ArrayList<>(PLAYERS.values()));
    }
}
