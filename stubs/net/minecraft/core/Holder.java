// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.VanillaTags;

/** A value, possibly registered under a key and in tags. */
public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceLocation id);

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    /** NeoForge extension: the registry's own holder behind a wrapper (a DeferredHolder); itself otherwise. */
    default Holder<T> getDelegate() { return this; }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    /** An unregistered value: no key, no tags. */
    record Direct<T>(T value) implements Holder<T> {
        @Override public boolean isBound() { return true; }
        @Override public boolean is(ResourceLocation id) { return false; }
        @Override public boolean is(ResourceKey<T> key) { return false; }
        @Override public boolean is(TagKey<T> tag) { return false; }
        @Override public Stream<TagKey<T>> tags() { return Stream.empty(); }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    }

    /** The holder of a registry entry; equal to any holder with the same key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private Set<TagKey<T>> boundTags = Set.of();

        Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public boolean isBound() { return true; }

        @Override public boolean is(ResourceLocation id) { return key.location().equals(id); }

        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }

        // Bound tags, plus the vanilla contents the stand-in knows (see VanillaTags).
        @Override public boolean is(TagKey<T> tag) { return boundTags.contains(tag) || VanillaTags.contains(tag, key.location()); }

        /**
         * Lists bound tags only, so tags matched through VanillaTags are missing here; in the game
         * is() and tags() agree.
         */
        @Override public Stream<TagKey<T>> tags() { return boundTags.stream(); }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        void bindTags(Collection<TagKey<T>> tags) { this.boundTags = Set.copyOf(tags); }

        @Override
        public boolean equals(Object o) {
            return o == this || o instanceof Holder<?> h && h.unwrapKey().map(key::equals).orElse(false);
        }

        @Override public int hashCode() { return key.hashCode(); }

        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
