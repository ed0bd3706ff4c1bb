/*
 * Covers the NPC editor that an operator opens with a sneak right click. The tests rename the NPC
 * and clear its name through field 0, and they step through the pose, advanced and quest
 * sub-screens. One test checks that access ends once the player is no longer an operator. Each
 * test reads the saved state back from the NpcEntity after clicking through the screens.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.valmera.Client.screen.NpcAdvancedSettingsScreen;
import net.valmera.Client.screen.NpcEditorScreen;
import net.valmera.Client.screen.NpcPoseScreen;
import net.valmera.Client.screen.NpcQuestEditorScreen;
import net.valmera.entity.NpcEntity;
import net.valmera.quest.NpcQuest;
import net.valmera.quest.NpcQuestObjective;
import org.junit.jupiter.api.Test;

class NpcEditorScreenTest extends NpcScreenTestSupport {
    @Test
    void sneakRightClickOpensTheEditorAndSavingRenamesTheNpc() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn cook Ana");
        rightClick(op, npc, true);
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
        assertEquals("Ana", field(0).getValue());
        assertTrue(shown().contains("Editor de NPC"), shown().toString());

        MC.typeInto(field(0), "Mestra Ana", true);
        click("Salvar");
        // Saving closes the editor and applies the typed name to the NPC.
        assertNull(MC.screen);
        assertEquals("Mestra Ana", npc.getName().getString());
    }

    @Test
    void anEmptyNameSavesTheNpcWithoutItsNameAndAPlayerNoLongerOperatorGetsNoEditor() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn cook Ana");
        rightClick(op, npc, true);
        MC.typeInto(field(0), "", true);
        click("Salvar");
        // An emptied name field removes the custom name entirely rather than storing an empty one.
        assertNull(npc.getCustomName());

        HOST.server.getPlayerList().deop(op.getGameProfile());
        rightClick(op, npc, true);
        // After deop, the same sneak right click opens nothing.
        assertNull(MC.screen);
    }

    @Test
    void thePoseScreenPreviewsThePoseAndOnlyAplicarKeepsItForTheSave() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        rightClick(op, npc, true);
        click("Pose: None");
        assertInstanceOf(NpcPoseScreen.class, MC.screen);
        click("Sit");
        // Picking a pose applies it at once as a preview, and leaving with Voltar puts back the
        // pose the NPC had before.
        assertEquals("sit", npc.poseMode());
        click("Voltar");
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
        assertEquals("none", npc.poseMode());

        click("Pose: None");
        click("Sit");
        // Only Aplicar carries the chosen pose back to the editor, and the pose reaches the NPC
        // when the editor saves.
        click("Aplicar");
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
        click("Salvar");
        assertEquals("sit", npc.poseMode());
    }

    @Test
    void theAdvancedScreenRunsAdminActionsAndHandsItsSettingsToTheSave() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn guard Rui");
        // The NPC is hurt first so that healing shows up as a return to full health.
        npc.hurt(npc.damageSources().generic(), 6.0F);
        rightClick(op, npc, true);
        click("Avançado");
        assertInstanceOf(NpcAdvancedSettingsScreen.class, MC.screen);
        click("Curar");
        assertEquals(npc.getMaxHealth(), npc.getHealth());
        assertTrue(shown().contains("Curar executado"), shown().toString());

        MC.typeInto(field(0), "Guarda Real", true);
        click("Aplicar");
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
        click("Salvar");
        // The faction typed as "Guarda Real" is stored in lower case with the space turned into an
        // underscore.
        assertEquals("guarda_real", npc.faction());
    }

    @Test
    void theQuestEditorSavesAQuestWithItsObjectiveAndVoltarReopensTheEditor() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn guard Rui");
        rightClick(op, npc, true);
        click("Editar quests");
        assertInstanceOf(NpcQuestEditorScreen.class, MC.screen);
        // On the quest editor the name is field 1; on the objective screen field 0 is the target
        // id and field 1 the count.
        MC.typeInto(field(1), "Lobos da colina", true);
        click("Objetivo");
        MC.typeInto(field(0), "minecraft:wolf", true);
        MC.typeInto(field(1), "3", true);
        // Voltar alone is enough for the quest and its objective to be saved on the NPC.
        click("Voltar");
        assertInstanceOf(NpcEditorScreen.class, MC.screen);

        NpcQuest quest = npc.quests().get(0);
        assertEquals("Lobos da colina", quest.name());
        NpcQuestObjective objective = quest.objectives().get(0);
        assertEquals(List.of("minecraft:wolf", 3), List.of(objective.target(), objective.count()));
    }
}
