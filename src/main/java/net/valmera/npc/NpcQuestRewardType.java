/*
 * Lists the kinds of quest reward, each with a Portuguese display label.
 */
package net.valmera.npc;

import java.util.Locale;

public enum NpcQuestRewardType {
    XP("Experiência"), ITEM("Item"), MONEY("Dinheiro"), FLAG("Flag");

    private final String displayName;

    NpcQuestRewardType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    /**
     * Upper-cases with Locale.ROOT before the lookup, so "money" gives MONEY. Null, blank or
     * unknown text such as "gold" falls back to XP.
     */
    public static NpcQuestRewardType parse(String raw) {
        if (raw == null || raw.isBlank()) return XP;
        try {
            return valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return XP;
        }
    }
}
