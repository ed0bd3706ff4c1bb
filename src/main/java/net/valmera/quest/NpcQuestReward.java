/*
 * Quest reward normalized on construction. A null type becomes STATS_EXPERIENCE, the target is
 * trimmed and cut to 512 characters, and amount is at least 1.
 */
package net.valmera.quest;

public record NpcQuestReward(NpcQuestRewardType type, String target, int amount) {
    public static final int MAX_TARGET_LENGTH = 512;

    public NpcQuestReward {
        type = type == null ? NpcQuestRewardType.STATS_EXPERIENCE : type;
        target = NpcQuestObjective.limit(target, MAX_TARGET_LENGTH);
        amount = Math.max(1, amount);
    }
}
