// Stand-in for the Spigot API enum org.bukkit.event.EventPriority (handlers run from LOWEST to MONITOR).
package org.bukkit.event;

public enum EventPriority {
    LOWEST,
    NORMAL,
    HIGHEST,
    MONITOR
}
