// Stand-in server: the item factory (new item meta for a material; meta comparison).
package standin.world;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInItemFactory implements ItemFactory {

    /** Fresh empty meta; air has none. */
    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        if (material.isAir() || !material.isItem()) {
            return null;
        }
        return new StandInItemMeta();
    }

    /** Equal metas; null counts as empty meta. */
    @Override
    public boolean equals(ItemMeta meta1, ItemMeta meta2) {
        if (meta1 == meta2) {
            return true;
        }
        if (meta1 == null) {
            return isEmpty(meta2);
        }
        if (meta2 == null) {
            return isEmpty(meta1);
        }
        return meta1.equals(meta2);
    }

    private static boolean isEmpty(ItemMeta meta) {
        return meta instanceof StandInItemMeta ? ((StandInItemMeta) meta).isEmpty() : meta == null;
    }
}
