// Stand-in server: the org.bukkit.Server behind Bukkit. Worlds, entities, players, inventories and item meta come
// from the stand-in world (standin.world); plug-ins, events, the scheduler and commands are kept here.
package standin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.world.StandInInventory;
import standin.world.StandInItemFactory;
import standin.world.StandInPlayer;
import standin.world.Worlds;

public class StandInServer implements Server {
    /** Every exception a plug-in threw inside an event handler, a task or a command (a server only logs them). */
    public static final List<Throwable> errors = new ArrayList<>();

    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    private final File worldContainer;
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInConsole console = new StandInConsole();
    private final StandInItemFactory itemFactory = new StandInItemFactory();
    // Command labels (names, aliases and "plugin:label" fallbacks, lower case) to their commands.
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public StandInServer(File worldContainer) {
        this.worldContainer = worldContainer;
    }

    static void report(String message, Throwable ex) {
        LOGGER.log(Level.SEVERE, message, ex);
        if (ex != null) {
            errors.add(ex);
        }
    }

    void registerCommand(String pluginName, PluginCommand command) {
        String prefix = pluginName.toLowerCase() + ":";
        List<String> labels = new ArrayList<>();
        labels.add(command.getName().toLowerCase());
        for (String alias : command.getAliases()) {
            labels.add(alias.toLowerCase());
        }
        for (String label : labels) {
            commands.put(prefix + label, command);
            commands.putIfAbsent(label, command);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Worlds.players();
    }

    @Override
    public File getWorldContainer() {
        return worldContainer;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public List<World> getWorlds() {
        return Worlds.all();
    }

    @Override
    public World createWorld(WorldCreator creator) {
        return Worlds.create(creator);
    }

    @Override
    public boolean unloadWorld(World world, boolean save) {
        // The default world cannot be unloaded.
        if (world == null || world.equals(getWorlds().get(0))) {
            return false;
        }
        return Worlds.unload(world, save);
    }

    @Override
    public World getWorld(String name) {
        return Worlds.get(name);
    }

    @Override
    public World getWorld(UUID uid) {
        return Worlds.get(uid);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    // The first word picks the command (a name, an alias or "plugin:name"); the other words are its arguments.
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        String[] words = commandLine.split(" ");
        String label = words.length == 0 ? "" : words[0].toLowerCase();
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) throws IllegalArgumentException {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, size, title);
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        return Worlds.entity(uuid);
    }

    /** Runs one tick of the server: first the scheduler, then the players (as a server ticks its worlds after). */
    void tick() {
        scheduler.tick();
        for (StandInPlayer player : new ArrayList<>(Worlds.players())) {
            player.tick();
        }
    }
}
