// Replacement for the item plug-in's type com.meltador.crashitem.data.Items: the custom items by id.
package com.meltador.crashitem.data;

import java.util.HashMap;
import java.util.UUID;

public class Items {

    public static HashMap<Integer, Item> items = new HashMap<>();

    public static Item getItem(int id, UUID uuid) {
        return items.get(id);
    }
}
