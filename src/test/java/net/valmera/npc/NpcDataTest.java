/*
 * Checks NpcData at the data level: its NBT round trip, NpcDataValidator rejecting and repairing
 * bad input, and the wire codec's count limit. The static dialogue and npc builders are also used
 * by NpcServiceTest, and they fill every other constructor argument with fixed values.
 */
package net.valmera.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.netty.buffer.Unpooled;
import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.quest.NpcQuestStatus;
import org.junit.jupiter.api.Test;

class NpcDataTest {
    /**
     * Only the id, next id, action and target vary, and the single answer Sim leads to the same
     * next id as the dialogue.
     */
    static NpcDialogue dialogue(int id, Integer next, DialogueAction action, String target) {
        return new NpcDialogue(id, "Fala " + id, 0, DialogueCondition.NONE, action, target, 1, next, null,
                false, "", true, 0, false, false, true, true, List.of(new DialogueAnswer("Sim", next, DialogueCondition.NONE)));
    }

    /**
     * One flag is true exactly when quests is non-empty, and the equipment is an iron helmet and
     * an iron sword.
     */
    static NpcData npc(String name, boolean harmful, boolean hostile, List<NpcDialogue> dialogues, List<NpcQuest> quests) {
        return new NpcData("guarda_1", name, "Guarda", "", 30, "MASCULINO", "NEUTRO", "", "", "", "", true, true, "", !quests.isEmpty(),
                false, false, false, true, harmful, hostile, 1.5, new NpcStats(12, 10, 20, 15, 10, 5),
                "", "", "", new NpcEquipment("minecraft:iron_helmet", "", "", "", "minecraft:iron_sword", ""), dialogues, quests);
    }

    @Test
    void npcDataSurvivesItsNbtPayload() {
        NpcQuest quest = new NpcQuest("lobos", "Lobos", "Cace lobos", NpcQuestStatus.AVAILABLE, false, false, 0, 0,
                List.of(new DialogueCondition(DialogueConditionType.TALK_COMPLETED, "1", 1, false, true)),
                List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "minecraft:wolf", 5)),
                List.of(new NpcQuestReward(NpcQuestRewardType.MONEY, "minecraft:emerald", 3)));
        NpcData data = npc("Borin", true, false, List.of(dialogue(1, 2, DialogueAction.START_QUEST, "lobos"), dialogue(2, null, DialogueAction.CLOSE, "")), List.of(quest));
        // The four extra fromTag arguments are null, and equality with the original means every
        // field compared by equals survived, down to the quest's condition, objective and reward.
        assertEquals(data, NpcData.fromTag(data.toTag(), null, null, null, null));
    }

    @Test
    void validatorRejectsBlankNameAndRepairsReferences() {
        // A whitespace-only name makes the result invalid, and firstError carries its message.
        NpcDataValidator.Result blank = NpcDataValidator.validateAndNormalize(npc(" ", false, false, List.of(), List.of()));
        assertFalse(blank.valid());
        assertEquals("O NPC precisa ter um nome.", blank.firstError());

        // The two dialogues share id 1, the first points to missing dialogue 9 and starts a
        // missing quest, and the NPC is hostile but not harmful.
        NpcDataValidator.Result result = NpcDataValidator.validateAndNormalize(npc("Borin", false, true,
                List.of(dialogue(1, 9, DialogueAction.START_QUEST, "inexistente"), dialogue(1, null, DialogueAction.CLOSE, "")), List.of()));
        // The result is still valid because each problem is repaired: the duplicate id is
        // renumbered to 2, the dangling next id becomes null, harmful is forced on for a hostile
        // NPC, and the missing quest becomes a warning.
        assertTrue(result.valid());
        assertEquals(List.of(1, 2), result.data().dialogues().stream().map(NpcDialogue::id).toList());
        assertNull(result.data().dialogues().get(0).nextDialogueId());
        assertTrue(result.data().harmful(), "hostil exige nocivo");
        assertTrue(result.warnings().stream().anyMatch(w -> w.contains("quest inexistente 'inexistente'")));
    }

    @Test
    void oversizedCountsAreRefusedOnTheWire() {
        // A count of 300 is over the dialogue limit passed in, so writeCount throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> NpcPacketCodec.writeCount(Unpooled.buffer(), 300, NpcData.MAX_DIALOGUES, "dialogue"));
    }
}
