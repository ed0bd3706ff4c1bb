package net.valmera.registry;

import net.minecraft.resources.ResourceLocation;

/**
 * Identificadores de las dimensiones propias del mod.
 */
public final class ModDimensions {
    /** El Vacío. */
    public static final ResourceLocation VOID =
            ResourceLocation.fromNamespaceAndPath("valmera", "void");

    /** Dungeon. */
    public static final ResourceLocation DUNGEON =
            ResourceLocation.fromNamespaceAndPath("valmera", "dungeon");

    /**
     * Holds identifier constants only, so it is never instantiated.
     */
    private ModDimensions() {
    }
}
