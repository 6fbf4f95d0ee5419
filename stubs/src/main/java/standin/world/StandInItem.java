// Stand-in server: a dropped item entity.
package standin.world;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItem extends StandInEntity implements Item {
    private ItemStack item;

    StandInItem(StandInWorld world, Location location, ItemStack item) {
        super(world, location, UUID.randomUUID(), EntityType.DROPPED_ITEM);
        this.item = item.clone();
    }

    @Override
    double boxWidth() {
        return 0.25;
    }

    @Override
    double boxHeight() {
        return 0.25;
    }

    @Override
    public ItemStack getItemStack() {
        return item;
    }

    /**
     * This stub always gives "Item"; a server names a dropped item after the stack it carries.
     */
    @Override
    public String getName() {
        return "Item";
    }
}
