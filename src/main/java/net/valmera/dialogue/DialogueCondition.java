/*
 * Describes one condition: a type, a text value, a numeric threshold, consume, required and
 * negated flags, and a comparison. The compact constructor trims the value, clamps the amount,
 * picks the type's default comparison when none is given, and clears all three flags for NONE.
 * isNone also treats a condition that is not required as absent, and DialogueConditionSet relies
 * on that to drop entries.
 */
package net.valmera.dialogue;

public record DialogueCondition(
        DialogueConditionType type,
        String value,
        int amount,
        boolean consume,
        boolean required,
        DialogueComparison comparison,
        boolean negated
) {
    public static final DialogueCondition NONE = new DialogueCondition(DialogueConditionType.NONE, "", 0, false, false, DialogueComparison.AT_LEAST, false);
    public static final int MAX_VALUE_LENGTH = 128;

    public DialogueCondition {
        type = type == null ? DialogueConditionType.NONE : type;
        value = limit(value, MAX_VALUE_LENGTH);
        // The amount is clamped to 0 to 100000, so a negative threshold cannot be stored.
        amount = Math.max(0, Math.min(100_000, amount));
        comparison = comparison == null ? defaultComparison(type) : comparison;
        if (type == DialogueConditionType.NONE) {
            consume = false;
            required = false;
            negated = false;
        }
    }

    /**
     * Usa o comparador por defeito do tipo e sem negação: ">=", exceto DISTANCE_TO_NPC que usa "<=".
     */
    public DialogueCondition(DialogueConditionType type, String value, int amount, boolean consume, boolean required) {
        this(type, value, amount, consume, required, defaultComparison(type), false);
    }

    public DialogueCondition(DialogueConditionType type, String value) {
        // Uses an amount of 1 and sets required to true, so a condition such as (FLAG, "x") is
        // kept by condition sets.
        this(type, value, 1, false, true, defaultComparison(type), false);
    }

    public boolean isNone() {
        // A condition whose required flag is false counts as none even when it has a real type, so
        // sets and DialogueAnswer both discard it.
        return this.type == DialogueConditionType.NONE || !this.required;
    }

    public boolean compare(double actual) {
        // Example: with amount 5 and AT_MOST, compare(3.0) is true and compare(6.0) is false. The
        // negated flag is not applied here.
        return this.comparison.test(actual, this.amount);
    }

    public static DialogueComparison defaultComparison(DialogueConditionType type) {
        if (type == DialogueConditionType.DISTANCE_TO_NPC) {
            return DialogueComparison.AT_MOST;
        }
        return DialogueComparison.AT_LEAST;
    }

    private static String limit(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String normalized = value.trim();
        return normalized.length() <= maxLength ? normalized : normalized.substring(0, maxLength);
    }
}
