/*
 * Lists the objective kinds, each with a Portuguese label. parse accepts constant names in any
 * case and falls back to KILL.
 */
package net.valmera.npc;

import java.util.Locale;

public enum NpcQuestObjectiveType {
    KILL("Matar entidade"), COLLECT("Coletar item"), TALK("Falar com NPC"), LOCATION("Chegar ao local");

    private final String displayName;

    NpcQuestObjectiveType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    public static NpcQuestObjectiveType parse(String raw) {
        if (raw == null || raw.isBlank()) return KILL;
        try {
            // Only constant names match, not labels: "collect" gives COLLECT, while "Coletar item"
            // gives KILL.
            return valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return KILL;
        }
    }
}
