/*
 * Profile ranks in declared order. valueOfOrDefault trims and upper-cases the text with the root
 * locale, and returns the fallback for null, blank or unknown names.
 */
package net.valmera.profile;

public enum PlayerRank {
    E,
    D,
    C,
    B,
    A,
    S,
    NACIONAL,
    MONARCA,
    SOMBRA;

    public static PlayerRank valueOfOrDefault(String value, PlayerRank fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            return valueOf(value.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
