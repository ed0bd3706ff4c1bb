/*
 * Reads and writes a player's RPG profile as flat entries in the player's persistent-data
 * CompoundTag, with one key per field, and turns them into immutable PlayerProfileData values.
 * Each mutator follows the same cycle: read the current profile, build a changed copy with the
 * full constructor, save it, then read it back so callers get what the tag now holds. Both read
 * and save pass through normalizeAvailablePoints, so the points returned are never below the
 * profile's unspentLevelPoints. Saving also sets or clears the player's fake name and reapplies
 * attributes and racial effects, so a save changes the player as well as the tag.
 */
package net.valmera.rpg;

import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class PlayerProfileService {
    /**
     * Shared instance; its only field is the fake name helper, and all profile data lives in each
     * player's own tag.
     */
    public static final PlayerProfileService INSTANCE = new PlayerProfileService();
    /**
     * Tag keys for each stored field; read and save must use the same keys, and renaming one makes
     * earlier saved values read as missing, giving an empty string or 0.
     */
    public static final String PROFILE_NAME_KEY = "profile_name";
    public static final String PROFILE_RANK_KEY = "profile_rank";
    public static final String PROFILE_AGE_KEY = "profile_age";
    public static final String PROFILE_GENDER_KEY = "profile_gender";
    public static final String PROFILE_CLASS_KEY = "profile_class";
    public static final String PROFILE_MAGE_SCHOOL_ONE_KEY = "profile_mage_school_one";
    public static final String PROFILE_MAGE_SCHOOL_TWO_KEY = "profile_mage_school_two";
    public static final String PROFILE_RACE_KEY = "profile_race";
    public static final String PROFILE_HYBRID_PRIMARY_RACE_KEY = "profile_hybrid_primary_race";
    public static final String PROFILE_HYBRID_SECONDARY_RACE_KEY = "profile_hybrid_secondary_race";
    /**
     * Points on disk may be lower than what read returns, because read raises them during
     * normalization.
     */
    public static final String PROFILE_EXPERIENCE_KEY = "profile_experience";
    public static final String PROFILE_POINTS_KEY = "profile_points";
    /**
     * Each bonus key accumulates points spent through allocateStat, one bonus point per point
     * spent.
     */
    public static final String PROFILE_STRENGTH_BONUS_KEY = "profile_strength_bonus";
    public static final String PROFILE_DEXTERITY_BONUS_KEY = "profile_dexterity_bonus";
    public static final String PROFILE_HEALTH_BONUS_KEY = "profile_health_bonus";
    public static final String PROFILE_DEFENSE_BONUS_KEY = "profile_defense_bonus";
    public static final String PROFILE_STAMINA_BONUS_KEY = "profile_stamina_bonus";
    public static final String PROFILE_INTELLIGENCE_BONUS_KEY = "profile_intelligence_bonus";

    /**
     * save uses this to set the profile name as the player's fake name, or to clear it when the
     * name is blank.
     */
    private final FakeNameService fakeNameService = new FakeNameService();

    public PlayerProfileData read(Player player) {
        // Missing keys are not errors: CompoundTag returns an empty string or 0 for absent
        // entries, so a new player reads as a blank profile with defaults.
        CompoundTag tag = player.getPersistentData();
        // parse falls back to HUMANO for empty or unknown text, so a player with no race entry
        // reads as HUMANO.
        PlayerRace race = PlayerRace.parse(tag.getString(PROFILE_RACE_KEY));
        PlayerRace hybridPrimary = PlayerRace.parse(tag.getString(PROFILE_HYBRID_PRIMARY_RACE_KEY));
        PlayerRace hybridSecondary = PlayerRace.parse(tag.getString(PROFILE_HYBRID_SECONDARY_RACE_KEY));
        int storedPoints = tag.getInt(PROFILE_POINTS_KEY);
        // Rank and gender fall back to E and MALE when the stored text is missing or unrecognised,
        // and an empty class becomes "Guerreiro". The last argument, needsSetup, is never stored;
        // it is recomputed here as true when the name is blank or the class key was never written,
        // and because save always writes the class key, after the first save it depends only on
        // the name.
        PlayerProfileData raw = new PlayerProfileData(
                tag.getString(PROFILE_NAME_KEY),
                PlayerRank.valueOfOrDefault(tag.getString(PROFILE_RANK_KEY), PlayerRank.E),
                tag.getInt(PROFILE_AGE_KEY),
                PlayerGender.valueOfOrDefault(tag.getString(PROFILE_GENDER_KEY), PlayerGender.MALE),
                tag.getString(PROFILE_CLASS_KEY).isBlank() ? "Guerreiro" : tag.getString(PROFILE_CLASS_KEY),
                tag.getString(PROFILE_MAGE_SCHOOL_ONE_KEY),
                tag.getString(PROFILE_MAGE_SCHOOL_TWO_KEY),
                race,
                hybridPrimary,
                hybridSecondary,
                tag.getInt(PROFILE_EXPERIENCE_KEY),
                storedPoints,
                tag.getInt(PROFILE_STRENGTH_BONUS_KEY),
                tag.getInt(PROFILE_DEXTERITY_BONUS_KEY),
                tag.getInt(PROFILE_HEALTH_BONUS_KEY),
                tag.getInt(PROFILE_DEFENSE_BONUS_KEY),
                tag.getInt(PROFILE_STAMINA_BONUS_KEY),
                tag.getInt(PROFILE_INTELLIGENCE_BONUS_KEY),
                tag.getString(PROFILE_NAME_KEY).isBlank() || !tag.contains(PROFILE_CLASS_KEY)
        );
        // Raises stored points to at least unspentLevelPoints, so callers never see fewer points
        // than that even when the tag holds less.
        return normalizeAvailablePoints(raw);
    }

    public void save(ServerPlayer player, PlayerProfileData profile) {
        // Normalizes again so a caller-built profile with too few points is corrected before it is
        // written.
        PlayerProfileData normalized = normalizeAvailablePoints(profile);
        CompoundTag tag = player.getPersistentData();
        tag.putString(PROFILE_NAME_KEY, normalized.name());
        tag.putString(PROFILE_RANK_KEY, normalized.rank().name());
        tag.putInt(PROFILE_AGE_KEY, normalized.age());
        tag.putString(PROFILE_GENDER_KEY, normalized.gender().name());
        tag.putString(PROFILE_CLASS_KEY, normalized.characterClass());
        tag.putString(PROFILE_MAGE_SCHOOL_ONE_KEY, normalized.mageSchoolOne());
        tag.putString(PROFILE_MAGE_SCHOOL_TWO_KEY, normalized.mageSchoolTwo());
        tag.putString(PROFILE_RACE_KEY, normalized.race().name());
        // Hybrid slots are written from the effective accessors, so whatever those resolve to
        // becomes the stored value on the next read.
        tag.putString(PROFILE_HYBRID_PRIMARY_RACE_KEY, normalized.effectiveHybridPrimaryRace().name());
        tag.putString(PROFILE_HYBRID_SECONDARY_RACE_KEY, normalized.effectiveHybridSecondaryRace().name());
        tag.putInt(PROFILE_EXPERIENCE_KEY, normalized.experience());
        tag.putInt(PROFILE_POINTS_KEY, normalized.points());
        tag.putInt(PROFILE_STRENGTH_BONUS_KEY, normalized.strengthBonus());
        tag.putInt(PROFILE_DEXTERITY_BONUS_KEY, normalized.dexterityBonus());
        tag.putInt(PROFILE_HEALTH_BONUS_KEY, normalized.healthBonus());
        tag.putInt(PROFILE_DEFENSE_BONUS_KEY, normalized.defenseBonus());
        tag.putInt(PROFILE_STAMINA_BONUS_KEY, normalized.staminaBonus());
        tag.putInt(PROFILE_INTELLIGENCE_BONUS_KEY, normalized.intelligenceBonus());
        // A blank name clears the fake name instead of setting an empty one.
        if (normalized.name().isBlank()) {
            this.fakeNameService.clearFakeName(player);
        } else {
            this.fakeNameService.setFakeName(player, normalized.name());
        }
        // Runs last, after every key is written, using the normalized profile.
        applyAttributes(player, normalized);
    }

    public PlayerProfileData awardExperience(ServerPlayer player, int amount) {
        PlayerProfileData current = read(player);
        int oldLevel = current.level();
        // Negative amounts are clamped to 0, so this call can never remove experience.
        int newExperience = current.experience() + Math.max(0, amount);
        // This copy exists only to compute the level reached with the new experience; its points
        // are left unchanged.
        PlayerProfileData leveled = withExperience(current, newExperience, current.points());
        // Example: level 3 before and level 5 after gives 2 gained levels and 10 extra points; the
        // max keeps a lower computed level from taking points away.
        int gainedLevels = Math.max(0, leveled.level() - oldLevel);
        PlayerProfileData updated = withExperience(current, newExperience, current.points() + (gainedLevels * 5));
        save(player, updated);
        // Re-reads so the result includes the normalization applied during save and read.
        return read(player);
    }

    /**
     * Stores className as given; an empty name is written as empty and reads back as "Guerreiro".
     */
    public PlayerProfileData setClass(ServerPlayer player, String className) {
        PlayerProfileData current = read(player);
        PlayerProfileData updated = new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), className, current.mageSchoolOne(), current.mageSchoolTwo(), current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points(), current.strengthBonus(), current.dexterityBonus(), current.healthBonus(), current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
        save(player, updated);
        return read(player);
    }

    public PlayerProfileData setRace(ServerPlayer player, PlayerRace race) {
        PlayerProfileData current = read(player);
        // A null race falls back to HUMANO, the same default that parse uses; the hybrid slots
        // keep their effective values.
        PlayerRace safeRace = race == null ? PlayerRace.HUMANO : race;
        PlayerProfileData updated = new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(), safeRace, current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), current.points(), current.strengthBonus(), current.dexterityBonus(), current.healthBonus(), current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
        save(player, updated);
        return read(player);
    }

    public PlayerProfileData allocateStat(ServerPlayer player, String stat, int amount) {
        PlayerProfileData current = read(player);
        // Amounts below 1 count as 1, then spending is capped by available points: with 3 points
        // and amount 10, spend is 3 and points drop to 0.
        int safeAmount = Math.max(1, amount);
        int spend = Math.min(current.points(), safeAmount);
        // With no points to spend, returns the freshly read profile without saving anything.
        if (spend <= 0) {
            return current;
        }
        // Stat names are trimmed and lower-cased with Locale.ROOT; the aliases include Portuguese
        // forms with and without accents as well as English names.
        String normalized = stat == null ? "" : stat.trim().toLowerCase(Locale.ROOT);
        PlayerProfileData data = switch (normalized) {
            case "for", "forca", "força", "strength" -> copyWithBonuses(current, spend, 0, 0, 0, 0, 0, -spend);
            case "dex", "destreza", "dexterity" -> copyWithBonuses(current, 0, spend, 0, 0, 0, 0, -spend);
            case "vida", "saude", "saúde", "health" -> copyWithBonuses(current, 0, 0, spend, 0, 0, 0, -spend);
            case "def", "defesa", "defense" -> copyWithBonuses(current, 0, 0, 0, spend, 0, 0, -spend);
            case "sta", "stamina", "estamina" -> copyWithBonuses(current, 0, 0, 0, 0, spend, 0, -spend);
            case "int", "inteligencia", "inteligência", "intelligence" -> copyWithBonuses(current, 0, 0, 0, 0, 0, spend, -spend);
            // An unrecognised stat leaves the profile unchanged, but it is still saved and read
            // again below.
            default -> current;
        };
        PlayerProfileData updated = data;
        save(player, updated);
        return read(player);
    }

    /**
     * Public so callers can reapply stats without saving; attributes are applied before racial
     * effects.
     */
    public void applyAttributes(ServerPlayer player, PlayerProfileData profile) {
        PlayerProfileAttributes.apply(player, profile);
        RaceAbilityHandler.applyRacialEffects(player, profile);
    }

    private static PlayerProfileData normalizeAvailablePoints(PlayerProfileData profile) {
        int points = Math.max(profile.points(), profile.unspentLevelPoints());
        return new PlayerProfileData(profile.name(), profile.rank(), profile.age(), profile.gender(), profile.characterClass(), profile.mageSchoolOne(), profile.mageSchoolTwo(), profile.race(), profile.effectiveHybridPrimaryRace(), profile.effectiveHybridSecondaryRace(), profile.experience(), points, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(), profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus(), profile.needsSetup());
    }

    /**
     * Replaces only experience and points; every other field is copied, with the hybrid slots
     * taken from the effective accessors.
     */
    private static PlayerProfileData withExperience(PlayerProfileData current, int experience, int points) {
        return new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(), current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), experience, points, current.strengthBonus(), current.dexterityBonus(), current.healthBonus(), current.defenseBonus(), current.staminaBonus(), current.intelligenceBonus(), current.needsSetup());
    }

    /**
     * Adds each delta to its bonus and pointDelta to points, with points floored at 0;
     * allocateStat passes -spend, so points fall by exactly as much as the bonus rises.
     */
    private static PlayerProfileData copyWithBonuses(PlayerProfileData current, int strength, int dexterity, int health, int defense, int stamina, int intelligence, int pointDelta) {
        return new PlayerProfileData(current.name(), current.rank(), current.age(), current.gender(), current.characterClass(), current.mageSchoolOne(), current.mageSchoolTwo(), current.race(), current.effectiveHybridPrimaryRace(), current.effectiveHybridSecondaryRace(), current.experience(), Math.max(0, current.points() + pointDelta), current.strengthBonus() + strength, current.dexterityBonus() + dexterity, current.healthBonus() + health, current.defenseBonus() + defense, current.staminaBonus() + stamina, current.intelligenceBonus() + intelligence, current.needsSetup());
    }

}
