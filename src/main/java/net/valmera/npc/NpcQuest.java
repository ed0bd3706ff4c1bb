/*
 * Holds an immutable quest definition whose compact constructor normalizes each field. The id is
 * slugged then limited, texts are limited, a null status becomes AVAILABLE, durations pass through
 * NpcLimits.seconds, and the lists are filtered, capped at 16 entries and copied to unmodifiable
 * lists. Conditions may end up empty, but objectives and rewards never do: a placeholder KILL
 * objective or XP reward of 1 stands in.
 */
package net.valmera.npc;

import net.valmera.dialogue.DialogueConditionType;
import net.valmera.quest.NpcQuestStatus;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * global and repeatable pass through the constructor unchanged.
 */
public record NpcQuest(String id, String name, String description, NpcQuestStatus status, boolean global, boolean repeatable, int cooldownSeconds, int timeLimitSeconds, List<DialogueCondition> conditions, List<NpcQuestObjective> objectives, List<NpcQuestReward> rewards) {
    public static final int MAX_CONDITIONS = 16;
    public static final int MAX_OBJECTIVES = 16;
    public static final int MAX_REWARDS = 16;

    public NpcQuest {
        // Slugging happens before the 64-character limit, so "Caça ao Lobo!" is stored as
        // "caca_ao_lobo".
        id = NpcLimits.text(slug(id), 64);
        name = NpcLimits.text(name, 96);
        description = NpcLimits.text(description, 1024);
        status = status == null ? NpcQuestStatus.AVAILABLE : status;
        cooldownSeconds = NpcLimits.seconds(cooldownSeconds);
        timeLimitSeconds = NpcLimits.seconds(timeLimitSeconds);
        conditions = sanitizeConditions(conditions);
        objectives = sanitizeObjectives(objectives);
        rewards = sanitizeRewards(rewards);
    }

    /**
     * Gives a blank quest with the same placeholder objective and reward that the sanitizers would
     * substitute anyway.
     */
    public static NpcQuest empty(String id) {
        return new NpcQuest(
                id,
                "",
                "",
                NpcQuestStatus.AVAILABLE,
                false,
                false,
                0,
                0,
                List.of(),
                List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1)),
                List.of(new NpcQuestReward(NpcQuestRewardType.XP, "", 1))
        );
    }

    /**
     * Drops null entries and those of type NONE, and keeps the first 16 that remain. Because the
     * check follows the add, the loop stops right after the sixteenth kept entry.
     */
    private static List<DialogueCondition> sanitizeConditions(List<DialogueCondition> source) {
        if (source == null || source.isEmpty()) return List.of();
        List<DialogueCondition> result = new ArrayList<>(Math.min(MAX_CONDITIONS, source.size()));
        for (DialogueCondition value : source) {
            if (value != null && value.type() != DialogueConditionType.NONE) result.add(value);
            if (result.size() >= MAX_CONDITIONS) break;
        }
        return List.copyOf(result);
    }

    private static List<NpcQuestObjective> sanitizeObjectives(List<NpcQuestObjective> source) {
        if (source == null || source.isEmpty()) return List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1));
        List<NpcQuestObjective> result = new ArrayList<>(Math.min(MAX_OBJECTIVES, source.size()));
        for (NpcQuestObjective value : source) {
            if (value != null) result.add(value);
            if (result.size() >= MAX_OBJECTIVES) break;
        }
        // A source made only of nulls still falls back to the placeholder objective.
        return result.isEmpty() ? List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1)) : List.copyOf(result);
    }

    private static List<NpcQuestReward> sanitizeRewards(List<NpcQuestReward> source) {
        if (source == null || source.isEmpty()) return List.of(new NpcQuestReward(NpcQuestRewardType.XP, "", 1));
        List<NpcQuestReward> result = new ArrayList<>(Math.min(MAX_REWARDS, source.size()));
        for (NpcQuestReward value : source) {
            if (value != null) result.add(value);
            if (result.size() >= MAX_REWARDS) break;
        }
        // A source made only of nulls still falls back to the placeholder XP reward.
        return result.isEmpty() ? List.of(new NpcQuestReward(NpcQuestRewardType.XP, "", 1)) : List.copyOf(result);
    }

    /**
     * Uses the same slug rules as the preset generator's ids: accents stripped, lowercase, runs of
     * other characters become one underscore, edge underscores trimmed.
     */
    private static String slug(String value) {
        if (value == null) return "";
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
    }
}
