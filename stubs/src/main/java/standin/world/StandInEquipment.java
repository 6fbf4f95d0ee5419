// Stand-in server: a player's equipment, read from and written to the player's inventory (reads are the live stacks).
package standin.world;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class StandInEquipment implements EntityEquipment {
    private final StandInPlayerInventory inventory;

    public StandInEquipment(StandInPlayerInventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return inventory.getItem(slot);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return inventory.getItemInMainHand();
    }
}
