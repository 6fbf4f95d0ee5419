// Stand-in server: the view of an inventory opened to a player (top: the opened inventory, bottom: his own).
package standin.world;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventoryView extends InventoryView {
    private final Inventory top;
    private final HumanEntity player;
    private final InventoryType type;
    private final String title;

    public StandInInventoryView(Inventory top, HumanEntity player, InventoryType type, String title) {
        this.top = top;
        this.player = player;
        this.type = type;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** The stack in a raw slot; an empty slot reads as air (as a server's view does), outside as null. */
    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0) {
            return null;
        }
        ItemStack item = super.getItem(slot);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }
}
