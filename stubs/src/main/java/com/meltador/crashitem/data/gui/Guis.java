// Replacement for the item plug-in's type com.meltador.crashitem.data.gui.Guis: the custom GUIs by id.
package com.meltador.crashitem.data.gui;

import java.util.HashMap;

public class Guis {

    public static HashMap<Integer, Gui> guis = new HashMap<>();

    public static Gui getGui(int id) {
        return guis.get(id);
    }
}
