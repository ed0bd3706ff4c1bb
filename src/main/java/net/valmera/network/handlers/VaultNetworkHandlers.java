/*
 * Registers the vault packets. A client-bound packet opens the owner-binding screen. One
 * server-bound packet lets a permission-level-2 player bind a nearby vault to an owner name.
 * Another performs deposit and withdraw actions for a player with a VaultMenu open. Balances are
 * handled in gold units: a deposit converts all the coins the player carries into their gold
 * value, and a withdrawal subtracts one coin type's gold value before giving that coin.
 */
package net.valmera.network.handlers;

import net.valmera.block.entity.VaultBlockEntity;
import net.valmera.economy.CoinType;
import net.valmera.economy.CoinUtils;
import net.valmera.menu.VaultMenu;
import net.valmera.network.BindVaultPayload;
import net.valmera.network.ClientNetworkBridge;
import net.valmera.network.OpenVaultBindPayload;
import net.valmera.network.VaultActionPayload;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class VaultNetworkHandlers {
    private VaultNetworkHandlers() {
    }

    public static void register(PayloadRegistrar registrar) {
        registrar.playToClient(OpenVaultBindPayload.TYPE, OpenVaultBindPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientNetworkBridge.openVaultOwner(payload)));

        registrar.playToServer(BindVaultPayload.TYPE, BindVaultPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Binding requires permission level 2; other players' bind packets are ignored
                    // without a message.
                    if (!(context.player() instanceof ServerPlayer player) || !player.hasPermissions(2)) {
                        return;
                    }
                    // Manhattan distance from the player's block must be at most 8. An offset of
                    // (3,2,3) sums to 8 and is allowed; (4,2,3) sums to 9 and is rejected.
                    if (player.blockPosition().distManhattan(payload.blockPos()) > 8) {
                        return;
                    }
                    BlockEntity blockEntity = player.level().getBlockEntity(payload.blockPos());
                    if (!(blockEntity instanceof VaultBlockEntity vault)) {
                        return;
                    }
                    // The name is trimmed, and a blank result leaves the current binding
                    // unchanged.
                    String requestedName = payload.playerName().trim();
                    if (requestedName.isBlank()) {
                        return;
                    }
                    // Looks up an online player by name. If found, the vault stores that player's
                    // UUID and profile name. Otherwise it binds with a null UUID and the typed
                    // name, so the owner is then identified by name only.
                    ServerPlayer requestedPlayer = player.getServer() == null ? null : player.getServer().getPlayerList().getPlayerByName(requestedName);
                    if (requestedPlayer != null) {
                        vault.bindOwner(requestedPlayer.getUUID(), requestedPlayer.getGameProfile().getName());
                    } else {
                        vault.bindOwner(null, requestedName);
                    }
                    // The confirmation reads the name back from the vault after binding rather
                    // than echoing the requested string.
                    player.displayClientMessage(Component.literal("Cofre vinculado a " + vault.ownerDisplayName() + "."), false);
                }));
        registrar.playToServer(VaultActionPayload.TYPE, VaultActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Acts only while a VaultMenu is open, and takes the block position from that
                    // menu rather than the payload, so a packet cannot aim at a different vault.
                    if (!(context.player() instanceof ServerPlayer player) || !(player.containerMenu instanceof VaultMenu menu)) {
                        return;
                    }
                    BlockEntity blockEntity = player.level().getBlockEntity(menu.getBlockPos());
                    // Access is checked before any coins move in either direction.
                    if (!(blockEntity instanceof VaultBlockEntity vault) || !vault.canAccess(player)) {
                        return;
                    }
                    // Action codes: 0 deposits everything, 1 to 3 withdraw one gold, diamond or
                    // netherite coin, and any other code does nothing.
                    switch (payload.action()) {
                        case 0 -> {
                            int value = CoinUtils.removeAllAndGetGoldValue(player);
                            // A player carrying no coins gets value 0, so the vault is left
                            // untouched and no message appears.
                            if (value > 0) {
                                vault.addGoldUnits(value);
                                player.displayClientMessage(Component.literal("Moedas depositadas e convertidas automaticamente."), true);
                            }
                        }
                        case 1 -> withdraw(player, vault, CoinType.GOLD);
                        case 2 -> withdraw(player, vault, CoinType.DIAMOND);
                        case 3 -> withdraw(player, vault, CoinType.NETHERITE);
                        default -> {
                        }
                    }
                }));
    }

    /**
     * The balance is reduced first, and the coin is given only when removeGoldUnits reports
     * success. When it returns false, the player gets only the message and no coin. Each action
     * withdraws exactly one coin.
     */
    private static void withdraw(ServerPlayer player, VaultBlockEntity vault, CoinType type) {
        if (!vault.removeGoldUnits(type.goldValue())) {
            player.displayClientMessage(Component.literal("Saldo insuficiente para sacar moeda de " + type.displayName() + "."), true);
            return;
        }
        CoinUtils.give(player, type, 1);
    }
}
