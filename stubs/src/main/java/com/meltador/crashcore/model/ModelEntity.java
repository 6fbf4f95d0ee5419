// Replacement for the core plug-in's type com.meltador.crashcore.model.ModelEntity: a model placed in a world as display entities.
package com.meltador.crashcore.model;

import java.util.LinkedHashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;

public class ModelEntity {

    public ModelEntityData data = new ModelEntityData();

    public ModelEntity(UUID uuid, UUID modelUUID) {
        data.uuid = uuid;
    }

    /**
     * Spawns the model's item display at the location and registers this entity in
     * ModelEditor.entities.
     */
    public void spawn(CustomModel model, Location loc) {
        ItemDisplay display = (ItemDisplay) loc.getWorld().spawnEntity(loc, EntityType.ITEM_DISPLAY);
        if (model.item != null) {
            display.setItemStack(model.item.clone());
        }
        data.uuids.put("root", display.getUniqueId());
        ModelEditor.entities.put(data.uuid, this);
    }

    /**
     * Removes the spawned entities and unregisters this model entity.
     */
    public void remove() {
        for (UUID uuid : data.uuids.values()) {
            Entity entity = Bukkit.getEntity(uuid);
            if (entity != null) {
                entity.remove();
            }
        }
        data.uuids.clear();
        ModelEditor.entities.remove(data.uuid);
    }

    public static class ModelEntityData {
        public UUID uuid;
        /**
         * Part name to the UUID of the entity spawned for it.
         */
        public LinkedHashMap<String, UUID> uuids = new LinkedHashMap<>();
    }
}
