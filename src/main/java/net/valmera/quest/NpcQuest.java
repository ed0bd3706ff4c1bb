/*
 * Holds an immutable quest definition whose compact constructor normalizes every field. Any
 * instance therefore has a slug id, trimmed and capped text, a non-null status, clamped timers,
 * and non-empty objective and reward lists of bounded size. The slug and limit helpers do the text
 * work, and empty builds a sample quest keyed to an NPC name.
 */
package net.valmera.quest;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public record NpcQuest(
        String id,
        String name,
        String description,
        NpcQuestStatus status,
        boolean global,
        boolean repeatable,
        int cooldownSeconds,
        int timeLimitSeconds,
        List<NpcQuestObjective> objectives,
        List<NpcQuestReward> rewards
) {
    /**
     * These caps are shared with NpcQuestCodec, which uses them as string limits and as list-count
     * clamps on the network buffer.
     */
    public static final int MAX_ID_LENGTH = 96;
    public static final int MAX_NAME_LENGTH = 96;
    public static final int MAX_DESCRIPTION_LENGTH = 1024;
    public static final int MAX_OBJECTIVES = 16;
    public static final int MAX_REWARDS = 16;

    public NpcQuest {
        id = slug(id);
        // The blank check follows slug because slug can empty a value made only of symbols. For
        // example, "!!" becomes "" and then "quest".
        if (id.isBlank()) id = "quest";
        id = limit(id, MAX_ID_LENGTH);
        name = limit(name, MAX_NAME_LENGTH);
        description = limit(description, MAX_DESCRIPTION_LENGTH);
        status = status == null ? NpcQuestStatus.AVAILABLE : status;
        // Both timers are clamped to 0..604,800, so -5 becomes 0 and 700000 becomes 604800.
        cooldownSeconds = Math.max(0, Math.min(604_800, cooldownSeconds));
        timeLimitSeconds = Math.max(0, Math.min(604_800, timeLimitSeconds));
        objectives = sanitizeObjectives(objectives);
        rewards = sanitizeRewards(rewards);
    }

    /**
     * The id is the slugged NPC name plus a fixed suffix, with "npc" used for a null or
     * symbol-only name. The codec writes this quest in place of a null one.
     */
    public static NpcQuest empty(String npcName) {
        String owner = slug(npcName);
        if (owner.isBlank()) owner = "npc";
        return new NpcQuest(
                owner + "_cacada_aos_zombies",
                "Caçada aos Zombies",
                "Mate os zombies da florestá!",
                NpcQuestStatus.AVAILABLE,
                false,
                false,
                0,
                0,
                List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "minecraft:zombie", 10)),
                List.of(new NpcQuestReward(NpcQuestRewardType.STATS_EXPERIENCE, "", 100))
        );
    }

    /**
     * Drops nulls, keeps at most MAX_OBJECTIVES in order and returns an immutable copy. A null,
     * empty or all-null list becomes one KILL objective with an empty target and count 1, so a
     * quest never has zero objectives.
     */
    private static List<NpcQuestObjective> sanitizeObjectives(List<NpcQuestObjective> raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1));
        }
        List<NpcQuestObjective> safe = new ArrayList<>();
        for (NpcQuestObjective objective : raw) {
            if (objective == null) continue;
            safe.add(objective);
            if (safe.size() >= MAX_OBJECTIVES) break;
        }
        return safe.isEmpty() ? List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1)) : List.copyOf(safe);
    }

    /**
     * Follows the same rules, with a single STATS_EXPERIENCE reward of amount 1 as the
     * placeholder.
     */
    private static List<NpcQuestReward> sanitizeRewards(List<NpcQuestReward> raw) {
        if (raw == null || raw.isEmpty()) {
            return List.of(new NpcQuestReward(NpcQuestRewardType.STATS_EXPERIENCE, "", 1));
        }
        List<NpcQuestReward> safe = new ArrayList<>();
        for (NpcQuestReward reward : raw) {
            if (reward == null) continue;
            safe.add(reward);
            if (safe.size() >= MAX_REWARDS) break;
        }
        return safe.isEmpty() ? List.of(new NpcQuestReward(NpcQuestRewardType.STATS_EXPERIENCE, "", 1)) : List.copyOf(safe);
    }

    /**
     * Strips combining marks after NFD decomposition, lowercases, turns each run of other
     * characters into one underscore and trims edge underscores. For example, "Guarda Café!" gives
     * "guarda_cafe".
     */
    private static String slug(String value) {
        if (value == null) return "";
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
    }

    /**
     * Trims before cutting, so only kept text counts toward maxLength.
     */
    private static String limit(String value, int maxLength) {
        if (value == null) return "";
        String trimmed = value.trim();
        return trimmed.length() <= maxLength ? trimmed : trimmed.substring(0, maxLength);
    }
}
