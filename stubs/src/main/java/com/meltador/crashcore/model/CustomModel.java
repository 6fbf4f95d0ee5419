// Replacement for the core plug-in's type com.meltador.crashcore.model.CustomModel: a model made in the model editor (minimal: an id and the item it shows).
package com.meltador.crashcore.model;

import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public class CustomModel {

    public UUID uuid;
    public ItemStack item;

    public CustomModel(UUID uuid, ItemStack item) {
        this.uuid = uuid;
        this.item = item;
    }
}
