/*
 * Wires the NPC network messages into the NeoForge payload registrar. Three client-bound messages
 * open screens through ClientNetworkBridge, and the server-bound requests edit, inspect or command
 * one NPC entity. Every handler defers its body to the main thread with enqueueWork, so entity
 * state is only touched there. Apart from dialogue answers, each server-bound handler first
 * requires permission level 2 or admin mode. Most of them then resolve the target by UUID with
 * findNpc and do nothing when that fails. The editor round trip runs request, sendEditorPayload
 * snapshot, then a save payload that updates both the entity and a persistent NBT mirror.
 */
package net.valmera.network.handlers;

import java.util.Locale;
import java.util.UUID;

import net.valmera.Valmera;
import net.valmera.NbtCompat;
import net.valmera.admin.AdminModeService;
import net.valmera.dialogue.NpcDialogueService;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.menu.NpcCookMenu;
import net.valmera.menu.NpcInventoryMenu;
import net.valmera.network.ClientNetworkBridge;
import net.valmera.network.CookClearPayload;
import net.valmera.network.CookConfigPayload;
import net.valmera.network.NpcAdminActionPayload;
import net.valmera.network.NpcDialogueResponsePayload;
import net.valmera.network.OpenGuardWarningPayload;
import net.valmera.network.OpenNpcCookRequestPayload;
import net.valmera.network.OpenNpcDialoguePayload;
import net.valmera.network.OpenNpcEditorPayload;
import net.valmera.network.OpenNpcEditorRequestPayload;
import net.valmera.network.OpenNpcEditorSavePayload;
import net.valmera.network.OpenNpcInventoryRequestPayload;
import net.valmera.network.SaveNpcDialoguesPayload;
import net.valmera.network.SaveNpcQuestsPayload;
import net.valmera.network.SetNpcHomePayload;
import net.valmera.network.SetNpcPostClearPayload;
import net.valmera.network.SetNpcPostPayload;
import net.valmera.network.UpdateNpcHideArmorPayload;
import net.valmera.npc.SetNpcPostClearPacket;
import net.valmera.npc.SetNpcPostPacket;
import net.valmera.trade.NpcTradeCatalog;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static holder with no instances: all behaviour lives in register and its two private helpers.
 */
public final class NpcNetworkHandlers {
    private NpcNetworkHandlers() {
    }

    /**
     * Must run during payload registration so that both sides agree on every type and codec; each
     * registration pairs a payload type with its codec and a handler.
     */
    public static void register(final PayloadRegistrar registrar) {
        // Client-bound handlers only forward to ClientNetworkBridge on the main thread, so the
        // screen code never runs on the network thread.
        registrar.playToClient(
                OpenNpcEditorPayload.TYPE,
                OpenNpcEditorPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNetworkBridge.openNpcEditor(payload))
        );

        registrar.playToClient(
                OpenNpcDialoguePayload.TYPE,
                OpenNpcDialoguePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNetworkBridge.openNpcDialogue(payload))
        );

        registrar.playToClient(
                OpenGuardWarningPayload.TYPE,
                OpenGuardWarningPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNetworkBridge.openGuardWarning(payload))
        );

        // Dialogue answers have no permission gate: any server player may answer, and
        // NpcDialogueService receives the raw NPC UUID, dialogue id and answer index.
        registrar.playToServer(
                NpcDialogueResponsePayload.TYPE,
                NpcDialogueResponsePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        NpcDialogueService.handleAnswer(serverPlayer, payload.npcUuid(), payload.dialogueId(), payload.answerIndex());
                    }
                })
        );

        registrar.playToServer(
                SaveNpcDialoguesPayload.TYPE,
                SaveNpcDialoguesPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // The admin gate used by every editing handler lets a player through if they
                    // have permission level 2 or admin mode is on for them; a non-server player or
                    // a player with neither is dropped silently.
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.npcUuid());
                    if (npc == null) return;
                    // The dialogue list replaces the NPC's current dialogues as a whole, and the
                    // true flag shows the confirmation on the action bar rather than in chat.
                    npc.setDialogues(payload.dialogues());
                    serverPlayer.displayClientMessage(Component.literal("Diálogos salvos."), true);
                })
        );

        registrar.playToServer(
                SaveNpcQuestsPayload.TYPE,
                SaveNpcQuestsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.npcUuid());
                    if (npc == null) return;
                    // Quests are handled like dialogues: the list from the payload replaces the
                    // NPC's quests outright.
                    npc.setQuests(payload.quests());
                    serverPlayer.displayClientMessage(Component.literal("Quests salvas."), true);
                })
        );

        registrar.playToServer(
                OpenNpcEditorSavePayload.TYPE,
                OpenNpcEditorSavePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    // A blank or whitespace-only name clears the custom name and hides it,
                    // whatever nameVisible says. Otherwise the name is trimmed, so "  Bob "
                    // becomes "Bob" and visibility follows the payload.
                    if (payload.name().isBlank()) {
                        npc.setCustomName(null);
                        npc.setCustomNameVisible(false);
                    } else {
                        npc.setCustomName(Component.literal(payload.name().trim()));
                        npc.setCustomNameVisible(payload.nameVisible());
                    }
                    npc.setCanWalk(payload.canWalk());
                    npc.setStatsEnabled(payload.statsEnabled());
                    npc.setCanTalk(payload.canTalk());
                    npc.setLooksAtPlayers(payload.looksAtPlayers());
                    npc.setGravityEnabled(payload.gravityEnabled());
                    npc.setIntangible(payload.intangible());
                    npc.setImmortal(payload.immortal());
                    npc.setCollisionEnabled(payload.collisionEnabled());
                    npc.setCanOpenDoors(payload.canOpenDoors());
                    npc.setHideArmor(payload.hideArmor());
                    // The profession arrives as a string and is resolved through
                    // NpcProfession.byName; the raw override text is stored separately.
                    npc.setProfession(NpcProfession.byName(payload.profession()));
                    npc.setProfessionOverride(payload.professionOverride());
                    // The "themod_npc" compound is the persistent mirror of the editor fields. The
                    // lookup key and the key written back must stay identical.
                    CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), "themod_npc");
                    root.putString("name", payload.name().trim());
                    // This is written after setProfession on purpose, so "occupation" holds the
                    // display name of the resolved profession rather than the raw payload string.
                    root.putString("occupation", npc.profession().displayName());
                    // A null override is stored as an empty string so the tag always holds a
                    // string; sendEditorPayload reads this key back when the entity's own override
                    // is blank.
                    root.putString("profession_override", payload.professionOverride() == null ? "" : payload.professionOverride().trim());
                    root.putBoolean("name_visible_on_look", payload.nameVisible());
                    root.putBoolean("can_walk", payload.canWalk());
                    root.putBoolean("gravity", payload.gravityEnabled());
                    root.putBoolean("immortal", payload.immortal());
                    root.putBoolean("intangible", payload.intangible());
                    root.putString("skin_url", payload.textureUrl());
                    root.putDouble("scale", payload.scale());
                    npc.setTextureUrl(payload.textureUrl());
                    npc.setScale(payload.scale());
                    npc.setPoseMode(payload.poseMode());
                    npc.setFaction(payload.faction());
                    npc.setAiProfile(payload.aiProfile());
                    npc.setAlertRange(payload.alertRange());
                    npc.setPatrolRadius(payload.patrolRadius());
                    // These values are read back through the getters after the setters above ran.
                    // The NBT therefore records what the entity holds, not the raw payload. The
                    // pose is written under both "pose_mode" and "pose".
                    root.putString("pose_mode", npc.poseMode());
                    root.putString("pose", npc.poseMode());
                    root.putString("faction", npc.faction());
                    root.putString("ai_profile", npc.aiProfile());
                    root.putInt("alert_range", npc.alertRange());
                    root.putInt("patrol_radius", npc.patrolRadius());
                    // The compound is put back under the same key, so the edits are attached to
                    // the persistent data whether or not the earlier lookup returned the stored
                    // instance.
                    npc.getPersistentData().put("themod_npc", root);
                })
        );

        registrar.playToServer(
                NpcAdminActionPayload.TYPE,
                NpcAdminActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    // The action is normalised before matching: null becomes "", and " Heal "
                    // becomes "heal". Any string that does not match falls to the default branch
                    // and only sends an "unknown action" message.
                    String action = payload.action() == null ? "" : payload.action().trim().toLowerCase(Locale.ROOT);
                    Component feedback = switch (action) {
                        case "heal" -> {
                            npc.setHealth(npc.getMaxHealth());
                            yield Component.literal("Vida do NPC restaurada.");
                        }
                        case "restore_mana" -> {
                            // Mana is set to the fixed value 1000, not read from any maximum on
                            // the entity.
                            npc.setMana(1000);
                            yield Component.literal("Mana do NPC restaurada.");
                        }
                        case "stop_combat" -> {
                            // The target is cleared first, and then the current path is stopped,
                            // so the NPC neither keeps attacking nor keeps walking toward the old
                            // target.
                            npc.setTarget(null);
                            npc.getNavigation().stop();
                            yield Component.literal("Combate e navegação interrompidos.");
                        }
                        case "teleport_to_player" -> {
                            // After teleporting to the player's exact coordinates, the path is
                            // stopped so the NPC does not walk back toward an old destination.
                            npc.teleportTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
                            npc.getNavigation().stop();
                            yield Component.literal("NPC trazido até você.");
                        }
                        case "clear_home" -> {
                            npc.clearHome();
                            yield Component.literal("Casa do NPC removida.");
                        }
                        case "clear_post" -> {
                            npc.setPostPos(null);
                            yield Component.literal("Posto do NPC removido.");
                        }
                        default -> Component.literal("Ação de NPC desconhecida.");
                    };
                    // Every branch yields a feedback component, and it is shown on the action bar
                    // (overlay flag true).
                    serverPlayer.displayClientMessage(feedback, true);
                })
        );

        registrar.playToServer(
                OpenNpcEditorRequestPayload.TYPE,
                OpenNpcEditorRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Opening the editor changes nothing: it only sends the server's current
                    // snapshot of this NPC back to the requesting player.
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    sendEditorPayload(serverPlayer, npc);
                })
        );

        registrar.playToServer(
                OpenNpcCookRequestPayload.TYPE,
                OpenNpcCookRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    // Only NPCs whose profession is COOK get the cook menu; for any other
                    // profession the request is ignored.
                    if (npc == null || npc.profession() != NpcProfession.COOK) return;
                    // The server builds NpcCookMenu directly from the entity's current offer. The
                    // buffer lambda sends the same data to the client, which must read it in the
                    // same order: UUID, entity id, item registry key, price, stock.
                    serverPlayer.openMenu(
                            new SimpleMenuProvider(
                                    (containerId, inventory, player) -> new NpcCookMenu(
                                            containerId,
                                            inventory,
                                            npc.getUUID(),
                                            npc.getId(),
                                            npc.cookOfferItem(),
                                            npc.cookOfferPriceGold(),
                                            npc.cookOfferStock()
                                    ),
                                    Component.literal("Cozinheiro")
                            ),
                            buf -> {
                                buf.writeUUID(npc.getUUID());
                                buf.writeVarInt(npc.getId());
                                // The offer item is sent by its registry key. An empty offer is
                                // sent as the key of the air item, because the empty stack's item
                                // is air.
                                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(npc.cookOfferItem().getItem()));
                                buf.writeVarInt(npc.cookOfferPriceGold());
                                buf.writeVarInt(npc.cookOfferStock());
                            }
                    );
                })
        );

        registrar.playToServer(
                OpenNpcInventoryRequestPayload.TYPE,
                OpenNpcInventoryRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    // The inventory menu is backed by the NPC's live container, so moves in the
                    // menu change the NPC's inventory directly; the client receives only the UUID
                    // and entity id.
                    serverPlayer.openMenu(
                            new SimpleMenuProvider(
                                    (containerId, inventory, player) -> new NpcInventoryMenu(
                                            containerId,
                                            inventory,
                                            npc.getInventoryContainer(),
                                            npc.getUUID(),
                                            npc.getId()
                                    ),
                                    Component.literal("Inventário do NPC")
                            ),
                            buf -> {
                                buf.writeUUID(npc.getUUID());
                                buf.writeVarInt(npc.getId());
                            }
                    );
                })
        );

        registrar.playToServer(
                CookConfigPayload.TYPE,
                CookConfigPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.npcUuid());
                    if (npc == null || npc.profession() != NpcProfession.COOK) return;
                    // An unknown item id resolves to the registry's default, air, which gives an
                    // empty stack. That is rejected by isEmpty, and non-food items are rejected
                    // too, leaving the offer unchanged. Price and stock are stored as sent.
                    ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(payload.itemId()));
                    if (stack.isEmpty() || !NpcTradeCatalog.isFood(stack)) return;
                    npc.setCookOfferItem(stack);
                    npc.setCookOfferPriceGold(payload.priceGold());
                    npc.setCookOfferStock(payload.stock());
                })
        );

        registrar.playToServer(
                CookClearPayload.TYPE,
                CookClearPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.npcUuid());
                    if (npc == null || npc.profession() != NpcProfession.COOK) return;
                    // Clearing resets all three offer fields together, so an empty item never
                    // keeps an old price or stock.
                    npc.setCookOfferItem(ItemStack.EMPTY);
                    npc.setCookOfferPriceGold(0);
                    npc.setCookOfferStock(0);
                })
        );

        registrar.playToServer(
                UpdateNpcHideArmorPayload.TYPE,
                UpdateNpcHideArmorPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    // The hide-armor flag is applied on its own and sends no confirmation; a
                    // missing NPC is simply skipped.
                    if (npc != null) npc.setHideArmor(payload.hideArmor());
                })
        );

        registrar.playToServer(
                SetNpcHomePayload.TYPE,
                SetNpcHomePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    // The result message of the home-bed assignment goes to chat (overlay false),
                    // so it is shown whether or not a bed was found.
                    NpcEntity.HomeAssignment result = npc.assignHomeBed(3);
                    serverPlayer.displayClientMessage(result.message(), false);
                })
        );

        registrar.playToServer(
                SetNpcPostPayload.TYPE,
                SetNpcPostPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    // This variant resolves the NPC by UUID and then passes its numeric entity id
                    // to the service.
                    Valmera.NPC_SERVICE.handleSetPost(serverPlayer, npc.getId());
                })
        );

        registrar.playToServer(
                SetNpcPostPacket.TYPE,
                SetNpcPostPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // This variant carries the numeric entity id itself and passes it straight to
                    // the service without a findNpc check. Resolving that id is left to the
                    // service.
                    if (context.player() instanceof ServerPlayer serverPlayer && (serverPlayer.hasPermissions(2) || AdminModeService.isAdminMode(serverPlayer))) {
                        Valmera.NPC_SERVICE.handleSetPost(serverPlayer, payload.entityId());
                    }
                })
        );

        registrar.playToServer(
                SetNpcPostClearPacket.TYPE,
                SetNpcPostClearPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Clearing by raw entity id works the same way: after the admin gate, the id
                    // goes straight to handleClearPost.
                    if (context.player() instanceof ServerPlayer serverPlayer && (serverPlayer.hasPermissions(2) || AdminModeService.isAdminMode(serverPlayer))) {
                        Valmera.NPC_SERVICE.handleClearPost(serverPlayer, payload.entityId());
                    }
                })
        );

        registrar.playToServer(
                SetNpcPostClearPayload.TYPE,
                SetNpcPostClearPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer serverPlayer) || (!serverPlayer.hasPermissions(2) && !AdminModeService.isAdminMode(serverPlayer))) return;
                    NpcEntity npc = findNpc(serverPlayer, payload.entityUuid());
                    if (npc == null) return;
                    // The UUID variant of clear-post: the entity is confirmed as an NPC in the
                    // sender's level before its id is passed on.
                    Valmera.NPC_SERVICE.handleClearPost(serverPlayer, npc.getId());
                })
        );
    }

    /**
     * Searches only the sender's current server level. It returns null when the UUID is absent
     * there (for example, an NPC in another dimension) or belongs to an entity that is not an
     * NpcEntity.
     */
    private static NpcEntity findNpc(ServerPlayer serverPlayer, UUID uuid) {
        Entity entity = serverPlayer.serverLevel().getEntity(uuid);
        return entity instanceof NpcEntity npc ? npc : null;
    }

    /**
     * Builds the full editor snapshot from live entity state. getName() gives the custom name when
     * set, otherwise the entity's default name. The profession override falls back to the NBT
     * mirror written by the save handler when the entity's own field is blank.
     */
    private static void sendEditorPayload(ServerPlayer serverPlayer, NpcEntity npc) {
        serverPlayer.connection.send(new OpenNpcEditorPayload(
                npc.getUUID(),
                npc.getName().getString(),
                npc.canWalk(),
                npc.statsEnabled(),
                npc.canTalk(),
                npc.looksAtPlayers(),
                npc.gravityEnabled(),
                npc.intangible(),
                npc.immortal(),
                npc.collisionEnabled(),
                npc.canOpenDoors(),
                npc.hideArmor(),
                npc.isCustomNameVisible(),
                npc.profession().serializedName(),
                // Falls back to the override stored in the entity's persistent data
                npc.professionOverride().isBlank() ? NbtCompat.getString(NbtCompat.getCompound(npc.getPersistentData(), "themod_npc"), "profession_override", "") : npc.professionOverride(),
                npc.textureUrl(),
                npc.scale(),
                npc.poseMode(),
                npc.faction(),
                npc.aiProfile(),
                npc.alertRange(),
                npc.patrolRadius(),
                npc.mana(),
                npc.getId(),
                npc.dialogues(),
                npc.quests()
        ));
    }
}
