/*
 * Lists objective kinds with display labels, cyclic next and a name parser.
 */
package net.valmera.quest;

public enum NpcQuestObjectiveType {
    KILL("Matar mobs"),
    COLLECT("Coletar items"),
    TALK("Falar com NPC"),
    LOCATION("Chegar em uma loc"),
    ADVANCEMENT("Conseguir conquista");

    private final String displayName;

    NpcQuestObjectiveType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    /**
     * Wraps around: ADVANCEMENT (ordinal 4) gives (4+1) % 5 = 0, which is KILL.
     */
    public NpcQuestObjectiveType next() {
        NpcQuestObjectiveType[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Matches ignoring case, so "collect" gives COLLECT. Null or unknown text falls back to KILL.
     */
    public static NpcQuestObjectiveType parse(String value) {
        if (value != null) {
            for (NpcQuestObjectiveType type : values()) {
                if (type.name().equalsIgnoreCase(value)) return type;
            }
        }
        return KILL;
    }
}
