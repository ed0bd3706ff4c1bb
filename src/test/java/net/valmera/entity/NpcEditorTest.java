/*
 * Exercises the NPC editor's server side by sending ModNetwork packets as if from a client with
 * asClient. It then checks the NPC and the legacy compound "themod_npc" that saves mirror into.
 * The editor opens for an operator, or for a player who turned admin mode on, by
 * sneak-right-click, by command or by request packet; anyone else is ignored. Further tests cover
 * admin actions answered on the action bar, home beds and posts, editing the NPC's items through
 * its inventory menu, and saving dialogues and quests. Each is checked again on a copy loaded from
 * the NPC's saved NBT.
 */
package net.valmera.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.menu.NpcInventoryMenu;
import net.valmera.network.ModNetwork;
import net.valmera.network.OpenNpcEditorPayload;
import net.valmera.npc.NpcTestSupport;
import net.valmera.quest.NpcQuest;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class NpcEditorTest extends NpcTestSupport {
    /**
     * Sends a full editor form where only the name and the hide-armor flag vary. The profession
     * key, displayed profession, scale, pose, faction, AI profile, alert range and patrol radius
     * are fixed, and the save test shows how the server normalises them.
     */
    private static void saveForm(ServerPlayer sender, NpcEntity npc, String name, boolean hideArmor) {
        asClient(sender, () -> ModNetwork.sendNpcEditorSave(npc.getUUID(), name, true, true, true, false, true, false, true, true,
                false, hideArmor, true, "blacksmith", "Armeiro", "https://skins.example/ivo.png", 5.0F, "sit", "Guarda Real", "vendor", 48, 12));
    }

    @Test
    void sneakingOperatorOpensTheEditorWithTheNpcsState() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn cook Ana");
        op.setShiftKeyDown(true);
        // Sneaking while right-clicking is what opens the editor; the interaction is consumed and
        // one payload sent.
        assertEquals(InteractionResult.CONSUME, op.interactOn(npc, InteractionHand.MAIN_HAND));
        OpenNpcEditorPayload editor = sent(op, OpenNpcEditorPayload.class).get(0);
        assertEquals(npc.getUUID(), editor.entityUuid());
        // The payload carries the profession as its key, not its display text.
        assertEquals(List.of("Ana", "cook", npc.getId()), List.of(editor.name(), editor.profession(), editor.npcEntityId()));

        op.setShiftKeyDown(false);
        HOST.command(op, "astralisrp npc editor");
        asClient(op, () -> ModNetwork.sendOpenNpcEditorRequest(npc.getUUID()));
        // Without sneaking, the editor command and a request packet between them send two more
        // payloads.
        assertEquals(2, sent(op, OpenNpcEditorPayload.class).size());
    }

    @Test
    void theEditorIsRefusedToPlayersWhoAreNeitherOperatorsNorInAdminMode() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        ServerPlayer player = joinApart(false);
        player.moveTo(npc.getX() + 1.0D, npc.getY(), npc.getZ(), 0.0F, 0.0F);
        player.setShiftKeyDown(true);
        // A non-operator's sneak-click passes on, and its request and save packets change nothing.
        assertEquals(InteractionResult.PASS, player.interactOn(npc, InteractionHand.MAIN_HAND));
        asClient(player, () -> ModNetwork.sendOpenNpcEditorRequest(npc.getUUID()));
        saveForm(player, npc, "Intruso", true);
        assertTrue(sent(player, OpenNpcEditorPayload.class).isEmpty());
        assertEquals("NPC", npc.getName().getString());

        // An operator who turned admin mode on keeps the editor after losing the operator level.
        HOST.command(op, "astralisrp admin mode true");
        HOST.server.getPlayerList().deop(op.getGameProfile());
        op.setShiftKeyDown(true);
        op.interactOn(npc, InteractionHand.MAIN_HAND);
        assertEquals(1, sent(op, OpenNpcEditorPayload.class).size());
        saveForm(op, npc, "Ivo", false);
        assertEquals("Ivo", npc.getName().getString());
    }

    @Test
    void editorSaveAppliesTheFormAndMirrorsItIntoTheLegacyData() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        // The name is trimmed, the profession key becomes the legacy occupation "Ferreiro" while
        // the displayed profession stays as typed, and the scale of 5.0 ends up as 2.0. The
        // faction is lower-cased with its space turned into an underscore.
        saveForm(op, npc, " Mestre Ivo ", true);
        assertEquals("Mestre Ivo", npc.getName().getString());
        assertEquals(NpcProfession.BLACKSMITH, npc.profession());
        assertEquals("Armeiro", npc.displayedProfession());
        assertTrue(npc.hideArmor() && npc.immortal() && !npc.looksAtPlayers());
        assertEquals(2.0F, npc.scale());
        assertEquals(List.of("sit", "guarda_real", "vendor", 48, 12),
                List.of(npc.poseMode(), npc.faction(), npc.aiProfile(), npc.alertRange(), npc.patrolRadius()));
        CompoundTag legacy = npc.getPersistentData().getCompound("themod_npc");
        assertEquals(List.of("Mestre Ivo", "Ferreiro", "https://skins.example/ivo.png"),
                List.of(legacy.getString("name"), legacy.getString("occupation"), legacy.getString("skin_url")));

        // The hide-armor packet changes that one flag outside a full save.
        asClient(op, () -> ModNetwork.sendUpdateNpcHideArmor(npc.getUUID(), false));
        assertFalse(npc.hideArmor());
    }

    @Test
    void adminActionsActOnTheNpc() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn guard Rui");
        npc.hurt(npc.damageSources().generic(), 6.0F);
        npc.setTarget(op);
        // Moving the operator six blocks away makes the teleport visible as a change of position.
        op.moveTo(op.getX() + 6.0D, op.getY(), op.getZ(), 0.0F, 0.0F);
        asClient(op, () -> {
            ModNetwork.sendNpcAdminAction(npc.getUUID(), "heal");
            ModNetwork.sendNpcAdminAction(npc.getUUID(), "stop_combat");
            ModNetwork.sendNpcAdminAction(npc.getUUID(), "teleport_to_player");
            // An unknown action name still gets its own action-bar reply.
            ModNetwork.sendNpcAdminAction(npc.getUUID(), "dançar");
        });
        assertEquals(List.of("[action bar] Vida do NPC restaurada.", "[action bar] Combate e navegação interrompidos.",
                "[action bar] NPC trazido até você.", "[action bar] Ação de NPC desconhecida."), told(op));
        assertEquals(npc.getMaxHealth(), npc.getHealth());
        assertNull(npc.getTarget());
        // Teleport puts the NPC on the operator's exact position.
        assertEquals(op.position(), npc.position());
    }

    @Test
    void homeTakesTheNearestFreeBedAndThePostTheNpcsSpot() {
        ServerPlayer op = joinApart(true);
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        asClient(op, () -> ModNetwork.sendSetNpcHome(guard.getUUID()));
        // No bed lies within the 3-block search radius yet.
        assertEquals(List.of("Nenhuma cama livre foi encontrada em um raio de 3 blocos."), told(op));

        BlockPos foot = guard.blockPosition().offset(2, 0, 0);
        placeBed(op.serverLevel(), foot);
        asClient(op, () -> ModNetwork.sendSetNpcHome(guard.getUUID()));
        // A free bed two blocks east is taken, and the home is its foot block.
        assertEquals(List.of("Casa definida em " + foot.getX() + ", " + foot.getY() + ", " + foot.getZ() + "."), told(op));
        assertEquals(foot, guard.homePos());
        NpcEntity neighbour = spawn(op, "astralisrp npc spawn");
        asClient(op, () -> ModNetwork.sendSetNpcHome(neighbour.getUUID()));
        // The neighbour cannot take a bed already used as another NPC's home.
        assertNull(neighbour.homePos());
        asClient(op, () -> ModNetwork.sendNpcAdminAction(guard.getUUID(), "clear_home"));
        // After clear_home frees it, the same bed becomes the neighbour's home.
        asClient(op, () -> ModNetwork.sendSetNpcHome(neighbour.getUUID()));
        assertNull(guard.homePos());
        assertEquals(foot, neighbour.homePos());

        // Drains earlier replies so the post message is checked alone.
        told(op);
        asClient(op, () -> ModNetwork.sendSetNpcPost(guard.getUUID()));
        assertEquals(List.of("Posto definido na posição atual."), told(op));
        // The post is the NPC's current block, mirrored into the legacy compound where post_x is
        // checked.
        assertEquals(guard.blockPosition(), guard.postPos());
        assertEquals(guard.blockPosition().getX(), guard.getPersistentData().getCompound("themod_npc").getInt("post_x"));
        asClient(op, () -> ModNetwork.sendClearNpcPost(guard.getUUID()));
        assertNull(guard.postPos());
    }

    @Test
    void inventoryMenuEditsTheNpcsItemsAndASaveKeepsThemWithTheCookOffer() {
        ServerPlayer op = joinApart(true);
        NpcEntity cook = spawn(op, "astralisrp npc spawn cook Ana");
        // A cook offer of cooked beef at 4 gold with 10 in stock, checked again after the reload
        // below.
        asClient(op, () -> ModNetwork.sendCookConfig(cook.getUUID(), cook.getId(), BuiltInRegistries.ITEM.getKey(Items.COOKED_BEEF), 4, 10));
        op.getInventory().setItem(0, new ItemStack(Items.BREAD, 5));
        op.getInventory().setItem(1, new ItemStack(Items.IRON_SWORD));
        asClient(op, () -> ModNetwork.sendOpenNpcInventory(cook.getUUID()));
        assertTrue(told(op).get(0).endsWith("Inventário do NPC"));
        NpcInventoryMenu menu = (NpcInventoryMenu) op.containerMenu;
        // Quick-moving slot 60 empties the player's first hotbar slot into the NPC inventory.
        // Picking up 61 and then clicking 32 puts the sword into the NPC's main hand. So in this
        // menu 60 and 61 are the player's first two hotbar slots and 32 is the main-hand slot.
        menu.clicked(60, 0, ClickType.QUICK_MOVE, op);
        menu.clicked(61, 0, ClickType.PICKUP, op);
        menu.clicked(32, 0, ClickType.PICKUP, op);
        op.closeContainer();
        assertTrue(op.getInventory().getItem(0).isEmpty());
        assertSame(Items.IRON_SWORD, cook.getMainHandItem().getItem());

        NpcEntity reloaded = ModEntities.NPC.get().create(op.serverLevel());
        // A fresh entity loaded from the saved NBT must hold the same items, held sword and cook
        // offer.
        reloaded.load(cook.saveWithoutId(new CompoundTag()));
        ItemStack stored = reloaded.getInventoryContainer().getItem(0);
        assertEquals(List.of(Items.BREAD, 5), List.of(stored.getItem(), stored.getCount()));
        assertSame(Items.IRON_SWORD, reloaded.getMainHandItem().getItem());
        assertSame(Items.COOKED_BEEF, reloaded.cookOfferItem().getItem());
        assertEquals(List.of(4, 10), List.of(reloaded.cookOfferPriceGold(), reloaded.cookOfferStock()));
    }

    @Test
    void savedDialoguesAndQuestsReachTheNpcAndItsSaveData() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        List<NpcDialogue> dialogues = List.of(NpcDialogue.empty(0), NpcDialogue.empty(1));
        List<NpcQuest> quests = List.of(NpcQuest.empty("Ana"));
        ServerPlayer player = joinApart(false);
        player.moveTo(npc.getX(), npc.getY(), npc.getZ(), 0.0F, 0.0F);
        // Even standing on the NPC, a non-operator's dialogue save is ignored.
        asClient(player, () -> ModNetwork.sendSaveNpcDialogues(npc.getUUID(), npc.getId(), dialogues));
        assertTrue(npc.dialogues().isEmpty());

        asClient(op, () -> {
            ModNetwork.sendSaveNpcDialogues(npc.getUUID(), npc.getId(), dialogues);
            ModNetwork.sendSaveNpcQuests(npc.getUUID(), npc.getId(), quests);
        });
        // Each save is confirmed on the action bar, in send order.
        assertEquals(List.of("[action bar] Diálogos salvos.", "[action bar] Quests salvas."), told(op));
        assertEquals(dialogues, npc.dialogues());
        assertEquals(quests, npc.quests());
        NpcEntity reloaded = ModEntities.NPC.get().create(op.serverLevel());
        reloaded.load(npc.saveWithoutId(new CompoundTag()));
        assertEquals(dialogues, reloaded.dialogues());
        assertEquals(quests, reloaded.quests());
    }
}
