// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The registry: entries in insertion order, looked up by id, key or value (by identity). */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> boundTags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Called before every lookup; the built-in registries load the class that fills them here. */
    protected void beforeLookup() {
    }

    /**
     * Registration is allowed at any time here because the registry never freezes, while the game
     * throws once a registry is frozen.
     */
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (value == null) throw new NullPointerException("Adding null value to registry " + key + ": " + entryKey);
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public ResourceLocation getKey(T value) {
        beforeLookup();
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        beforeLookup();
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public T get(ResourceLocation id) {
        beforeLookup();
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null || !entryKey.isFor(key) ? null : get(entryKey.location());
    }

    @Override
    public Set<ResourceLocation> keySet() {
        beforeLookup();
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        beforeLookup();
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byLocation.values().forEach(h -> entries.add(new AbstractMap.SimpleImmutableEntry<>(h.key(), h.value())));
        return Collections.unmodifiableSet(entries);
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        beforeLookup();
        return byLocation.values().stream().map(Holder.Reference::key).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        beforeLookup();
        return byLocation.containsKey(id);
    }

    @Override
    public boolean containsKey(ResourceKey<T> entryKey) {
        return entryKey != null && entryKey.isFor(key) && containsKey(entryKey.location());
    }

    @Override
    public int size() {
        beforeLookup();
        return byLocation.size();
    }

    @Override
    public Iterator<T> iterator() {
        beforeLookup();
        return byLocation.values().stream().map(Holder.Reference::value).toList().iterator();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        beforeLookup();
        return Optional.ofNullable(id == null ? null : byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return entryKey == null || !entryKey.isFor(key) ? Optional.empty() : getHolder(entryKey.location());
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        beforeLookup();
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        beforeLookup();
        return List.copyOf(byLocation.values()).stream();
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return holders().filter(h -> h.is(tag)).<Holder<T>>map(h -> h).toList();
    }

    @Override
    public Stream<TagKey<T>> getTagNames() {
        return List.copyOf(boundTags.keySet()).stream();
    }

    @Override
    public void bindTags(Map<TagKey<T>, List<Holder<T>>> tags) {
        boundTags.putAll(tags);
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        byLocation.values().forEach(h -> perHolder.put(h, new ArrayList<>()));
        // Each holder is given every tag bound so far, not only those passed in this call. A
        // member with no key, or with a key not registered here, is skipped. The game rebuilds
        // holder tags from the given map alone and throws on a direct holder in a tag.
        boundTags.forEach((tag, members) -> members.forEach(member -> member.unwrapKey()
                .map(k -> byLocation.get(k.location()))
                .ifPresent(h -> perHolder.get(h).add(tag))));
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
