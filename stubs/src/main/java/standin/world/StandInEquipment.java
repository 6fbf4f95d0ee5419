// Stand-in server: a player's equipment, read from and written to the player's inventory (reads are copies).
package standin.world;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class StandInEquipment implements EntityEquipment {
    private final StandInPlayerInventory inventory;

    public StandInEquipment(StandInPlayerInventory inventory) {
        this.inventory = inventory;
    }

    private static ItemStack copy(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? new ItemStack(Material.AIR) : item.clone();
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return copy(inventory.getItem(slot));
    }

    @Override
    public ItemStack getItemInMainHand() {
        return copy(inventory.getItemInMainHand());
    }
}
