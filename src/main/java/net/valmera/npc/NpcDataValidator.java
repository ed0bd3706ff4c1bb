/*
 * Checks an NPC definition and returns a corrected copy together with messages: a blank name is
 * the only error, while each automatic fix or dangling reference becomes a warning.
 * validateAndNormalize first makes dialogue ids unique and drops links to missing dialogues, then
 * makes quest ids unique regardless of case. Only after that does it check quest references and
 * quest contents, because those checks need the final ids. It also reconciles the harmful, hostile
 * and intangible flags before rebuilding the record.
 */
package net.valmera.npc;

import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueConditionType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Validation and normalization of NPC data. */
public final class NpcDataValidator {
    private NpcDataValidator() {}

    /**
     * Outcome of validation; data is never null and both lists are immutable copies, so valid() is
     * true exactly when no error was recorded, and firstError() then returns an empty string.
     */
    public record Result(NpcData data, List<String> errors, List<String> warnings) {
        public Result { data = data == null ? NpcData.empty() : data; errors = errors == null ? List.of() : List.copyOf(errors); warnings = warnings == null ? List.of() : List.copyOf(warnings); }
        public boolean valid() { return errors.isEmpty(); }
        public String firstError() { return errors.isEmpty() ? "" : errors.get(0); }
    }

    public static Result validateAndNormalize(NpcData input) {
        // A null input is validated as the empty NPC, whose blank name produces the missing-name
        // error.
        NpcData source = input == null ? NpcData.empty() : input;
        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();
        if (source.name().isBlank()) errors.add("O NPC precisa ter um nome.");

        List<NpcDialogue> dialogues = normalizeDialogues(source.dialogues(), warnings);
        List<NpcQuest> quests = normalizeQuests(source.quests(), warnings);
        validateCrossReferences(dialogues, quests, warnings);
        validateQuestDefinitions(quests, warnings);

        boolean harmful = source.harmful();
        boolean hostile = source.hostile();
        // Hostile implies harmful, so harmful is forced on first; the intangible check then sees
        // the final pair and clears both. Example: hostile true, harmful false, intangible true
        // ends with both false and two warnings.
        if (hostile && !harmful) { harmful = true; warnings.add("Hostil exige Nocivo; Nocivo foi ativado automaticamente."); }
        if (source.intangible() && (harmful || hostile)) { harmful = false; hostile = false; warnings.add("NPC intangível não pode atacar; Nocivo e Hostil foram desativados."); }
        if (source.questNpc() && quests.isEmpty()) warnings.add("NPC de quest sem quests configuradas.");

        // Rebuilt through the constructor so every limit is applied again; only harmful, hostile,
        // dialogues and quests can differ from the source.
        NpcData normalized = new NpcData(source.internalId(), source.name(), source.occupation(), source.professionOverride(),
                source.age(), source.gender(), source.personality(), source.archetype(), source.experience(), source.variantSeed(),
                source.biography(), source.nameVisibleOnLook(), source.canWalk(), source.skinUrl(), source.questNpc(), source.immortal(),
                source.intangible(), source.respawn(), source.gravity(), harmful, hostile, source.scale(), source.stats(),
                source.modelResource(), source.textureResource(), source.animationResource(), source.equipment(), dialogues, quests);
        return new Result(normalized, errors, warnings);
    }

    /**
     * Gives each dialogue a unique id of at least 1 in list order, then removes next, fail and
     * answer links that point to no surviving id. A duplicate takes the first unused value at or
     * above nextFree. Example: ids 1, 1, 2 become 1, 2, 3, because the second 1 takes 2, and the
     * original 2 is then a duplicate and takes 3.
     */
    private static List<NpcDialogue> normalizeDialogues(List<NpcDialogue> source, List<String> warnings) {
        if (source == null || source.isEmpty()) return List.of();
        List<NpcDialogue> normalized = new ArrayList<>();
        Set<Integer> used = new LinkedHashSet<>();
        int nextFree = 1;
        for (NpcDialogue dialogue : source) {
            // Entries past MAX_DIALOGUES are skipped rather than ending the loop, which keeps the
            // same cap as the NpcData constructor.
            if (dialogue == null || normalized.size() >= NpcData.MAX_DIALOGUES) continue;
            // Ids below 1 count as 1, matching the NpcDialogue constructor, so several such ids
            // collide and are renumbered.
            int id = Math.max(1, dialogue.id());
            if (used.contains(id)) {
                while (used.contains(nextFree)) nextFree++;
                warnings.add("ID de diálogo duplicado " + id + " alterado para " + nextFree + ".");
                id = nextFree;
            }
            used.add(id);
            // Moves nextFree past the id just taken, so the next replacement search starts above
            // it.
            nextFree = Math.max(nextFree, id + 1);
            normalized.add(copyDialogue(dialogue, id, dialogue.nextDialogueId(), dialogue.failDialogueId()));
        }
        // The id set is built only after renumbering, so links are checked against the final ids.
        Set<Integer> ids = new HashSet<>();
        for (NpcDialogue dialogue : normalized) ids.add(dialogue.id());
        List<NpcDialogue> cleaned = new ArrayList<>(normalized.size());
        for (NpcDialogue dialogue : normalized) {
            Integer next = validReference(dialogue.nextDialogueId(), ids, dialogue.id(), "próximo", warnings);
            Integer fail = validReference(dialogue.failDialogueId(), ids, dialogue.id(), "falha", warnings);
            List<DialogueAnswer> answers = new ArrayList<>(dialogue.answers().size());
            for (DialogueAnswer answer : dialogue.answers()) {
                Integer answerNext = validReference(answer.nextDialogueId(), ids, dialogue.id(), "resposta", warnings);
                // Each answer is rebuilt with its checked link; its text and condition pass
                // through the DialogueAnswer constructor again.
                answers.add(new DialogueAnswer(answer.text(), answerNext, answer.condition()));
            }
            // A dialogue that allows answers but has none left has answering turned off, with a
            // warning.
            boolean canAnswer = dialogue.canAnswer() && !answers.isEmpty();
            if (dialogue.canAnswer() && answers.isEmpty()) warnings.add("Diálogo " + dialogue.id() + " não possui respostas válidas; respostas foram desativadas.");
            if (dialogue.text().isBlank()) warnings.add("Diálogo " + dialogue.id() + " está sem texto.");
            // The rebuilt dialogue takes the checked next and fail links, the checked answers and
            // the adjusted canAnswer flag; all other fields are copied.
            cleaned.add(new NpcDialogue(dialogue.id(), dialogue.text(), dialogue.delaySeconds(), dialogue.condition(),
                    dialogue.action(), dialogue.actionTarget(), dialogue.actionAmount(), next, fail,
                    dialogue.requiresPreviousCompleted(), dialogue.rewardCommand(), dialogue.repeatable(), dialogue.cooldownSeconds(),
                    dialogue.global(), dialogue.actionGlobal(), dialogue.actionOnce(), canAnswer, answers));
        }
        return List.copyOf(cleaned);
    }

    /**
     * Returns null for a null reference, returns the value when it names an existing id, and
     * otherwise returns null and adds a warning naming the link kind and the owning dialogue.
     */
    private static Integer validReference(Integer value, Set<Integer> ids, int ownerId, String kind, List<String> warnings) {
        if (value == null) return null;
        if (ids.contains(value)) return value;
        warnings.add("Referência de " + kind + " do diálogo " + ownerId + " removida: ID " + value + " não existe.");
        return null;
    }

    /**
     * Copies a dialogue with a new id and links, keeping every other field.
     */
    private static NpcDialogue copyDialogue(NpcDialogue source, int id, Integer next, Integer fail) {
        return new NpcDialogue(id, source.text(), source.delaySeconds(), source.condition(), source.action(), source.actionTarget(),
                source.actionAmount(), next, fail, source.requiresPreviousCompleted(), source.rewardCommand(), source.repeatable(),
                source.cooldownSeconds(), source.global(), source.actionGlobal(), source.actionOnce(), source.canAnswer(), source.answers());
    }

    /**
     * Gives each quest an id that is unique regardless of case, in list order. Blank ids become
     * quest_1, quest_2 and so on, using a counter that advances only for blank ids. A clash
     * appends _2, _3 and so on to the base cut to 60 characters. Example: Mine, mine and a blank
     * id become Mine, mine_2 and quest_1, with warnings for the last two.
     */
    private static List<NpcQuest> normalizeQuests(List<NpcQuest> source, List<String> warnings) {
        if (source == null || source.isEmpty()) return List.of();
        List<NpcQuest> result = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        int generated = 1;
        for (NpcQuest quest : source) {
            if (quest == null || result.size() >= NpcData.MAX_QUESTS) continue;
            String base = quest.id().isBlank() ? "quest_" + generated++ : quest.id();
            String id = base;
            int suffix = 2;
            while (!ids.add(id.toLowerCase(java.util.Locale.ROOT))) id = truncate(base, Math.max(1, 60)) + "_" + suffix++;
            if (!id.equals(quest.id())) warnings.add("ID de quest ajustado de '" + quest.id() + "' para '" + id + "'.");
            result.add(new NpcQuest(id, quest.name(), quest.description(), quest.status(), quest.global(), quest.repeatable(),
                    quest.cooldownSeconds(), quest.timeLimitSeconds(), quest.conditions(), quest.objectives(), quest.rewards()));
        }
        return List.copyOf(result);
    }

    /**
     * Adds warnings when a dialogue action, a dialogue condition or a quest condition names a
     * quest id that does not exist; matching ignores case, blank targets are skipped, and nothing
     * is removed.
     */
    private static void validateCrossReferences(List<NpcDialogue> dialogues, List<NpcQuest> quests, List<String> warnings) {
        Set<String> questIds = new HashSet<>();
        for (NpcQuest quest : quests) questIds.add(quest.id().toLowerCase(java.util.Locale.ROOT));
        for (NpcDialogue dialogue : dialogues) {
            if ((dialogue.action() == DialogueAction.START_QUEST || dialogue.action() == DialogueAction.COMPLETE_QUEST)
                    && !dialogue.actionTarget().isBlank() && !questIds.contains(dialogue.actionTarget().toLowerCase(java.util.Locale.ROOT))) {
                warnings.add("Diálogo " + dialogue.id() + " aponta para a quest inexistente '" + dialogue.actionTarget() + "'.");
            }
            DialogueCondition condition = dialogue.condition();
            if (isQuestCondition(condition.type()) && !condition.value().isBlank()
                    && !questIds.contains(condition.value().toLowerCase(java.util.Locale.ROOT))) {
                warnings.add("Condição do diálogo " + dialogue.id() + " aponta para a quest inexistente '" + condition.value() + "'.");
            }
        }
        for (NpcQuest quest : quests) {
            for (DialogueCondition condition : quest.conditions()) {
                if (isQuestCondition(condition.type()) && !condition.value().isBlank()
                        && !questIds.contains(condition.value().toLowerCase(java.util.Locale.ROOT))) {
                    warnings.add("Condição da quest '" + quest.id() + "' aponta para a quest inexistente '" + condition.value() + "'.");
                }
            }
        }
    }

    /**
     * These four quest-state types are the conditions whose value is checked as a quest id.
     */
    private static boolean isQuestCondition(DialogueConditionType type) {
        return type == DialogueConditionType.QUEST_STARTED || type == DialogueConditionType.QUEST_DONE
                || type == DialogueConditionType.QUEST_NOT_DONE || type == DialogueConditionType.QUEST_NOT_STARTED;
    }

    /**
     * Adds warnings for quests without a name, objectives without a target, and item or flag
     * rewards without a target; positions in messages count from 1.
     */
    private static void validateQuestDefinitions(List<NpcQuest> quests, List<String> warnings) {
        for (NpcQuest quest : quests) {
            if (quest.name().isBlank()) warnings.add("Quest '" + quest.id() + "' está sem nome.");
            for (int index = 0; index < quest.objectives().size(); index++) {
                NpcQuestObjective objective = quest.objectives().get(index);
                if (objective.target().isBlank()) warnings.add("Objetivo " + (index + 1) + " da quest '" + quest.id() + "' está sem alvo.");
            }
            for (int index = 0; index < quest.rewards().size(); index++) {
                NpcQuestReward reward = quest.rewards().get(index);
                if ((reward.type() == NpcQuestRewardType.ITEM || reward.type() == NpcQuestRewardType.FLAG) && reward.target().isBlank()) {
                    warnings.add("Recompensa " + (index + 1) + " da quest '" + quest.id() + "' precisa de um alvo.");
                }
            }
        }
    }

    /**
     * Cuts the value to at most max characters.
     */
    private static String truncate(String value, int max) { return value.length() <= max ? value : value.substring(0, max); }
}
