/*
 * Drives NPC dialogues through the server: an operator saves dialogues with the editor packet, a
 * separate non-operator visitor right-clicks the NPC, and answers go back as response packets sent
 * with asClient. What the server opens is read from OpenNpcDialoguePayload. sent returns only
 * payloads since its previous call for that player, as the single-element check after the first
 * answer requires. The tests cover the {player} placeholder, running an answer's action before
 * moving on to its next dialogue, the fail dialogue for unmet conditions, an answer with no next
 * dialogue, and per-answer cooldowns.
 */
package net.valmera.dialogue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.entity.NpcEntity;
import net.valmera.network.ModNetwork;
import net.valmera.network.OpenNpcDialoguePayload;
import net.valmera.npc.NpcTestSupport;
import org.junit.jupiter.api.Test;

class NpcDialogueServiceTest extends NpcTestSupport {
    /**
     * Builds a dialogue where only id, text, condition set and fail id vary. The single condition
     * and action stay NONE so only the set decides, and answers are enabled only when some are
     * passed.
     */
    private static NpcDialogue talk(int id, String text, DialogueConditionSet conditions, Integer failId, DialogueAnswer... answers) {
        return new NpcDialogue(id, text, 0, DialogueCondition.NONE, DialogueAction.NONE, "", 0, null, failId, false, "", true, 0,
                false, false, false, answers.length > 0, List.of(answers), conditions, DialogueActionSequence.NONE);
    }

    /**
     * An answer with one action entry and no conditions; a null next opens no further dialogue, as
     * the second test checks.
     */
    private static DialogueAnswer answer(String text, Integer next, int cooldownSeconds, DialogueAction action, String target, int amount) {
        return new DialogueAnswer(text, next, DialogueCondition.NONE, 0, DialogueConditionSet.NONE,
                DialogueActionSequence.of(DialogueActionEntry.of(action, target, amount)), cooldownSeconds, false, "");
    }

    /** An NPC whose dialogues an operator wrote in the editor, and a player (no operator) standing next to it. */
    private record Visit(NpcEntity npc, ServerPlayer visitor) {
        /**
         * The operator saves the dialogues, since a non-operator's save does not reach the NPC.
         * The visitor then stands one block from the NPC, where it can interact with it.
         */
        static Visit of(NpcDialogue... dialogues) {
            ServerPlayer op = joinApart(true);
            NpcEntity npc = spawn(op, "astralisrp npc spawn");
            asClient(op, () -> ModNetwork.sendSaveNpcDialogues(npc.getUUID(), npc.getId(), List.of(dialogues)));
            ServerPlayer visitor = joinApart(false);
            visitor.moveTo(npc.getX() + 1.0D, npc.getY(), npc.getZ(), 0.0F, 0.0F);
            return new Visit(npc, visitor);
        }

        void talk() {
            visitor.interactOn(npc, InteractionHand.MAIN_HAND);
        }

        void answer(int dialogueId, int answerIndex) {
            HOST.tick(2);
            asClient(visitor, () -> ModNetwork.sendNpcDialogueResponse(npc.getUUID(), npc.getId(), dialogueId, answerIndex));
        }

        int bread() {
            return visitor.getInventory().items.stream().filter(stack -> stack.is(Items.BREAD)).mapToInt(ItemStack::getCount).sum();
        }
    }

    @Test
    void rightClickOpensTheFirstDialogueAndAnAnswerRunsItsActionAndMovesOn() {
        Visit visit = Visit.of(
                talk(0, "Olá, {player}! Quer pão?", DialogueConditionSet.NONE, null, answer("Quero", 1, 0, DialogueAction.GIVE_ITEM, "minecraft:bread", 2)),
                talk(1, "Bom apetite.", DialogueConditionSet.NONE, null));
        ServerPlayer player = visit.visitor();
        assertEquals(InteractionResult.CONSUME, player.interactOn(visit.npc(), InteractionHand.MAIN_HAND));
        NpcDialogue shown = sent(player, OpenNpcDialoguePayload.class).get(0).dialogue();
        // {player} is replaced by the visitor's profile name before sending.
        assertEquals("Olá, " + player.getGameProfile().getName() + "! Quer pão?", shown.text());
        assertEquals(List.of("Quero"), shown.answers().stream().map(DialogueAnswer::text).toList());

        // Answer 0 of dialogue 0 gives two bread and opens dialogue 1.
        visit.answer(0, 0);
        assertEquals(2, visit.bread());
        List<OpenNpcDialoguePayload> next = sent(player, OpenNpcDialoguePayload.class);
        assertEquals(List.of("Bom apetite."), next.stream().map(payload -> payload.dialogue().text()).toList());
    }

    @Test
    void aFailingConditionShowsTheFailDialogueAndAnAnswerOnCooldownIsRefused() {
        DialogueConditionSet friends = DialogueConditionSet.of(new DialogueCondition(DialogueConditionType.HAS_FLAG, "amigo"));
        Visit visit = Visit.of(
                talk(0, "Bem-vindo de volta.", friends, 9, answer("Pão, por favor", null, 60, DialogueAction.GIVE_ITEM, "minecraft:bread", 1)),
                talk(9, "Não te conheço.", DialogueConditionSet.NONE, null, answer("Sou amigo", 0, 0, DialogueAction.SET_FLAG, "amigo", 0)));
        ServerPlayer player = visit.visitor();
        visit.talk();
        // The visitor has no "amigo" flag yet, so dialogue 0 fails and its fail id 9 is shown
        // instead.
        assertEquals(9, sent(player, OpenNpcDialoguePayload.class).get(0).dialogue().id());

        visit.answer(9, 0);
        // That answer set the flag, so its next dialogue 0 now passes its conditions and opens.
        assertEquals(0, sent(player, OpenNpcDialoguePayload.class).get(0).dialogue().id());
        visit.answer(0, 0);
        assertEquals(1, visit.bread());
        // This answer's next is null, so after giving one bread nothing opens.
        assertTrue(sent(player, OpenNpcDialoguePayload.class).isEmpty());

        visit.talk();
        // Clears the messages gathered so far so the next check sees only the cooldown reply.
        told(player);
        visit.answer(0, 0);
        // Within the 60-second cooldown the pick is refused with a message, the dialogue is sent
        // again, and no bread is given.
        assertEquals(List.of("Aguarde 60s para escolher esta resposta novamente.", "payload valmera:open_npc_dialogue"), told(player));
        assertEquals(1, visit.bread());
    }
}
