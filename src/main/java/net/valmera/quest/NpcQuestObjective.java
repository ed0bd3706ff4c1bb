/*
 * Quest objective whose compact constructor normalizes its input. A null type becomes KILL, and
 * count is at least 1, so 0 or -5 becomes 1.
 */
package net.valmera.quest;

public record NpcQuestObjective(NpcQuestObjectiveType type, String target, int count, boolean consume) {
    public static final int MAX_TARGET_LENGTH = 256;

    public NpcQuestObjective {
        type = type == null ? NpcQuestObjectiveType.KILL : type;
        target = limit(target, MAX_TARGET_LENGTH);
        count = Math.max(1, count);
    }

    public NpcQuestObjective(NpcQuestObjectiveType type, String target, int count) {
        this(type, target, count, false);
    }

    /**
     * Null gives "". Other values are trimmed first and then cut, so a 300-character target keeps
     * its first 256 characters.
     */
    static String limit(String value, int maxLength) {
        if (value == null) return "";
        String trimmed = value.trim();
        return trimmed.length() <= maxLength ? trimmed : trimmed.substring(0, maxLength);
    }
}
