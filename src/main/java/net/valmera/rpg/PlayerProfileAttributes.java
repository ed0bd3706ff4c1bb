/*
 * Turns a profile's stats and race into base attribute values on a server player, then syncs
 * walking speed, fairy flight and current health to match. Each stat is measured from a neutral
 * value of 10, and every result is written as a base value, so equipment and effect modifiers
 * still stack on top. syncFovReference must run after movement speed changes so the abilities
 * walking speed follows the final speed. Scale comes from the race, or the average of both hybrid
 * races, clamped to 0.6 through 1.25.
 */
package net.valmera.rpg;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class PlayerProfileAttributes {
    private PlayerProfileAttributes() {
    }

    public static void apply(ServerPlayer player, PlayerProfileData profile) {
        // Stats below 10 give negative differences, which lower the results until the floors below
        // take over.
        int strengthDiff = profile.strength() - 10;
        int dexterityDiff = profile.dexterity() - 10;
        int healthDiff = profile.health() - 10;
        // Defense below 10 is treated as 10, so armor and toughness never go negative.
        int defenseAbove = Math.max(0, profile.defense() - 10);

        // Example: dexterity 20 gives a difference of 10 and speed 0.1 + 0.015 = 0.115; the 0.02
        // floor keeps very low dexterity from stopping movement.
        double speed = Math.max(0.02, 0.1 + dexterityDiff * 0.0015);
        
        // Example: strength 5 gives 1.0 - 0.6 = 0.4, and the floor keeps damage at zero or above.
        double attackDamage = Math.max(0.0, 1.0 + strengthDiff * 0.12);
        
        // Example: dexterity 20 gives 4.0 + 0.18 = 4.18 attacks per second; it never drops under
        // 1.0.
        double attackSpeed = Math.max(1.0, 4.0 + dexterityDiff * 0.018);
        
        // Example: health 30 gives 20 + 14 = 34 max health.
        double maxHealth = Math.max(1.0, 20.0 + healthDiff * 0.7);
        
        // Example: defense 20 gives 10 points above neutral, so armor 1.8 and toughness 0.4.
        double armor = defenseAbove * 0.18;
        
        // Acompanha a Armor
        double armorToughness = defenseAbove * 0.04;
        
        double scale = effectiveScale(profile);
        
        // Both resistances are reset to zero on every apply, so no profile stat raises them.
        double knockbackResistance = 0.0;
        double explosionResistance = 0.0;

        // Each attribute is null-checked before writing, so a player lacking one simply skips it.
        if (player.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            player.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(speed);
        }
        if (player.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(attackDamage);
        }
        if (player.getAttribute(Attributes.ATTACK_SPEED) != null) {
            player.getAttribute(Attributes.ATTACK_SPEED).setBaseValue(attackSpeed);
        }
        if (player.getAttribute(Attributes.MAX_HEALTH) != null) {
            player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        }
        if (player.getAttribute(Attributes.ARMOR) != null) {
            player.getAttribute(Attributes.ARMOR).setBaseValue(armor);
        }
        if (player.getAttribute(Attributes.ARMOR_TOUGHNESS) != null) {
            player.getAttribute(Attributes.ARMOR_TOUGHNESS).setBaseValue(armorToughness);
        }
        if (player.getAttribute(Attributes.SCALE) != null) {
            player.getAttribute(Attributes.SCALE).setBaseValue(scale);
        }
        if (player.getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null) {
            player.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(knockbackResistance);
        }
        if (player.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE) != null) {
            player.getAttribute(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE).setBaseValue(explosionResistance);
        }

        // Runs after MOVEMENT_SPEED is set so the walking speed reads the new value.
        syncFovReference(player);

        // Flight is granted for a pure FADA or for a hybrid with FADA on either side.
        boolean fairyFlight = profile.race() == PlayerRace.FADA
                || (profile.isHybrid() && (profile.effectiveHybridPrimaryRace() == PlayerRace.FADA
                || profile.effectiveHybridSecondaryRace() == PlayerRace.FADA));

        // Creative and spectator players keep their own flight rules untouched.
        if (!player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = fairyFlight;
            // Clearing flying when mayfly is revoked drops a player who was mid-flight instead of
            // leaving them airborne.
            if (!fairyFlight) {
                player.getAbilities().flying = false;
            }
            player.onUpdateAbilities();
        }

        // Limita a vida atual ao novo maximo.
        player.setHealth((float) Mth.clamp(player.getHealth(), 0.0, maxHealth));
    }

    /**
     * Copies the full movement speed, modifiers included, into the abilities walking speed that
     * the client's FOV scaling compares against. The value is clamped to 0.01 through 1.0, and
     * abilities are resent only when it differs, so repeated calls cost no packets.
     */
    public static void syncFovReference(ServerPlayer player) {
        if (player == null) {
            return;
        }
        double movementSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        float walkingSpeed = (float) Mth.clamp(movementSpeed, 0.01, 1.0);
        if (Float.compare(player.getAbilities().getWalkingSpeed(), walkingSpeed) != 0) {
            player.getAbilities().setWalkingSpeed(walkingSpeed);
            player.onUpdateAbilities();
        }
    }

    /**
     * Example: a hybrid of races with scales 0.8 and 1.2 averages to 1.0; a single race with 1.5
     * is capped at 1.25.
     */
    private static double effectiveScale(PlayerProfileData profile) {
        if (!profile.isHybrid()) {
            return Math.max(0.6, Math.min(1.25, profile.race().baseScale()));
        }
        double first = profile.effectiveHybridPrimaryRace().baseScale();
        double second = profile.effectiveHybridSecondaryRace().baseScale();
        return Math.max(0.6, Math.min(1.25, (first + second) / 2.0));
    }

    /**
     * Same choice as effectiveScale: the race's multiplier, or the plain average of both hybrid
     * races, with no clamp.
     */
    private static double effectiveSpeedMultiplier(PlayerProfileData profile) {
        if (!profile.isHybrid()) {
            return profile.race().speedMultiplier();
        }
        return (profile.effectiveHybridPrimaryRace().speedMultiplier()
                + profile.effectiveHybridSecondaryRace().speedMultiplier()) / 2.0;
    }
}
