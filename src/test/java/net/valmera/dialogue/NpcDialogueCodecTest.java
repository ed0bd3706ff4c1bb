/*
 * Round-trips one fully populated dialogue through the network codec (writeList, then readList on
 * the same buffer) and through NBT (saveList under a key, loadList by that key), requiring an
 * equal list back each time. A second test fixes how condition operators are parsed: surrounding
 * spaces and case are ignored, and unrecognised text or a null operator yields ALL.
 */
package net.valmera.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class NpcDialogueCodecTest {
    /**
     * Sets nearly every field away from its default, with one argument passed as null. The same
     * condition set and action sequence sit in both the dialogue and its answer, so a codec that
     * dropped or defaulted any field would break equality.
     */
    static NpcDialogue sample() {
        DialogueCondition hasGold = new DialogueCondition(DialogueConditionType.ITEM, "minecraft:gold_ingot", 3, true, true, DialogueComparison.AT_LEAST, false);
        DialogueCondition level = new DialogueCondition(DialogueConditionType.PROFILE_LEVEL, "", 5, false, true, DialogueComparison.GREATER, true);
        DialogueConditionSet any = new DialogueConditionSet(DialogueConditionOperator.ANY, true, List.of(hasGold, level));
        DialogueActionSequence actions = new DialogueActionSequence(List.of(DialogueActionEntry.of(DialogueAction.GIVE_ITEM, "minecraft:bread", 2)));
        DialogueAnswer answer = new DialogueAnswer("Aceito", 2, DialogueCondition.NONE, 0, any, actions, 30, true, "Espere");
        return new NpcDialogue(1, "Olá, viajante", 2, hasGold, DialogueAction.START_QUEST, "caca", 1, 2, null,
                false, "", true, 10, false, false, true, true, List.of(answer), any, actions);
    }

    @Test
    void dialogueSurvivesTheWireAndNbt() {
        NpcDialogue dialogue = sample();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        NpcDialogueCodec.writeList(buffer, List.of(dialogue));
        assertEquals(List.of(dialogue), NpcDialogueCodec.readList(buffer));

        CompoundTag root = new CompoundTag();
        root.put("Dialogues", NpcDialogueCodec.saveList(List.of(dialogue)));
        assertEquals(List.of(dialogue), NpcDialogueCodec.loadList(root, "Dialogues"));
    }

    @Test
    void unknownOperatorFallsBackToAll() {
        assertEquals(DialogueConditionOperator.ANY, DialogueConditionOperator.parse(" any "));
        assertEquals(DialogueConditionOperator.ALL, DialogueConditionOperator.parse("XOR"));
        assertEquals(DialogueConditionOperator.ALL, new DialogueConditionSet(null, false, null).operator());
    }
}
