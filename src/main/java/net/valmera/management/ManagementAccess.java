/*
 * Static permission and input checks for server-side management requests. Each check first
 * requires permission level 2. Each rejection of a non-null player sends a system message saying
 * why and returns false, so callers only need to stop when false comes back.
 */
package net.valmera.management;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ManagementAccess {
    private ManagementAccess() {
    }

    /**
     * A null player returns false without a message; a player below level 2 is told they lack
     * operator permission.
     */
    public static boolean canManage(ServerPlayer player) {
        if (player != null && player.hasPermissions(2)) {
            return true;
        }
        if (player != null) {
            player.sendSystemMessage(Component.literal("Você precisa de permissão de operador para usar o gerenciamento."));
        }
        return false;
    }

    public static boolean validAction(ServerPlayer player, String action) {
        if (!canManage(player)) return false;
        if (action == null || action.isBlank()) {
            player.sendSystemMessage(Component.literal("Ação de gerenciamento vazia."));
            return false;
        }
        // The action may be at most 262,144 characters (256 * 1024).
        if (action.length() > 256 * 1024) {
            player.sendSystemMessage(Component.literal("Ação de gerenciamento grande demais."));
            return false;
        }
        return true;
    }

    public static boolean validRegistrySelection(ServerPlayer player, String kind, String id) {
        if (!canManage(player)) return false;
        // kind may be up to 32 characters and id up to 512; null or blank fails either check.
        if (kind == null || kind.isBlank() || kind.length() > 32) {
            player.sendSystemMessage(Component.literal("Tipo de registro inválido."));
            return false;
        }
        if (id == null || id.isBlank() || id.length() > 512) {
            player.sendSystemMessage(Component.literal("ID de registro inválido."));
            return false;
        }
        return true;
    }
}
