// Stand-in for the Spigot API type org.bukkit.scheduler.BukkitTask (declares only the members this project calls).
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
}
