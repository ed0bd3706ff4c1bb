/*
 * Serializes a player profile to and from a network buffer as nineteen fields in a fixed order.
 * read consumes the fields in exactly the sequence write emits them, so any field added or moved
 * must change both methods together. Unknown rank or gender names fall back to E and MALE, and
 * race names go through PlayerRace.parse.
 */
package net.valmera.rpg;

import net.minecraft.network.FriendlyByteBuf;
import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;

public final class PlayerProfileCodec {
    private PlayerProfileCodec() {
    }

    /**
     * Arguments are evaluated left to right, which keeps the buffer reads in the same order as the
     * writes below.
     */
    public static PlayerProfileData read(FriendlyByteBuf buf) {
        return new PlayerProfileData(
                buf.readUtf(),
                PlayerRank.valueOfOrDefault(buf.readUtf(), PlayerRank.E),
                buf.readVarInt(),
                PlayerGender.valueOfOrDefault(buf.readUtf(), PlayerGender.MALE),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                PlayerRace.parse(buf.readUtf()),
                PlayerRace.parse(buf.readUtf()),
                PlayerRace.parse(buf.readUtf()),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean()
        );
    }

    /**
     * Enums are sent by name, so renaming a rank, gender or race constant breaks decoding for
     * peers that still use the old name.
     */
    public static void write(FriendlyByteBuf buf, PlayerProfileData profile) {
        buf.writeUtf(profile.name());
        buf.writeUtf(profile.rank().name());
        buf.writeVarInt(profile.age());
        buf.writeUtf(profile.gender().name());
        buf.writeUtf(profile.characterClass());
        buf.writeUtf(profile.mageSchoolOne());
        buf.writeUtf(profile.mageSchoolTwo());
        buf.writeUtf(profile.race().name());
        // The effective hybrid races are sent, so the receiver gets the resolved values, not
        // whatever raw hybrid fields the profile holds.
        buf.writeUtf(profile.effectiveHybridPrimaryRace().name());
        buf.writeUtf(profile.effectiveHybridSecondaryRace().name());
        buf.writeVarInt(profile.experience());
        buf.writeVarInt(profile.points());
        // Only the bonus part of each stat is sent, in the same order read passes the eight
        // integers to the constructor.
        buf.writeVarInt(profile.strengthBonus());
        buf.writeVarInt(profile.dexterityBonus());
        buf.writeVarInt(profile.healthBonus());
        buf.writeVarInt(profile.defenseBonus());
        buf.writeVarInt(profile.staminaBonus());
        buf.writeVarInt(profile.intelligenceBonus());
        buf.writeBoolean(profile.needsSetup());
    }
}
