/*
 * Checks that character level and race change combat damage. The creatures are spawned through
 * CombatTestSupport next to players who join apart. hit measures how much health one melee attack
 * removes from a target. taken measures how much a 10-point hit removes from a player at full
 * health. Each assertion compares these amounts with the player's base attack damage, with the raw
 * 10, or with each other.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.valmera.CombatTestSupport;
import net.valmera.Valmera;
import net.valmera.entity.monster.GoblinEntity;
import net.valmera.entity.monster.VampireEntity;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class CombatDamageTest extends CombatTestSupport {
    /** What the player's hit took from a fresh creature of that kind. */
    private float hit(ServerPlayer attacker, LivingEntity target) {
        // Reads health before and after a single attack, so any reduction on the target's side is
        // part of the result.
        float before = target.getHealth();
        attacker.attack(target);
        return before - target.getHealth();
    }

    /** What a hit of 10 from this source took from the player. */
    private static float taken(ServerPlayer player, net.minecraft.world.damagesource.DamageSource source) {
        // Clears the hurt cooldown so repeated calls are not ignored, and refills health so the
        // difference is not capped by what the player had left.
        player.invulnerableTime = 0;
        player.setHealth(player.getMaxHealth());
        float before = player.getHealth();
        player.hurt(source, 10.0F);
        return before - player.getHealth();
    }

    @Test
    void aHigherLevelMakesThePlayersHitsStronger() {
        ServerPlayer player = joinApart(true);
        float base = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // At level 1 a hit on a vampire removes exactly the base attack damage.
        assertEquals(base, hit(player, spawn(ModEntities.VAMPIRE.get(), player, 2.0D)), 1.0E-4);

        // 2596 experience brings the profile to level 11, as the next line checks.
        HOST.command(player, "astralisrp profile xp 2596");
        assertEquals(11, Valmera.PROFILE_SERVICE.read(player).level());

        // +0.75 % per level above the first
        assertEquals(base * 1.075F, hit(player, spawn(ModEntities.VAMPIRE.get(), player, 2.0D)), 1.0E-4);
    }

    @Test
    void racesChangeTheDamageTakenAndDealt() {
        ServerPlayer dwarf = joinApart(false);
        createCharacter(dwarf, "Heroi", "Guerreiro", "ANAO");
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), dwarf, 2.0D);
        // A dwarf takes 8.5 of 10 from a goblin's attack but the full 10 from a generic source, so
        // the cut applies only to mob attacks.
        assertEquals(8.5F, taken(dwarf, dwarf.damageSources().mobAttack(goblin)), 1.0E-4);
        assertEquals(10.0F, taken(dwarf, dwarf.damageSources().generic()), 1.0E-4);

        ServerPlayer demon = joinApart(false);
        createCharacter(demon, "Heroi", "Guerreiro", "DEMONIO");
        GoblinEntity burnt = spawn(ModEntities.GOBLIN.get(), demon, 2.0D);
        // A demon takes the full 10 from a goblin, and the goblin is set on fire.
        assertEquals(10.0F, taken(demon, demon.damageSources().mobAttack(burnt)), 1.0E-4);
        assertTrue(burnt.isOnFire());

        ServerPlayer celestial = joinApart(false);
        createCharacter(celestial, "Heroi", "Guerreiro", "CELESTIAL");
        float againstGoblin = hit(celestial, spawn(ModEntities.GOBLIN.get(), celestial, 2.0D));
        VampireEntity vampire = spawn(ModEntities.VAMPIRE.get(), celestial, 2.0D);
        // A celestial's hit on a vampire removes 1.2 times its hit on a goblin.
        assertEquals(againstGoblin * 1.2F, hit(celestial, vampire), 1.0E-4);
    }
}
