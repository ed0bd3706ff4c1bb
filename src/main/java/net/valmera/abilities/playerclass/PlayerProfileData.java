/*
 * Holds one player's character profile as an immutable record and derives level, experience
 * progress and capped attributes from it. The compact constructor normalizes inputs: null or blank
 * values get defaults, mage schools are kept only for a mage class with an accepted pair, hybrid
 * lineages are kept only for the hybrid race, and numbers are clamped at zero. Every shorter
 * constructor delegates to the canonical one, so the same normalization always runs. Each
 * attribute combines a rank floor, a class base value and spent bonus points, capped at 100, while
 * experience is consumed level by level against a requirement that grows 20% per level.
 */
package net.valmera.abilities.playerclass;

import net.valmera.abilities.race.PlayerRace;
import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;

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
     * Used only as the health base, because ClassStats carries no health value.
     */
    private static final int BASE_STAT = 10;
    /**
     * Fallback class when no class is given or the given name does not resolve to a canonical one.
     */
    public static final String DEFAULT_CLASS = "Guerreiro";
    public static final int POINTS_PER_LEVEL = 5;
    /**
     * Level 1 needs 100 experience to advance; each later level needs 1.2 times the one before, so
     * 120 for level 2 and 144 for level 3.
     */
    private static final int BASE_LEVEL_EXPERIENCE = 100;
    private static final double LEVEL_EXPERIENCE_GROWTH = 1.2D;

    /**
     * Profile with no class or race data: default class, empty mage schools and HUMANO for race
     * and both lineages.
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
     * Keeps the given class and schools; race and lineages default to HUMANO.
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
     * Keeps the given race and lineages; class falls back to the default with no schools.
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
     * Assignments to the parameters here become the stored field values, so later methods can rely
     * on non-null text, rank, gender and race, and on non-negative numbers.
     */
    public PlayerProfileData {
        name = name == null ? "" : name.trim();
        rank = rank == null ? PlayerRank.E : rank;
        gender = gender == null ? PlayerGender.MALE : gender;
        // The class is normalized first because the mage check below resolves the normalized name.
        characterClass = normalizeClass(characterClass);
        mageSchoolOne = MageSchool.canonicalName(mageSchoolOne);
        mageSchoolTwo = MageSchool.canonicalName(mageSchoolTwo);
        // Both schools are cleared for any non-mage class, and also for a mage whose pair
        // MageSchool.areDistinctAndValid rejects, so a half-chosen pair is not kept.
        if (!isMageClass(characterClass)) {
            mageSchoolOne = "";
            mageSchoolTwo = "";
        } else if (!MageSchool.areDistinctAndValid(mageSchoolOne, mageSchoolTwo)) {
            mageSchoolOne = "";
            mageSchoolTwo = "";
        }

        race = race == null ? PlayerRace.HUMANO : race;
        // A lineage that is null or itself HIBRIDO becomes HUMANO, so a hybrid never lists a
        // hybrid lineage.
        hybridPrimaryRace = sanitizeLineage(hybridPrimaryRace);
        hybridSecondaryRace = sanitizeLineage(hybridSecondaryRace);
        // Lineages only mean something for a hybrid; other races store HUMANO for both.
        if (race != PlayerRace.HIBRIDO) {
            hybridPrimaryRace = PlayerRace.HUMANO;
            hybridSecondaryRace = PlayerRace.HUMANO;
        }

        // Only lower bounds are applied here; attribute getters apply the cap of 100.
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
     * Subtracts each level's requirement in turn until the remainder no longer covers the next
     * one. With 250 experience: 250-100=150 reaches level 2, 150-120=30 reaches level 3, and 30 <
     * 144 stops at level 3.
     */
    public int level() {
        int remaining = experience;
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
     * Same loop as level() but returns the leftover, so 250 experience gives 30; both loops must
     * stay identical for the progress bar to agree with the level.
     */
    public int currentExperience() {
        int remaining = experience;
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
     * Returns the full requirement of the current level, not what is still missing: 250 experience
     * at level 3 gives 144.
     */
    public int experienceToNextLevel() {
        return experienceRequirementForLevel(level());
    }

    /**
     * Fraction of the current level completed, clamped to 0..1; 30 of 144 gives about 0.21. The
     * zero guard protects the division, though requirements are at least 1.
     */
    public double experienceProgress() {
        int required = experienceToNextLevel();
        if (required <= 0) {
            return 0D;
        }
        return Math.max(0D, Math.min(1D, (double) currentExperience() / (double) required));
    }

    /**
     * Bonus points add on top of the higher of the rank floor and class base. For example, rank C
     * (floor 30), a class base of 25 and 5 bonus points give 35.
     */
    public int strength() {
        return Math.min(100, Math.max(rankFloor().strength(), classStats().strength()) + strengthBonus);
    }

    public int dexterity() {
        return Math.min(100, Math.max(rankFloor().dexterity(), classStats().dexterity()) + dexterityBonus);
    }

    /**
     * Health has no class component, so the rank floor competes with BASE_STAT instead.
     */
    public int health() {
        return Math.min(100, Math.max(rankFloor().health(), BASE_STAT) + healthBonus);
    }

    public int defense() {
        return Math.min(100, Math.max(rankFloor().defense(), classStats().defense()) + defenseBonus);
    }

    public int stamina() {
        return Math.min(100, Math.max(rankFloor().stamina(), classStats().stamina()) + staminaBonus);
    }

    public int intelligence() {
        return Math.min(100, Math.max(rankFloor().intelligence(), classStats().intelligence()) + intelligenceBonus);
    }

    /**
     * Alternate spelling kept for callers; delegates to intelligence().
     */
    @Deprecated
    public int inteligence() {
        return this.intelligence();
    }

    /**
     * Another alternate spelling; also delegates to intelligence().
     */
    @Deprecated
    public int intelijence() {
        return this.intelligence();
    }

    /**
     * Needs both the setup flag cleared and a non-blank name; the name is already trimmed by the
     * constructor.
     */
    public boolean isCreated() {
        return !needsSetup && !name.isBlank();
    }

    public String statusText() {
        return isCreated() ? "Personagem criado" : "Configuração necessária";
    }

    public boolean isMageSelected() {
        return isMageClass(characterClass);
    }

    public boolean hasTwoMageSchools() {
        return MageSchool.areDistinctAndValid(mageSchoolOne, mageSchoolTwo);
    }

    public MageSchool primaryMageSchool() {
        return MageSchool.fromName(mageSchoolOne);
    }

    public MageSchool secondaryMageSchool() {
        return MageSchool.fromName(mageSchoolTwo);
    }

    /**
     * Shows a prompt when neither school is set and an ellipsis for a missing half.
     */
    public String mageSchoolsLabel() {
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

    /**
     * A hybrid uses the first active ability of its primary lineage; other races use their own
     * first ability.
     */
    public String primaryAbilityLabel() {
        if (isHybrid()) {
            return hybridPrimaryRace.hasActiveAbilityOne() ? hybridPrimaryRace.activeAbilityOne() : "Sem habilidade ativa na linhagem primária.";
        }
        return race.hasActiveAbilityOne() ? race.activeAbilityOne() : "Sem habilidade ativa.";
    }

    /**
     * A hybrid takes the first ability of its secondary lineage, not a second ability; other races
     * use their own second ability.
     */
    public String secondaryAbilityLabel() {
        if (isHybrid()) {
            return hybridSecondaryRace.hasActiveAbilityOne() ? hybridSecondaryRace.activeAbilityOne() : "Sem habilidade ativa na linhagem secundária.";
        }
        return race.hasActiveAbilityTwo() ? race.activeAbilityTwo() : "Sem segunda habilidade ativa.";
    }

    /**
     * Sum of all bonus points; compare with totalEarnedLevelPoints() to find unspent points.
     */
    public int spentAttributePoints() {
        return strengthBonus + dexterityBonus + healthBonus + defenseBonus + staminaBonus + intelligenceBonus;
    }

    /**
     * Points start after level 1, so level 3 earns (3-1)*5 = 10.
     */
    public int totalEarnedLevelPoints() {
        return Math.max(0, level() - 1) * POINTS_PER_LEVEL;
    }

    /**
     * Levels below 1 are treated as 1; the result is rounded, so level 4 gives 100*1.728 = 172.8,
     * rounded to 173.
     */
    public static int experienceRequirementForLevel(int level) {
        int safeLevel = Math.max(1, level);
        return Math.max(1, (int) Math.round(BASE_LEVEL_EXPERIENCE * Math.pow(LEVEL_EXPERIENCE_GROWTH, safeLevel - 1)));
    }

    /**
     * Cumulative experience needed to reach the given level: level 3 totals 100+120 = 220, and
     * level 1 or lower needs 0.
     */
    public static int experienceForLevel(int level) {
        int safeLevel = Math.max(1, level);
        int total = 0;
        for (int current = 1; current < safeLevel; current++) {
            total += experienceRequirementForLevel(current);
        }
        return total;
    }

    /**
     * Returns the lineage only for a hybrid, otherwise HUMANO, matching what the constructor
     * stores.
     */
    public PlayerRace effectiveHybridPrimaryRace() {
        return isHybrid() ? hybridPrimaryRace : PlayerRace.HUMANO;
    }

    public PlayerRace effectiveHybridSecondaryRace() {
        return isHybrid() ? hybridSecondaryRace : PlayerRace.HUMANO;
    }

    private ClassStats classStats() {
        return statsForClass(characterClass);
    }

    private RankStats rankFloor() {
        return statsForRank(rank);
    }

    /**
     * Unrecognized class names fall back to GUERREIRO values, so this never fails on bad input.
     */
    public static ClassStats statsForClass(String characterClass) {
        PlayerClassType type = PlayerClassType.fromName(characterClass);
        if (type == null) {
            type = PlayerClassType.GUERREIRO;
        }
        return new ClassStats(type.strength(), type.dexterity(), type.defense(), type.stamina(), type.intelligence());
    }

    /**
     * Each rank step raises every floor by 10, from 10 at E to 90 at SOMBRA; a null rank is
     * treated as E.
     */
    public static RankStats statsForRank(PlayerRank rank) {
        PlayerRank safeRank = rank == null ? PlayerRank.E : rank;
        return switch (safeRank) {
            case E -> new RankStats(10, 10, 10, 10, 10, 10);
            case D -> new RankStats(20, 20, 20, 20, 20, 20);
            case C -> new RankStats(30, 30, 30, 30, 30, 30);
            case B -> new RankStats(40, 40, 40, 40, 40, 40);
            case A -> new RankStats(50, 50, 50, 50, 50, 50);
            case S -> new RankStats(60, 60, 60, 60, 60, 60);
            case NACIONAL -> new RankStats(70, 70, 70, 70, 70, 70);
            case MONARCA -> new RankStats(80, 80, 80, 80, 80, 80);
            case SOMBRA -> new RankStats(90, 90, 90, 90, 90, 90);
        };
    }

    private static boolean isMageClass(String characterClass) {
        return PlayerClassType.fromName(characterClass) == PlayerClassType.MAGO;
    }

    /**
     * Maps any name to its canonical spelling and uses the default class when the canonical form
     * is blank.
     */
    public static String normalizeClass(String value) {
        String canonical = PlayerClassType.canonicalName(value);
        return canonical.isBlank() ? DEFAULT_CLASS : canonical;
    }

    private static String sanitizeText(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Keeps lineage slots to concrete races by replacing null and HIBRIDO with HUMANO.
     */
    private static PlayerRace sanitizeLineage(PlayerRace race) {
        return race == null || race == PlayerRace.HIBRIDO ? PlayerRace.HUMANO : race;
    }

    /**
     * Class base values in getter order; there is no health component.
     */
    public record ClassStats(int strength, int dexterity, int defense, int stamina, int intelligence) {
    }

    /**
     * Same order as ClassStats plus health as the last component.
     */
    public record RankStats(int strength, int dexterity, int defense, int stamina, int intelligence, int health) {
    }
}
