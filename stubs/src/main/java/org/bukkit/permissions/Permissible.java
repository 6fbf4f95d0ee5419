// Stand-in for the Spigot API type org.bukkit.permissions.Permissible (declares only the members this project calls).
package org.bukkit.permissions;

public interface Permissible extends ServerOperator {
    boolean hasPermission(String name);
}
