/*
 * Lists the NPC professions, each with a Portuguese display name and a lowercase serialized name.
 * byName turns free text into a profession and falls back to VILLAGER.
 */
package net.valmera.entity;

import java.text.Normalizer;
import java.util.Locale;

public enum NpcProfession {
    VILLAGER("Aldeão"),
    BLACKSMITH("Ferreiro"),
    GUARD("Guarda"),
    COOK("Cozinheiro");

    private final String displayName;

    NpcProfession(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return this.displayName;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Wraps around, so COOK.next() gives VILLAGER.
     */
    public NpcProfession next() {
        NpcProfession[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public static NpcProfession byName(String value) {
        // Null or blank input maps to VILLAGER.
        if (value == null || value.isBlank()) {
            return VILLAGER;
        }
        String normalizedValue = normalize(value);
        for (NpcProfession profession : values()) {
            // Compares against the constant name, the serialized name and the display name, all
            // normalized; for example, "Aldeão" and "ALDEAO" both give VILLAGER.
            if (normalize(profession.name()).equals(normalizedValue)
                    || normalize(profession.serializedName()).equals(normalizedValue)
                    || normalize(profession.displayName()).equals(normalizedValue)) {
                return profession;
            }
        }
        // Extra aliases for input that matched no profession name; anything else unknown becomes
        // VILLAGER.
        return switch (normalizedValue) {
            case "aldeao", "aldea", "villager" -> VILLAGER;
            case "ferreiro", "blacksmith" -> BLACKSMITH;
            case "guarda", "guard" -> GUARD;
            case "cozinheiro", "cook" -> COOK;
            default -> VILLAGER;
        };
    }

    private static String normalize(String value) {
        // NFD splits accented letters into a base letter plus a mark, and the mark is then
        // stripped. After lowercasing, everything outside a-z and 0-9 is dropped, so "Black Smith"
        // becomes "blacksmith".
        return Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]", "");
    }
}
