/*
 * Each test creates a character of one race, advances the host by a tick and checks the effects,
 * attributes and abilities that the tick applied. The vampire tests move the player into the
 * overworld and set its day time, then put the old time back. They do this because the Void, where
 * new players start, has a fixed time.
 */
package net.valmera.abilities.race;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.valmera.CombatTestSupport;
import net.valmera.effect.ModEffects;
import net.valmera.registry.ModItems;
import net.valmera.world.ModDimensions;
import org.junit.jupiter.api.Test;

class RacePassivesTest extends CombatTestSupport {
    @Test
    void aDwarfGetsItsPassivesOnEveryTick() {
        ServerPlayer dwarf = joinApart(false);
        createCharacter(dwarf, "Heroi", "Guerreiro", "ANAO");
        // Poison for 200 ticks is given before the tick so that its removal can be seen.
        dwarf.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0));

        HOST.tick(1);

        // The expected values are armor 4 × 1.20 = 4.8, toughness 2, and max health 20 × 1.15 =
        // 23.
        assertEquals(4.0D * 1.20D, dwarf.getAttributeValue(Attributes.ARMOR), 1.0E-6);
        assertEquals(2.0D, dwarf.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1.0E-6);
        assertEquals(20.0D * 1.15D, dwarf.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-6);
        assertFalse(dwarf.hasEffect(MobEffects.POISON));
    }

    /** A vampire standing in the overworld (new players start in the Void, whose time is fixed: neither day nor night). */
    private static ServerPlayer vampireOutside(double y) {
        ServerPlayer vampire = joinApart(false);
        createCharacter(vampire, "Heroi", "Guerreiro", "VAMPIRO");
        vampire.teleportTo(HOST.server.overworld(), vampire.getX(), y, vampire.getZ(), 0.0F, 0.0F);
        return vampire;
    }

    @Test
    void aVampireBurnsInDaylightUnlessShieldedAndThrivesUnderground() {
        ServerLevel level = HOST.server.overworld();
        long dayTime = level.getDayTime();
        // Day time 6000 is noon. The old time is restored in finally because every test shares the
        // overworld.
        level.setDayTime(6000L);
        try {
            ServerPlayer vampire = vampireOutside(64.0D);
            // Food starts at 3 so that the rise to 20 after one tick can be seen.
            vampire.getFoodData().setFoodLevel(3);
            HOST.tick(1);
            assertTrue(vampire.isOnFire());
            assertEquals(20, vampire.getFoodData().getFoodLevel());

            ServerPlayer sunscreen = vampireOutside(64.0D);
            sunscreen.addEffect(new MobEffectInstance(ModEffects.SUNSCREEN, 200, 0));
            ServerPlayer umbrella = vampireOutside(64.0D);
            umbrella.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.WHITE_UMBRELLA.get()));
            // Y 40 is the underground case: no burning, regeneration, and 2 more attack damage
            // than the vampire at y 64.
            ServerPlayer underground = vampireOutside(40.0D);
            HOST.tick(1);

            assertFalse(sunscreen.isOnFire());
            assertFalse(umbrella.isOnFire());
            assertFalse(underground.isOnFire());
            assertTrue(underground.hasEffect(MobEffects.REGENERATION));
            assertEquals(vampire.getAttributeValue(Attributes.ATTACK_DAMAGE) + 2.0D, underground.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
        } finally {
            level.setDayTime(dayTime);
        }
    }

    @Test
    void aVampireInTheVoidLobbyGetsNoNightBonus() {
        // This player is never teleported, so it stays in the Void lobby where new players start.
        ServerPlayer vampire = join(false);
        createCharacter(vampire, "Heroi", "Guerreiro", "VAMPIRO");

        HOST.tick(1);

        assertEquals(ModDimensions.VOID, vampire.level().dimension());
        assertFalse(vampire.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void aFairyMayFlyAndAHybridLivesByItsPrimaryLineage() {
        ServerPlayer fairy = joinApart(false);
        createCharacter(fairy, "Heroi", "Guerreiro", "FADA");
        ServerPlayer human = joinApart(false);
        createCharacter(human, "Heroi", "Guerreiro", "HUMANO");
        ServerPlayer hybrid = joinApart(false);
        // The hybrid's primary lineage is ELFOS and its secondary is ANAO.
        createCharacter(hybrid, "Meio", "Guerreiro", "", "", "HIBRIDO", "ELFOS", "ANAO");

        HOST.tick(1);

        assertTrue(fairy.getAbilities().mayfly);
        // A fairy's max health is 10, against a human's 20.
        assertEquals(10.0D, fairy.getMaxHealth(), 1.0E-6);
        assertFalse(human.getAbilities().mayfly);
        assertEquals(20.0D, human.getMaxHealth(), 1.0E-6);
        assertTrue(hybrid.hasEffect(MobEffects.NIGHT_VISION));
        // The hybrid follows its primary lineage: night vision, 20 × 0.90 = 18 health, and no
        // dwarf toughness from its secondary lineage.
        assertEquals(20.0D * 0.90D, hybrid.getMaxHealth(), 1.0E-6);
        assertEquals(0.0D, hybrid.getAttributeValue(Attributes.ARMOR_TOUGHNESS), 1.0E-6);
    }
}
