/*
 * Lists the character-creation genders and parses stored names leniently, falling back to a given
 * default.
 */
package net.valmera.profile;

/**
 * Gêneros disponíveis na criação de personagem.
 */
public enum PlayerGender {
    MALE,
    FEMALE,
    ASSEXUADO;

    public static PlayerGender valueOfOrDefault(String value, PlayerGender fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        try {
            // Case and outer spaces are ignored, so " female " gives FEMALE; unknown names give
            // the fallback.
            return valueOf(value.trim().toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
