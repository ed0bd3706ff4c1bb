/*
 * Plays a two-line conversation as a player who is not sneaking. The NPC's dialogues are set
 * directly, a right click opens the dialogue screen, and choosing an answer runs its action on the
 * server and moves on to the dialogue the answer points at.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.valmera.Client.screen.NpcDialogueScreen;
import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueActionEntry;
import net.valmera.dialogue.DialogueActionSequence;
import net.valmera.dialogue.DialogueAnswer;
import net.valmera.dialogue.DialogueCondition;
import net.valmera.dialogue.DialogueConditionSet;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.entity.NpcEntity;
import org.junit.jupiter.api.Test;

class NpcDialogueScreenTest extends NpcScreenTestSupport {
    /**
     * Builds a dialogue with every other field left neutral; the boolean that follows the three
     * false values is true only when answers are given.
     */
    private static NpcDialogue talk(int id, String text, DialogueAnswer... answers) {
        return new NpcDialogue(id, text, 0, DialogueCondition.NONE, DialogueAction.NONE, "", 0, null, null, false, "", true, 0,
                false, false, false, answers.length > 0, List.of(answers), DialogueConditionSet.NONE, DialogueActionSequence.NONE);
    }

    /**
     * next is the id of the dialogue the answer leads to, and the single action becomes a
     * one-entry sequence.
     */
    private static DialogueAnswer answer(String text, Integer next, DialogueActionEntry action) {
        return new DialogueAnswer(text, next, DialogueCondition.NONE, 0, DialogueConditionSet.NONE, DialogueActionSequence.of(action), 0, false, "");
    }

    @Test
    void talkingShowsTheFirstDialogueAndAnAnswerBringsTheNextOne() {
        ServerPlayer player = playApart(true);
        NpcEntity npc = spawn(player, "astralisrp npc spawn");
        npc.setDialogues(List.of(
                talk(0, "Olá, {player}! Quer pão?", answer("Quero", 1, DialogueActionEntry.of(DialogueAction.GIVE_ITEM, "minecraft:bread", 2))),
                talk(1, "Bom apetite.")));
        rightClick(player, npc, false);
        assertInstanceOf(NpcDialogueScreen.class, MC.screen);
        // The {player} placeholder is replaced by the player's profile name before the text is
        // drawn.
        assertTrue(shown().contains("Olá, " + player.getGameProfile().getName() + "! Quer pão?"), shown().toString());

        tick(2);
        click("Quero");
        // The answer's GIVE_ITEM action adds 2 bread, and its next id of 1 brings up the second
        // line.
        assertEquals(2, player.getInventory().countItem(Items.BREAD));
        assertInstanceOf(NpcDialogueScreen.class, MC.screen);
        assertTrue(shown().contains("Bom apetite."), shown().toString());
        click("Fechar");
        assertNull(MC.screen);
    }
}
