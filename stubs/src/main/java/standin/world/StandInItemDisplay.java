// Stand-in server: an item display entity.
package standin.world;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;

public class StandInItemDisplay extends StandInEntity implements ItemDisplay {
    private ItemStack item;

    StandInItemDisplay(StandInWorld world, Location location) {
        super(world, location, UUID.randomUUID(), EntityType.ITEM_DISPLAY);
    }

    @Override
    double boxWidth() {
        return 0;
    }

    @Override
    double boxHeight() {
        return 0;
    }

    @Override
    public ItemStack getItemStack() {
        return item == null ? new ItemStack(org.bukkit.Material.AIR) : item.clone();
    }

    @Override
    public void setItemStack(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }

    @Override
    public void setTransformation(Transformation transformation) {
        // Only the null check is done and the transformation is then dropped, unlike Bukkit, which
        // stores it on the display.
        if (transformation == null) {
            throw new IllegalArgumentException("Transformation cannot be null");
        }
    }

    @Override
    public void setInterpolationDuration(int duration) {
    }

    @Override
    public String getName() {
        return "Item Display";
    }
}
