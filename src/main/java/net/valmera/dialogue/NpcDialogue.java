/*
 * An immutable record for one NPC dialogue node: its text, timing, conditions, actions, links to
 * the next and fail nodes, and up to four answers. The compact constructor clamps, trims and
 * defaults the numeric, text and list inputs. It also turns the single legacy condition and action
 * fields into a condition set and an action sequence when those are missing or empty. The other
 * constructor, empty and withAnswers all go through that same normalization.
 */
package net.valmera.dialogue;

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
        List<DialogueAnswer> answers,
        DialogueConditionSet conditionSet,
        DialogueActionSequence actions
) {
    /**
     * These limits count String length in UTF-16 units. limit() cuts text that is longer.
     */
    public static final int MAX_TEXT_LENGTH = 65535;
    public static final int MAX_TARGET_LENGTH = 256;
    public static final int MAX_REWARD_COMMAND_LENGTH = 512;
    public static final int MAX_ANSWERS = 4;

    /**
     * The assignments rebind the parameters before the fields are stored. Order matters: canAnswer
     * reads the answers after they are sanitized, and the fallback set and actions use the
     * condition, action, target and reward values after they are defaulted and trimmed. For
     * example, a delay of 900 becomes 600, an amount of -200000 becomes -100000, and a cooldown is
     * capped at 604800 seconds, which is seven days.
     */
    public NpcDialogue {
        id = Math.max(0, id);
        text = limit(text, MAX_TEXT_LENGTH);
        delaySeconds = Math.max(0, Math.min(600, delaySeconds));
        condition = condition == null ? DialogueCondition.NONE : condition;
        action = action == null ? DialogueAction.NONE : action;
        actionTarget = limit(actionTarget, MAX_TARGET_LENGTH);
        actionAmount = Math.max(-100000, Math.min(100000, actionAmount));
        nextDialogueId = normalizeId(nextDialogueId);
        failDialogueId = normalizeId(failDialogueId);
        rewardCommand = limit(rewardCommand, MAX_REWARD_COMMAND_LENGTH);
        cooldownSeconds = Math.max(0, Math.min(604800, cooldownSeconds));
        answers = sanitizeAnswers(answers);
        // Any answer that survives sanitizing forces this to true. Passing false together with one
        // valid answer still gives true.
        canAnswer = canAnswer || !answers.isEmpty();
        conditionSet = conditionSet == null || conditionSet.isEmpty() ? DialogueConditionSet.of(condition) : conditionSet;
        actions = actions == null || actions.isEmpty()
                ? legacyActions(action, actionTarget, actionAmount, rewardCommand, actionOnce, actionGlobal)
                : actions;
    }

    /**
     * This constructor builds the set and the sequence from the single fields right away. The
     * compact constructor then runs on the result.
     */
    public NpcDialogue(int id, String text, int delaySeconds, DialogueCondition condition, DialogueAction action,
                       String actionTarget, int actionAmount, Integer nextDialogueId, Integer failDialogueId,
                       boolean requiresPreviousCompleted, String rewardCommand, boolean repeatable, int cooldownSeconds,
                       boolean global, boolean actionGlobal, boolean actionOnce, boolean canAnswer,
                       List<DialogueAnswer> answers) {
        this(id, text, delaySeconds, condition, action, actionTarget, actionAmount, nextDialogueId, failDialogueId,
                requiresPreviousCompleted, rewardCommand, repeatable, cooldownSeconds, global, actionGlobal, actionOnce,
                canAnswer, answers, DialogueConditionSet.of(condition),
                legacyActions(action, actionTarget, actionAmount, rewardCommand, actionOnce, actionGlobal));
    }

    /**
     * The placeholder node is repeatable and answerable, with no links. It has one answer with id
     * 0 and no conditions or actions.
     */
    public static NpcDialogue empty(int id) {
        return new NpcDialogue(
                id,
                "Olá. Configure esta fala no editor.",
                0,
                DialogueCondition.NONE,
                DialogueAction.NONE,
                "",
                0,
                null,
                null,
                false,
                "",
                true,
                0,
                false,
                false,
                false,
                true,
                List.of(new DialogueAnswer("Continuar", null, DialogueCondition.NONE, 0, DialogueConditionSet.NONE, DialogueActionSequence.NONE, 0, false, "")),
                DialogueConditionSet.NONE,
                DialogueActionSequence.NONE
        );
    }

    /**
     * This copies the current canAnswer, so a true value stays true even if newAnswers is empty.
     * The resolved conditionSet and actions are passed on, so the legacy fields are not derived
     * again.
     */
    public NpcDialogue withAnswers(List<DialogueAnswer> newAnswers) {
        return new NpcDialogue(
                id,
                text,
                delaySeconds,
                condition,
                action,
                actionTarget,
                actionAmount,
                nextDialogueId,
                failDialogueId,
                requiresPreviousCompleted,
                rewardCommand,
                repeatable,
                cooldownSeconds,
                global,
                actionGlobal,
                actionOnce,
                canAnswer,
                newAnswers,
                conditionSet,
                actions
        );
    }

    /**
     * This repeats the constructor's fallback, so it gives the same result as the stored field
     * unless the stored set is empty.
     */
    public DialogueConditionSet effectiveConditions() {
        return conditionSet == null || conditionSet.isEmpty() ? DialogueConditionSet.of(condition) : conditionSet;
    }

    public DialogueActionSequence effectiveActions() {
        return actions == null || actions.isEmpty()
                ? legacyActions(action, actionTarget, actionAmount, rewardCommand, actionOnce, actionGlobal)
                : actions;
    }

    public boolean hasAnswers() {
        return !answers.isEmpty();
    }

    // Builds an action sequence from the single-action fields and the reward command.
    private static DialogueActionSequence legacyActions(DialogueAction action, String target, int amount,
                                                        String rewardCommand, boolean once, boolean globalOnce) {
        java.util.ArrayList<DialogueActionEntry> entries = new java.util.ArrayList<>();
        DialogueAction safeAction = action == null ? DialogueAction.NONE : action;
        if (safeAction != DialogueAction.NONE) {
            entries.add(new DialogueActionEntry(safeAction, target, amount, 100, 0, once, globalOnce, true));
        }
        // When the action is RUN_COMMAND, the reward command is dropped. For example, RUN_COMMAND
        // with target "x" and reward "y" gives one entry, and it runs "x".
        if (rewardCommand != null && !rewardCommand.isBlank() && safeAction != DialogueAction.RUN_COMMAND) {
            entries.add(new DialogueActionEntry(DialogueAction.RUN_COMMAND, rewardCommand, 0, 100, 0, once, globalOnce, true));
        }
        return new DialogueActionSequence(entries);
    }

    /**
     * Null and blank answers are skipped. A negative id is replaced with the answer's index among
     * the answers kept so far. For example, [blank, A(id -1), B(id 5)] gives A id 0, and B keeps
     * 5. Once four answers are kept, the rest are ignored. The result is an unmodifiable copy.
     */
    private static List<DialogueAnswer> sanitizeAnswers(List<DialogueAnswer> rawAnswers) {
        if (rawAnswers == null || rawAnswers.isEmpty()) {
            return List.of();
        }
        List<DialogueAnswer> sanitized = new ArrayList<>();
        int fallbackId = 0;
        for (DialogueAnswer answer : rawAnswers) {
            if (answer == null || answer.isBlank()) {
                continue;
            }
            DialogueAnswer safe = answer.id() >= 0 ? answer : new DialogueAnswer(
                    answer.text(), answer.nextDialogueId(), answer.condition(), fallbackId, answer.effectiveConditions(), answer.effectiveActions(), answer.cooldownSeconds(), answer.cooldownGlobal(), answer.cooldownMessage()
            );
            sanitized.add(safe);
            fallbackId++;
            if (sanitized.size() >= MAX_ANSWERS) {
                break;
            }
        }
        return List.copyOf(sanitized);
    }

    private static Integer normalizeId(Integer id) {
        // Any negative id becomes null, so that link is treated as absent.
        return id == null || id < 0 ? null : id;
    }

    /**
     * Null becomes "". The value is trimmed before it is cut, so "  abc  " with a maximum of 2
     * gives "ab".
     */
    private static String limit(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        String normalized = value.trim();
        return normalized.length() <= maxLength ? normalized : normalized.substring(0, maxLength);
    }
}
