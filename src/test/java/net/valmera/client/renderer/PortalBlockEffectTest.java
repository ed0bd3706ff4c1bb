/*
 * Checks the client effect of a refused portal travel. A player at overworld x 7400 is sent toward
 * the Nether but stays in the overworld, and the client plays a single portal block sound and
 * mutes other sound sources. While the effect is active it also keeps the death screen from
 * opening. After 61 ticks the effect ends, volumes return and a death screen may open again.
 */
package net.valmera.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.valmera.Client.ClientPortalEffects;
import net.valmera.client.ClientTestSupport;
import org.junit.jupiter.api.Test;

class PortalBlockEffectTest extends ClientTestSupport {
    @Test
    void aBlockedPortalTravelMutesTheGamePlaysThePortalSoundAndHoldsBackTheDeathScreenForThreeSeconds() {
        ServerPlayer player = play(false);
        player.teleportTo(HOST.server.overworld(), 7400.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        tick(1);
        // Clears sounds from the first teleport so the count below sees only the block effect's
        // sound.
        MC.getSoundManager().drainPlayed();

        player.teleportTo(HOST.server.getLevel(Level.NETHER), 0.5D, 70.0D, 0.5D, 0.0F, 0.0F);
        assertEquals(Level.OVERWORLD, player.level().dimension());
        List<SoundInstance> played = MC.getSoundManager().drainPlayed();
        assertEquals(1, played.size());
        SimpleSoundInstance sound = assertInstanceOf(SimpleSoundInstance.class, played.get(0));
        assertEquals("valmera:portal_block", sound.getLocation().toString());
        // The sound plays on the VOICE source, which stays at full volume while music and hostile
        // sources drop to zero, so the muting does not silence the effect itself.
        assertEquals(SoundSource.VOICE, sound.getSource());
        assertEquals(0.0F, MC.getSoundManager().getSourceVolume(SoundSource.MUSIC));
        assertEquals(0.0F, MC.getSoundManager().getSourceVolume(SoundSource.HOSTILE));
        assertEquals(1.0F, MC.getSoundManager().getSourceVolume(SoundSource.VOICE));
        assertTrue(ClientPortalEffects.isActive());

        MC.setScreen(new DeathScreen(null, false));
        assertNull(MC.screen, "the death screen is held back while the effect plays");

        tick(61);
        assertFalse(ClientPortalEffects.isActive());
        assertEquals(1.0F, MC.getSoundManager().getSourceVolume(SoundSource.MUSIC), "the volumes come back");
        MC.setScreen(new DeathScreen(null, false));
        assertInstanceOf(DeathScreen.class, MC.screen);
        // Leaves no screen open at the end of the test.
        MC.setScreen(null);
    }
}
