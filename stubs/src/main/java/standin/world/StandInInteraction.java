// Stand-in server: an interaction entity (a clickable box of width x height standing on its location).
package standin.world;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;

public class StandInInteraction extends StandInEntity implements Interaction {
    private float width = 1;
    private float height = 1;

    StandInInteraction(StandInWorld world, Location location) {
        super(world, location, UUID.randomUUID(), EntityType.INTERACTION);
    }

    @Override
    double boxWidth() {
        return width;
    }

    @Override
    double boxHeight() {
        return height;
    }

    @Override
    public void setInteractionWidth(float width) {
        this.width = width;
    }

    @Override
    public void setInteractionHeight(float height) {
        this.height = height;
    }

    @Override
    public String getName() {
        return "Interaction";
    }
}
