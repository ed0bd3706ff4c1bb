/*
 * Gathers the length, count and numeric bounds used across NPC records and packets, along with
 * helpers that cut strings and clamp numbers to those bounds.
 */
package net.valmera.npc;

public final class NpcLimits {
    public static final int MAX_INTERNAL_ID = 64;
    public static final int MAX_NAME = 64;
    public static final int MAX_OCCUPATION = 64;
    public static final int MAX_AGE = 999;
    public static final int MAX_ENUM_TEXT = 32;
    public static final int MAX_ARCHETYPE = 96;
    public static final int MAX_VARIANT_SEED = 16;
    public static final int MAX_BIOGRAPHY = 1024;
    public static final int MAX_DIALOGUE_TEXT = 1024;
    public static final int MAX_ANSWER_TEXT = 160;
    public static final int MAX_TARGET_TEXT = 256;
    public static final int MAX_COMMAND_TEXT = 512;
    public static final int MAX_SKIN_URL = 512;
    public static final int MAX_RESOURCE_ID = 256;
    public static final int MAX_ITEM_ID = 128;
    public static final int MAX_QUEST_ID = 64;
    public static final int MAX_QUEST_NAME = 96;
    public static final int MAX_QUEST_DESCRIPTION = 1024;
    public static final int MAX_JOURNAL_TEXT = 16_384;
    public static final int MAX_AMOUNT = 1_000_000;
    public static final int MAX_SECONDS = 2_592_000; // 30 days
    public static final int MAX_DIALOGUES = 256;
    public static final int MAX_QUESTS = 128;
    public static final int MAX_ANSWERS = 16;
    public static final int MAX_QUEST_PARTS = 16;
    public static final int MAX_PLAYER_STATE_ENTRIES = 512;
    public static final int MAX_HISTORY_ENTRIES = 2_048;

    public static final double MIN_SCALE = 0.25D;
    public static final double MAX_SCALE = 4.0D;
    public static final double MAX_EDIT_DISTANCE = 32.0D;
    public static final double MAX_DIALOGUE_DISTANCE = 32.0D;

    private NpcLimits() {
    }

    /**
     * Null becomes ""; the text is trimmed first and then cut to maxLength characters. For
     * example, "  abcd " with a limit of 2 gives "ab".
     */
    public static String text(String raw, int maxLength) {
        String value = raw == null ? "" : raw.trim();
        return value.length() <= maxLength
                ? value
                : value.substring(0, maxLength);
    }

    /**
     * Same as text but without trimming, so leading and trailing whitespace count toward the limit
     * and are kept.
     */
    public static String rawText(String raw, int maxLength) {
        String value = raw == null ? "" : raw;
        return value.length() <= maxLength
                ? value
                : value.substring(0, maxLength);
    }

    /**
     * The floor is 1, so zero or negative amounts become 1.
     */
    public static int amount(int value) {
        return clamp(value, 1, MAX_AMOUNT);
    }

    public static int seconds(int value) {
        return clamp(value, 0, MAX_SECONDS);
    }

    /**
     * Expects minimum <= maximum; if they are reversed, the result is always minimum.
     */
    public static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * NaN and infinite values fall back to 1.0; anything else is clamped to the range 0.25 to 4.0,
     * so 10.0 gives 4.0.
     */
    public static double scale(double value) {
        if (!Double.isFinite(value)) return 1.0D;
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }
}
