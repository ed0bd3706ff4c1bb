/*
 * Defines five gate kinds. Each has a numeric id, a lowercase resource name, a chance value, and a
 * translation key plus model and texture locations built from that name. Lookup by id falls back
 * to BLUE, while lookup by name returns null when nothing matches.
 */
package net.valmera.gate;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public enum GateVariant {
    BLUE(0, "blue", 15),
    GREEN(1, "green", 25),
    RED(2, "red", 40),
    PURPLE(3, "purple", 60),
    BLACK(4, "black", 80);

    /**
     * byName matches against resourceName, not this array, so each name listed here resolves only
     * while it matches a constant's resourceName.
     */
    public static final String[] COMMAND_NAMES = { "blue", "green", "red", "purple", "black" };

    private final int id;
    private final String resourceName;
    private final String translationKey;
    private final ResourceLocation modelResource;
    private final ResourceLocation textureResource;
    private final int portalEvolutionChance;

    /**
     * All derived strings come from resourceName. For example, RED gives entity.valmera.gate.red,
     * valmera:geo/entity/gate_red.geo.json and valmera:textures/entity/gate_red.png.
     */
    GateVariant(int id, String resourceName, int portalEvolutionChance) {
        this.id = id;
        this.resourceName = resourceName;
        this.translationKey = "entity.valmera.gate." + resourceName;
        this.modelResource = ResourceLocation.fromNamespaceAndPath("valmera",
                "geo/entity/gate_" + resourceName + ".geo.json");
        this.textureResource = ResourceLocation.fromNamespaceAndPath("valmera",
                "textures/entity/gate_" + resourceName + ".png");
        this.portalEvolutionChance = portalEvolutionChance;
    }

    public int id() {
        return this.id;
    }

    public Component displayName() {
        return Component.translatable(this.translationKey);
    }

    /**
     * PURPLE maps to LIGHT_PURPLE and BLACK maps to DARK_GRAY. Every other variant uses the chat
     * colour of the same name.
     */
    public ChatFormatting nameColor() {
        return switch (this) {
            case BLUE -> ChatFormatting.BLUE;
            case GREEN -> ChatFormatting.GREEN;
            case RED -> ChatFormatting.RED;
            case PURPLE -> ChatFormatting.LIGHT_PURPLE;
            case BLACK -> ChatFormatting.DARK_GRAY;
        };
    }

    public ResourceLocation modelResource() {
        return this.modelResource;
    }

    public ResourceLocation textureResource() {
        return this.textureResource;
    }

    public int portalEvolutionChance() {
        return this.portalEvolutionChance;
    }

    /**
     * Searches by linear scan. An unknown id such as 7 returns BLUE, so this method never returns
     * null.
     */
    public static GateVariant byId(int id) {
        for (GateVariant variant : values()) {
            if (variant.id == id) {
                return variant;
            }
        }
        return BLUE;
    }

    /**
     * Trims and lowercases before matching, so " Purple " resolves to PURPLE. Null or unknown
     * names return null, which callers must handle.
     */
    public static GateVariant byName(String rawName) {
        if (rawName == null) {
            return null;
        }

        String normalized = rawName.trim().toLowerCase(Locale.ROOT);
        for (GateVariant variant : values()) {
            if (variant.resourceName.equals(normalized)) {
                return variant;
            }
        }
        return null;
    }
}
