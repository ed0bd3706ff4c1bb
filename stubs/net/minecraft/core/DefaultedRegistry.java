// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** A registry that answers its default entry (e.g. air) for unknown ids and values. */
public interface DefaultedRegistry<T> extends Registry<T> {
    ResourceLocation getDefaultKey();
}
