/*
 * Routes a player's right-click on an NPC. A crouching privileged player opens the editor, a
 * blacksmith repairs the held item for gold, a cook opens a trade menu, and other NPCs start their
 * first dialogue. Server branches return CONSUME once they act. The client returns SUCCESS for
 * blacksmiths, cooks and talkative NPCs with dialogue, and PASS lets the click fall through.
 */
package net.valmera.entity;

import net.valmera.admin.AdminModeService;
import net.valmera.dialogue.NpcDialogueService;
import net.valmera.economy.CoinType;
import net.valmera.economy.CoinUtils;
import net.valmera.menu.NpcTradeMenu;
import net.valmera.network.ModNetwork;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class NpcInteractionService {
    private NpcInteractionService() {
    }

    public static InteractionResult mobInteract(NpcEntity npc, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);

        // The editor needs permission level 2 or admin mode and a server player to send to. This
        // check comes before the profession branches, so it overrides them.
        if (player.isShiftKeyDown() && player instanceof ServerPlayer serverPlayer
                && (player.hasPermissions(2) || AdminModeService.isAdminMode(serverPlayer))) {
            ModNetwork.sendOpenNpcEditor(serverPlayer, npc.getId());
            return InteractionResult.CONSUME;
        }

        // Blacksmiths ignore crouching, while cooks let crouching clicks pass through.
        if (npc.profession() == NpcProfession.BLACKSMITH) {
            return handleBlacksmith(npc, player, held);
        }
        if (npc.profession() == NpcProfession.COOK) {
            if (player.isShiftKeyDown()) {
                return InteractionResult.PASS;
            }
            return handleCook(npc, player);
        }

        // Dialogue opens only on the server. If openFirst returns false, the click falls through
        // to the checks below.
        if (npc.canTalk()
                && !player.isShiftKeyDown()
                && player instanceof ServerPlayer serverPlayer
                && (npc.hasDialogues() && NpcDialogueService.openFirst(serverPlayer, npc))) {
            return InteractionResult.CONSUME;
        }

        // The client repeats the server's dialogue condition, minus the openFirst result it cannot
        // run.
        if (npc.level().isClientSide && npc.canTalk() && npc.hasDialogues() && !player.isShiftKeyDown()) {
            return InteractionResult.SUCCESS;
        }

        return InteractionResult.PASS;
    }

    private static InteractionResult handleBlacksmith(NpcEntity npc, Player player, ItemStack held) {
        if (npc.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }

        // Repair costs exactly 3 gold coins. Diamond or netherite coins are not changed down here,
        // because remove counts only the gold kind.
        if (held.isDamageableItem() && held.isDamaged()) {
            if (!CoinUtils.remove(player, CoinType.GOLD, 3)) {
                player.displayClientMessage(Component.literal("O ferreiro cobra 3 moedas de ouro."), true);
                return InteractionResult.CONSUME;
            }
            // Removes up to 500 damage, clamped at 0, so damage 120 becomes 0 and damage 900
            // becomes 400.
            held.setDamageValue(Math.max(0, held.getDamageValue() - 500));
            npc.level().playSound(null, npc.blockPosition(), SoundEvents.ANVIL_USE, SoundSource.NEUTRAL, 1.0F, 1.0F);
            player.displayClientMessage(Component.literal("Equipamento reparado em até 500 de durabilidade."), true);
            return InteractionResult.CONSUME;
        }

        player.displayClientMessage(Component.literal("Segure um equipamento danificado para reparar."), true);
        return InteractionResult.CONSUME;
    }

    private static InteractionResult handleCook(NpcEntity npc, Player player) {
        if (npc.level().isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // The factory builds the server-side menu from the cook's offer. The buffer writer
            // sends UUID, entity id, item key, price and stock in that order, and the receiving
            // side has to read them back in the same order.
            serverPlayer.openMenu(new SimpleMenuProvider(
                            (containerId, inventory, ignored) -> new NpcTradeMenu(
                                    containerId,
                                    inventory,
                                    npc.getUUID(),
                                    npc.getId(),
                                    npc.cookOfferItem(),
                                    npc.cookOfferPriceGold(),
                                    npc.cookOfferStock()
                            ),
                            Component.literal("Cozinheiro")),
                    buffer -> {
                        buffer.writeUUID(npc.getUUID());
                        buffer.writeVarInt(npc.getId());
                        buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(npc.cookOfferItem().getItem()));
                        buffer.writeVarInt(npc.cookOfferPriceGold());
                        buffer.writeVarInt(npc.cookOfferStock());
                    });
            return InteractionResult.CONSUME;
        }
        return InteractionResult.CONSUME;
    }
}
