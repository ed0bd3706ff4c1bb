/*
 * Links a player's profile to the spellbook library's attributes and timings.
 * applyMageClassBonuses first strips every modifier this class owns. It then adds max mana and
 * spell power from intelligence above the vanilla baseline, plus mana regen, max mana and school
 * spell power for a player who picked mage with two schools. Cast duration and cooldown follow one
 * shared rule: a school matching the primary or secondary mage school shrinks to 0.85 times, and
 * any other school on a created profile grows to 1.5 times. All modifier ids live under
 * valmera:class/mage/, so clearing finds them by id.
 */
package net.valmera.spells;

import io.redspace.ironsspellbooks.api.events.SpellCooldownAddedEvent;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.profile.PlayerProfileAttributes;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public final class IronSpellsIntegration {
    private static final double MAGE_MANA_REGEN_BONUS = 0.15D;
    private static final double PRIMARY_SCHOOL_POWER_BONUS = 0.3D;
    private static final double MAGE_MAX_MANA_BONUS = 150.0D;
    /**
     * Below 1 speeds up a selected school; above 1 slows every other school, including for players
     * who are not mages.
     */
    private static final double PRIMARY_TIME_MULTIPLIER = 0.85D;
    private static final double PENALTY_TIME_MULTIPLIER = 1.5D;

    private static final ResourceLocation MANA_REGEN_ID = id("mana_regen");
    private static final ResourceLocation MAX_MANA_ID = id("max_mana");
    private static final ResourceLocation INTELLIGENCE_MAX_MANA_ID = id("intelligence_max_mana");
    private static final ResourceLocation INTELLIGENCE_SPELL_POWER_ID = id("intelligence_spell_power");
    private static final ResourceLocation SCHOOL_POWER_ID = id("school_power_affinity");

    /**
     * applyMageClassBonuses never sets these ids, but clearMageClassBonuses still removes them
     * from any player that carries them.
     */
    private static final ResourceLocation LEGACY_CASTING_MOVESPEED_ID = id("casting_movespeed");
    private static final ResourceLocation LEGACY_CAST_TIME_REDUCTION_ID = id("cast_time_reduction");
    private static final ResourceLocation LEGACY_COOLDOWN_REDUCTION_ID = id("cooldown_reduction");
    private static final ResourceLocation LEGACY_PRIMARY_SCHOOL_POWER_ID = id("primary_school_power");
    private static final ResourceLocation LEGACY_SECONDARY_SCHOOL_POWER_ID = id("secondary_school_power");

    private IronSpellsIntegration() {
    }

    public static void applyMageClassBonuses(ServerPlayer player, PlayerProfileData profile) {
        // Clearing first means a profile that lost mage status or changed schools drops its old
        // bonuses. A null or uncreated profile therefore leaves the player with none.
        clearMageClassBonuses(player);
        if (profile == null || !profile.isCreated()) {
            return;
        }

        // Negative intelligence is clamped to 0 before the baseline comparison.
        int intelligence = Math.max(0, profile.intelligence());
        int intelligenceAbove = PlayerProfileAttributes.pointsAboveVanilla(intelligence);
        PlayerProfileAttributes.pointsBelowVanilla(intelligence);

        double intelligenceManaBonus = 0.0D;
        if (intelligenceAbove > 0) {
            // Each point above the baseline gives 2 max mana, so 10 points above gives +20.
            intelligenceManaBonus += intelligenceAbove * 2.0D;
        }
        if (intelligenceManaBonus > 0.0D) {
            setModifier(player, AttributeRegistry.MAX_MANA, INTELLIGENCE_MAX_MANA_ID, intelligenceManaBonus,
                    AttributeModifier.Operation.ADD_VALUE);
        }

        // Each point above gives 2 percent of base spell power, so 10 points above gives an
        // ADD_MULTIPLIED_BASE of 0.2.
        double intelligenceSpellPowerBonus = intelligenceAbove > 0 ? intelligenceAbove * 0.02D : 0.0D;
        if (intelligenceSpellPowerBonus > 0.0D) {
            setModifier(player, AttributeRegistry.SPELL_POWER, INTELLIGENCE_SPELL_POWER_ID,
                    intelligenceSpellPowerBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        }

        boolean validMage = isValidMage(profile);
        // For a non-mage the regen modifier is written with amount 0 rather than removed.
        setModifier(player, AttributeRegistry.MANA_REGEN, MANA_REGEN_ID,
                validMage ? MAGE_MANA_REGEN_BONUS : 0.0D,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        if (validMage) {
            setModifier(player, AttributeRegistry.MAX_MANA, MAX_MANA_ID, MAGE_MAX_MANA_BONUS,
                    AttributeModifier.Operation.ADD_VALUE);
        }

        // Only the two selected schools get the 0.3 bonus; every other school's modifier under the
        // same id is removed.
        for (MageSchool school : MageSchool.values()) {
            if (validMage && isSelectedSchool(profile, school)) {
                setModifier(player, spellPowerAttribute(school), SCHOOL_POWER_ID, PRIMARY_SCHOOL_POWER_BONUS,
                        AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
            } else {
                removeModifier(player, spellPowerAttribute(school), SCHOOL_POWER_ID);
            }
        }
    }

    public static void clearMageClassBonuses(ServerPlayer player) {
        removeModifier(player, AttributeRegistry.MANA_REGEN, MANA_REGEN_ID);
        removeModifier(player, AttributeRegistry.MAX_MANA, MAX_MANA_ID);
        removeModifier(player, AttributeRegistry.MAX_MANA, INTELLIGENCE_MAX_MANA_ID);
        removeModifier(player, AttributeRegistry.SPELL_POWER, INTELLIGENCE_SPELL_POWER_ID);

        removeModifier(player, AttributeRegistry.CASTING_MOVESPEED, LEGACY_CASTING_MOVESPEED_ID);
        removeModifier(player, AttributeRegistry.CAST_TIME_REDUCTION, LEGACY_CAST_TIME_REDUCTION_ID);
        removeModifier(player, AttributeRegistry.COOLDOWN_REDUCTION, LEGACY_COOLDOWN_REDUCTION_ID);

        // Each school's attribute is checked under all three school ids, whichever one it carries.
        for (MageSchool school : MageSchool.values()) {
            Holder<Attribute> attribute = spellPowerAttribute(school);
            removeModifier(player, attribute, SCHOOL_POWER_ID);
            removeModifier(player, attribute, LEGACY_PRIMARY_SCHOOL_POWER_ID);
            removeModifier(player, attribute, LEGACY_SECONDARY_SCHOOL_POWER_ID);
        }
    }

    /**
     * Reads the profile from the server profile service, then scales a cast duration in ticks.
     */
    public static int adjustCastDuration(ServerPlayer player, SchoolType schoolType, int originalDuration) {
        // Zero or negative durations pass through unscaled.
        if (originalDuration <= 0) {
            return originalDuration;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (profile == null || !profile.isCreated()) {
            return originalDuration;
        }

        double multiplier = isPreferredSchool(profile, schoolType)
                ? PRIMARY_TIME_MULTIPLIER
                : PENALTY_TIME_MULTIPLIER;
        // For a preferred school, 40 ticks become round(34.0) = 34. For any other school, 40
        // becomes 60. The floor of 1 keeps a 1-tick cast at 1, since round(0.85) is 1 anyway.
        return Math.max(1, (int) Math.round(originalDuration * multiplier));
    }

    /**
     * Applies the same multiplier rule to the effective cooldown before the library records it;
     * non-player casters are left alone.
     */
    public static void onSpellCooldownAdded(SpellCooldownAddedEvent.Pre event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (profile == null || !profile.isCreated()) {
            return;
        }

        int currentCooldown = event.getEffectiveCooldown();
        // A zero or negative cooldown is left as is.
        if (currentCooldown <= 0) {
            return;
        }

        double multiplier = isPreferredSchool(profile, event.getSpell().getSchoolType())
                ? PRIMARY_TIME_MULTIPLIER
                : PENALTY_TIME_MULTIPLIER;
        // Example: a 100-tick cooldown becomes 85 for a selected school and 150 otherwise, never
        // below 1.
        event.setEffectiveCooldown(Math.max(1, (int) Math.round(currentCooldown * multiplier)));
    }

    private static boolean isPreferredSchool(PlayerProfileData profile, SchoolType schoolType) {
        // Non-mages, mages without two schools, and school types without an id are never
        // preferred.
        if (!isValidMage(profile) || schoolType == null || schoolType.getId() == null) {
            return false;
        }

        // Maps the school id's path, such as the part after the namespace, to a MageSchool; a path
        // with no match yields null and is not preferred.
        MageSchool castSchool = MageSchool.fromName(schoolType.getId().getPath());
        return castSchool != null && isSelectedSchool(profile, castSchool);
    }

    private static boolean isValidMage(PlayerProfileData profile) {
        // A valid mage needs both the mage selection and two chosen schools.
        return profile.isMageSelected() && profile.hasTwoMageSchools();
    }

    private static boolean isSelectedSchool(PlayerProfileData profile, MageSchool school) {
        return school != null && (school == profile.primaryMageSchool()
                || school == profile.secondaryMageSchool());
    }

    private static Holder<Attribute> spellPowerAttribute(MageSchool school) {
        // The switch expression has no default, so it must cover every MageSchool constant to
        // compile.
        return switch (school) {
            case FIRE -> AttributeRegistry.FIRE_SPELL_POWER;
            case ICE -> AttributeRegistry.ICE_SPELL_POWER;
            case LIGHTNING -> AttributeRegistry.LIGHTNING_SPELL_POWER;
            case BLOOD -> AttributeRegistry.BLOOD_SPELL_POWER;
            case HOLY -> AttributeRegistry.HOLY_SPELL_POWER;
            case ENDER -> AttributeRegistry.ENDER_SPELL_POWER;
            case NATURE -> AttributeRegistry.NATURE_SPELL_POWER;
            case EVOCATION -> AttributeRegistry.EVOCATION_SPELL_POWER;
        };
    }

    private static void setModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation modifierId,
                                    double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier current = instance.getModifier(modifierId);
        // Skips the write when an identical modifier is already present; Double.compare gives
        // exact equality, including for 0.0.
        if (current != null && Double.compare(current.amount(), amount) == 0 && current.operation() == operation) {
            return;
        }

        // Permanent modifiers replace any modifier with the same id, so repeated calls never
        // stack.
        instance.addOrReplacePermanentModifier(new AttributeModifier(modifierId, amount, operation));
    }

    private static void removeModifier(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation modifierId) {
        AttributeInstance instance = player.getAttribute(attribute);
        // Checks for the modifier first so only ids that are present are removed.
        if (instance != null && instance.getModifier(modifierId) != null) {
            instance.removeModifier(modifierId);
        }
    }

    @Deprecated
    public static void applyRacialSpellBonuses(ServerPlayer player, PlayerProfileData profile) {
        // No-op: racial spell bonuses are no longer applied.
    }

    @Deprecated
    public static String[] getAvailableSpellSchools(PlayerRace race, String characterClass) {
        // Only the exact class string "Mago" gets schools; any other string, or null, gets an
        // empty array.
        if (!"Mago".equals(characterClass)) {
            return new String[0];
        }

        return switch (race) {
            case VAMPIRO -> new String[]{"blood", "ender", "evocation"};
            case DEMONIO -> new String[]{"fire", "blood", "ender"};
            case CELESTIAL -> new String[]{"holy", "nature", "evocation"};
            case FADA, ELFOS -> new String[]{"nature", "ice", "lightning"};
            default -> new String[]{"fire", "ice", "lightning", "blood", "holy", "ender", "nature", "evocation"};
        };
    }

    @Deprecated
    public static double calculateSpellPowerMultiplier(PlayerRace race, int intelligence) {
        // Intelligence 10 gives 1.2, which CELESTIAL raises to 1.38 and FADA or ELFOS to 1.44.
        double baseMultiplier = 1.0D + Math.max(0, intelligence) * 0.02D;
        return switch (race) {
            case VAMPIRO, DEMONIO -> baseMultiplier * 1.1D;
            case CELESTIAL -> baseMultiplier * 1.15D;
            case FADA, ELFOS -> baseMultiplier * 1.2D;
            default -> baseMultiplier;
        };
    }

    private static ResourceLocation id(String path) {
        // Every id shares the valmera namespace and a class/mage/ path prefix.
        return ResourceLocation.fromNamespaceAndPath("valmera", "class/mage/" + path);
    }
}
