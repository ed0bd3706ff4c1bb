/*
 * Picks a texture for a mob id. It cleans the id, then scans the client resource manager for
 * valmera PNGs under textures/entity/<id>/skins/ and caches the sorted list per id. From that list
 * it picks one entry as seed modulo count, so the same seed always gives the same skin. With no
 * client, or no skins found, it falls back to textures/entity/<id>.png. The cache is cleared only
 * by reloadFromClientResources, so skins added by a resource reload appear only after that call.
 */
package net.valmera.entity.monster;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Resolve variações visuais sem inventar texturas inexistentes.
 *
 * <p>Para usar mais de uma skin viva Minecraft-like, crie arquivos assim:</p>
 *
 * <ul>
 *     <li>{@code textures/entity/vampire/skins/lord_01.png}</li>
 *     <li>{@code textures/entity/vampire/skins/lord_02.png}</li>
 *     <li>{@code textures/entity/dragon/skins/ancient_01.png}</li>
 * </ul>
 *
 * <p>O método {@link #resolve(RpgMobType, long)} sorteia deterministicamente uma entre elas.</p>
 */
public final class RpgMobSkinRegistry {
    /**
     * Keyed by mob id. Empty lists are cached as well, so a mob with no skins folder is not
     * rescanned until the next clear.
     */
    private static final Map<String, List<ResourceLocation>> SKIN_CACHE = new ConcurrentHashMap<>();

    private RpgMobSkinRegistry() {
    }

    public static void reloadFromClientResources() {
        SKIN_CACHE.clear();
    }

    public static ResourceLocation resolve(RpgMobType type, long seed) {
        return type == null ? fallbackTexture("goblin") : resolve(type.id(), seed);
    }

    public static ResourceLocation resolve(String mobId, long seed) {
        String cleanId = cleanMobId(mobId);
        // A null, blank or pure-path id cleans to empty and gets the goblin fallback.
        if (cleanId.isEmpty()) {
            return fallbackTexture("goblin");
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Without a client instance there is no resource manager to scan, so the plain fallback is
        // returned and nothing is cached.
        if (minecraft == null) {
            return fallbackTexture(cleanId);
        }

        List<ResourceLocation> variants = SKIN_CACHE.computeIfAbsent(
                cleanId,
                id -> discoverSkinFolder(minecraft.getResourceManager(), id)
        );

        if (variants.isEmpty()) {
            return fallbackTexture(cleanId);
        }

        // Example: with lord_01, lord_02 and lord_03 cached, seed 7 gives floorMod(7, 3) = 1,
        // which is lord_02. Seed -1 gives 2, which is lord_03.
        return variants.get(index(seed, variants.size()));
    }

    public static ResourceLocation resolveBandit(long seed) {
        return resolve(RpgMobType.BANDIT, seed);
    }

    public static ResourceLocation fallbackTexture(RpgMobType type) {
        return fallbackTexture(type == null ? "goblin" : type.id());
    }

    /**
     * The path is built without checking that the file exists. For example, "vampire" becomes
     * valmera:textures/entity/vampire.png.
     */
    public static ResourceLocation fallbackTexture(String mobId) {
        String id = cleanMobId(mobId);
        if (id.isEmpty()) {
            id = "goblin";
        }

        // Para mobs específicos, coloque o skin em entity/<mob_id>/skins/*.png.
        return texture("textures/entity/" + id + ".png");
    }

    public static List<ResourceLocation> knownTextures(RpgMobType type) {
        if (type == null) {
            return List.of();
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null) {
            return List.of();
        }

        // Returns the same cached list that resolve picks from, filling it on first use. The key
        // here is type.id() as given, not a cleaned id.
        return SKIN_CACHE.computeIfAbsent(
                type.id(),
                id -> discoverSkinFolder(minecraft.getResourceManager(), id)
        );
    }

    public static int knownTextureCount(RpgMobType type) {
        return knownTextures(type).size();
    }

    private static List<ResourceLocation> discoverSkinFolder(ResourceManager manager, String mobId) {
        if (manager == null) {
            return List.of();
        }

        String cleanId = cleanMobId(mobId);
        if (cleanId.isEmpty()) {
            return List.of();
        }

        String folder = "textures/entity/" + cleanId + "/skins/";
        // listResources walks all of textures/entity across namespaces. The filter keeps only this
        // mob's valmera skins folder and drops _glowmask.png overlays, so they are never chosen as
        // a base skin.
        Map<ResourceLocation, ?> resources = manager.listResources(
                "textures/entity",
                location -> {
                    String path = location.getPath();
                    return Objects.equals(location.getNamespace(), "valmera")
                            && path.startsWith(folder)
                            && path.endsWith(".png")
                            && !path.endsWith("_glowmask.png");
                }
        );

        // Sorting by the full location string fixes the order, so a given seed maps to the same
        // file whatever order the scan returns.
        return resources.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .toList();
    }

    /**
     * Sizes 0 and 1 both give index 0. floorMod keeps negative seeds inside 0 to size-1.
     */
    private static int index(long seed, int size) {
        if (size <= 1) {
            return 0;
        }

        return Math.floorMod(seed, size);
    }

    /**
     * Example: " textures/entity/vampire/skins/lord_01.png " is trimmed, loses its prefix and then
     * ".png", and is cut at the first slash, giving "vampire". A plain "goblin" passes through
     * unchanged.
     */
    private static String cleanMobId(String rawId) {
        if (rawId == null) {
            return "";
        }

        String id = rawId.trim();

        if (id.startsWith("textures/entity/")) {
            id = id.substring("textures/entity/".length());
        }

        if (id.endsWith(".png")) {
            id = id.substring(0, id.length() - 4);
        }

        int slash = id.indexOf('/');
        if (slash >= 0) {
            id = id.substring(0, slash);
        }

        return id;
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("valmera", path);
    }
}
