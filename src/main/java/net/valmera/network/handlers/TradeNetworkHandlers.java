/*
 * Handles the server-bound purchase packet from a cook NPC's trade screen. A purchase is accepted
 * only when several checks pass. The player's open menu must be an NpcTradeMenu for the same NPC
 * UUID and still valid. The NPC must be found in the player's level and be a cook with an offer.
 * The client's item, gold price and buff id must all equal the NPC's current offer. Only then is
 * gold taken through CoinUtils, one marked food item handed over and the NPC's stock lowered by
 * one.
 */
package net.valmera.network.handlers;

import java.util.UUID;

import net.valmera.economy.CoinUtils;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.event.CookFoodEvents;
import net.valmera.menu.NpcTradeMenu;
import net.valmera.network.NpcTradeBuyPayload;
import net.valmera.trade.NpcTradeCatalog;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class TradeNetworkHandlers {
    private TradeNetworkHandlers() {
    }

    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(NpcTradeBuyPayload.TYPE, NpcTradeBuyPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (!(context.player() instanceof ServerPlayer player)) {
                        return;
                    }
                    // Ties the packet to the trade screen the player actually has open, so a
                    // packet naming a different NPC UUID is dropped silently.
                    if (!(player.containerMenu instanceof NpcTradeMenu menu)
                            || !menu.getNpcUuid().equals(payload.npcUuid())
                            || !menu.stillValid(player)) {
                        return;
                    }
                    NpcEntity npc = findNpc(player, payload.npcUuid());
                    if (npc == null || npc.profession() != NpcProfession.COOK) {
                        return;
                    }
                    if (!npc.hasCookOffer()) {
                        player.displayClientMessage(Component.literal("Este cozinheiro não tem trocas configuradas."), true);
                        return;
                    }
                    ResourceLocation configuredItem = BuiltInRegistries.ITEM.getKey(npc.cookOfferItem().getItem());
                    int configuredPrice = npc.cookOfferPriceGold();
                    int configuredBuff = NpcTradeCatalog.buffIdFor(configuredItem);
                    // All three client values must match the server's current offer. If the price
                    // changed from 3 to 4 after the screen opened, the purchase is refused with a
                    // message and nothing is paid. The buff applied later comes from the catalog
                    // lookup, never from the payload.
                    if (!configuredItem.equals(payload.itemId()) || configuredPrice != payload.priceGold() || configuredBuff != payload.buffId()) {
                        player.displayClientMessage(Component.literal("Essa troca não está mais disponível."), true);
                        return;
                    }
                    // Payment comes before any item or stock change; if payGoldValue returns false
                    // the player only sees the message.
                    if (!CoinUtils.payGoldValue(player, configuredPrice)) {
                        player.displayClientMessage(Component.literal("Moedas insuficientes."), true);
                        return;
                    }
                    // copyWithCount(1) hands out exactly one item, whatever count the offer stack
                    // holds.
                    ItemStack bought = npc.cookOfferItem().copyWithCount(1);
                    CookFoodEvents.markCookFood(bought, configuredBuff);
                    npc.setCookOfferStock(npc.cookOfferStock() - 1);
                    // When the inventory cannot take the item, it is dropped into the world by the
                    // player instead of being lost.
                    if (!player.addItem(bought)) {
                        player.drop(bought, false);
                    }
                    player.displayClientMessage(Component.literal("Comida comprada com buff de " + buffName(configuredBuff) + "."), true);
                }));
    }

    /**
     * Maps buff ids 0 to 2 to display names; any other id, including negatives, shows "Força".
     */
    private static String buffName(int buffId) {
        return switch (buffId) {
            case 0 -> "Regeneração";
            case 1 -> "Resistência";
            case 2 -> "Velocidade";
            default -> "Força";
        };
    }

    /**
     * Looks the UUID up only in the player's own server level and returns null when no entity is
     * found or it is not an NpcEntity.
     */
    private static NpcEntity findNpc(ServerPlayer player, UUID uuid) {
        Entity entity = player.serverLevel().getEntity(uuid);
        return entity instanceof NpcEntity npc ? npc : null;
    }
}
