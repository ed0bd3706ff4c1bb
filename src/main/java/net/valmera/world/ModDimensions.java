package net.valmera.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Shared dimension keys/types for the mod.
 */
public final class ModDimensions {
    /**
     * This id has the same path as VOID and VOID_TYPE. It is a separate id from both, and they
     * live in different registries.
     */
    public static final ResourceLocation VOID_EFFECTS = ResourceLocation.fromNamespaceAndPath("valmera", "void");
    /** The modded dimension. */
    public static final ResourceKey<Level> VOID =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("valmera", "void"));

    /** Dungeon dimension. */
    public static final ResourceKey<Level> DUNGEON =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath("valmera", "dungeon"));

    /** Custom dimension type for Void (associated with the dimension above). */
    public static final ResourceKey<DimensionType> VOID_TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.fromNamespaceAndPath("valmera", "void"));

    /** Custom dimension type for Dungeon (associated with the dimension above). */
    public static final ResourceKey<DimensionType> DUNGEON_TYPE =
            ResourceKey.create(Registries.DIMENSION_TYPE, ResourceLocation.fromNamespaceAndPath("valmera", "dungeon"));

    /**
     * This class is a constant holder and is never instantiated.
     */
    private ModDimensions() {
    }
}
