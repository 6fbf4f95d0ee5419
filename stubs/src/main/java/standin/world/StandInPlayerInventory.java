// Stand-in server: a player's inventory (41 slots: 0-8 hotbar, 9-35 main, 36-39 boots/leggings/chestplate/helmet,
// 40 off hand).
package standin.world;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    private int heldSlot = 0;

    public StandInPlayerInventory(HumanEntity owner) {
        super(owner, 41, "Inventory");
    }

    @Override
    protected int storageSize() {
        return 36;
    }

    static int slotOf(EquipmentSlot slot, int held) {
        switch (slot) {
            case HAND:
                return held;
            case OFF_HAND:
                return 40;
            case FEET:
                return 36;
            case LEGS:
                return 37;
            case CHEST:
                return 38;
            default:
                return 39;
        }
    }

    private ItemStack orAir(ItemStack item) {
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    @Override
    public ItemStack getItem(EquipmentSlot slot) {
        return orAir(getItem(slotOf(slot, heldSlot)));
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(39);
    }

    @Override
    public void setHelmet(ItemStack helmet) {
        setItem(39, helmet);
    }

    /** The held stack itself (never null: air when empty). */
    @Override
    public ItemStack getItemInMainHand() {
        return orAir(getItem(heldSlot));
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }
}
