/*
 * Saved world data that maps packed block positions to one byte type code, 1 for block or 2 for
 * ore. load rebuilds the map from an Entries list of compounds that each hold Pos and Type, and
 * save writes it back in the same form. factory gives the constructor for a fresh world and load
 * for a saved one.
 */
package net.valmera.world;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;
import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists Umbrita block/ore types keyed by packed block position. */
public final class UmbritaSavedData extends SavedData {
    /**
     * Codes start at 1 because, by default, a Long2ByteMap lookup of a missing key returns 0.
     */
    public static final byte UMBRITA_BLOCK = 1;
    public static final byte UMBRITA_ORE = 2;

    private static final String TAG_ENTRIES = "Entries";
    private static final String TAG_POS = "Pos";
    private static final String TAG_TYPE = "Type";

    private final Long2ByteMap entries;

    public UmbritaSavedData() {
        this(new Long2ByteOpenHashMap());
    }

    private UmbritaSavedData(Long2ByteMap entries) {
        this.entries = entries;
    }

    public static SavedData.Factory<UmbritaSavedData> factory() {
        return new SavedData.Factory<>(UmbritaSavedData::new, UmbritaSavedData::load, DataFixTypes.SAVED_DATA_FORCED_CHUNKS);
    }

    public static UmbritaSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        Long2ByteOpenHashMap map = new Long2ByteOpenHashMap();
        // 10 is the NBT compound tag id; a missing or differently typed list reads as empty, which
        // gives an empty map.
        ListTag list = tag.getList(TAG_ENTRIES, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // If two entries share a position, the later one in the list wins.
            map.put(entry.getLong(TAG_POS), entry.getByte(TAG_TYPE));
        }
        return new UmbritaSavedData(map);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Long2ByteMap.Entry entry : entries.long2ByteEntrySet()) {
            CompoundTag nbt = new CompoundTag();
            nbt.putLong(TAG_POS, entry.getLongKey());
            nbt.putByte(TAG_TYPE, entry.getByteValue());
            list.add(nbt);
        }
        tag.put(TAG_ENTRIES, list);
        return tag;
    }

    /**
     * Returns the live map, so changes made through it are what the next save writes.
     */
    public Long2ByteMap entries() {
        return entries;
    }
}
