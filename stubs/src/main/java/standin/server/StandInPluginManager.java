// Stand-in server: the plugin manager. Events go to the @EventHandler methods whose one parameter type accepts the
// event, from priority LOWEST to MONITOR (registration order within a priority); handlers marked ignoreCancelled are
// skipped once a Cancellable event is cancelled. A handler that throws is reported and the others still run.
package standin.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/**
 * All handlers share one list, and each event reaches every handler whose parameter type accepts
 * it, unlike Bukkit, which dispatches through the handler list of the event's own class, so here a
 * handler for a supertype also receives subtypes that have their own handler list.
 */
public class StandInPluginManager implements PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final Class<?> eventType;
        final EventPriority priority;
        final boolean ignoreCancelled;

        Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            this.priority = annotation.priority();
            this.ignoreCancelled = annotation.ignoreCancelled();
        }
    }

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // A plug-in that is not enabled may register here, unlike Bukkit, which throws
        // IllegalPluginAccessException.
        if (plugin == null || listener == null) {
            throw new IllegalArgumentException("Plugin and listener cannot be null");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                StandInServer.report(plugin.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"", null);
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, annotation));
        }
    }

    @Override
    public void callEvent(Event event) throws IllegalStateException {
        List<Handler> snapshot = new ArrayList<>(handlers);
        for (EventPriority priority : EventPriority.values()) {
            for (Handler handler : snapshot) {
                if (handler.priority != priority || !handler.eventType.isInstance(event)) {
                    continue;
                }
                if (handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                    continue;
                }
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException ex) {
                    StandInServer.report("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), ex.getCause());
                } catch (IllegalAccessException ex) {
                    StandInServer.report("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), ex);
                }
            }
        }
    }
}
