// Stand-in for the Spigot API type org.bukkit.permissions.ServerOperator (declares only the members this project calls).
package org.bukkit.permissions;

public interface ServerOperator {
    boolean isOp();
}
