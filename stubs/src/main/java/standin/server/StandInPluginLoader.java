// Stand-in server: the plug-in loader. It reads every plugin.yml on the class path, puts each plug-in after the
// plug-ins it depends or soft-depends on, creates each main class with its data folder <server>/plugins/<name>/,
// calls every onLoad, and later registers each plug-in's commands and calls its onEnable.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Reads each plugin.yml from the class path of the context and system class loaders, unlike
 * Bukkit, which loads each jar in the plugins folder with a class loader of its own.
 */
final class StandInPluginLoader {

    private StandInPluginLoader() {
    }

    /** Finds, orders and creates the plug-ins, then calls every onLoad. Returns them in load order. */
    static List<JavaPlugin> loadPlugins(StandInServer server) {
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, ClassLoader> loaders = new LinkedHashMap<>();
        for (ClassLoader loader : classLoaders()) {
            for (URL url : resources(loader)) {
                PluginDescriptionFile description;
                try (InputStream in = url.openStream()) {
                    description = new PluginDescriptionFile(in);
                } catch (IOException | InvalidDescriptionException ex) {
                    StandInServer.report("Could not load " + url, ex);
                    continue;
                }
                if (!descriptions.containsKey(description.getName())) {
                    descriptions.put(description.getName(), description);
                    loaders.put(description.getName(), loader);
                }
            }
        }

        List<JavaPlugin> plugins = new ArrayList<>();
        StandInPluginManager manager = (StandInPluginManager) server.getPluginManager();
        for (PluginDescriptionFile description : order(new ArrayList<>(descriptions.values()))) {
            try {
                Class<?> main = Class.forName(description.getMain(), true, loaders.get(description.getName()));
                JavaPlugin plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
                set(plugin, "description", description);
                set(plugin, "dataFolder", new File(new File(server.getWorldContainer(), "plugins"), description.getName()));
                set(plugin, "logger", Logger.getLogger(description.getName()));
                manager.addPlugin(plugin);
                plugins.add(plugin);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ex) {
                StandInServer.report("Could not load plug-in " + description.getName(), ex);
            }
        }
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onLoad();
            } catch (Throwable ex) {
                StandInServer.report("Error initializing " + plugin.getName(), ex);
            }
        }
        return plugins;
    }

    /** Registers each plug-in's commands, switches it on and calls its onEnable, in load order. */
    static void enablePlugins(StandInServer server, List<JavaPlugin> plugins) {
        // Every plug-in is enabled here after the world exists, unlike Bukkit, which enables a
        // plug-in marked load: STARTUP before any world is loaded.
        for (JavaPlugin plugin : plugins) {
            for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
                server.registerCommand(plugin.getName(), command(entry.getKey(), entry.getValue(), plugin));
            }
            try {
                set(plugin, "isEnabled", true);
                // No PluginEnableEvent is called after onEnable, unlike Bukkit's loader, which
                // calls one for each plug-in it enables.
                plugin.onEnable();
            } catch (Throwable ex) {
                StandInServer.report("Error occurred while enabling " + plugin.getName(), ex);
                try {
                    set(plugin, "isEnabled", false);
                } catch (ReflectiveOperationException ignored) {
                    // the field was set just before
                }
            }
        }
    }

    private static List<ClassLoader> classLoaders() {
        List<ClassLoader> loaders = new ArrayList<>();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            loaders.add(context);
        }
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (!loaders.contains(system)) {
            loaders.add(system);
        }
        return loaders;
    }

    private static List<URL> resources(ClassLoader loader) {
        try {
            return Collections.list(loader.getResources("plugin.yml"));
        } catch (IOException ex) {
            StandInServer.report("Could not list plugin.yml files", ex);
            return new ArrayList<>();
        }
    }

    // A plug-in comes after every present plug-in it depends or soft-depends on; one with a missing hard dependency is
    // left out. Plug-ins caught in a dependency loop are taken in the order they were found.
    private static List<PluginDescriptionFile> order(List<PluginDescriptionFile> remaining) {
        List<PluginDescriptionFile> ordered = new ArrayList<>();
        Set<String> done = new HashSet<>();
        while (!remaining.isEmpty()) {
            Set<String> present = new HashSet<>(done);
            for (PluginDescriptionFile description : remaining) {
                present.add(description.getName());
            }
            boolean progress = false;
            for (Iterator<PluginDescriptionFile> it = remaining.iterator(); it.hasNext();) {
                PluginDescriptionFile description = it.next();
                String missing = null;
                for (String depend : description.getDepend()) {
                    if (!present.contains(depend)) {
                        missing = depend;
                    }
                }
                if (missing != null) {
                    StandInServer.report("Could not load plug-in " + description.getName() + ": unknown dependency " + missing, null);
                    it.remove();
                    progress = true;
                    break;
                }
                boolean ready = true;
                List<String> needed = new ArrayList<>(description.getDepend());
                needed.addAll(description.getSoftDepend());
                for (String name : needed) {
                    if (present.contains(name) && !done.contains(name)) {
                        ready = false;
                    }
                }
                if (ready) {
                    ordered.add(description);
                    done.add(description.getName());
                    it.remove();
                    progress = true;
                    break;
                }
            }
            // Plug-ins caught in a dependency loop are loaded anyway, unlike Bukkit, which refuses
            // them with a circular dependency error.
            if (!progress) {
                PluginDescriptionFile description = remaining.remove(0);
                StandInServer.report("Dependency loop around plug-in " + description.getName() + "; loading it anyway", null);
                ordered.add(description);
                done.add(description.getName());
            }
        }
        return ordered;
    }

    // A command as Spigot reads it from plugin.yml: usage and aliases (one or a list).
    private static PluginCommand command(String name, Map<String, Object> values, Plugin plugin) {
        PluginCommand command;
        try {
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            command = constructor.newInstance(name, plugin);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
        // Only usage and aliases are read, unlike Bukkit's command parser, which also reads the
        // description, permission and permission-message keys.
        Object usage = values.get("usage");
        if (usage != null) {
            command.setUsage(usage.toString());
        }
        Object aliases = values.get("aliases");
        List<String> aliasList = new ArrayList<>();
        if (aliases instanceof List) {
            for (Object alias : (List<?>) aliases) {
                aliasList.add(alias.toString());
            }
        } else if (aliases != null) {
            aliasList.add(aliases.toString());
        }
        command.setAliases(aliasList);
        return command;
    }

    private static void set(JavaPlugin plugin, String fieldName, Object value) throws ReflectiveOperationException {
        Field field = JavaPlugin.class.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(plugin, value);
    }
}
