/*
 * Holds a soul-summon check whose only method returns false for any player, stack or spawn.
 */
package net.valmera.rpg;

import net.minecraft.server.level.ServerPlayer;

public final class ClassBonusService {
    private ClassBonusService() {
    }

    public static boolean trySummonSoul(ServerPlayer player, Object stack, Object spawn) {
        return false;
    }
}
