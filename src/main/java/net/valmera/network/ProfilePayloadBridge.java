/*
 * Converts player profiles in both directions between the net.valmera.rpg record (the one
 * SavePlayerProfilePayload carries) and the net.valmera.abilities.playerclass record. Each
 * direction copies fields by position into the target constructor. Rank, gender and race go
 * through small mapping helpers that match by constant name, and those helpers turn null into rank
 * E, MALE or HUMANO. A null profile in either direction yields a blank profile with needsSetup
 * true, so neither method ever returns null.
 */
package net.valmera.network;

import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;
import net.valmera.rpg.PlayerProfileData;
import net.valmera.rpg.PlayerRace;

public final class ProfilePayloadBridge {
    private ProfilePayloadBridge() {
    }

    /**
     * Turns an abilities-side profile into the rpg record, mapping the enums through the legacy
     * helpers below.
     */
    public static PlayerProfileData toLegacy(net.valmera.abilities.playerclass.PlayerProfileData profile) {
        // A null profile is replaced by a blank one (empty name, rank E, age 0, MALE, every
        // numeric field 0, needsSetup true) and is then converted like any other profile.
        net.valmera.abilities.playerclass.PlayerProfileData safe = profile == null
                ? new net.valmera.abilities.playerclass.PlayerProfileData(
                "", PlayerRank.E, 0, PlayerGender.MALE,
                0, 0, 0, 0, 0, 0, 0, 0, true)
                : profile;
        // Arguments are positional. The hybrid slots take the effective hybrid races rather than
        // raw fields. Reordering the constructor parameters would silently swap same-typed ints
        // such as the stat bonuses.
        return new PlayerProfileData(
                safe.name(), legacyRank(safe.rank()), safe.age(), legacyGender(safe.gender()),
                safe.characterClass(), safe.mageSchoolOne(), safe.mageSchoolTwo(),
                legacyRace(safe.race()), legacyRace(safe.effectiveHybridPrimaryRace()),
                legacyRace(safe.effectiveHybridSecondaryRace()), safe.experience(), safe.points(),
                safe.strengthBonus(), safe.dexterityBonus(), safe.healthBonus(), safe.defenseBonus(),
                safe.staminaBonus(), safe.intelligenceBonus(), safe.needsSetup());
    }

    /**
     * Inverse of toLegacy, field for field, with races mapped back through currentRace.
     */
    public static net.valmera.abilities.playerclass.PlayerProfileData toCurrent(PlayerProfileData profile) {
        if (profile == null) {
            // Builds the blank default directly, using the same values toLegacy substitutes for
            // null.
            return new net.valmera.abilities.playerclass.PlayerProfileData(
                    "", PlayerRank.E, 0, PlayerGender.MALE,
                    0, 0, 0, 0, 0, 0, 0, 0, true);
        }
        return new net.valmera.abilities.playerclass.PlayerProfileData(
                profile.name(), currentRank(profile.rank()), profile.age(), currentGender(profile.gender()),
                profile.characterClass(), profile.mageSchoolOne(), profile.mageSchoolTwo(),
                currentRace(profile.race()), currentRace(profile.effectiveHybridPrimaryRace()),
                currentRace(profile.effectiveHybridSecondaryRace()), profile.experience(), profile.points(),
                profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(),
                profile.staminaBonus(), profile.intelligenceBonus(), profile.needsSetup());
    }

    /**
     * Both sides use the same imported PlayerRank, so the name round-trip returns the input
     * itself. Only null changes: it becomes E.
     */
    private static PlayerRank legacyRank(PlayerRank rank) {
        try {
            return PlayerRank.valueOf((rank == null ? PlayerRank.E : rank).name());
        } catch (IllegalArgumentException ignored) {
            return PlayerRank.E;
        }
    }

    private static PlayerGender legacyGender(PlayerGender gender) {
        try {
            return PlayerGender.valueOf((gender == null ? PlayerGender.MALE : gender).name());
        } catch (IllegalArgumentException ignored) {
            return PlayerGender.MALE;
        }
    }

    /**
     * Crosses between the two race enums by constant name. A null race is sent as HUMANO's name,
     * and PlayerRace.parse decides what a name unknown to the rpg enum becomes.
     */
    private static PlayerRace legacyRace(net.valmera.abilities.race.PlayerRace race) {
        return PlayerRace.parse((race == null ? net.valmera.abilities.race.PlayerRace.HUMANO : race).name());
    }

    private static PlayerRank currentRank(PlayerRank rank) {
        try {
            return PlayerRank.valueOf((rank == null ? PlayerRank.E : rank).name());
        } catch (IllegalArgumentException ignored) {
            return PlayerRank.E;
        }
    }

    private static PlayerGender currentGender(PlayerGender gender) {
        try {
            return PlayerGender.valueOf((gender == null ? PlayerGender.MALE : gender).name());
        } catch (IllegalArgumentException ignored) {
            return PlayerGender.MALE;
        }
    }

    /**
     * Null and any name with no matching constant in the abilities enum both end as HUMANO. For a
     * name present only in the rpg enum, valueOf throws IllegalArgumentException and the catch
     * supplies the default.
     */
    private static net.valmera.abilities.race.PlayerRace currentRace(PlayerRace race) {
        if (race == null) {
            return net.valmera.abilities.race.PlayerRace.HUMANO;
        }
        try {
            return net.valmera.abilities.race.PlayerRace.valueOf(race.name());
        } catch (IllegalArgumentException ignored) {
            return net.valmera.abilities.race.PlayerRace.HUMANO;
        }
    }
}
