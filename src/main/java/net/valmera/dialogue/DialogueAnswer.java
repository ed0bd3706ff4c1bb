/*
 * Describes one choosable answer: its text, an optional next dialogue id, the conditions that gate
 * it, the actions it runs and a cooldown. The compact constructor normalises every field, so the
 * three-argument constructor and empty() go through the same checks. When the condition set is
 * null or empty, it is rebuilt from the single condition, and that set is empty when the condition
 * counts as none.
 */
package net.valmera.dialogue;

public record DialogueAnswer(
        String text,
        Integer nextDialogueId,
        DialogueCondition condition,
        int id,
        DialogueConditionSet conditionSet,
        DialogueActionSequence actions,
        int cooldownSeconds,
        boolean cooldownGlobal,
        String cooldownMessage
) {
    public static final int MAX_TEXT_LENGTH = 160;
    public static final int MAX_COOLDOWN_MESSAGE_LENGTH = 160;

    public DialogueAnswer {
        text = limit(text, MAX_TEXT_LENGTH);
        // Any negative id becomes null, so -1 and null are stored the same way.
        nextDialogueId = normalizeId(nextDialogueId);
        condition = condition == null ? DialogueCondition.NONE : condition;
        // The id is clamped to -1 to 255; the three-argument constructor uses -1.
        id = Math.max(-1, Math.min(255, id));

        /*
         * Sem conjunto de condições, criamos um a partir da condição única.
         */
        conditionSet = conditionSet == null || conditionSet.isEmpty() ? DialogueConditionSet.of(condition) : conditionSet;

        actions = actions == null ? DialogueActionSequence.NONE : actions;
        // The upper bound is one week in seconds, 604800.
        cooldownSeconds = Math.max(0, Math.min(60 * 60 * 24 * 7, cooldownSeconds));
        cooldownMessage = limit(cooldownMessage, MAX_COOLDOWN_MESSAGE_LENGTH);
    }

    public DialogueAnswer(String text, Integer nextDialogueId, DialogueCondition condition) {
        this(text, nextDialogueId, condition, -1, DialogueConditionSet.of(condition), DialogueActionSequence.NONE, 0, false, "");
    }

    public static DialogueAnswer empty() {
        return new DialogueAnswer("", null, DialogueCondition.NONE);
    }

    /**
     * Repeats the constructor's fallback, so for any instance built through the constructor this
     * returns the same set as conditionSet.
     */
    public DialogueConditionSet effectiveConditions() {
        return this.conditionSet == null || this.conditionSet.isEmpty() ? DialogueConditionSet.of(this.condition) : this.conditionSet;
    }

    public DialogueActionSequence effectiveActions() {
        return this.actions == null ? DialogueActionSequence.NONE : this.actions;
    }

    public boolean isBlank() {
        // The text is never null here, because limit turns null into an empty string.
        return this.text.isBlank();
    }

    private static Integer normalizeId(Integer id) {
        return id == null || id < 0 ? null : id;
    }

    private static String limit(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String normalized = value.trim();
        return normalized.length() <= maxLength ? normalized : normalized.substring(0, maxLength);
    }
}
