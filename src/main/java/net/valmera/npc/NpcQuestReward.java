/*
 * Holds a quest reward whose constructor turns a null type into XP and bounds the target and
 * amount through NpcLimits.
 */
package net.valmera.npc;

public record NpcQuestReward(NpcQuestRewardType type, String target, int amount) {
    public NpcQuestReward {
        type = type == null ? NpcQuestRewardType.XP : type;
        target = NpcLimits.text(target, 256);
        amount = NpcLimits.amount(amount);
    }
}
