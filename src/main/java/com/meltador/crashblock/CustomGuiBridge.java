/*
 * Opens a custom GUI from the crashitem data for a player by its ID, and does nothing when the ID
 * is unknown. It titles a new inventory with texture glyphs unless texture is disabled, then
 * registers a view for that inventory. It then runs the GUI's first script's create action with
 * the inventory and the player's UUID string.
 */
package com.meltador.crashblock;

import com.meltador.crashitem.data.gui.Gui;
import com.meltador.crashitem.data.gui.GuiListener;
import com.meltador.crashitem.data.gui.GuiView;
import com.meltador.crashitem.data.gui.Guis;
import com.meltador.crashitem.data.gui.Scripts;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class CustomGuiBridge {

    public static void openGUI(Player p, int id) {
        Gui gui = Guis.getGui(id);
        if (gui != null) {
            StringBuilder builder = new StringBuilder();
            if (!gui.data.disabletexture) {
                // Title glyphs that draw the GUI's texture
                builder.append("§f\uf100");
                builder.append(Character.toString(61698 + gui.data.id));
                builder.append("\uf101§8");
            }

            Inventory inv = Bukkit.createInventory(null, gui.data.size, builder.toString());
            UUID script = gui.data.scripts.get(0);
            GuiView view = new GuiView();
            view.gui = gui;
            view.data = p.getUniqueId().toString();
            view.inv = inv;

            // The view is registered under its inventory before init, the script and opening, so
            // it is already in the map when any of those runs.
            GuiListener.views.put(inv, view);

            view.init();

            Scripts.getCompiledScript(script).run("cig_createaction", new Object[]{inv, view.data});
            p.openInventory(inv);
        }
    }
}
