/*
 * Lists reward kinds with display labels, cyclic next and a name parser.
 */
package net.valmera.quest;

public enum NpcQuestRewardType {
    ITEM("Item"),
    COMMAND("Comando"),
    XP("XP"),
    STATS_EXPERIENCE("Stats Experience");

    private final String displayName;

    NpcQuestRewardType(String displayName) {
        this.displayName = displayName;
    }
    
    public String displayName() { return displayName; }

    /**
     * STATS_EXPERIENCE (ordinal 3) wraps to (3+1) % 4 = 0, which is ITEM.
     */
    public NpcQuestRewardType next() {
        NpcQuestRewardType[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Matches names ignoring case. Null or unknown text yields XP, not the STATS_EXPERIENCE
     * placeholder that NpcQuest uses.
     */
    public static NpcQuestRewardType parse(String value) {
        if (value != null) {
            for (NpcQuestRewardType type : values()) {
                if (type.name().equalsIgnoreCase(value)) return type;
            }
        }
        return XP;
    }
}
