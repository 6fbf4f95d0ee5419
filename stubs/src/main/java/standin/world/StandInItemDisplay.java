// Stand-in server: an item display entity.
package standin.world;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StandInItemDisplay extends StandInEntity implements ItemDisplay {
    private ItemStack item;
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1),
            new Quaternionf());
    private int interpolationDuration;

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
    public Transformation getTransformation() {
        return transformation;
    }

    @Override
    public void setTransformation(Transformation transformation) {
        if (transformation == null) {
            throw new IllegalArgumentException("Transformation cannot be null");
        }
        this.transformation = transformation;
    }

    @Override
    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    @Override
    public void setInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    @Override
    public String getName() {
        return "Item Display";
    }
}
