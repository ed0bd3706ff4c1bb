/*
 * Checks the profile editor's network flow. An operator's command opens the editor. A client
 * request gets the open payload and then a profile sync. A save sent from the client is stored and
 * applied to the player's attributes. The save is built as the rpg-package PlayerProfileData, but
 * it is read back through PROFILE_SERVICE as the abilities-package type.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.network.ModNetwork;
import org.junit.jupiter.api.Test;

class LegacyProfileEditorTest extends HostTestSupport {
    @Test
    void theEditorOpensOnRequestAndSavesWhateverTheClientSends() {
        ServerPlayer admin = join(true);
        HOST.command(admin, "astralisrp profile editor");
        // The command sends only the open payload to the operator, with no sync.
        assertEquals(List.of("payload valmera:open_player_profile"), told(admin));

        ServerPlayer player = join(false);
        // asClient runs the client-side send as if it came from this player.
        asClient(player, ModNetwork::sendRequestPlayerProfile);
        assertEquals(List.of("payload valmera:open_player_profile", "payload valmera:player_profile_sync"), told(player));

        // The race is given with the rpg-package enum. The stored profile reports the matching
        // abilities-package ORC value.
        asClient(player, () -> ModNetwork.sendSavePlayerProfile(new net.valmera.rpg.PlayerProfileData("Kael", PlayerRank.SOMBRA, 40,
                PlayerGender.MALE, "Paladino", "", "", net.valmera.rpg.PlayerRace.ORC, net.valmera.rpg.PlayerRace.HUMANO,
                net.valmera.rpg.PlayerRace.HUMANO, 5000, 99, 10, 0, 10, 0, 0, 0, false)));
        PlayerProfileData saved = Valmera.PROFILE_SERVICE.read(player);
        assertTrue(saved.isCreated());
        assertEquals("Kael", saved.name());
        assertEquals(PlayerRank.SOMBRA, saved.rank());
        assertEquals(PlayerRace.ORC, saved.race());
        // The values as stored: experience 5000, points 99 and strength 100.
        assertEquals(List.of(5000, 99, 100), List.of(saved.experience(), saved.points(), saved.strength()));
        // Worked: 20 + 90 × 0.7 = 83 maximum health after the save is applied.
        assertEquals(20.0D + 90 * 0.7D, player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-6);
        List<String> sent = told(player);
        // Saving sends a profile sync and a stamina sync back to the player.
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
        assertTrue(sent.contains("payload valmera:player_stamina_sync"), sent.toString());
    }
}
