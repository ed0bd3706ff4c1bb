/*
 * Holds the client's copy of the player profile and a delayed request to open the setup screen.
 * Each sync packet replaces the profile and sets or clears the request according to its needsSetup
 * flag. The client hooks poll isSetupScreenPending and tickSetupScreenDelay every tick and clear
 * the request once the screen is handled.
 */
package net.valmera.client.profile;

import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.network.packet.profile.PlayerProfileSyncPacket;
import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;

public final class ProfileClientState {
    private static final int SETUP_SCREEN_DELAY_TICKS = 10;

    /**
     * Placeholder profile used until the first sync arrives.
     */
    private static PlayerProfileData currentProfile =
            new PlayerProfileData("", PlayerRank.E, 0, PlayerGender.MALE, 0, 0, 0, 0, 0, 0, 0, 0, true);
    private static boolean setupScreenPending;
    private static int setupScreenDelayTicks;

    private ProfileClientState() {
    }

    public static void updateFromServer(PlayerProfileSyncPacket packet) {
        currentProfile = new PlayerProfileData(
                packet.name(),
                parseRank(packet.rank()),
                packet.age(),
                parseGender(packet.gender()),
                packet.characterClass(),
                packet.mageSchoolOne(),
                packet.mageSchoolTwo(),
                parseRace(packet.race()),
                parseRace(packet.hybridPrimaryRace()),
                parseRace(packet.hybridSecondaryRace()),
                packet.experience(),
                packet.points(),
                packet.strengthBonus(),
                packet.dexterityBonus(),
                packet.healthBonus(),
                packet.defenseBonus(),
                packet.staminaBonus(),
                packet.intelligenceBonus(),
                packet.needsSetup()
        );
        // Every sync that still needs setup restarts the full 10-tick delay.
        if (packet.needsSetup()) {
            requestSetupScreen();
        } else {
            clearSetupScreenRequest();
        }
    }

    public static PlayerProfileData getCurrentProfile() {
        return currentProfile;
    }

    public static void requestSetupScreen() {
        setupScreenPending = true;
        setupScreenDelayTicks = SETUP_SCREEN_DELAY_TICKS;
    }

    public static boolean isSetupScreenPending() {
        return setupScreenPending;
    }

    /**
     * Returns true only once the delay has been counted down. After a request, calls 1 to 10
     * return false and call 11 returns true. It keeps returning true until the request is cleared.
     */
    public static boolean tickSetupScreenDelay() {
        if (!setupScreenPending) {
            return false;
        }
        if (setupScreenDelayTicks > 0) {
            --setupScreenDelayTicks;
            return false;
        }
        return true;
    }

    public static void clearSetupScreenRequest() {
        setupScreenPending = false;
        setupScreenDelayTicks = 0;
    }

    /**
     * Names must match a rank constant exactly; unknown names fall back to E.
     */
    private static PlayerRank parseRank(String raw) {
        try {
            return PlayerRank.valueOf(raw);
        } catch (IllegalArgumentException ex) {
            return PlayerRank.E;
        }
    }

    /**
     * Unknown or null names fall back to MALE.
     */
    private static PlayerGender parseGender(String raw) {
        try {
            return PlayerGender.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return PlayerGender.MALE;
        }
    }

    /**
     * Unknown or null names fall back to HUMANO.
     */
    private static PlayerRace parseRace(String raw) {
        try {
            return PlayerRace.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return PlayerRace.HUMANO;
        }
    }
}
