// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** Finds pack files by id (namespace:path under assets/ or data/). */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** The files under the path whose ids pass the filter. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
