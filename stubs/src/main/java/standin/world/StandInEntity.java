// Stand-in server: the common state of every stand-in entity (position, rotation, persistent data) and its place in
// a world. Velocity and glowing only change what a client sees, and nothing here reads them back.
package standin.world;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public abstract class StandInEntity implements Entity {
    private final UUID uuid;
    protected StandInWorld world;
    protected Location location;
    protected boolean dead;
    private final StandInPersistentDataContainer data = new StandInPersistentDataContainer();

    protected StandInEntity(StandInWorld world, Location location, UUID uuid, EntityType type) {
        this.uuid = uuid;
        this.world = world;
        this.location = new Location(world, location.getX(), location.getY(), location.getZ(),
                Location.normalizeYaw(location.getYaw()), Location.normalizePitch(location.getPitch()));
        world.addEntity(this);
    }

    /** Width of the bounding box (x and z). */
    abstract double boxWidth();

    /** Height of the bounding box. */
    abstract double boxHeight();

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public void setVelocity(Vector velocity) {
    }

    /** On ground: the feet are at a whole y and the block just below them is not passable. */
    @Override
    public boolean isOnGround() {
        double y = location.getY();
        if (y != Math.floor(y)) {
            return false;
        }
        return !world.getBlockAt(location.getBlockX(), (int) y - 1, location.getBlockZ()).isPassable();
    }

    @Override
    public boolean isInWater() {
        return world.getBlockAt(location).getType() == Material.WATER;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location.setYaw(Location.normalizeYaw(yaw));
        location.setPitch(Location.normalizePitch(pitch));
    }

    /** Moves the entity (to another world too); yaw and pitch are taken from the location. */
    @Override
    public boolean teleport(Location target) {
        if (dead || target == null || target.getWorld() == null) {
            return false;
        }
        StandInWorld to = (StandInWorld) target.getWorld();
        if (to != world) {
            world.removeEntity(this);
            world = to;
            to.addEntity(this);
        }
        location = new Location(to, target.getX(), target.getY(), target.getZ(),
                Location.normalizeYaw(target.getYaw()), Location.normalizePitch(target.getPitch()));
        return true;
    }

    @Override
    public void remove() {
        dead = true;
        world.removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead && world.holds(this);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void setGlowing(boolean flag) {
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Entities other than players ignore messages. */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uuid=" + uuid + ", location=" + location + "}";
    }
}
