/*
 * Round-trips one quest, with two objectives and a command reward, through the network buffer
 * codec and through NBT, and expects an equal list back each time. It also checks how the quest,
 * objective and reward constructors replace null, empty or out-of-range arguments with defaults.
 */
package net.valmera.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class NpcQuestCodecTest {
    @Test
    void questSurvivesTheWireAndNbt() {
        NpcQuest quest = new NpcQuest("Colheita de Trigo", "Colheita", "Traga trigo", NpcQuestStatus.AVAILABLE, true, true, 60, 0,
                List.of(new NpcQuestObjective(NpcQuestObjectiveType.COLLECT, "minecraft:wheat", 16, true),
                        new NpcQuestObjective(NpcQuestObjectiveType.KILL, "minecraft:zombie", 3)),
                List.of(new NpcQuestReward(NpcQuestRewardType.COMMAND, "say ok", 1)));
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        NpcQuestCodec.writeList(buffer, List.of(quest));
        // Equality of the lists requires every field of the quest and of its nested objectives and
        // rewards to survive the buffer.
        assertEquals(List.of(quest), NpcQuestCodec.readList(buffer));

        CompoundTag root = new CompoundTag();
        root.put("Quests", NpcQuestCodec.saveList(List.of(quest)));
        assertEquals(List.of(quest), NpcQuestCodec.loadList(root, "Quests"));
        // The id is derived from the first argument, "Colheita de Trigo", lower-cased with spaces
        // turned into underscores.
        assertEquals("colheita_de_trigo", quest.id());
    }

    @Test
    void objectivesAndRewardsAreNormalized() {
        // A null type, a null target and a count of 0 become KILL, an empty target and a count of
        // 1. Consume is false when the three-argument form is used.
        NpcQuestObjective objective = new NpcQuestObjective(null, null, 0);
        assertEquals(NpcQuestObjectiveType.KILL, objective.type());
        assertEquals("", objective.target());
        assertEquals(1, objective.count());
        assertFalse(objective.consume());
        // A 300-character target is cut to at most MAX_TARGET_LENGTH.
        assertTrue(new NpcQuestObjective(NpcQuestObjectiveType.COLLECT, "x".repeat(300), 2, true).target().length() <= NpcQuestObjective.MAX_TARGET_LENGTH);
        // An empty name gives the id "quest", and null lists are replaced by one default objective
        // and a STATS_EXPERIENCE reward.
        NpcQuest empty = new NpcQuest("", "", "", null, false, false, -5, 0, null, null);
        assertEquals("quest", empty.id());
        assertEquals(1, empty.objectives().size());
        assertEquals(NpcQuestRewardType.STATS_EXPERIENCE, empty.rewards().get(0).type());
    }
}
