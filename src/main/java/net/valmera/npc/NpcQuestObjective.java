/*
 * Holds a quest objective whose constructor turns a null type into KILL and bounds the target text
 * and count through NpcLimits.
 */
package net.valmera.npc;

public record NpcQuestObjective(NpcQuestObjectiveType type, String target, int count) {
    public NpcQuestObjective {
        type = type == null ? NpcQuestObjectiveType.KILL : type;
        target = NpcLimits.text(target, 256);
        count = NpcLimits.amount(count);
    }
}
