/*
 * Each time a player logs in on the server, reads that player's stored profile and applies its
 * attributes to them; entities that are not server players are skipped.
 */
package net.valmera.rpg;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class PlayerProfileEvents {
    private PlayerProfileEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerProfileData profile = PlayerProfileService.INSTANCE.read(player);
        PlayerProfileService.INSTANCE.applyAttributes(player, profile);
    }
}
