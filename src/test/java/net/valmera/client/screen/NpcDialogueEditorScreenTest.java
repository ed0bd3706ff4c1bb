/*
 * Exercises the dialogue editor reached from the NPC editor. Text is typed into labelled fields,
 * and the action and condition sub-screens are opened from buttons whose labels carry a running
 * count. Saving or leaving stores the result on the NPC, where it is read back through
 * dialogues(). The shared opener spawns a default NPC and fails at once unless the editor is
 * showing.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.valmera.Client.screen.NpcActionListScreen;
import net.valmera.Client.screen.NpcConditionListScreen;
import net.valmera.Client.screen.NpcDialogueEditorScreen;
import net.valmera.Client.screen.NpcEditorScreen;
import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueActionEntry;
import net.valmera.dialogue.DialogueAnswer;
import net.valmera.dialogue.DialogueCondition;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.entity.NpcEntity;
import org.junit.jupiter.api.Test;

class NpcDialogueEditorScreenTest extends NpcScreenTestSupport {
    private static NpcEntity openDialogueEditor() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        rightClick(op, npc, true);
        click("Editar diálogos");
        assertInstanceOf(NpcDialogueEditorScreen.class, MC.screen);
        return npc;
    }

    @Test
    void aDialogueWithAnAnswerAndItsActionIsSavedToTheNpc() {
        NpcEntity npc = openDialogueEditor();
        type("Fala do NPC", "Olá, viajante!");
        type("Texto da resposta", "Quero pão");
        click("Ações (0)");
        assertInstanceOf(NpcActionListScreen.class, MC.screen);
        // Five clicks on the cycling type button step it to the give-item type; the label is
        // checked afterwards, so a change in the cycle order fails here rather than later.
        for (int i = 0; i < 5; i++) {
            clickDrawn("Tipo: ");
        }
        assertTrue(shown().contains("Tipo: Dar item"), shown().toString());
        type("Alvo", "pão");
        // The first save is refused because "pão" is not a namespace:id identifier, so the action
        // list stays open and shows a numbered error for action 1.
        click("Salvar");
        assertInstanceOf(NpcActionListScreen.class, MC.screen);
        assertTrue(shown().contains("Ação 1: use um ID válido no formato namespace:id."), shown().toString());

        type("Alvo", "minecraft:bread");
        type("Quantidade", "2");
        click("Salvar");
        assertInstanceOf(NpcDialogueEditorScreen.class, MC.screen);
        // The button label counts the stored actions, so after a successful save it reads 1
        // instead of 0.
        assertTrue(shown().contains("Ações (1)"), shown().toString());
        click("Salvar");

        NpcDialogue saved = npc.dialogues().get(0);
        assertEquals("Olá, viajante!", saved.text());
        DialogueAnswer answer = saved.answers().get(0);
        assertEquals("Quero pão", answer.text());
        DialogueActionEntry action = answer.effectiveActions().actions().get(0);
        assertEquals(List.of(DialogueAction.GIVE_ITEM, "minecraft:bread", 2), List.of(action.type(), action.target(), action.amount()));
    }

    @Test
    void aConditionOfTheLineIsSavedAndVoltarReopensTheEditorThroughTheServer() {
        NpcEntity npc = openDialogueEditor();
        type("Fala do NPC", "Bem-vindo, amigo.");
        click("Condições da fala (0)");
        assertInstanceOf(NpcConditionListScreen.class, MC.screen);
        click("Adicionar");
        // A newly added condition starts at the first type, so clicking as many times as the FLAG
        // ordinal lands on FLAG.
        for (int i = 0; i < DialogueConditionType.FLAG.ordinal(); i++) {
            clickDrawn("Tipo: ");
        }
        assertTrue(shown().contains("Tipo: Possui flag"), shown().toString());
        type("item / quest / flag / dimensão / horário", "amigo");
        click("Salvar");
        assertInstanceOf(NpcDialogueEditorScreen.class, MC.screen);
        assertTrue(shown().contains("Condições da fala (1)"), shown().toString());

        // Save is never clicked on the dialogue editor; leaving it is enough for the line and its
        // condition to reach the NPC, and the server reopens the NPC editor.
        click("Voltar");
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
        NpcDialogue saved = npc.dialogues().get(0);
        assertEquals("Bem-vindo, amigo.", saved.text());
        DialogueCondition condition = saved.effectiveConditions().conditions().get(0);
        assertEquals(List.of(DialogueConditionType.FLAG, "amigo"), List.of(condition.type(), condition.value()));
    }
}
