// Replacement for the item plug-in's type com.meltador.crashitem.data.Item: a custom item.
package com.meltador.crashitem.data;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Material;

public class Item {

    public ItemData data = new ItemData();

    public Item(int id, String name, Material material) {
        data.id = id;
        data.name = name;
        data.material = material;
    }

    public static class ItemData {
        public int id;
        public String name;
        public Material material;
        /**
         * Flags such as "seeincustomblocks".
         */
        public HashSet<String> properties = new HashSet<>();
        /**
         * Attributes such as "crashtags" (one tag a line).
         */
        public HashMap<String, String> attributes = new HashMap<>();
    }
}
