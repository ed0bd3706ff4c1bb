/*
 * Lists the eight mage schools, each with a display name and description, and resolves
 * user-supplied text to a school. Lookup normalises both input and candidates by stripping
 * accents, lowercasing and replacing spaces with underscores. It compares the result against each
 * school's display and constant names, then against a small alias table. canonicalName and
 * areDistinctAndValid build on fromName for display and for checking a pair of choices.
 */
package net.valmera.abilities.playerclass;

import java.text.Normalizer;
import java.util.Locale;

public enum MageSchool {
    FIRE("Fogo", "Como principal: +30% de poder e -15% de conjuração/recarga em Fogo."),
    ICE("Gelo", "Como principal: +30% de poder e -15% de conjuração/recarga em Gelo."),
    LIGHTNING("Relâmpago", "Como principal: +30% de poder e -15% de conjuração/recarga em Relâmpago."),
    BLOOD("Sangue", "Como principal: +30% de poder e -15% de conjuração/recarga em Sangue."),
    HOLY("Sagrado", "Como principal: +30% de poder e -15% de conjuração/recarga em Sagrado."),
    ENDER("Ender", "Como principal: +30% de poder e -15% de conjuração/recarga em Ender."),
    NATURE("Natureza", "Como principal: +30% de poder e -15% de conjuração/recarga em Natureza."),
    EVOCATION("Evocação", "Como principal: +30% de poder e -15% de conjuração/recarga em Evocação.");

    private final String displayName;
    private final String description;

    MageSchool(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Null or blank input gives null. As an example, "Relâmpago" normalises to "relampago" and
     * matches LIGHTNING by its display name. The later switch is reached only when no name
     * matched, and it adds aliases such as "raio" → LIGHTNING and "sagradas" → HOLY.
     */
    public static MageSchool fromName(String raw) {
        String normalized = normalize(raw);
        if (normalized.isBlank()) {
            return null;
        }
        for (MageSchool school : values()) {
            if (normalized.equals(normalize(school.displayName))
                    || normalized.equals(normalize(school.name()))
                    || normalized.equals(normalize(school.serializedName()))) {
                return school;
            }
        }
        return switch (normalized) {
            case "fire" -> FIRE;
            case "ice" -> ICE;
            case "lightning", "raio" -> LIGHTNING;
            case "blood" -> BLOOD;
            case "holy", "sagrada", "sagradas" -> HOLY;
            case "nature" -> NATURE;
            case "evocation" -> EVOCATION;
            default -> null;
        };
    }

    /**
     * Returns the display name, so "fire" → "Fogo"; input that does not resolve gives an empty
     * string.
     */
    public static String canonicalName(String raw) {
        MageSchool school = fromName(raw);
        return school == null ? "" : school.displayName;
    }

    /**
     * Both inputs must resolve and to different schools: "Fogo" with "fire" resolves to FIRE twice
     * and gives false, while "Fogo" with "gelo" gives true.
     */
    public static boolean areDistinctAndValid(String first, String second) {
        MageSchool firstSchool = fromName(first);
        MageSchool secondSchool = fromName(second);
        return firstSchool != null && secondSchool != null && firstSchool != secondSchool;
    }

    /**
     * Trims, decomposes with NFD, and removes combining marks before lowercasing, so " Evocação "
     * becomes "evocacao". Inner spaces become underscores.
     */
    private static String normalize(String value) {
        if (value == null) {
            return "";
        }
        return Normalizer.normalize(value.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "")
                .toLowerCase(Locale.ROOT)
                .replace(' ', '_');
    }
}
