/*
 * Defines six numeric comparison operators, each paired with a symbol, which
 * DialogueCondition.compare applies to its threshold. next() steps through them in declaration
 * order and wraps around, and parse accepts either the name or the symbol.
 */
package net.valmera.dialogue;

import java.util.Locale;

public enum DialogueComparison {
    AT_LEAST(">="),
    AT_MOST("<="),
    EQUAL("="),
    NOT_EQUAL("!="),
    GREATER(">"),
    LESS("<");

    private final String symbol;

    DialogueComparison(String symbol) {
        this.symbol = symbol;
    }

    public String symbol() {
        return this.symbol;
    }

    public boolean test(double actual, double expected) {
        return switch (this) {
            case AT_LEAST -> actual >= expected;
            case AT_MOST -> actual <= expected;
            // Double.compare counts NaN as equal to NaN and treats 0.0 and -0.0 as different,
            // unlike ==.
            case EQUAL -> Double.compare(actual, expected) == 0;
            case NOT_EQUAL -> Double.compare(actual, expected) != 0;
            case GREATER -> actual > expected;
            case LESS -> actual < expected;
        };
    }

    public DialogueComparison next() {
        DialogueComparison[] values = values();
        // LESS is last, so LESS.next() wraps back to AT_LEAST.
        return values[(this.ordinal() + 1) % values.length];
    }

    public static DialogueComparison parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return AT_LEAST;
        }
        String normalized = raw.trim().toUpperCase(Locale.ROOT);
        for (DialogueComparison value : values()) {
            // Names match without regard to case, but symbols match the trimmed raw text exactly.
            // For example "at_most" and " <= " both give AT_MOST, and anything else falls back to
            // AT_LEAST.
            if (value.name().equals(normalized) || value.symbol.equals(raw.trim())) {
                return value;
            }
        }
        return AT_LEAST;
    }
}
