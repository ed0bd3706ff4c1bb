/*
 * Spends profile points through the allocate packet, then checks the stored profile, the attack
 * attribute and the sync payloads sent back. A freshly created character has five points, so one
 * point spent leaves four. A player with no character, or a stat name the server doesn't know,
 * leaves the profile as it was. The client-side sender is also called directly to show that a
 * multi-point request is capped at the points available.
 */
package net.valmera.network.packet.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.network.ModNetwork;
import org.junit.jupiter.api.Test;

class AllocateProfileStatPacketTest extends HostTestSupport {
    @Test
    void aPointSpentOnStrengthRaisesTheStatAndTheDamage() {
        ServerPlayer player = join(false);
        createCharacter(player, "Bruna", "Bárbaro", "HUMANO");
        double damageBefore = player.getAttributeValue(Attributes.ATTACK_DAMAGE);

        send(player, new AllocateProfileStatPacket("strength"));

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        // One point raises the bonus to 1 and strength to 15, so this Bárbaro human starts at 14,
        // and attack damage rises by 0.12.
        assertEquals(1, profile.strengthBonus());
        assertEquals(4, profile.points());
        assertEquals(15, profile.strength());
        assertEquals(damageBefore + 0.12D, player.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
        List<String> sent = told(player);
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
    }

    @Test
    void allocatingWithoutPointsOrToAnUnknownStatIsRefused() {
        ServerPlayer player = join(false);
        // Before createCharacter the player has no points, so the request is refused with a
        // message and the bonus stays 0.
        send(player, new AllocateProfileStatPacket("strength"));
        assertEquals(List.of("Sem pontos disponiveis."), told(player));
        assertEquals(0, Valmera.PROFILE_SERVICE.read(player).strengthBonus());

        PlayerProfileData created = createCharacter(player, "Bruna", "Guerreiro", "HUMANO");
        // An unknown stat is dropped silently: the profile equals the created one and nothing is
        // told.
        send(player, new AllocateProfileStatPacket("luck"));
        assertEquals(created, Valmera.PROFILE_SERVICE.read(player));
        assertEquals(List.of(), told(player));
    }

    @Test
    void theLegacyScreenSpendsUpToTheAvailablePointsAndReopens() {
        ServerPlayer player = join(false);
        createCharacter(player, "Bruna", "Guerreiro", "HUMANO");
        asClient(player, () -> {
            // Run as the client, the sender accepts other spellings of the stat. Asking 3 for
            // strength and then 10 for intelligence against five points spends 3 and then only the
            // remaining 2, leaving 0. The three calls produce three reopen payloads and three sync
            // payloads, one of each per call.
            ModNetwork.sendAllocateProfileStat("Força", 3);
            ModNetwork.sendAllocateProfileStat("int", 10);
            ModNetwork.sendAllocateProfileStat("sorte", 1);
        });

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of(3, 2, 0), List.of(profile.strengthBonus(), profile.intelligenceBonus(), profile.points()));
        List<String> sent = told(player);
        assertEquals(3, sent.stream().filter("payload valmera:open_player_profile"::equals).count(), sent.toString());
        assertEquals(3, sent.stream().filter("payload valmera:player_profile_sync"::equals).count(), sent.toString());
    }
}
