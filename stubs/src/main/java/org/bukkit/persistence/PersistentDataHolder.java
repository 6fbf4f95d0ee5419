// Stand-in for the Spigot API type org.bukkit.persistence.PersistentDataHolder (declares only the members this project calls).
package org.bukkit.persistence;

public interface PersistentDataHolder {

    PersistentDataContainer getPersistentDataContainer();
}
