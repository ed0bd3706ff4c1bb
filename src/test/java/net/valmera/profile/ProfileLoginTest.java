/*
 * Checks the profile at login and respawn. Joining loads the stored profile, sends profile and
 * stamina syncs, and leaves a fresh player needing setup. Copying a player after death keeps name,
 * race and spent points, reapplies maximum health and gives a vampire the sunscreen effect.
 * Copying without death keeps the profile equal but adds no sunscreen.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.effect.ModEffects;
import net.valmera.network.packet.profile.AllocateProfileStatPacket;
import org.junit.jupiter.api.Test;

class ProfileLoginTest extends HostTestSupport {
    @Test
    void loginLoadsTheStoredProfileAppliesItAndSyncsIt() {
        ServerPlayer player = HOST.join("Aria", false);
        List<String> sent = told(player);
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
        assertTrue(sent.contains("payload valmera:player_stamina_sync"), sent.toString());
        // A newcomer has no character yet and keeps the default 20 maximum health.
        assertTrue(Valmera.PROFILE_SERVICE.read(player).needsSetup());
        assertEquals(20.0D, player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-6);
    }

    @Test
    void respawnCarriesTheProfileToTheNewPlayerAndADeadVampireGetsSunscreen() {
        ServerPlayer player = join(false);
        PlayerProfileData before = createCharacter(player, "Drako", "Guerreiro", "VAMPIRO");
        // Spends one point on health, as the client would.
        send(player, new AllocateProfileStatPacket("health"));

        ServerPlayer respawned = new ServerPlayer(HOST.server, player.serverLevel(), player.getGameProfile());
        // With false, restoreFrom copies as for a death respawn rather than keeping everything.
        respawned.restoreFrom(player, false);
        PlayerProfileData after = Valmera.PROFILE_SERVICE.read(respawned);
        assertEquals(before.name(), after.name());
        assertEquals(before.race(), after.race());
        assertEquals(1, after.healthBonus());
        // Worked: one point was spent, leaving 4.
        assertEquals(4, after.points());
        assertTrue(after.isCreated());
        // Worked: 20 + 1 × 0.7 = 20.7 maximum health.
        assertEquals(20.7D, respawned.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-6);
        assertTrue(respawned.hasEffect(ModEffects.SUNSCREEN));
        assertTrue(told(respawned).contains("payload valmera:player_stamina_sync"));

        ServerPlayer back = new ServerPlayer(HOST.server, player.serverLevel(), player.getGameProfile());
        // With true, the copy is not a death, so the profile carries over unchanged and no
        // sunscreen is given.
        back.restoreFrom(respawned, true);
        assertEquals(after, Valmera.PROFILE_SERVICE.read(back));
        assertFalse(back.hasEffect(ModEffects.SUNSCREEN));
    }
}
