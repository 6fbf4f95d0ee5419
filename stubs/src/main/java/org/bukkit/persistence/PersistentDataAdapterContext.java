// Stand-in for the Spigot API type org.bukkit.persistence.PersistentDataAdapterContext (declares only the members this project calls).
package org.bukkit.persistence;

public interface PersistentDataAdapterContext {

    PersistentDataContainer newPersistentDataContainer();
}
