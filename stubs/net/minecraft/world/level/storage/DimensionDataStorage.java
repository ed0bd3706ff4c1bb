// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data by name. save() stores each dirty entry's NBT in memory (data()); an entry not yet
 * made is loaded from that NBT when present, otherwise created new.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = (T) cache.get(name);
        if (existing != null) return existing;
        CompoundTag tag = saved.get(name);
        T created = tag != null ? factory.deserializer().apply(tag.getCompound("data"), registries) : factory.constructor().get();
        cache.put(name, created);
        return created;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), registries));
                saved.put(name, file);
                data.setDirty(false);
            }
        });
    }

    /** The saved NBT by name (as the game would write to data/<name>.dat). */
    public Map<String, CompoundTag> data() {
        return saved;
    }
}
