/*
 * The operator defaults to ALL when null. The list is cleaned: nulls and conditions that count as
 * none are removed, at most 32 are kept, and the result cannot be modified. of() wraps a single
 * condition or returns the shared NONE.
 */
package net.valmera.dialogue;

import java.util.ArrayList;
import java.util.List;

/**
 * Conjunto de condições de uma resposta, combinadas por um operador.
 */
public record DialogueConditionSet(
        DialogueConditionOperator operator,
        boolean negated,
        List<DialogueCondition> conditions
) {
    public static final int MAX_CONDITIONS = 32;
    public static final DialogueConditionSet NONE = new DialogueConditionSet(DialogueConditionOperator.ALL, false, List.of());

    public DialogueConditionSet {
        operator = operator == null ? DialogueConditionOperator.ALL : operator;
        conditions = sanitize(conditions);
    }

    public static DialogueConditionSet of(DialogueCondition condition) {
        if (condition == null || condition.isNone()) {
            // Also returns NONE for a typed condition whose required flag is false, since isNone
            // counts it as absent.
            return NONE;
        }
        return new DialogueConditionSet(DialogueConditionOperator.ALL, false, List.of(condition));
    }

    /**
     * Also true when every given condition was removed because it counts as none.
     */
    public boolean isEmpty() {
        return this.conditions.isEmpty();
    }

    private static List<DialogueCondition> sanitize(List<DialogueCondition> raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of();
        }
        List<DialogueCondition> safe = new ArrayList<>();
        for (DialogueCondition condition : raw) {
            if (condition == null || condition.isNone()) {
                continue;
            }
            safe.add(condition);
            // Stops once 32 conditions are kept; any later ones are ignored.
            if (safe.size() >= MAX_CONDITIONS) {
                break;
            }
        }
        return List.copyOf(safe);
    }
}
