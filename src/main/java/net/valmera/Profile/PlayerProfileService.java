/*
 * Keeps a player's character profile as separate keys in the entity's persistent NBT compound and
 * turns them into an immutable PlayerProfileData value and back. read first normalizes the tag by
 * writing a default rank and reconciling the two name keys, then parses each field with a
 * fallback. save writes every field back and passes the name to FakeNameService. The experience
 * and rebirth methods call read, build a new record and call save, so they depend on read's
 * normalization. copyOnClone carries the keys over to a cloned player, and syncToClient sends a
 * given profile to its owner as one packet.
 */
package net.valmera.profile;

import net.valmera.ModSounds;
import net.valmera.NbtCompat;
import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.network.packet.profile.PlayerProfileSyncPacket;
import net.valmera.server.fakename.FakeNameService;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerProfileService {
    /**
     * These strings are the storage format in the player's persistent data, and other classes can
     * use them because they are public. Renaming one leaves values already saved under the old
     * name unread for existing players.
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
    public static final String PROFILE_EXPERIENCE_KEY = "profile_experience";
    public static final String PROFILE_POINTS_KEY = "profile_points";
    public static final String PROFILE_STRENGTH_BONUS_KEY = "profile_strength_bonus";
    public static final String PROFILE_DEXTERITY_BONUS_KEY = "profile_dexterity_bonus";
    public static final String PROFILE_HEALTH_BONUS_KEY = "profile_health_bonus";
    public static final String PROFILE_DEFENSE_BONUS_KEY = "profile_defense_bonus";
    public static final String PROFILE_STAMINA_BONUS_KEY = "profile_stamina_bonus";
    public static final String PROFILE_INTELLIGENCE_BONUS_KEY = "profile_intelligence_bonus";

    /**
     * Gets the display name each time save, setProfileName or clearProfileName runs, so the shown
     * name follows the stored profile name.
     */
    private final FakeNameService fakeNameService;

    public PlayerProfileService(FakeNameService fakeNameService) {
        this.fakeNameService = fakeNameService;
    }

    /**
     * Not read-only: ensureDefaults and synchronizeNames may write or remove keys in the tag
     * before any parsing. needsSetup is worked out from the tag after that normalization.
     */
    public PlayerProfileData read(Player player) {
        CompoundTag tag = player.getPersistentData();
        ensureDefaults(tag);

        // Must run before isMissingRequiredData at the end, because it can fill profile_name from
        // the "fakename" key and so change whether setup is still needed.
        String name = synchronizeNames(tag);

        // A missing age reads as 0 but still counts as missing for needsSetup, while a stored 0
        // does not.
        int age = tag.contains(PROFILE_AGE_KEY) ? NbtCompat.getInt(tag, PROFILE_AGE_KEY, 0) : 0;
        PlayerRank rank = parseRank(NbtCompat.getString(tag, PROFILE_RANK_KEY, PlayerRank.E.name()));
        // The empty default fails valueOf, so a missing gender reads as MALE even though
        // needsSetup reports it as missing.
        PlayerGender gender = parseGender(NbtCompat.getString(tag, PROFILE_GENDER_KEY, ""));
        // The class is a free string with a "Guerreiro" default and is not checked against any
        // list here.
        String characterClass = NbtCompat.getString(tag, PROFILE_CLASS_KEY, "Guerreiro");
        String mageSchoolOne = NbtCompat.getString(tag, PROFILE_MAGE_SCHOOL_ONE_KEY, "");
        String mageSchoolTwo = NbtCompat.getString(tag, PROFILE_MAGE_SCHOOL_TWO_KEY, "");
        // Missing or unknown race names fall back to HUMANO through parseRace, and the two hybrid
        // lineage fields do the same.
        PlayerRace race = parseRace(NbtCompat.getString(tag, PROFILE_RACE_KEY, PlayerRace.HUMANO.name()));
        PlayerRace hybridPrimaryRace = parseRace(NbtCompat.getString(tag, PROFILE_HYBRID_PRIMARY_RACE_KEY, PlayerRace.HUMANO.name()));
        PlayerRace hybridSecondaryRace = parseRace(NbtCompat.getString(tag, PROFILE_HYBRID_SECONDARY_RACE_KEY, PlayerRace.HUMANO.name()));
        int experience = NbtCompat.getInt(tag, PROFILE_EXPERIENCE_KEY, 0);
        int points = NbtCompat.getInt(tag, PROFILE_POINTS_KEY, 0);

        int strengthBonus = NbtCompat.getInt(tag, PROFILE_STRENGTH_BONUS_KEY, 0);
        int dexterityBonus = NbtCompat.getInt(tag, PROFILE_DEXTERITY_BONUS_KEY, 0);
        int healthBonus = NbtCompat.getInt(tag, PROFILE_HEALTH_BONUS_KEY, 0);
        int defenseBonus = NbtCompat.getInt(tag, PROFILE_DEFENSE_BONUS_KEY, 0);
        int staminaBonus = NbtCompat.getInt(tag, PROFILE_STAMINA_BONUS_KEY, 0);
        int intelligenceBonus = NbtCompat.getInt(tag, PROFILE_INTELLIGENCE_BONUS_KEY, 0);

        return new PlayerProfileData(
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
                intelligenceBonus,
                isMissingRequiredData(tag)
        );
    }

    /**
     * Overwrites every profile key but never stores needsSetup, which the next read works out
     * again from which keys are present. The hybrid lineages are written from
     * effectiveHybridPrimaryRace and effectiveHybridSecondaryRace, so those returned values are
     * what the next read parses back.
     */
    public void save(ServerPlayer player, PlayerProfileData profile) {
        CompoundTag tag = player.getPersistentData();
        tag.putString(PROFILE_NAME_KEY, profile.name());
        tag.putString(PROFILE_RANK_KEY, profile.rank().name());
        tag.putInt(PROFILE_AGE_KEY, profile.age());
        tag.putString(PROFILE_GENDER_KEY, profile.gender().name());
        tag.putString(PROFILE_CLASS_KEY, profile.characterClass());
        tag.putString(PROFILE_MAGE_SCHOOL_ONE_KEY, profile.mageSchoolOne());
        tag.putString(PROFILE_MAGE_SCHOOL_TWO_KEY, profile.mageSchoolTwo());
        tag.putString(PROFILE_RACE_KEY, profile.race().name());
        tag.putString(PROFILE_HYBRID_PRIMARY_RACE_KEY, profile.effectiveHybridPrimaryRace().name());
        tag.putString(PROFILE_HYBRID_SECONDARY_RACE_KEY, profile.effectiveHybridSecondaryRace().name());
        tag.putInt(PROFILE_EXPERIENCE_KEY, profile.experience());
        tag.putInt(PROFILE_POINTS_KEY, profile.points());
        tag.putInt(PROFILE_STRENGTH_BONUS_KEY, profile.strengthBonus());
        tag.putInt(PROFILE_DEXTERITY_BONUS_KEY, profile.dexterityBonus());
        tag.putInt(PROFILE_HEALTH_BONUS_KEY, profile.healthBonus());
        tag.putInt(PROFILE_DEFENSE_BONUS_KEY, profile.defenseBonus());
        tag.putInt(PROFILE_STAMINA_BONUS_KEY, profile.staminaBonus());
        tag.putInt(PROFILE_INTELLIGENCE_BONUS_KEY, profile.intelligenceBonus());

        // A blank name is still stored under profile_name, but the display name is cleared rather
        // than set to blank.
        if (profile.name().isBlank()) {
            fakeNameService.clearFakeName(player);
        } else {
            fakeNameService.setFakeName(player, profile.name());
        }
    }

    /**
     * Copies only the keys the original has, so any value the clone already holds under an absent
     * key stays as it is. The "fakename" key and the selection-unlock flag are not copied, and the
     * clone's next read rebuilds "fakename" from profile_name through synchronizeNames.
     */
    public void copyOnClone(Player original, Player clone) {
        CompoundTag originalTag = original.getPersistentData();
        CompoundTag cloneTag = clone.getPersistentData();
        copyIfPresent(originalTag, cloneTag, PROFILE_NAME_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_RANK_KEY);
        if (originalTag.contains(PROFILE_AGE_KEY)) {
            cloneTag.putInt(PROFILE_AGE_KEY, NbtCompat.getInt(originalTag, PROFILE_AGE_KEY, 0));
        }
        copyIfPresent(originalTag, cloneTag, PROFILE_GENDER_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_CLASS_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_MAGE_SCHOOL_ONE_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_MAGE_SCHOOL_TWO_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_RACE_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_HYBRID_PRIMARY_RACE_KEY);
        copyIfPresent(originalTag, cloneTag, PROFILE_HYBRID_SECONDARY_RACE_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_EXPERIENCE_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_POINTS_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_STRENGTH_BONUS_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_DEXTERITY_BONUS_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_HEALTH_BONUS_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_DEFENSE_BONUS_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_STAMINA_BONUS_KEY);
        copyIntIfPresent(originalTag, cloneTag, PROFILE_INTELLIGENCE_BONUS_KEY);
    }

    /**
     * A null name becomes "" and the value is trimmed. Unlike save, a blank result is still passed
     * to setFakeName rather than clearFakeName.
     */
    public void setProfileName(ServerPlayer player, String name) {
        String cleanName = name == null ? "" : name.trim();
        player.getPersistentData().putString(PROFILE_NAME_KEY, cleanName);
        fakeNameService.setFakeName(player, cleanName);
    }

    /**
     * Removes the key instead of writing a blank value, so isMissingRequiredData sees the name as
     * missing.
     */
    public void clearProfileName(ServerPlayer player) {
        player.getPersistentData().remove(PROFILE_NAME_KEY);
        fakeNameService.clearFakeName(player);
    }

    /**
     * Adds 2% per point of intelligence to the base amount, rounds to the nearest whole number and
     * never returns less than 1. For example, intelligence 10 with base 50 gives 50 × 1.2 = 60,
     * and a base of 0 still gives 1. The call to read may normalize the tag.
     */
    public int computeExperienceReward(ServerPlayer player, int baseExperience) {
        PlayerProfileData profile = read(player);
        double multiplier = 1.0 + (profile.intelligence() * 0.02);
        return Math.max(1, (int) Math.round(baseExperience * multiplier));
    }

    /**
     * Adds experience and grants 5 attribute points for each level gained, then saves. Two records
     * are built because level() must be taken from the new experience before the points can be
     * worked out. For example, going from level 3 to level 5 adds 10 points.
     */
    public PlayerProfileData awardExperience(ServerPlayer player, int amount) {
        PlayerProfileData current = read(player);
        int oldLevel = current.level();
        // Negative amounts are clamped to 0, so this method never lowers experience.
        int newExperience = current.experience() + Math.max(0, amount);
        PlayerProfileData updated = new PlayerProfileData(
                current.name(),
                current.rank(),
                current.age(),
                current.gender(),
                current.characterClass(),
                current.mageSchoolOne(),
                current.mageSchoolTwo(),
                current.race(),
                current.effectiveHybridPrimaryRace(),
                current.effectiveHybridSecondaryRace(),
                newExperience,
                current.points(),
                current.strengthBonus(),
                current.dexterityBonus(),
                current.healthBonus(),
                current.defenseBonus(),
                current.staminaBonus(),
                current.intelligenceBonus(),
                current.needsSetup()
        );

        int gainedLevels = Math.max(0, updated.level() - oldLevel);
        if (gainedLevels > 0) {
            updated = new PlayerProfileData(
                    updated.name(),
                    updated.rank(),
                    updated.age(),
                    updated.gender(),
                    updated.characterClass(),
                    updated.mageSchoolOne(),
                    updated.mageSchoolTwo(),
                    updated.race(),
                    updated.effectiveHybridPrimaryRace(),
                    updated.effectiveHybridSecondaryRace(),
                    updated.experience(),
                    updated.points() + (gainedLevels * 5),
                    updated.strengthBonus(),
                    updated.dexterityBonus(),
                    updated.healthBonus(),
                    updated.defenseBonus(),
                    updated.staminaBonus(),
                    updated.intelligenceBonus(),
                    updated.needsSetup()
            );
        }

        // The profile is saved before the sound plays, so a failure in playback cannot lose the
        // awarded experience.
        save(player, updated);

        if (gainedLevels > 0) {
            // A null player on the server level sends the sound to every nearby player, including
            // this one.
            player.level().playSound(
                    null,
                    player.blockPosition(),
                    ModSounds.LEVEL_UP.get(),
                    SoundSource.PLAYERS,
                    1.0F,
                    1.0F
            );
        }

        return updated;
    }

    /**
     * Moves every spent attribute point back into the free pool and sets all six bonuses to 0. For
     * example, 12 spent points and 3 free points give 15 free points. needsSetup is carried over
     * unchanged.
     */
    public PlayerProfileData rebirthPoints(ServerPlayer player) {
        PlayerProfileData current = read(player);
        int refundedPoints = current.spentAttributePoints();
        PlayerProfileData updated = new PlayerProfileData(
                current.name(),
                current.rank(),
                current.age(),
                current.gender(),
                current.characterClass(),
                current.mageSchoolOne(),
                current.mageSchoolTwo(),
                current.race(),
                current.effectiveHybridPrimaryRace(),
                current.effectiveHybridSecondaryRace(),
                current.experience(),
                current.points() + refundedPoints,
                0, 0, 0, 0, 0, 0,
                current.needsSetup()
        );
        save(player, updated);
        return updated;
    }

    /**
     * Keeps the current mage schools only when the current class is "Mago". The four-argument
     * overload then drops them unless the new class is also "Mago".
     */
    public PlayerProfileData rebirthClass(ServerPlayer player, String newClass) {
        PlayerProfileData current = read(player);
        String schoolOne = "Mago".equals(current.characterClass()) ? current.mageSchoolOne() : "";
        String schoolTwo = "Mago".equals(current.characterClass()) ? current.mageSchoolTwo() : "";
        return rebirthClass(player, newClass, schoolOne, schoolTwo);
    }

    /**
     * A null or blank class becomes "Guerreiro", and any other value is trimmed but not checked.
     * The returned record has needsSetup set to false, but the next read works it out again from
     * the tag.
     */
    public PlayerProfileData rebirthClass(ServerPlayer player, String newClass, String mageSchoolOne, String mageSchoolTwo) {
        PlayerProfileData current = read(player);
        String selectedClass = newClass != null && !newClass.isBlank()
                ? newClass.trim()
                : "Guerreiro";

        String selectedSchoolOne = "";
        String selectedSchoolTwo = "";
        // Schools are kept only for the exact, case-sensitive class "Mago" with a pair that passes
        // areDistinctAndValid, and they are stored in canonical form. Any other case clears both
        // schools, including an invalid pair.
        if ("Mago".equals(selectedClass) && MageSchool.areDistinctAndValid(mageSchoolOne, mageSchoolTwo)) {
            selectedSchoolOne = MageSchool.canonicalName(mageSchoolOne);
            selectedSchoolTwo = MageSchool.canonicalName(mageSchoolTwo);
        }

        PlayerProfileData updated = new PlayerProfileData(
                current.name(),
                current.rank(),
                current.age(),
                current.gender(),
                selectedClass,
                selectedSchoolOne,
                selectedSchoolTwo,
                current.race(),
                current.effectiveHybridPrimaryRace(),
                current.effectiveHybridSecondaryRace(),
                current.experience(),
                current.points(),
                current.strengthBonus(),
                current.dexterityBonus(),
                current.healthBonus(),
                current.defenseBonus(),
                current.staminaBonus(),
                current.intelligenceBonus(),
                false
        );
        save(player, updated);
        return updated;
    }

    /**
     * Resets the identity fields so the player goes through setup again, while rank, experience,
     * points and bonuses are kept. The keys are removed before save, and then removed again after
     * save, because save writes placeholder defaults for them.
     */
    public PlayerProfileData rebirthRace(ServerPlayer player) {
        PlayerProfileData current = read(player);
        // The name is cleared here and save receives a blank name, so the display name is cleared
        // on both paths.
        clearProfileName(player);
        player.getPersistentData().remove(PROFILE_AGE_KEY);
        player.getPersistentData().remove(PROFILE_GENDER_KEY);
        player.getPersistentData().remove(PROFILE_CLASS_KEY);
        player.getPersistentData().remove(PROFILE_MAGE_SCHOOL_ONE_KEY);
        player.getPersistentData().remove(PROFILE_MAGE_SCHOOL_TWO_KEY);
        player.getPersistentData().remove(PROFILE_RACE_KEY);
        player.getPersistentData().remove(PROFILE_HYBRID_PRIMARY_RACE_KEY);
        player.getPersistentData().remove(PROFILE_HYBRID_SECONDARY_RACE_KEY);
        PlayerProfileData updated = new PlayerProfileData(
                "",
                current.rank(),
                0,
                PlayerGender.MALE,
                "Guerreiro",
                "",
                "",
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                PlayerRace.HUMANO,
                current.experience(),
                current.points(),
                current.strengthBonus(),
                current.dexterityBonus(),
                current.healthBonus(),
                current.defenseBonus(),
                current.staminaBonus(),
                current.intelligenceBonus(),
                true
        );
        save(player, updated);
        // Removes the values save just wrote, so the keys are absent rather than holding defaults.
        // The final read therefore reports needsSetup as true, because name, age, gender and race
        // are missing. The hybrid lineage keys are not removed a second time, so the HUMANO values
        // that save wrote stay stored.
        player.getPersistentData().remove(PROFILE_NAME_KEY);
        player.getPersistentData().remove(PROFILE_AGE_KEY);
        player.getPersistentData().remove(PROFILE_GENDER_KEY);
        player.getPersistentData().remove(PROFILE_CLASS_KEY);
        player.getPersistentData().remove(PROFILE_MAGE_SCHOOL_ONE_KEY);
        player.getPersistentData().remove(PROFILE_MAGE_SCHOOL_TWO_KEY);
        player.getPersistentData().remove(PROFILE_RACE_KEY);
        return read(player);
    }

    /**
     * When newRace is HIBRIDO, the two HUMANO lineages are equal, so the four-argument overload
     * changes the secondary lineage to GOBLIN.
     */
    public PlayerProfileData rebirthRace(ServerPlayer player, PlayerRace newRace) {
        return rebirthRace(player, newRace, PlayerRace.HUMANO, PlayerRace.HUMANO);
    }

    /**
     * A null race becomes HUMANO. Lineages apply only when the race is HIBRIDO, and every other
     * race stores HUMANO for both. The returned record has needsSetup set to false.
     */
    public PlayerProfileData rebirthRace(ServerPlayer player, PlayerRace newRace, PlayerRace hybridPrimary, PlayerRace hybridSecondary) {
        PlayerProfileData current = read(player);
        PlayerRace selectedRace = newRace == null ? PlayerRace.HUMANO : newRace;
        PlayerRace selectedPrimary = selectedRace == PlayerRace.HIBRIDO ? sanitizeRebirthLineage(hybridPrimary) : PlayerRace.HUMANO;
        PlayerRace selectedSecondary = selectedRace == PlayerRace.HIBRIDO ? sanitizeRebirthLineage(hybridSecondary) : PlayerRace.HUMANO;
        // Two equal lineages are split apart: the secondary becomes GOBLIN when the primary is
        // HUMANO, and HUMANO otherwise. For example, (null, HUMANO) becomes HUMANO and HUMANO,
        // which ends as HUMANO and GOBLIN.
        if (selectedRace == PlayerRace.HIBRIDO && selectedPrimary == selectedSecondary) {
            selectedSecondary = selectedPrimary == PlayerRace.HUMANO ? PlayerRace.GOBLIN : PlayerRace.HUMANO;
        }

        PlayerProfileData updated = new PlayerProfileData(
                current.name(),
                current.rank(),
                current.age(),
                current.gender(),
                current.characterClass(),
                current.mageSchoolOne(),
                current.mageSchoolTwo(),
                selectedRace,
                selectedPrimary,
                selectedSecondary,
                current.experience(),
                current.points(),
                current.strengthBonus(),
                current.dexterityBonus(),
                current.healthBonus(),
                current.defenseBonus(),
                current.staminaBonus(),
                current.intelligenceBonus(),
                false
        );
        save(player, updated);
        return updated;
    }

    /**
     * A lineage of null or HIBRIDO becomes HUMANO, so a hybrid can never have HIBRIDO as one of
     * its own lineages.
     */
    private static PlayerRace sanitizeRebirthLineage(PlayerRace race) {
        return race == null || race == PlayerRace.HIBRIDO ? PlayerRace.HUMANO : race;
    }

    /**
     * Sets a one-time permission flag that consumeSelectionUnlock reads and clears.
     */
    public void unlockSelectionSetup(ServerPlayer player) {
        player.getPersistentData().putBoolean("profile_selection_unlocked", true);
    }

    /**
     * Returns true at most once for each unlock, because a true flag is removed as soon as it is
     * read. A missing flag reads as false.
     */
    public boolean consumeSelectionUnlock(ServerPlayer player) {
        boolean unlocked = NbtCompat.getBoolean(player.getPersistentData(), "profile_selection_unlocked", false);
        if (unlocked) {
            player.getPersistentData().remove("profile_selection_unlocked");
        }
        return unlocked;
    }

    /**
     * Sends the given profile as it is, without calling read. Enums are sent by name, and
     * needsSetup is included so the client knows whether setup is still pending.
     */
    public void syncToClient(ServerPlayer player, PlayerProfileData profile) {
        PacketDistributor.sendToPlayer(player, new PlayerProfileSyncPacket(
                profile.name(),
                profile.rank().name(),
                profile.age(),
                profile.gender().name(),
                profile.characterClass(),
                profile.mageSchoolOne(),
                profile.mageSchoolTwo(),
                profile.race().name(),
                profile.effectiveHybridPrimaryRace().name(),
                profile.effectiveHybridSecondaryRace().name(),
                profile.experience(),
                profile.points(),
                profile.strengthBonus(),
                profile.dexterityBonus(),
                profile.healthBonus(),
                profile.defenseBonus(),
                profile.staminaBonus(),
                profile.intelligenceBonus(),
                profile.needsSetup()
        ));
    }

    /**
     * Only the rank is written into the tag. All other fields get their defaults at parse time and
     * are not stored.
     */
    private void ensureDefaults(CompoundTag tag) {
        if (!tag.contains(PROFILE_RANK_KEY)) {
            tag.putString(PROFILE_RANK_KEY, PlayerRank.E.name());
        }
    }

    /**
     * A non-blank "fakename" value takes priority over profile_name, and both values are trimmed.
     * Any key that differs from the chosen name is rewritten. For example, "fakename" " Aria "
     * with an empty profile_name sets both keys to "Aria". When both names are blank, the blank
     * keys are removed and "" is returned. The comparison uses trimmed values, so a padded stored
     * value that trims to the chosen name is left padded.
     */
    private String synchronizeNames(CompoundTag tag) {
        String profileName = NbtCompat.getString(tag, PROFILE_NAME_KEY, "").trim();
        String fakeName = NbtCompat.getString(tag, "fakename", "").trim();
        String canonicalName = !fakeName.isBlank() ? fakeName : profileName;

        if (canonicalName.isBlank()) {
            if (tag.contains(PROFILE_NAME_KEY) && profileName.isBlank()) {
                tag.remove(PROFILE_NAME_KEY);
            }
            if (tag.contains("fakename") && fakeName.isBlank()) {
                tag.remove("fakename");
            }
            return "";
        }

        if (!canonicalName.equals(profileName)) {
            tag.putString(PROFILE_NAME_KEY, canonicalName);
        }
        if (!canonicalName.equals(fakeName)) {
            tag.putString("fakename", canonicalName);
        }
        return canonicalName;
    }

    /**
     * Age is checked only for presence, while name, gender and race are checked for blankness. The
     * class and the mage schools are not required.
     */
    private boolean isMissingRequiredData(CompoundTag tag) {
        return NbtCompat.getString(tag, PROFILE_NAME_KEY, "").isBlank()
                || !tag.contains(PROFILE_AGE_KEY)
                || NbtCompat.getString(tag, PROFILE_GENDER_KEY, "").isBlank()
                || NbtCompat.getString(tag, PROFILE_RACE_KEY, "").isBlank();
    }

    /**
     * Uses an exact, case-sensitive valueOf, unlike PlayerRank.valueOfOrDefault, and falls back to
     * E for null or unknown text.
     */
    private PlayerRank parseRank(String raw) {
        try {
            return PlayerRank.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return PlayerRank.E;
        }
    }

    /**
     * Falls back to MALE for null or unknown text, which includes the empty default that read
     * passes for a missing gender.
     */
    private PlayerGender parseGender(String raw) {
        try {
            return PlayerGender.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return PlayerGender.MALE;
        }
    }

    /**
     * Falls back to HUMANO for null or unknown text.
     */
    private PlayerRace parseRace(String raw) {
        try {
            return PlayerRace.valueOf(raw);
        } catch (IllegalArgumentException | NullPointerException ex) {
            return PlayerRace.HUMANO;
        }
    }

    /**
     * The presence check keeps the clone from getting "" for keys the original never had, which
     * would overwrite any value the clone already holds.
     */
    private void copyIfPresent(CompoundTag from, CompoundTag to, String key) {
        if (from.contains(key)) {
            to.putString(key, NbtCompat.getString(from, key, ""));
        }
    }

    private void copyIntIfPresent(CompoundTag from, CompoundTag to, String key) {
        if (from.contains(key)) {
            to.putInt(key, NbtCompat.getInt(from, key, 0));
        }
    }
}
