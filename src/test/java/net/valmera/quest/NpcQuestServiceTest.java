/*
 * Drives a kill quest end to end through an NPC. An operator saves a quest and a dialogue with
 * accept and finish answers onto a spawned NPC. A player then talks to the NPC, accepts, kills
 * skeletons and finishes to receive bread. Progress is read directly from the player's persistent
 * data. A second test checks that a started quest survives death and respawn.
 */
package net.valmera.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueActionEntry;
import net.valmera.dialogue.DialogueActionSequence;
import net.valmera.dialogue.DialogueAnswer;
import net.valmera.dialogue.DialogueCondition;
import net.valmera.dialogue.DialogueConditionSet;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.entity.NpcEntity;
import net.valmera.network.ModNetwork;
import net.valmera.npc.NpcTestSupport;
import org.junit.jupiter.api.Test;

class NpcQuestServiceTest extends NpcTestSupport {
    /**
     * Progress key read from persistent data; it ends with the quest id and 0, and each counted
     * kill raises it by one.
     */
    private static final String PROGRESS = "valmera_quest_objective_progress_caca_esqueletos_0";

    private static DialogueAnswer answer(String text, DialogueAction action) {
        // Each answer carries one action bound to the quest id; every other argument is a neutral
        // default.
        return new DialogueAnswer(text, null, DialogueCondition.NONE, 0, DialogueConditionSet.NONE,
                DialogueActionSequence.of(DialogueActionEntry.of(action, "caca_esqueletos", 0)), 0, false, "");
    }

    private static void talkAndAnswer(ServerPlayer player, NpcEntity npc, int answerIndex) {
        player.interactOn(npc, InteractionHand.MAIN_HAND);
        // Two ticks let the dialogue open, then queued packets are cleared, so the player's next
        // messages come only from the response sent below.
        HOST.tick(2);
        player.connection.drainSent();
        // Picks dialogue 0 and an answer by index: 0 is "Aceito" (start quest) and 1 is "Terminei"
        // (complete quest).
        asClient(player, () -> ModNetwork.sendNpcDialogueResponse(npc.getUUID(), npc.getId(), 0, answerIndex));
    }

    private static void kill(ServerPlayer player) {
        Skeleton skeleton = EntityType.SKELETON.create(player.serverLevel());
        skeleton.moveTo(player.getX() + 1.0D, player.getY(), player.getZ(), 0.0F, 0.0F);
        player.serverLevel().addFreshEntity(skeleton);
        // With health at 1, one blow kills the skeleton, so each call adds exactly one kill.
        skeleton.setHealth(1.0F);
        player.attack(skeleton);
        assertTrue(skeleton.isDeadOrDying());
    }

    @Test
    void questStartedInADialogueAdvancesWithKillsAndCompletesWithItsReward() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        NpcQuest hunt = new NpcQuest("caca_esqueletos", "Caça aos esqueletos", "Mate dois esqueletos", NpcQuestStatus.AVAILABLE,
                false, false, 0, 0, List.of(new NpcQuestObjective(NpcQuestObjectiveType.KILL, "minecraft:skeleton", 2)),
                List.of(new NpcQuestReward(NpcQuestRewardType.ITEM, "minecraft:bread", 3)));
        NpcDialogue offer = new NpcDialogue(0, "Os esqueletos voltaram.", 0, DialogueCondition.NONE, DialogueAction.NONE, "", 0, null, null,
                false, "", true, 0, false, false, false, true,
                List.of(answer("Aceito", DialogueAction.START_QUEST), answer("Terminei", DialogueAction.COMPLETE_QUEST)),
                DialogueConditionSet.NONE, DialogueActionSequence.NONE);
        // Saving through the operator's client packets stores the quest and the dialogue on the
        // NPC.
        asClient(op, () -> {
            ModNetwork.sendSaveNpcQuests(npc.getUUID(), npc.getId(), List.of(hunt));
            ModNetwork.sendSaveNpcDialogues(npc.getUUID(), npc.getId(), List.of(offer));
        });
        ServerPlayer player = joinApart(false);
        // The player stands one block from the NPC so the interaction can reach it.
        player.moveTo(npc.getX() + 1.0D, npc.getY(), npc.getZ(), 0.0F, 0.0F);

        talkAndAnswer(player, npc, 0);
        assertTrue(told(player).contains("[action bar] Quest iniciada: Caça aos esqueletos"));
        assertTrue(NpcQuestService.isStarted(player, "caca_esqueletos"));
        kill(player);
        assertEquals(1, player.getPersistentData().getInt(PROGRESS));

        // Trying to finish with one of the two kills is refused, and only the refusal message is
        // sent.
        talkAndAnswer(player, npc, 1);
        assertEquals(List.of("[action bar] Objetivos da quest ainda não foram concluídos."), told(player));
        kill(player);
        assertEquals(2, player.getPersistentData().getInt(PROGRESS));
        talkAndAnswer(player, npc, 1);
        assertTrue(told(player).contains("[action bar] Quest concluída: Caça aos esqueletos"));
        assertTrue(NpcQuestService.isCompleted(player, "caca_esqueletos"));
        assertFalse(NpcQuestService.isStarted(player, "caca_esqueletos"));
        // The reward of three bread is summed across all inventory slots.
        assertEquals(3, player.getInventory().items.stream().filter(stack -> stack.is(Items.BREAD)).mapToInt(ItemStack::getCount).sum());
    }

    @Test
    void startedQuestsOutliveTheDeathOfThePlayer() {
        ServerPlayer player = join(false);
        // The quest is started by id alone, with a null NPC.
        assertTrue(NpcQuestService.startQuest(player, null, "caca_esqueletos"));
        player.hurt(player.damageSources().generic(), 1000.0F);
        assertTrue(player.isDeadOrDying());
        // Respawning gives a new player object, so the check shows the started quest carried over
        // from the dead one.
        ServerPlayer respawned = HOST.server.getPlayerList().respawn(player, false);
        assertTrue(NpcQuestService.isStarted(respawned, "caca_esqueletos"));
    }
}
