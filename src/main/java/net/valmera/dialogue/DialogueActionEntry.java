/*
 * Describes one dialogue action with its target, amount, chance, delay and run flags. The compact
 * constructor clamps or defaults every field, so any instance holds in-range values whichever path
 * built it.
 */
package net.valmera.dialogue;

public record DialogueActionEntry(
        DialogueAction type,
        String target,
        int amount,
        int chancePercent,
        int delayTicks,
        boolean once,
        boolean globalOnce,
        boolean stopOnFailure
) {
    public static final int MAX_TARGET_LENGTH = 512;

    public DialogueActionEntry {
        // A null type becomes NONE, which makes the entry one that DialogueActionSequence
        // discards.
        type = type == null ? DialogueAction.NONE : type;
        target = limit(target, MAX_TARGET_LENGTH);
        // The amount is clamped to ±100000; for example 250000 is stored as 100000.
        amount = Math.max(-100000, Math.min(100000, amount));
        // The chance is clamped to 0 to 100; for example 150 becomes 100 and -5 becomes 0.
        chancePercent = Math.max(0, Math.min(100, chancePercent));

        /*
         * Delay limitado a uma hora em ticks.
         */
        delayTicks = Math.max(0, Math.min(20 * 60 * 60, delayTicks));
    }

    public static DialogueActionEntry of(DialogueAction type, String target, int amount) {
        /*
         * Chance de 100%, sem delay, sem limite de execuções e parando em caso de falha.
         */
        return new DialogueActionEntry(type, target, amount, 100, 0, false, false, true);
    }

    public boolean isNone() {
        return type == DialogueAction.NONE;
    }

    /**
     * Null becomes an empty string. The value is trimmed before its length is checked, so
     * surrounding spaces do not count toward the limit.
     */
    private static String limit(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String normalized = value.trim();
        return normalized.length() <= maxLength ? normalized : normalized.substring(0, maxLength);
    }
}
