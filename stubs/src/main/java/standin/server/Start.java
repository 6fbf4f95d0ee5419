// Stand-in server: the start. boot() starts the server in a folder with every plug-in on the class path and the
// operator Steve; line() runs one line of Steve's input and then 20 ticks; ticks() advances time; main() is the
// console program of the README: it prints what Steve receives and runs each line of standard input.
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandException;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import standin.world.StandInPlayer;
import standin.world.Worlds;

public final class Start {
    private static StandInServer server;
    private static StandInPlayer steve;

    private Start() {
    }

    /**
     * Starts the server with the given folder as world container: loads every plug-in (onLoad), creates world
     * "world", enables every plug-in (onEnable; as on a server, worlds exist before plug-ins are enabled) and joins
     * the operator Steve, who is returned. Once per JVM.
     */
    public static StandInPlayer boot(File folder) {
        if (server != null) {
            throw new IllegalStateException("The stand-in server is already running in this JVM");
        }
        server = new StandInServer(folder);
        Bukkit.setServer(server);
        List<JavaPlugin> plugins = StandInPluginLoader.loadPlugins(server);
        Bukkit.createWorld(new WorldCreator("world"));
        StandInPluginLoader.enablePlugins(server, plugins);
        steve = Worlds.join("Steve", true);
        return steve;
    }

    /** Advances the server by n ticks. */
    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    /**
     * One line of Steve's input, then 20 ticks: "/..." is a command (PlayerCommandPreprocessEvent first),
     * "click <slot>" clicks a slot of his open inventory, "inv" prints his inventory, anything else is chat.
     */
    public static void line(String line) {
        if (line.startsWith("/")) {
            command(line);
        } else if (line.matches("click -?\\d+")) {
            click(Integer.parseInt(line.substring(6)));
        } else if (line.equals("inv")) {
            printInventory();
        } else {
            chat(line);
        }
        ticks(20);
    }

    private static void command(String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(steve, line);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        try {
            Bukkit.dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
        } catch (CommandException ex) {
            StandInServer.report(ex.getMessage(), ex.getCause() != null ? ex.getCause() : ex);
            event.getPlayer().sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
    }

    private static void click(int slot) {
        InventoryView view = steve.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, InventoryType.SlotType.CONTAINER, slot, ClickType.LEFT, InventoryAction.PICKUP_ALL);
        Bukkit.getPluginManager().callEvent(event);
    }

    private static void chat(String message) {
        Set<Player> recipients = new LinkedHashSet<>(Bukkit.getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, steve, message, recipients);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        String text = String.format(event.getFormat(), event.getPlayer().getName(), event.getMessage());
        for (Player recipient : event.getRecipients()) {
            recipient.sendMessage(text);
        }
    }

    // Each filled slot as `  <slot>: <type> x<amount> "<display name>"`.
    private static void printInventory() {
        PlayerInventory inventory = steve.getInventory();
        boolean empty = true;
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            String name = "";
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    name = meta.getDisplayName();
                }
            }
            print("  " + slot + ": " + item.getType() + " x" + item.getAmount() + " \"" + name + "\"");
            empty = false;
        }
        if (empty) {
            print("  (empty)");
        }
    }

    private static void print(String text) {
        Consumer<String> output = steve.output;
        if (output != null) {
            output.accept(text);
        } else {
            System.out.println(text);
        }
    }

    /** Runs the server in the current folder with Steve's input from standard input; saves the worlds at the end. */
    public static void main(String[] args) throws IOException {
        StandInPlayer player = boot(new File("."));
        player.output = System.out::println;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            try {
                line(line);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        for (World world : Bukkit.getWorlds()) {
            world.save();
        }
        System.exit(0);
    }
}
