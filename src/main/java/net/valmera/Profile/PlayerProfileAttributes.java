/*
 * Turns a profile's stats and race into vanilla player attributes. apply first resets each base
 * value, then sets one fixed-id modifier per stat, so repeated calls replace earlier bonuses. Each
 * stat is measured against 10. Points above add a flat amount per point. Points below cut linear
 * attributes by 5% of their total each, while defense below 10 is charged through
 * defenseDamageTakenMultiplier. Health is then clamped to the new maximum and the FOV reference
 * resynced.
 */
package net.valmera.profile;

import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.spells.IronSpellsIntegration;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Aplica a base RPG do personagem sobre atributos vanilla do player.
 *
 * Força: +dano corpo-a-corpo.
 * Destreza: +velocidade de movimentação e de ataque.
 * Saúde: +vida máxima.
 * Defesa: +armadura e dureza.
 */
public final class PlayerProfileAttributes {
    /**
     * Stat value that yields neither bonus nor penalty.
     */
    public static final int VANILLA_STAT = 10;
    /**
     * Applied per point below VANILLA_STAT, both as a negative total multiplier and as extra
     * damage taken.
     */
    public static final double PENALTY_PER_MISSING_POINT = 0.05D;

    /**
     * Fixed ids let setModifier overwrite the previous bonus for the same stat.
     */
    private static final ResourceLocation STRENGTH_DAMAGE_ID = id("strength_damage");
    private static final ResourceLocation DEXTERITY_SPEED_ID = id("dexterity_speed");
    private static final ResourceLocation DEXTERITY_ATTACK_SPEED_ID = id("dexterity_attack_speed");
    private static final ResourceLocation HEALTH_MAX_HEALTH_ID = id("health_max_health");
    private static final ResourceLocation DEFENSE_ARMOR_ID = id("defense_armor");
    private static final ResourceLocation DEFENSE_TOUGHNESS_ID = id("defense_toughness");

    private PlayerProfileAttributes() {
    }

    public static void apply(ServerPlayer player, PlayerProfileData profile) {
        if (profile == null) {
            return;
        }

        // Evita duplicação: sempre recalcula a partir da base vanilla.
        setBase(player.getAttribute(Attributes.MOVEMENT_SPEED), 0.10D);
        setBase(player.getAttribute(Attributes.ATTACK_DAMAGE), 1.0D);
        setBase(player.getAttribute(Attributes.ATTACK_SPEED), 4.0D);
        setBase(player.getAttribute(Attributes.MAX_HEALTH), 20.0D);
        setBase(player.getAttribute(Attributes.ARMOR), 0.0D);
        setBase(player.getAttribute(Attributes.ARMOR_TOUGHNESS), 0.0D);
        // Scale comes from race and is reset on every call like the other bases.
        setBase(player.getAttribute(Attributes.SCALE), effectiveScale(profile));
        setBase(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), 0.0D);
        setBase(player.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE), 0.0D);

        // Strength 15 gives +0.6 attack damage; strength 6 gives a -20% total multiplier instead.
        applyLinearAttribute(player.getAttribute(Attributes.ATTACK_DAMAGE), STRENGTH_DAMAGE_ID, profile.strength(), 0.12D);
        // Dexterity feeds two attributes: at 20 it adds 0.015 movement speed and 0.18 attack
        // speed.
        applyLinearAttribute(player.getAttribute(Attributes.MOVEMENT_SPEED), DEXTERITY_SPEED_ID, profile.dexterity(), 0.0015D);
        applyLinearAttribute(player.getAttribute(Attributes.ATTACK_SPEED), DEXTERITY_ATTACK_SPEED_ID, profile.dexterity(), 0.018D);
        // Health 14 adds 2.8 max health.
        applyLinearAttribute(player.getAttribute(Attributes.MAX_HEALTH), HEALTH_MAX_HEALTH_ID, profile.health(), 0.70D);
        // Defense only ever adds: at 20 it gives +1.8 armor and +0.4 toughness.
        applyPositiveAttribute(player.getAttribute(Attributes.ARMOR), DEFENSE_ARMOR_ID, profile.defense(), 0.18D);
        applyPositiveAttribute(player.getAttribute(Attributes.ARMOR_TOUGHNESS), DEFENSE_TOUGHNESS_ID, profile.defense(), 0.04D);

        // Max health is floored at 1 so the clamp range stays valid even if penalties drive the
        // attribute lower.
        double maxHealth = Math.max(1.0D, player.getAttributeValue(Attributes.MAX_HEALTH));
        // Clamping after every max-health modifier keeps current health from staying above a
        // lowered maximum.
        player.setHealth((float) Mth.clamp(player.getHealth(), 0.0D, maxHealth));
        IronSpellsIntegration.applyMageClassBonuses(player, profile);
        // Synced last, so it reads movement speed after every change made above.
        syncFovReference(player);
    }

    /**
     * Sincroniza a walking speed das abilities do player (referência de FOV)
     * com a velocidade de movimento atual, limitada entre 0.01 e 1.0.
     */
    public static void syncFovReference(ServerPlayer player) {
        if (player == null) {
            return;
        }

        double movementSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        float fovReference = (float) Mth.clamp(movementSpeed, 0.0100D, 1.0000D);

        // Abilities are resent only when the value changes, so repeated calls with the same speed
        // do nothing.
        if (Float.compare(player.getAbilities().getWalkingSpeed(), fovReference) != 0) {
            player.getAbilities().setWalkingSpeed(fovReference);
            player.onUpdateAbilities();
        }
    }

    public static int pointsAboveVanilla(int value) {
        return Math.max(0, value - VANILLA_STAT);
    }

    public static int pointsBelowVanilla(int value) {
        return Math.max(0, VANILLA_STAT - value);
    }

    public static double penaltyMultiplier(int value) {
        // Stat 4 gives 0.7, stat 10 or higher gives 1.0, and the result bottoms out at 0 from stat
        // -10 down.
        return Math.max(0.0D, 1.0D - (pointsBelowVanilla(value) * PENALTY_PER_MISSING_POINT));
    }

    public static float defenseDamageTakenMultiplier(PlayerProfileData profile) {
        if (profile == null) {
            return 1.0F;
        }
        // Grows without limit as defense falls: defense 6 takes 1.2x damage and defense 0 takes
        // 1.5x.
        return (float) (1.0D + (pointsBelowVanilla(profile.defense()) * PENALTY_PER_MISSING_POINT));
    }

    private static void applyLinearAttribute(AttributeInstance instance, ResourceLocation id, int stat, double bonusPerPoint) {
        if (instance == null) {
            return;
        }

        int above = pointsAboveVanilla(stat);
        int below = pointsBelowVanilla(stat);

        // Bonus and penalty use different operations: above adds bonusPerPoint flat per point,
        // while below subtracts 5% of the total per point whatever bonusPerPoint is.
        if (above > 0) {
            setModifier(instance, id, above * bonusPerPoint, AttributeModifier.Operation.ADD_VALUE);
        } else if (below > 0) {
            setModifier(instance, id, -below * PENALTY_PER_MISSING_POINT, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        } else {
            // At exactly 10 the modifier is removed, so an earlier bonus or penalty does not
            // linger.
            instance.removeModifier(id);
        }
    }

    private static void applyPositiveAttribute(AttributeInstance instance, ResourceLocation id, int stat, double bonusPerPoint) {
        if (instance == null) {
            return;
        }

        int above = pointsAboveVanilla(stat);
        if (above > 0) {
            setModifier(instance, id, above * bonusPerPoint, AttributeModifier.Operation.ADD_VALUE);
        } else {
            instance.removeModifier(id);
        }
    }

    private static void setModifier(AttributeInstance instance, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        if (instance == null) {
            return;
        }

        // A zero amount removes the modifier instead of storing an empty one.
        if (amount == 0.0D) {
            instance.removeModifier(id);
            return;
        }

        AttributeModifier current = instance.getModifier(id);
        // Unchanged modifiers are left alone rather than replaced on every apply.
        if (current != null && Double.compare(current.amount(), amount) == 0 && current.operation() == operation) {
            return;
        }

        instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static void setBase(AttributeInstance instance, double value) {
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    private static double effectiveScale(PlayerProfileData profile) {
        if (!profile.isHybrid()) {
            // Race scale is clamped to the range 0.60 to 1.25.
            return Math.max(0.60D, Math.min(1.25D, profile.race().baseScale()));
        }

        // Hybrids average both races before clamping: 0.80 and 1.20 give 1.00.
        double first = profile.effectiveHybridPrimaryRace().baseScale();
        double second = profile.effectiveHybridSecondaryRace().baseScale();
        return Math.max(0.60D, Math.min(1.25D, (first + second) / 2.0D));
    }

    private static double effectiveSpeedMultiplier(PlayerProfileData profile) {
        if (!profile.isHybrid()) {
            return profile.race().speedMultiplier();
        }

        return (profile.effectiveHybridPrimaryRace().speedMultiplier()
                + profile.effectiveHybridSecondaryRace().speedMultiplier()) / 2.0D;
    }

    private static ResourceLocation id(String path) {
        // Ids land under valmera:profile_attribute/, for example
        // valmera:profile_attribute/strength_damage.
        return ResourceLocation.fromNamespaceAndPath("valmera", "profile_attribute/" + path);
    }
}
