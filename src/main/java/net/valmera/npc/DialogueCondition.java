/*
 * Describes a gate on a dialogue or quest as a type, value and amount, normalized on construction:
 * a null type becomes NONE, NONE drops its value and resets amount and consume, and only HAS_ITEM
 * keeps consume.
 */
package net.valmera.npc;

import net.valmera.dialogue.DialogueConditionType;

public record DialogueCondition(
        DialogueConditionType type,
        String value,
        int amount,
        boolean consume,
        boolean required
) {
    public static final DialogueCondition NONE = new DialogueCondition(DialogueConditionType.NONE, "", 1, false, true);

    public DialogueCondition(DialogueConditionType type, String value) {
        this(type, value, 1, false, true);
    }

    public DialogueCondition {
        type = type == null ? DialogueConditionType.NONE : type;
        value = NpcLimits.text(value, 256);
        amount = NpcLimits.amount(amount);
        if (type == DialogueConditionType.NONE) {
            value = "";
            amount = 1;
            consume = false;
        }
        // Consuming only applies to item checks, so the flag is cleared for every other type,
        // including types that still require a value.
        if (consume && type != DialogueConditionType.HAS_ITEM) {
            consume = false;
        }
    }
}
