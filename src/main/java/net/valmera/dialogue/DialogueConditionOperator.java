package net.valmera.dialogue;

import java.util.Locale;

/**
 * Como as condições de um grupo se combinam: todas (E) ou qualquer uma (OU).
 */
public enum DialogueConditionOperator {
    ALL,
    ANY;

    public static DialogueConditionOperator parse(String value) {
        if (value == null || value.isBlank()) {
            return ALL;
        }
        try {
            return DialogueConditionOperator.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ALL;
        }
    }

    public String displayName() {
        return switch (this) {
            case ALL -> "Todas";
            case ANY -> "Qualquer uma";
        };
    }
}
