// Stand-in server: persistent data of an item, entity or world, kept as primitive values by "namespace:key".
package standin.world;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandInPersistentDataContainer implements PersistentDataContainer, Serializable {
    private static final long serialVersionUID = 1L;
    private static final PersistentDataAdapterContext CONTEXT = StandInPersistentDataContainer::new;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public StandInPersistentDataContainer() {
    }

    public StandInPersistentDataContainer(StandInPersistentDataContainer copyOf) {
        // Copies only the map, so an array or nested container stored as a value stays shared with
        // the original; Bukkit's copies hold separate tags.
        values.putAll(copyOf.values);
    }

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        if (key == null || type == null || value == null) {
            throw new IllegalArgumentException("The provided key, type and value cannot be null");
        }
        T primitive = type.toPrimitive(value, CONTEXT);
        if (!(primitive instanceof Serializable)) {
            throw new IllegalArgumentException("Unsupported primitive value " + primitive);
        }
        values.put(key.toString(), primitive);
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key.toString());
        return value != null && type.getPrimitiveType().isInstance(value);
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key.toString());
        if (value == null) {
            return null;
        }
        if (!type.getPrimitiveType().isInstance(value)) {
            throw new IllegalArgumentException("The found tag instance (" + value.getClass().getSimpleName()
                    + ") cannot store " + type.getPrimitiveType().getSimpleName());
        }
        return type.fromPrimitive(type.getPrimitiveType().cast(value), CONTEXT);
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays compare by identity here, so two containers with equal array contents can still
        // differ; Bukkit compares the tag contents.
        return obj instanceof StandInPersistentDataContainer && ((StandInPersistentDataContainer) obj).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
