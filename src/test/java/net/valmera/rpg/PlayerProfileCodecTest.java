/*
 * Writes a full player profile to a byte buffer and reads it back, expecting an equal record. It
 * also checks that rank and gender parsing falls back to the given default for unknown or empty
 * names.
 */
package net.valmera.rpg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;
import org.junit.jupiter.api.Test;

class PlayerProfileCodecTest {
    @Test
    void legacyProfileRoundTrips() {
        PlayerProfileData profile = new PlayerProfileData("Aria", PlayerRank.S, 27, PlayerGender.FEMALE, "Mago", "Fogo", "Gelo",
                PlayerRace.ELFOS, PlayerRace.ELFOS, PlayerRace.ELFOS, 350, 4, 1, 2, 3, 0, 1, 5, false);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        PlayerProfileCodec.write(buffer, profile);
        assertEquals(profile, PlayerProfileCodec.read(buffer));
    }

    @Test
    void unknownRankAndGenderFallBack() {
        // The lower-case "monarca" still resolves to MONARCA, while "Z" matches no rank and
        // returns the default E.
        assertEquals(PlayerRank.MONARCA, PlayerRank.valueOfOrDefault("monarca", PlayerRank.E));
        assertEquals(PlayerRank.E, PlayerRank.valueOfOrDefault("Z", PlayerRank.E));
        assertEquals(PlayerGender.MALE, PlayerGender.valueOfOrDefault("", PlayerGender.MALE));
    }
}
