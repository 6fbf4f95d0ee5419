// Stand-in server: an inventory (slots of item stacks, a holder and a title).
package standin.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInInventory implements Inventory {
    private final ItemStack[] slots;
    public final String title;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        if (size < 0) {
            throw new IllegalArgumentException("Size must be positive: " + size);
        }
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /** Slots that addItem, first and firstEmpty look at. */
    protected int storageSize() {
        return slots.length;
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    /** The stack in the slot (changes to it show in the inventory), or null when empty. */
    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return empty(item) ? null : item;
    }

    /** Stores a copy of the item. */
    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = empty(item) ? null : item.clone();
    }

    /** Tops up similar stacks first, then fills empty slots; returns what did not fit by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            if (empty(item)) {
                continue;
            }
            int remaining = item.getAmount();
            int max = Math.max(1, Math.min(64, item.getMaxStackSize()));
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                ItemStack stored = getItem(s);
                if (stored != null && stored.isSimilar(item) && stored.getAmount() < max) {
                    int moved = Math.min(max - stored.getAmount(), remaining);
                    stored.setAmount(stored.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int s = 0; s < storageSize() && remaining > 0; s++) {
                if (getItem(s) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(max, remaining));
                    slots[s] = put;
                    remaining -= put.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /**
     * One line per filled slot: {@code "  <slot>: <type> \"<display name>\" <lore lines joined by " | ">"}.
     */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < slots.length; i++) {
            ItemStack item = getItem(i);
            if (item == null) {
                continue;
            }
            String name = "";
            String lore = "";
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                name = meta.getDisplayName();
                if (meta.hasLore()) {
                    lore = String.join(" | ", meta.getLore());
                }
            }
            lines.add(("  " + i + ": " + item.getType() + " \"" + name + "\" " + lore).stripTrailing());
        }
        return lines;
    }
}
