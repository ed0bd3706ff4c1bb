/*
 * Checks that the fakename admin command's set and clear forms act on the client's own player
 * entity: setting gives a visible custom name with the rank suffix, and clearing removes both the
 * name and its visibility.
 */
package net.valmera.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class FakeNameSyncTest extends ProfileClientTestSupport {
    @Test
    void theFakenameCommandsNameAndUnnameTheClientsPlayer() {
        ServerPlayer player = play(true);
        HOST.command(player, "astralisrp fakename set Sombra Rubra");
        // before any client tick copies the server player: the payload itself named the client's player (with the rank)
        assertEquals("Sombra Rubra [E]", MC.player.getCustomName().getString());
        assertTrue(MC.player.isCustomNameVisible());

        // Clearing is likewise checked with no tick run in between.
        HOST.command(player, "astralisrp fakename clear");
        assertNull(MC.player.getCustomName());
        assertFalse(MC.player.isCustomNameVisible());
    }
}
