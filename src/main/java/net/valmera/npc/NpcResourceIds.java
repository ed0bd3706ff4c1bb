/*
 * Turns model, texture and animation names into resource locations, using the "valmera" namespace
 * when none is given. It adds each kind's folder prefix and file suffix, and falls back to a fixed
 * default for blank, unparseable or rejected paths. Results are memoized in three concurrent maps
 * keyed by the limited, lowercased input. A map is emptied entirely when it holds 512 entries and
 * a new key arrives.
 */
package net.valmera.npc;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class NpcResourceIds {
    private static final int MAX_CACHE_ENTRIES = 512;
    private static final ResourceLocation DEFAULT_MODEL = ResourceLocation.fromNamespaceAndPath("valmera", "geo/entity/npc.geo.json");
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/npc.png");
    private static final ResourceLocation DEFAULT_ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera", "animations/entity/npc.animation.json");

    private static final Map<String, ResourceLocation> MODEL_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> TEXTURE_CACHE = new ConcurrentHashMap<>();
    private static final Map<String, ResourceLocation> ANIMATION_CACHE = new ConcurrentHashMap<>();

    private NpcResourceIds() {}

    public static ResourceLocation model(String raw) {
        return resolve(raw, MODEL_CACHE, "geo/", ".geo.json", DEFAULT_MODEL);
    }

    public static ResourceLocation animation(String raw) {
        return resolve(raw, ANIMATION_CACHE, "animations/", ".animation.json", DEFAULT_ANIMATION);
    }

    public static ResourceLocation texture(String raw) {
        return resolve(raw, TEXTURE_CACHE, "textures/", ".png", DEFAULT_TEXTURE);
    }

    public static ResourceLocation defaultTexture() {
        return DEFAULT_TEXTURE;
    }

    public static void clearCaches() {
        MODEL_CACHE.clear();
        TEXTURE_CACHE.clear();
        ANIMATION_CACHE.clear();
    }

    private static ResourceLocation resolve(String raw, Map<String, ResourceLocation> cache, String prefix, String suffix, ResourceLocation fallback) {
        String key = normalize(raw);
        if (key.isEmpty()) return fallback;
        // Bounds each cache by clearing it wholesale rather than evicting entries, and lookups of
        // keys already present never trigger the clear.
        if (cache.size() >= MAX_CACHE_ENTRIES && !cache.containsKey(key)) cache.clear();
        // Fallback results are cached too, so the same bad input is parsed only once.
        return cache.computeIfAbsent(key, value -> parse(value, prefix, suffix, fallback));
    }

    private static ResourceLocation parse(String raw, String prefix, String suffix, ResourceLocation fallback) {
        ResourceLocation parsed = parseWithDefaultNamespace(raw);
        if (parsed == null) return fallback;

        String path = parsed.getPath();
        // Any path that starts with a slash or contains ".." resolves to the fallback.
        if (path.startsWith("/") || path.contains("..")) return fallback;
        // For example, texture "npc_guard" becomes valmera:textures/npc_guard.png, while
        // "mymod:textures/a.png" keeps both its prefix and suffix.
        if (!path.startsWith(prefix)) path = prefix + path;
        if (!path.endsWith(suffix)) path = path + suffix;

        ResourceLocation result = ResourceLocation.tryBuild(parsed.getNamespace(), path);
        return result == null ? fallback : result;
    }

    private static ResourceLocation parseWithDefaultNamespace(String value) {
        // Without a colon, the namespace is "valmera". tryBuild returns null for invalid
        // characters, which parse turns into the fallback.
        if (value.indexOf(':') < 0) return ResourceLocation.tryBuild("valmera", value);
        return ResourceLocation.tryParse(value);
    }

    private static String normalize(String raw) {
        // Lowercasing lets "NPC" and "npc" share one cache entry and parse the same way.
        return NpcLimits.text(raw, 256).toLowerCase(Locale.ROOT);
    }
}
