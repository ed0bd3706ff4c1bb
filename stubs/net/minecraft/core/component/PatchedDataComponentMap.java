// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** The components of a stack: the item's defaults with a patch of set (present) and removed (empty) entries. */
public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this(prototype, new LinkedHashMap<>());
    }

    private PatchedDataComponentMap(DataComponentMap prototype, Map<DataComponentType<?>, Optional<?>> patch) {
        this.prototype = prototype;
        this.patch = patch;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> patched = patch.get(type);
        return patched != null ? (T) patched.orElse(null) : prototype.get(type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T set(DataComponentType<? super T> type, T value) {
        DataComponentType raw = type;
        T old = (T) get(raw);
        if (value == null) {
            remove(raw);
        } else if (value.equals(prototype.get(raw))) {
            patch.remove(raw);
        } else {
            patch.put(raw, Optional.of(value));
        }
        return old;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (prototype.has(type)) patch.put(type, Optional.empty()); else patch.remove(type);
        return old;
    }

    /** The entries that differ from the item's defaults (empty = removed). */
    public Map<DataComponentType<?>, Optional<?>> patch() { return patch; }

    public boolean isPatchEmpty() { return patch.isEmpty(); }

    public PatchedDataComponentMap copy() {
        return new PatchedDataComponentMap(prototype, new LinkedHashMap<>(patch));
    }

    @Override
    public Set<DataComponentType<?>> keySet() {
        Set<DataComponentType<?>> keys = new LinkedHashSet<>(prototype.keySet());
        patch.forEach((type, value) -> { if (value.isPresent()) keys.add(type); else keys.remove(type); });
        return keys;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the resolved component values, so maps on different defaults can be equal. The
        // game compares the prototype and the patch.
        return o instanceof PatchedDataComponentMap other && toMap().equals(other.toMap());
    }

    @Override
    public int hashCode() { return toMap().hashCode(); }

    private Map<DataComponentType<?>, Object> toMap() {
        Map<DataComponentType<?>, Object> map = new LinkedHashMap<>();
        for (DataComponentType<?> type : keySet()) map.put(type, get(type));
        return map;
    }

    @Override
    public String toString() { return toMap().toString(); }
}
