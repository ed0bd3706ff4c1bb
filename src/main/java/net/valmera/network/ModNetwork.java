/*
 * Acts as the single entry point for the mod's custom payloads. registerPayloads hands one
 * "valmera" registrar to five handler groups. Each send method builds a fresh payload record from
 * its arguments. Methods that take a ServerPlayer push the payload down that player's connection.
 * The rest go through sendToServer and must run on the client. No state is shared between calls.
 */
package net.valmera.network;

import java.util.List;
import java.util.UUID;

import net.valmera.Valmera;
import net.valmera.NbtCompat;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.entity.NpcEntity;
import net.valmera.network.handlers.NpcNetworkHandlers;
import net.valmera.network.handlers.PortalNetworkHandlers;
import net.valmera.network.handlers.RpgNetworkHandlers;
import net.valmera.network.handlers.TradeNetworkHandlers;
import net.valmera.network.handlers.VaultNetworkHandlers;
import net.valmera.quest.NpcQuest;
import net.valmera.rpg.PlayerProfileData;
import net.valmera.trade.NpcTradeCatalog;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    private ModNetwork() {
    }

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // This registrar namespace matches the "valmera" namespace in every payload Type id.
        PayloadRegistrar registrar = event.registrar("valmera");

        // Each handler class registers its own payload types and handlers on this same registrar.
        PortalNetworkHandlers.register(registrar);
        NpcNetworkHandlers.register(registrar);
        VaultNetworkHandlers.register(registrar);
        TradeNetworkHandlers.register(registrar);
        RpgNetworkHandlers.register(registrar);
    }

    public static void sendPortalBlocked(ServerPlayer player) {
        player.connection.send(new OpenPortalBlockPayload());
    }

    public static void sendGuardWarning(ServerPlayer player, UUID guardUuid, int guardEntityId, String guardName, int warningCount) {
        player.connection.send(new OpenGuardWarningPayload(guardUuid, guardEntityId, guardName, warningCount));
    }

    public static void sendOpenNpcEditor(ServerPlayer player, int entityId) {
        // The entity is looked up by numeric id in the player's current level. If the id is
        // unknown or belongs to a non-NPC entity, nothing is sent.
        Entity entity = player.level().getEntity(entityId);
        if (entity instanceof NpcEntity npc) {
            // The profession override prefers npc.professionOverride(). When that is blank, for
            // example "  ", it falls back to the "profession_override" string stored under
            // "themod_npc" in the entity's persistent data, defaulting to "". The dialogue and
            // quest lists travel along with the entity id.
            player.connection.send(new OpenNpcEditorPayload(npc.getUUID(), npc.getName().getString(), npc.canWalk(), npc.statsEnabled(), npc.canTalk(), npc.looksAtPlayers(), npc.gravityEnabled(), npc.intangible(), npc.immortal(), npc.collisionEnabled(), npc.canOpenDoors(), npc.hideArmor(), npc.isCustomNameVisible(), npc.profession().serializedName(), npc.professionOverride().isBlank() ? NbtCompat.getString(NbtCompat.getCompound(npc.getPersistentData(), "themod_npc"), "profession_override", "") : npc.professionOverride(), npc.textureUrl(), npc.scale(), npc.poseMode(), npc.faction(), npc.aiProfile(), npc.alertRange(), npc.patrolRadius(), npc.mana(), npc.getId(), npc.dialogues(), npc.quests()));
        }
    }

    public static void sendOpenPlayerProfile(ServerPlayer player) {
        // The player's profile is read from PROFILE_SERVICE and converted by
        // ProfilePayloadBridge.toLegacy before it is sent.
        player.connection.send(new OpenPlayerProfilePayload(ProfilePayloadBridge.toLegacy(Valmera.PROFILE_SERVICE.read(player))));
    }

    /**
     * Argument positions map one-to-one onto the record's components. Because eleven booleans sit
     * side by side, swapping two still compiles but stores the wrong flag.
     */
    public static void sendNpcEditorSave(UUID entityUuid, String name, boolean canWalk, boolean statsEnabled, boolean canTalk, boolean looksAtPlayers, boolean gravityEnabled, boolean intangible, boolean immortal, boolean collisionEnabled, boolean canOpenDoors, boolean hideArmor, boolean nameVisible, String profession, String professionOverride, String textureUrl, float scale, String poseMode, String faction, String aiProfile, int alertRange, int patrolRadius) {
        sendToServer(new OpenNpcEditorSavePayload(entityUuid, name, canWalk, statsEnabled, canTalk, looksAtPlayers, gravityEnabled, intangible, immortal, collisionEnabled, canOpenDoors, hideArmor, nameVisible, profession, professionOverride, textureUrl, scale, poseMode, faction, aiProfile, alertRange, patrolRadius));
    }

    public static void sendNpcAdminAction(UUID entityUuid, String action) {
        sendToServer(new NpcAdminActionPayload(entityUuid, action));
    }

    public static void sendOpenNpcInventory(UUID entityUuid) {
        sendToServer(new OpenNpcInventoryRequestPayload(entityUuid));
    }

    public static void sendOpenNpcEditorRequest(UUID entityUuid) {
        sendToServer(new OpenNpcEditorRequestPayload(entityUuid));
    }

    public static void sendNpcDialogueResponse(UUID npcUuid, int npcEntityId, int dialogueId, int answerIndex) {
        sendToServer(new NpcDialogueResponsePayload(npcUuid, npcEntityId, dialogueId, answerIndex));
    }

    public static void sendSaveNpcDialogues(UUID npcUuid, int npcEntityId, List<NpcDialogue> dialogues) {
        sendToServer(new SaveNpcDialoguesPayload(npcUuid, npcEntityId, dialogues));
    }

    public static void sendSaveNpcQuests(UUID npcUuid, int npcEntityId, List<NpcQuest> quests) {
        sendToServer(new SaveNpcQuestsPayload(npcUuid, npcEntityId, quests));
    }

    public static void sendSavePlayerProfile(PlayerProfileData profile) {
        sendToServer(new SavePlayerProfilePayload(profile));
    }

    public static void sendRequestPlayerProfile() {
        sendToServer(new RequestPlayerProfilePayload(0));
    }

    public static void sendAllocateProfileStat(String stat, int amount) {
        // The payload's writer turns a null stat into "" and rejects names over 32 characters.
        sendToServer(new AllocateProfileStatPayload(stat, amount));
    }

    public static void sendUseRaceAbility(int slot) {
        sendToServer(new UseRaceAbilityPayload(slot));
    }

    public static void sendUseStaminaAbility(int actionId) {
        sendToServer(new UseStaminaAbilityPayload(actionId));
    }

    public static void sendOpenNpcCookRequest(UUID entityUuid) {
        sendToServer(new OpenNpcCookRequestPayload(entityUuid));
    }

    public static void sendCookClear(UUID npcUuid, int npcEntityId) {
        sendToServer(new CookClearPayload(npcUuid, npcEntityId));
    }

    public static void sendUpdateNpcHideArmor(UUID entityUuid, boolean hideArmor) {
        sendToServer(new UpdateNpcHideArmorPayload(entityUuid, hideArmor));
    }

    public static void sendSetNpcHome(UUID entityUuid) {
        sendToServer(new SetNpcHomePayload(entityUuid));
    }

    public static void sendSetNpcPost(UUID entityUuid) {
        sendToServer(new SetNpcPostPayload(entityUuid));
    }

    public static void sendClearNpcPost(UUID entityUuid) {
        // Clearing uses its own payload type rather than a flag on SetNpcPostPayload.
        sendToServer(new SetNpcPostClearPayload(entityUuid));
    }

    public static void sendOpenVaultBind(ServerPlayer player, BlockPos blockPos) {
        // This goes from server to client, unlike sendBindVault below, which answers it from the
        // client.
        player.connection.send(new OpenVaultBindPayload(blockPos));
    }

    public static void sendBindVault(BlockPos blockPos, String playerName) {
        sendToServer(new BindVaultPayload(blockPos, playerName));
    }

    public static void sendVaultAction(int action) {
        sendToServer(new VaultActionPayload(action));
    }

    public static void sendNpcTradeBuy(UUID npcUuid, NpcTradeCatalog.Offer offer) {
        // Only the item id, price and buff id are copied from the offer. The price sent is
        // whatever the client's offer holds.
        sendToServer(new NpcTradeBuyPayload(npcUuid, offer.itemId(), offer.priceGold(), offer.buffId()));
    }

    public static void sendCookConfig(UUID npcUuid, int npcEntityId, ResourceLocation itemId, int priceGold, int stock) {
        sendToServer(new CookConfigPayload(npcUuid, npcEntityId, itemId, priceGold, stock));
    }

    private static void sendToServer(CustomPacketPayload payload) {
        // The payload goes out over the client's connection to the server, so every caller of this
        // helper must run on the client.
        PacketDistributor.sendToServer(payload);
    }
}
