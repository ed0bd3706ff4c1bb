/*
 * Holds one answer option of a dialogue: the text is length-limited, a null or non-positive next
 * id means no link, and a missing condition becomes NONE.
 */
package net.valmera.npc;

public record DialogueAnswer(
        String text,
        Integer nextDialogueId,
        DialogueCondition condition
) {
    public DialogueAnswer {
        text = NpcLimits.text(text, 160);
        nextDialogueId = nextDialogueId == null || nextDialogueId <= 0 ? null : nextDialogueId;
        condition = condition == null ? DialogueCondition.NONE : condition;
    }
}
