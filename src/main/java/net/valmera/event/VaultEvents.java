/*
 * Guards breaking of the mod's vault block. If the breaking player fails the vault's canAccess
 * check, the break is canceled with an action-bar message. Otherwise, any positive value returned
 * by drainAllGoldUnits is paid to the player as coins through CoinUtils.giveNormalized, and the
 * break goes ahead.
 */
package net.valmera.event;

import net.valmera.block.entity.VaultBlockEntity;
import net.valmera.economy.CoinUtils;
import net.valmera.registry.ModBlocks;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "valmera")
public final class VaultEvents {
    private VaultEvents() {
    }

    @SubscribeEvent
    public static void onBreakVault(BlockEvent.BreakEvent event) {
        if (!event.getState().is(ModBlocks.VAULT.get())) return;
        // Requiring a ServerPlayer keeps the check and the payout on the server side.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof VaultBlockEntity vault)) return;

        if (!vault.canAccess(player)) {
            event.setCanceled(true);
            player.displayClientMessage(Component.literal("Somente o dono do cofre ou um operador pode quebrá-lo."), true);
            return;
        }

        int storedValue = vault.drainAllGoldUnits();
        if (storedValue > 0) {
            CoinUtils.giveNormalized(player, storedValue);
            player.displayClientMessage(Component.literal("O saldo do cofre foi devolvido em moedas."), true);
        }
    }
}
