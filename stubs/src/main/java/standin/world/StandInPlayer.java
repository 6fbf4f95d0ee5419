// Stand-in server: an online player. What his client would show (chat, titles, action bars, packets, arm swings,
// opened inventories) is recorded here for tests to read.
package standin.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandInPlayer extends StandInEntity implements Player {
    public static final double EYE_HEIGHT = 1.62;

    /** Every chat line he received; titles as "[title] <title> | <subtitle>", action bars as "[actionbar] <text>". */
    public final List<String> received = new ArrayList<>();
    /** Server packets delivered to him. */
    public final List<Object> packets = new ArrayList<>();
    /** Arm swing animations shown for him. */
    public int armSwings;
    /** When set, gets each received line at once, and each inventory opened to him. */
    public Consumer<String> output;

    private final String name;
    private boolean op;
    private final Set<String> permissions = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final StandInPlayerInventory inventory;
    private final StandInEquipment equipment;
    private final InventoryView defaultView;
    private InventoryView openView;
    private ItemStack cursor;
    private final Spigot spigot = new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
            String text = component.toPlainText();
            receive(position == ChatMessageType.ACTION_BAR ? "[actionbar] " + text : text);
        }
    };

    StandInPlayer(StandInWorld world, UUID uuid, String name, boolean op) {
        super(world, new Location(world, 0.5, 64, 0.5), uuid, EntityType.PLAYER);
        this.name = name;
        this.op = op;
        this.inventory = new StandInPlayerInventory(this);
        this.equipment = new StandInEquipment(inventory);
        this.defaultView = new StandInInventoryView(new StandInInventory(this, 5, "Crafting"), this,
                InventoryType.CRAFTING, "Crafting");
        this.openView = defaultView;
    }

    private void receive(String line) {
        received.add(line);
        if (output != null) {
            output.accept(line);
        }
    }

    /** Gives him a permission (operators have every permission anyway). */
    public void grant(String permission) {
        permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    double boxWidth() {
        return 0.6;
    }

    @Override
    double boxHeight() {
        return 1.8;
    }

    // ---- command sender ----

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Operators pass every check here; Bukkit gives them only permissions whose default allows
        // operators, and applies permission defaults to other players too.
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    @Override
    public boolean isOp() {
        return op;
    }

    // ---- player ----

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        this.sneaking = sneak;
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("[title] " + (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    /**
     * Does nothing here: a recorded title stays in received, while Bukkit clears the title on the
     * client.
     */
    @Override
    public void resetTitle() {
    }

    @Override
    public Spigot spigot() {
        return spigot;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    @Override
    public void setGameMode(GameMode mode) {
        this.gameMode = mode;
    }

    // ---- health ----

    /** Health 0 kills him. */
    @Override
    public void setHealth(double health) {
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and 20.0");
        }
        // The bound is a fixed 20, not the max health attribute Bukkit checks; values above 0 are
        // not kept, and 0 only sets the dead flag, with no death event or drops as on Bukkit.
        if (health == 0) {
            dead = true;
        }
    }

    @Override
    public boolean isValid() {
        return !dead && Worlds.players().contains(this) && super.isValid();
    }

    // ---- looking ----

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, EYE_HEIGHT, 0);
    }

    /** First block along the line of sight whose type is not in transparent (null: only air), or the last one. */
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        int max = Math.min(maxDistance <= 0 ? 100 : maxDistance, 120);
        Block last = null;
        // Samples the ray every 0.05 blocks rather than visiting each block crossed as Bukkit
        // does, so a block the line only clips at an edge or corner can be skipped.
        for (double t = 0; t <= max; t += 0.05) {
            Block b = world.getBlockAt((int) Math.floor(eye.getX() + dir.getX() * t),
                    (int) Math.floor(eye.getY() + dir.getY() * t), (int) Math.floor(eye.getZ() + dir.getZ() * t));
            if (b.equals(last)) {
                continue;
            }
            last = b;
            Material type = b.getType();
            boolean see = transparent == null ? type.isAir() : transparent.contains(type);
            if (!see) {
                return b;
            }
        }
        return last;
    }

    /** First block with an outline along the line of sight (not air, light or liquid), or null. */
    @Override
    public Block getTargetBlockExact(int maxDistance) {
        Location eye = getEyeLocation();
        Vector dir = eye.getDirection();
        for (double t = 0; t <= maxDistance; t += 0.05) {
            Block b = world.getBlockAt((int) Math.floor(eye.getX() + dir.getX() * t),
                    (int) Math.floor(eye.getY() + dir.getY() * t), (int) Math.floor(eye.getZ() + dir.getZ() * t));
            Material type = b.getType();
            // Any other block counts as a full cube; Bukkit traces each block's real outline
            // shape, so it can pass through the empty part of a slab's cell.
            if (!type.isAir() && type != Material.LIGHT && type != Material.WATER && type != Material.LAVA) {
                return b;
            }
        }
        return null;
    }

    // ---- potion effects ----

    /** Adds the effect, or replaces one of the same type with a lower amplifier or, at equal amplifier, a shorter one. */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old == null || effect.getAmplifier() > old.getAmplifier()
                || (effect.getAmplifier() == old.getAmplifier() && effect.getDuration() > old.getDuration())) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /** One server tick: potion effects count down and run out (a negative duration lasts forever). */
    public void tick() {
        for (PotionEffect effect : new ArrayList<>(effects.values())) {
            if (effect.getDuration() < 0) {
                continue;
            }
            if (effect.getDuration() <= 1) {
                effects.remove(effect.getType());
            } else {
                effects.put(effect.getType(), new PotionEffect(effect.getType(), effect.getDuration() - 1,
                        effect.getAmplifier(), effect.isAmbient(), effect.hasParticles()));
            }
        }
    }

    // ---- inventory ----

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return equipment;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView;
    }

    /** Closes an open inventory first (InventoryCloseEvent), then opens this one and shows it on the output. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (openView != defaultView) {
            closeInventory();
        }
        String title = inventory instanceof StandInInventory ? ((StandInInventory) inventory).getTitle() : "";
        // The view type is always CHEST and no InventoryOpenEvent is called, while Bukkit takes
        // the type from the inventory and lets an open event cancel the opening.
        InventoryView view = new StandInInventoryView(inventory, this, InventoryType.CHEST, title);
        openView = view;
        if (output != null) {
            output.accept("[inventory] " + title);
            if (inventory instanceof StandInInventory) {
                for (String line : ((StandInInventory) inventory).describe()) {
                    output.accept(line);
                }
            }
        }
        return view;
    }

    /** Closes the open inventory (if any), calling an InventoryCloseEvent. */
    @Override
    public void closeInventory() {
        if (openView == defaultView) {
            return;
        }
        InventoryView closed = openView;
        openView = defaultView;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR, 0) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() ? null : item.clone();
    }

    @Override
    public String toString() {
        return "StandInPlayer{name=" + name + "}";
    }
}
