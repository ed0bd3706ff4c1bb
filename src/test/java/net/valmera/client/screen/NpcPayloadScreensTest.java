/*
 * Drives a server player and the client screen together, then checks which screen the server's
 * messages open and what text it draws. In the first test an attack near a spawned guard opens the
 * warning screen; in the other two an editor or dialogue payload is sent straight to the player.
 * `MC.screen` and `shown()` read the client state, and `click` presses a button by its label.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ambient.Bat;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valmera.Client.screen.GuardWarningScreen;
import net.valmera.Client.screen.NpcEditorScreen;
import net.valmera.client.screen.npc.NpcDialogueScreen;
import net.valmera.entity.NpcEntity;
import net.valmera.npc.DialogueAnswer;
import net.valmera.npc.DialogueCondition;
import net.valmera.npc.NpcData;
import net.valmera.npc.OpenNpcDialogPacket;
import net.valmera.npc.OpenNpcEditScreenPacket;
import org.junit.jupiter.api.Test;

/** The NPC screens the server opens by a payload of its own (guard warning, the older editor and dialogue routes). */
class NpcPayloadScreensTest extends NpcScreenTestSupport {
    @Test
    void hittingACreatureNextToAGuardOpensTheGuardsWarning() {
        // The flag given to `playApart` matches the one used for the operator in the editor test.
        ServerPlayer player = playApart(true);
        spawn(player, "astralisrp npc spawn guard Rui");
        Bat bat = EntityType.BAT.create(player.serverLevel());
        // The bat is placed one block east of the player so the attack reaches it while the guard
        // spawned just before is still nearby.
        bat.moveTo(player.getX() + 1.0D, player.getY(), player.getZ(), 0.0F, 0.0F);
        player.serverLevel().addFreshEntity(bat);
        player.attack(bat);
        // One tick lets the attack's result reach the client before the screen is checked.
        tick(1);
        assertInstanceOf(GuardWarningScreen.class, MC.screen);
        List<String> shown = shown();
        // The warning shows the guard's name and the counter "Aviso: 1/3" for this first hit; the
        // list is printed if the check fails.
        assertTrue(shown.contains("Rui") && shown.contains("Aviso: 1/3"), shown.toString());
        click("Fechar");
        assertNull(MC.screen);
    }

    @Test
    void theOlderEditorPacketOpensTheEditorThroughTheServer() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn guard Rui");
        // The payload carries `NpcData.empty()`, so the "Rui" in the first field shows the editor
        // took the name from the NPC with that id, not from the payload.
        PacketDistributor.sendToPlayer(op, new OpenNpcEditScreenPacket(npc.getId(), NpcData.empty()));
        tick(1);
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
        // `field(0)` is the first text box on the open editor.
        assertEquals("Rui", field(0).getValue());
    }

    @Test
    void theOlderDialoguePacketShowsTheToastAndTheDialogueScreen() {
        ServerPlayer player = playApart(false);
        // No tick runs before the check, so the dialogue screen is expected open as soon as the
        // payload is handled.
        PacketDistributor.sendToPlayer(player, new OpenNpcDialogPacket(7, 1, "Ana", "Bom dia, viajante.", true,
                List.of(new DialogueAnswer("Bom dia", null, DialogueCondition.NONE))));
        assertInstanceOf(NpcDialogueScreen.class, MC.screen);
        List<String> shown = shown();
        assertTrue(shown.contains("Ana:") && shown.contains("Bom dia, viajante."), shown.toString());
        // Choosing the only answer, which has no follow-up and `DialogueCondition.NONE`, closes
        // the screen.
        click("Bom dia");
        assertNull(MC.screen);
        // the toast lasts six seconds of game ticks, however many frames are drawn meanwhile
        for (int frame = 0; frame < 200; frame++) {
            shown();
        }
        // With no screen open, the "Ana:" line can only come from the toast.
        assertTrue(shown().contains("Ana:"));
        // 120 ticks at 20 ticks a second are the toast's six seconds, after which its text is
        // gone.
        tick(120);
        assertFalse(shown().contains("Ana:"));
    }
}
