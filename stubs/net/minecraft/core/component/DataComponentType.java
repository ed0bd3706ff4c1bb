// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** A typed key for an item data component. A persistent type can write its value to NBT and read it back. */
public final class DataComponentType<T> {
    private final String name;
    private final Function<T, Tag> writer;
    private final Function<Tag, T> reader;

    DataComponentType(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        this.name = name;
        this.writer = writer;
        this.reader = reader;
    }

    public String name() { return name; }

    public boolean isTransient() { return writer == null; }

    public Tag write(T value) { return writer.apply(value); }

    public T read(Tag tag) { return reader.apply(tag); }

    /**
     * Fixed namespace; the game prints the registered id.
     */
    @Override
    public String toString() { return "minecraft:" + name; }
}
