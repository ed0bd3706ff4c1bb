/*
 * Holds one step of an NPC conversation with its condition, action, links to the next and fail
 * steps, and player answers, all normalized on construction. Ids are at least 1 and non-positive
 * links become null. Answers are kept only when canAnswer is set, filtered and capped at
 * MAX_ANSWERS.
 */
package net.valmera.npc;

import net.valmera.dialogue.DialogueAction;
import java.util.ArrayList;
import java.util.List;

public record NpcDialogue(
        int id,
        String text,
        int delaySeconds,
        DialogueCondition condition,
        DialogueAction action,
        String actionTarget,
        int actionAmount,
        Integer nextDialogueId,
        Integer failDialogueId,
        boolean requiresPreviousCompleted,
        String rewardCommand,
        boolean repeatable,
        int cooldownSeconds,
        boolean global,
        boolean actionGlobal,
        boolean actionOnce,
        boolean canAnswer,
        List<DialogueAnswer> answers
) {
    public static final int MAX_ANSWERS = 16;

    public NpcDialogue {
        id = Math.max(1, id);
        text = NpcLimits.rawText(text, 1024);
        delaySeconds = NpcLimits.seconds(delaySeconds);
        condition = condition == null ? DialogueCondition.NONE : condition;
        action = action == null ? DialogueAction.CLOSE : action;
        actionTarget = NpcLimits.text(actionTarget, 256);
        actionAmount = NpcLimits.amount(actionAmount);
        nextDialogueId = normalizeId(nextDialogueId);
        failDialogueId = normalizeId(failDialogueId);
        rewardCommand = NpcLimits.text(rewardCommand, 512);
        cooldownSeconds = NpcLimits.seconds(cooldownSeconds);
        // Answers are discarded completely when canAnswer is false, before any filtering.
        answers = sanitizeAnswers(canAnswer ? answers : List.of());
    }

    /**
     * A blank closing step with the given id: no links, no condition, repeatable, action run once
     * and answers off.
     */
    public static NpcDialogue empty(int id) {
        return new NpcDialogue(id, "", 0, DialogueCondition.NONE, DialogueAction.CLOSE, "", 1, null, null,
                false, "", true, 0, false, false, true, false, List.of());
    }

    /**
     * Drops null answers and answers with blank text, and keeps the first 16 that remain in their
     * original order.
     */
    private static List<DialogueAnswer> sanitizeAnswers(List<DialogueAnswer> source) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }

        List<DialogueAnswer> result = new ArrayList<>(Math.min(MAX_ANSWERS, source.size()));
        for (DialogueAnswer answer : source) {
            if (answer != null && !answer.text().isBlank()) {
                result.add(answer);
            }
            if (result.size() >= MAX_ANSWERS) {
                break;
            }
        }
        return List.copyOf(result);
    }

    /**
     * Zero or negative ids mean no link, so they become null.
     */
    private static Integer normalizeId(Integer value) {
        return value == null || value <= 0 ? null : value;
    }

}
