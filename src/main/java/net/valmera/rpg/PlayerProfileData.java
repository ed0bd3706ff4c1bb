/*
 * Holds a player's RPG character sheet as an immutable record and works out level, experience
 * progress, attribute totals and ability labels from it. The compact constructor normalizes every
 * input. Nulls become defaults, text is trimmed, negative numbers become zero, hybrid parent races
 * are corrected and mage schools are cleared for non-mage classes. The shorter constructors fill
 * in race, class or intelligence defaults and delegate to the full one, so every instance passes
 * through that normalization. Level and leftover experience come from walking a per-level
 * requirement that grows geometrically. Each attribute combines a class base, a race value
 * (averaged for hybrids) and a spent bonus, clamped to 1..100.
 */
package net.valmera.rpg;

import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;

import java.text.Normalizer;
import java.util.Locale;

/**
 * needsSetup marks a profile whose character creation is unfinished; isCreated and statusText read
 * it together with the name.
 */
public record PlayerProfileData(
        String name,
        PlayerRank rank,
        int age,
        PlayerGender gender,
        String characterClass,
        String mageSchoolOne,
        String mageSchoolTwo,
        PlayerRace race,
        PlayerRace hybridPrimaryRace,
        PlayerRace hybridSecondaryRace,
        int experience,
        int points,
        int strengthBonus,
        int dexterityBonus,
        int healthBonus,
        int defenseBonus,
        int staminaBonus,
        int intelligenceBonus,
        boolean needsSetup
) {
    /**
     * Subtracted once from each attribute sum, so a race value of 10 leaves the class base
     * unchanged; a race value of 12 adds 2.
     */
    private static final int BASE_STAT = 10;
    public static final String DEFAULT_CLASS = "Guerreiro";
    /**
     * Granted for every level gained beyond level 1; see totalEarnedLevelPoints.
     */
    public static final int POINTS_PER_LEVEL = 5;
    /**
     * Level 1 needs 100 experience, and each later level needs 20% more than the one before: level
     * 2 needs round(100 * 1.2) = 120 and level 3 needs 144.
     */
    private static final int BASE_LEVEL_EXPERIENCE = 100;
    private static final double LEVEL_EXPERIENCE_GROWTH = 1.20D;

    /**
     * Layout without race fields: all three races become HUMANO, so the profile is never a hybrid.
     */
    public PlayerProfileData(
            String name,
            PlayerRank rank,
            int age,
            PlayerGender gender,
            String characterClass,
            String mageSchoolOne,
            String mageSchoolTwo,
            int experience,
            int points,
            int strengthBonus,
            int dexterityBonus,
            int healthBonus,
            int defenseBonus,
            int staminaBonus,
            int intelligenceBonus,
            boolean needsSetup
    ) {
        this(
                name,
                rank,
                age,
                gender,
                characterClass,
                mageSchoolOne,
                mageSchoolTwo,
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                experience,
                points,
                strengthBonus,
                dexterityBonus,
                healthBonus,
                defenseBonus,
                staminaBonus,
                intelligenceBonus,
                needsSetup
        );
    }

    /**
     * Layout without class, schools or race: the class becomes DEFAULT_CLASS, the schools are
     * empty and the races are HUMANO.
     */
    public PlayerProfileData(
            String name,
            PlayerRank rank,
            int age,
            PlayerGender gender,
            int experience,
            int points,
            int strengthBonus,
            int dexterityBonus,
            int healthBonus,
            int defenseBonus,
            int staminaBonus,
            int intelligenceBonus,
            boolean needsSetup
    ) {
        this(
                name,
                rank,
                age,
                gender,
                DEFAULT_CLASS,
                "",
                "",
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                experience,
                points,
                strengthBonus,
                dexterityBonus,
                healthBonus,
                defenseBonus,
                staminaBonus,
                intelligenceBonus,
                needsSetup
        );
    }

    /**
     * Layout with races but no class: the class becomes DEFAULT_CLASS and both schools are empty,
     * so the constructor keeps no mage schools.
     */
    public PlayerProfileData(
            String name,
            PlayerRank rank,
            int age,
            PlayerGender gender,
            PlayerRace race,
            PlayerRace hybridPrimaryRace,
            PlayerRace hybridSecondaryRace,
            int experience,
            int points,
            int strengthBonus,
            int dexterityBonus,
            int healthBonus,
            int defenseBonus,
            int staminaBonus,
            int intelligenceBonus,
            boolean needsSetup
    ) {
        this(
                name,
                rank,
                age,
                gender,
                DEFAULT_CLASS,
                "",
                "",
                race,
                hybridPrimaryRace,
                hybridSecondaryRace,
                experience,
                points,
                strengthBonus,
                dexterityBonus,
                healthBonus,
                defenseBonus,
                staminaBonus,
                intelligenceBonus,
                needsSetup
        );
    }

    /**
     * Layout without an intelligence bonus, which is passed on as 0.
     */
    public PlayerProfileData(
            String name,
            PlayerRank rank,
            int age,
            PlayerGender gender,
            String characterClass,
            String mageSchoolOne,
            String mageSchoolTwo,
            PlayerRace race,
            PlayerRace hybridPrimaryRace,
            PlayerRace hybridSecondaryRace,
            int experience,
            int points,
            int strengthBonus,
            int dexterityBonus,
            int healthBonus,
            int defenseBonus,
            int staminaBonus,
            boolean needsSetup
    ) {
        this(
                name,
                rank,
                age,
                gender,
                characterClass,
                mageSchoolOne,
                mageSchoolTwo,
                race,
                hybridPrimaryRace,
                hybridSecondaryRace,
                experience,
                points,
                strengthBonus,
                dexterityBonus,
                healthBonus,
                defenseBonus,
                staminaBonus,
                0,
                needsSetup
        );
    }

    /**
     * Reassigning the parameters here changes the values stored in the fields; order matters
     * because the hybrid fix-up and the mage check read the already normalized race and class.
     */
    public PlayerProfileData {
        name = name == null ? "" : name.trim();
        rank = rank == null ? PlayerRank.E : rank;
        gender = gender == null ? PlayerGender.MALE : gender;
        characterClass = normalizeClass(characterClass);
        mageSchoolOne = sanitizeText(mageSchoolOne);
        mageSchoolTwo = sanitizeText(mageSchoolTwo);
        race = race == null ? PlayerRace.HUMANO : race;
        hybridPrimaryRace = hybridPrimaryRace == null ? PlayerRace.HUMANO : hybridPrimaryRace;
        hybridSecondaryRace = hybridSecondaryRace == null ? PlayerRace.HUMANO : hybridSecondaryRace;
        // Hybrid parents only matter for hybrids; they must be two distinct non-hybrid races.
        if (race != PlayerRace.HIBRIDO) {
            // Parent races of a non-hybrid are reset whatever was passed, so equality between
            // profiles doesn't depend on ignored input.
            hybridPrimaryRace = PlayerRace.HUMANO;
            hybridSecondaryRace = PlayerRace.HUMANO;
        } else {
            // Example: HIBRIDO with parents HIBRIDO and HUMANO; the primary becomes HUMANO, then
            // the secondary equals it and becomes ELFOS.
            if (hybridPrimaryRace == PlayerRace.HIBRIDO) {
                hybridPrimaryRace = PlayerRace.HUMANO;
            }
            if (hybridSecondaryRace == PlayerRace.HIBRIDO || hybridSecondaryRace == hybridPrimaryRace) {
                // When both parents are ELFOS, the secondary becomes HUMANO instead, so the two
                // parents always end up distinct.
                hybridSecondaryRace = hybridPrimaryRace == PlayerRace.HUMANO ? PlayerRace.ELFOS : PlayerRace.HUMANO;
            }
        }
        // The check uses the accent- and case-folded key, so " MAGO " counts as mage, while
        // "Necromante" does not and loses its schools.
        if (!isMageClass(characterClass)) {
            mageSchoolOne = "";
            mageSchoolTwo = "";
        }
        // Only a lower bound is applied; large values are kept as given.
        age = Math.max(0, age);
        experience = Math.max(0, experience);
        points = Math.max(0, points);
        strengthBonus = Math.max(0, strengthBonus);
        dexterityBonus = Math.max(0, dexterityBonus);
        healthBonus = Math.max(0, healthBonus);
        defenseBonus = Math.max(0, defenseBonus);
        staminaBonus = Math.max(0, staminaBonus);
        intelligenceBonus = Math.max(0, intelligenceBonus);
    }

    /**
     * Starts a blank profile that still needs setup; a null name is stored as "" by the
     * constructor.
     */
    public static PlayerProfileData empty(String name) {
        return new PlayerProfileData(
                name,
                PlayerRank.E,
                0,
                PlayerGender.MALE,
                DEFAULT_CLASS,
                "",
                "",
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                true
        );
    }

    /**
     * Spends experience level by level until the remainder no longer covers the next requirement.
     * Example: 250 experience, minus 100 leaves 150 (level 2), minus 120 leaves 30 (level 3), and
     * 30 < 144 stops the walk at level 3. The loop ends because each requirement is at least 1.
     */
    public int level() {
        int remaining = this.experience;
        int level = 1;
        int requirement = experienceRequirementForLevel(level);
        while (remaining >= requirement) {
            remaining -= requirement;
            level++;
            requirement = experienceRequirementForLevel(level);
        }
        return level;
    }

    /**
     * Repeats the walk in level() but returns the leftover, which is 30 for 250 experience.
     */
    public int currentExperience() {
        int remaining = this.experience;
        int level = 1;
        int requirement = experienceRequirementForLevel(level);
        while (remaining >= requirement) {
            remaining -= requirement;
            level++;
            requirement = experienceRequirementForLevel(level);
        }
        return remaining;
    }

    /**
     * Returns the size of the current level's band, not the amount still missing: 250 experience
     * gives level 3 and 144, although only 114 more is needed.
     */
    public int experienceToNextLevel() {
        return experienceRequirementForLevel(level());
    }

    /**
     * Example: 30 of 144 gives about 0.208; the result is clamped to 0..1.
     */
    public double experienceProgress() {
        int required = experienceToNextLevel();
        if (required <= 0) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, currentExperience() / (double) required));
    }

    /**
     * Example: a Guerreiro with class strength 9, a race strength of 12 and a bonus of 3 gets 9 +
     * 12 - 10 + 3 = 14.
     */
    public int strength() {
        return clampStat(classStats().strength() + effectiveRaceStrength() - BASE_STAT + strengthBonus);
    }

    public int dexterity() {
        return clampStat(classStats().dexterity() + effectiveRaceDexterity() - BASE_STAT + dexterityBonus);
    }

    /**
     * ClassStats has no health component, so BASE_STAT cancels out and health is the race value
     * plus the bonus.
     */
    public int health() {
        return clampStat(BASE_STAT + effectiveRaceHealth() - BASE_STAT + healthBonus);
    }

    public int defense() {
        return clampStat(classStats().defense() + effectiveRaceDefense() - BASE_STAT + defenseBonus);
    }

    public int stamina() {
        return clampStat(classStats().stamina() + effectiveRaceStamina() - BASE_STAT + staminaBonus);
    }

    public int intelligence() {
        return clampStat(classStats().intelligence() + effectiveRaceIntelligence() - BASE_STAT + intelligenceBonus);
    }

    @Deprecated
    public int inteligence() {
        return intelligence();
    }

    @Deprecated
    public int intelijence() {
        return intelligence();
    }

    public boolean isCreated() {
        // The name is never null here because the constructor replaces null with "".
        return !needsSetup && !name.isBlank();
    }

    public String statusText() {
        // A created profile shows its level, race and class display names; otherwise it shows the
        // setup prompt.
        return isCreated()
                ? "Nv. " + level() + " | " + race().displayName() + " | " + classType().displayName()
                : "Configuração necessária";
    }

    public boolean isMageSelected() {
        return isMageClass(characterClass);
    }

    public PlayerClassType classType() {
        return PlayerClassType.fromName(characterClass);
    }

    public MageSchool primaryMageSchool() {
        return MageSchool.fromName(mageSchoolOne);
    }

    public MageSchool secondaryMageSchool() {
        return MageSchool.fromName(mageSchoolTwo);
    }

    /**
     * Both schools are always blank for non-mage classes, because the constructor clears them.
     */
    public boolean hasTwoMageSchools() {
        return !mageSchoolOne.isBlank() && !mageSchoolTwo.isBlank();
    }

    public String mageSchoolsLabel() {
        // Empty slots are shown as "...", and when both are empty the label asks for two choices.
        if (mageSchoolOne.isBlank() && mageSchoolTwo.isBlank()) {
            return "Escolha 2";
        }
        if (mageSchoolTwo.isBlank()) {
            return mageSchoolOne + ", ...";
        }
        if (mageSchoolOne.isBlank()) {
            return "..., " + mageSchoolTwo;
        }
        return mageSchoolOne + ", " + mageSchoolTwo;
    }

    public boolean isHybrid() {
        return race == PlayerRace.HIBRIDO;
    }

    public String primaryAbilityLabel() {
        // A hybrid shows its primary parent's first active ability, falling back to that race's
        // passive ability.
        PlayerRace effective = isHybrid() ? effectiveHybridPrimaryRace() : race();
        return effective.hasActiveAbilityOne() ? effective.activeAbilityOne() : effective.passiveAbility();
    }

    public String secondaryAbilityLabel() {
        // A hybrid's second label comes from its secondary parent, with the same active-or-passive
        // rule; a non-hybrid uses its own race's second active ability or fixed text.
        if (isHybrid()) {
            return effectiveHybridSecondaryRace().hasActiveAbilityOne()
                    ? effectiveHybridSecondaryRace().activeAbilityOne()
                    : effectiveHybridSecondaryRace().passiveAbility();
        }
        return race().hasActiveAbilityTwo() ? race().activeAbilityTwo() : "Sem segunda habilidade ativa.";
    }

    public int spentAttributePoints() {
        // Sums the six bonuses, each already non-negative after construction.
        return strengthBonus + dexterityBonus + healthBonus + defenseBonus + staminaBonus + intelligenceBonus;
    }

    public int totalEarnedLevelPoints() {
        // Level 3 earns (3 - 1) * 5 = 10 points; level 1 earns none.
        return Math.max(0, level() - 1) * POINTS_PER_LEVEL;
    }

    public int unspentLevelPoints() {
        // Floored at zero, so bonuses that exceed the earned points never produce a negative
        // result.
        return Math.max(0, totalEarnedLevelPoints() - spentAttributePoints());
    }

    public static int experienceRequirementForLevel(int level) {
        // Levels below 1 are treated as 1, and the result is at least 1, which keeps the walks in
        // level() and currentExperience() moving forward.
        int safeLevel = Math.max(1, level);
        int requirement = (int) Math.round(BASE_LEVEL_EXPERIENCE * Math.pow(LEVEL_EXPERIENCE_GROWTH, safeLevel - 1));
        return Math.max(1, requirement);
    }

    /**
     * Total experience needed to reach a level: level 3 needs 100 + 120 = 220, which level() maps
     * back to level 3, and level 1 or less needs 0.
     */
    public static int experienceForLevel(int level) {
        int safeLevel = Math.max(1, level);
        int total = 0;
        for (int current = 1; current < safeLevel; current++) {
            total += experienceRequirementForLevel(current);
        }
        return total;
    }

    public PlayerRace effectiveHybridPrimaryRace() {
        // Non-hybrids return their own race, so callers can treat both cases the same way.
        return isHybrid() ? hybridPrimaryRace : race;
    }

    public PlayerRace effectiveHybridSecondaryRace() {
        return isHybrid() ? hybridSecondaryRace : race;
    }

    private int effectiveRaceStrength() {
        return effectiveRaceStat(PlayerRace::strength);
    }

    private int effectiveRaceDexterity() {
        return effectiveRaceStat(PlayerRace::dexterity);
    }

    private int effectiveRaceHealth() {
        return effectiveRaceStat(PlayerRace::health);
    }

    private int effectiveRaceDefense() {
        return effectiveRaceStat(PlayerRace::defense);
    }

    private int effectiveRaceStamina() {
        return effectiveRaceStat(PlayerRace::stamina);
    }

    private int effectiveRaceIntelligence() {
        return effectiveRaceStat(PlayerRace::intelligence);
    }

    // Hybrids use the rounded average of both parent races' stat.
    private int effectiveRaceStat(RaceStatGetter getter) {
        // Example for a hybrid: parent values 12 and 9 give 10.5, which Math.round on a float
        // rounds to 11; the result is floored at 1.
        if (!isHybrid()) {
            return getter.get(race);
        }
        return Math.max(1, Math.round((getter.get(effectiveHybridPrimaryRace()) + getter.get(effectiveHybridSecondaryRace())) / 2.0F));
    }

    private ClassStats classStats() {
        return statsForClass(characterClass);
    }

    public static ClassStats statsForClass(String characterClass) {
        // Keys are folded to lowercase without accents, so "Clérigo" matches "clerigo"; an unknown
        // or blank class gets 6 in every stat. The argument order is strength, dexterity, defense,
        // stamina, intelligence.
        return switch (normalizeKey(characterClass)) {
            case "guerreiro" -> new ClassStats(9, 5, 7, 7, 2);
            case "mago" -> new ClassStats(1, 3, 3, 5, 18);
            case "arqueiro" -> new ClassStats(4, 13, 3, 7, 3);
            case "assassino" -> new ClassStats(5, 15, 2, 6, 2);
            case "paladino" -> new ClassStats(7, 2, 10, 7, 4);
            case "necromante" -> new ClassStats(1, 3, 2, 5, 19);
            case "clerigo" -> new ClassStats(3, 2, 7, 6, 12);
            case "barbaro" -> new ClassStats(14, 3, 5, 7, 1);
            case "druida" -> new ClassStats(3, 4, 5, 6, 12);
            case "monge" -> new ClassStats(5, 10, 4, 9, 2);
            case "bardo" -> new ClassStats(2, 8, 2, 5, 13);
            case "bruxo" -> new ClassStats(2, 3, 3, 5, 17);
            case "cacador" -> new ClassStats(5, 10, 4, 8, 3);
            case "ladino" -> new ClassStats(4, 14, 2, 7, 3);
            case "cavaleiro" -> new ClassStats(7, 2, 11, 9, 1);
            default -> new ClassStats(6, 6, 6, 6, 6);
        };
    }

    private static int clampStat(int value) {
        // Keeps every derived attribute within 1..100.
        return Math.max(1, Math.min(100, value));
    }

    private static boolean isMageClass(String characterClass) {
        return "mago".equals(normalizeKey(characterClass));
    }

    private static String normalizeClass(String value) {
        // A null or blank class falls back to DEFAULT_CLASS.
        String clean = sanitizeText(value);
        return clean.isBlank() ? DEFAULT_CLASS : clean;
    }

    private static String sanitizeText(String value) {
        return value == null ? "" : value.trim();
    }

    private static String normalizeKey(String value) {
        // Lowercases with the root locale so the result doesn't depend on the server's locale. NFD
        // splits accented letters into a base letter and combining marks, which \p{M} then
        // removes, leaving ç as c.
        String clean = sanitizeText(value).toLowerCase(Locale.ROOT);
        return Normalizer.normalize(clean, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .replace('ç', 'c');
    }

    /**
     * Filled with PlayerRace accessor method references, letting effectiveRaceStat average any one
     * stat.
     */
    private interface RaceStatGetter {
        int get(PlayerRace race);
    }

    /**
     * Per-class base attributes read by the stat methods; health has no component here.
     */
    public record ClassStats(
            int strength,
            int dexterity,
            int defense,
            int stamina,
            int intelligence
    ) {
    }
}
