// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core;

/** Lookup of registered holders; only the provider is used (handed to save/load methods). */
public interface HolderLookup<T> {
    interface Provider {
    }
}
