/*
 * Defines the three quest states, each with a display label, plus wrap-around cycling and lenient
 * parsing.
 */
package net.valmera.quest;

public enum NpcQuestStatus {
    AVAILABLE("Disponivel"),
    LOCKED("Bloqueada"),
    HIDDEN("Oculta");

    private final String displayName;

    NpcQuestStatus(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return this.displayName;
    }

    public NpcQuestStatus next() {
        NpcQuestStatus[] values = values();
        // The cycle wraps around, so HIDDEN goes back to AVAILABLE.
        return values[(this.ordinal() + 1) % values.length];
    }

    /**
     * The match is case-insensitive on the constant name; null or unknown text falls back to
     * AVAILABLE.
     */
    public static NpcQuestStatus parse(String value) {
        if (value != null) {
            for (NpcQuestStatus status : values()) {
                if (status.name().equalsIgnoreCase(value)) {
                    return status;
                }
            }
        }

        return AVAILABLE;
    }
}
