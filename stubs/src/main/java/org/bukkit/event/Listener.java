// Stand-in for the Spigot API type org.bukkit.event.Listener.
package org.bukkit.event;

public interface Listener {
}
