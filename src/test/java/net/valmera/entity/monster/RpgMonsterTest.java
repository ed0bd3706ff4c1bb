/*
 * Tests the mod's RPG monsters in a running server. It covers their level-scaled stats and name on
 * joining, spawn eggs, saving and reloading, the phoenix's one-time survival, the timed specials
 * of several types, and the peaceful dwarf. Special tests pin a target, turn the monster's AI off
 * and advance HOST.tick by the type's specialCooldown. A monster's current power is kept in its
 * persistent data, and one test edits that data to stop the special.
 */
package net.valmera.entity.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.valmera.CombatTestSupport;
import net.valmera.Valmera;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class RpgMonsterTest extends CombatTestSupport {
    @Test
    void aMonsterJoinsTheLevelWithStatsForItsLevelAndItsName() {
        ServerPlayer player = joinApart(false);
        BlackKnightEntity knight = spawn(ModEntities.BLACK_KNIGHT.get(), player, 3.0D);

        int level = knight.rpgLevel();
        // A black knight's level is rolled between 5 and 20 when it joins.
        assertTrue(level >= 5 && level <= 20, "level " + level);
        // a boss gains 9.5 % health and 7 % damage per level above its minimum (5)
        assertEquals(Math.round(90.0D * (1.0D + (level - 5) * 0.095D)), knight.rpgHealth());
        // Strength follows the same per-level form with base 14 and 7 %, then doubles. Level 5
        // gives 28; level 15 gives round(14 × 1.7 × 2) = round(47.6) = 48.
        assertEquals(Math.round(14.0D * (1.0D + (level - 5) * 0.070D) * 2.0D), knight.rpgStrength());
        assertEquals(knight.rpgHealth(), knight.getMaxHealth(), 1.0E-6);
        assertEquals(knight.getMaxHealth(), knight.getHealth(), 1.0E-6);
        // The attack damage and armor attributes are half of the strength and defense stats.
        assertEquals(knight.rpgStrength() * 0.5D, knight.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
        assertEquals(knight.rpgDefense() * 0.5D, knight.getAttributeValue(Attributes.ARMOR), 1.0E-6);
        // In this environment the name shows the entity's translation key as plain text, followed
        // by the rank tag and the level.
        assertEquals("entity.themod.black_knight [A] LVL " + level, knight.getCustomName().getString());
        assertTrue(knight.isCustomNameVisible());
    }

    @Test
    void aSpawnEggUsedOnTheGroundSpawnsItsMonsterOnItAndIsUsedUp() {
        ServerPlayer player = joinApart(false);
        // Stone one block below and one block east of the player gives a solid top face to use the
        // egg on.
        BlockPos ground = player.blockPosition().below().east();
        player.level().setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GOBLIN_SPAWN_EGG.get(), 2));

        useMainHandOnTopOf(player, ground);

        assertEquals(1, player.level().getEntitiesOfClass(GoblinEntity.class, new AABB(ground.above())).size());
        // One goblin appears in the block above the stone, and the stack of 2 eggs drops to 1.
        assertEquals(1, player.getMainHandItem().getCount());
    }

    @Test
    void storedStatsAreKeptWhenTheMonsterIsLoadedAgain() {
        ServerPlayer player = joinApart(false);
        VampireEntity vampire = spawn(ModEntities.VAMPIRE.get(), player, 3.0D);
        // A health of 10, below the maximum, shows that current health is saved apart from the
        // max.
        vampire.setHealth(10.0F);
        CompoundTag saved = new CompoundTag();
        vampire.save(saved);
        vampire.discard();

        // EntityType.create rebuilds the vampire from its saved tag. Its level and max health must
        // equal the stored ones, not a fresh roll.
        VampireEntity loaded = (VampireEntity) EntityType.create(saved, player.level()).orElseThrow();
        player.level().addFreshEntity(loaded);
        // The finally block discards the loaded copy even when an assertion fails.
        try {
            assertEquals(vampire.rpgLevel(), loaded.rpgLevel());
            assertEquals(vampire.rpgHealth(), loaded.getMaxHealth(), 1.0E-6);
            assertEquals(10.0F, loaded.getHealth(), 1.0E-6);
            assertEquals(vampire.getCustomName().getString(), loaded.getCustomName().getString());
        } finally {
            loaded.discard();
        }
    }

    @Test
    void aPhoenixSurvivesItsFirstLethalHitOnce() {
        ServerPlayer player = joinApart(false);
        PhoenixEntity phoenix = spawn(ModEntities.PHOENIX.get(), player, 3.0D);

        // The first lethal hit is absorbed: hurt returns false, the phoenix lives on at 65 % of
        // its max health, and no experience is credited.
        assertFalse(phoenix.hurt(phoenix.damageSources().playerAttack(player), 10000.0F));
        assertTrue(phoenix.isAlive());
        assertEquals(phoenix.getMaxHealth() * 0.65F, phoenix.getHealth(), 1.0E-3);
        assertEquals(0, Valmera.PROFILE_SERVICE.read(player).experience());

        // Clearing invulnerableTime lets the second hit land at once instead of being ignored
        // during the hurt cooldown.
        phoenix.invulnerableTime = 0;
        phoenix.hurt(phoenix.damageSources().playerAttack(player), 10000.0F);
        assertTrue(phoenix.isDeadOrDying());
        assertTrue(Valmera.PROFILE_SERVICE.read(player).experience() > 0);
    }

    @Test
    void aMonsterUsesItsSpecialOnItsTargetOncePerCooldownWhileItHasThePower() {
        ServerPlayer player = joinApart(false);
        WerewolfEntity werewolf = spawn(ModEntities.WEREWOLF.get(), player, 3.0D);
        // With AI off the werewolf neither moves nor attacks on its own, yet the special still
        // fires at its set target on the tick count.
        werewolf.setNoAi(true);
        werewolf.setTarget(player);
        int cooldown = RpgMobType.WEREWOLF.specialCooldown();
        int full = werewolf.rpgPower();

        // One tick short of the cooldown there is no weakness; the next tick triggers it.
        HOST.tick(cooldown - 1);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
        HOST.tick(1);
        // the pack howl weakens its target (amplifier 1) for the type's cost in power
        assertEquals(1, player.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(full - RpgMobType.WEREWOLF.specialCost(), werewolf.rpgPower());

        player.removeEffect(MobEffects.WEAKNESS);
        // A second cooldown minus one tick passes without the effect. The power is then set to 0
        // in persistent data, so the special stays off for the next 20 ticks.
        HOST.tick(cooldown - 1);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
        werewolf.getPersistentData().putDouble("themod_rpg_current_power", 0.0D);
        HOST.tick(20);
        assertFalse(player.hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void theBanditsAmbushBlindsAndTheVampiresDrainWithersAndHealsIt() {
        ServerPlayer player = joinApart(false);
        BanditEntity bandit = spawn(ModEntities.BANDIT.get(), player, 2.0D);
        VampireEntity vampire = spawn(ModEntities.VAMPIRE.get(), player, -2.0D);
        // out of the sun, which would burn the vampire
        player.level().setBlock(vampire.blockPosition().above(4), Blocks.STONE.defaultBlockState(), 3);
        // Both monsters start at half health, which leaves room for the vampire's drain to heal
        // it, and both share the one target.
        for (AbstractRpgMobEntity monster : new AbstractRpgMobEntity[]{bandit, vampire}) {
            monster.setNoAi(true);
            monster.setHealth(monster.getMaxHealth() / 2.0F);
            monster.setTarget(player);
        }

        // The bandit's cooldown is not longer than the vampire's, so the bandit fires first. The
        // vampire fires after the difference between the two.
        HOST.tick(RpgMobType.BANDIT.specialCooldown());
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertTrue(player.hasEffect(MobEffects.BLINDNESS));

        // Health is restored first, so the next check sees only the vampire's drain.
        player.setHealth(player.getMaxHealth());
        HOST.tick(RpgMobType.VAMPIRE.specialCooldown() - RpgMobType.BANDIT.specialCooldown());
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertTrue(player.hasEffect(MobEffects.WITHER));
        assertTrue(vampire.getHealth() > vampire.getMaxHealth() / 2.0F);
    }

    @Test
    void theElfsArcaneVolleyLandsAllThreeShotsOnItsTarget() {
        ServerPlayer player = joinApart(false);
        // far enough that the ranged elf does not back away, near enough for its special
        ElfEntity elf = spawn(ModEntities.ELF.get(), player, 3.8D);
        elf.setNoAi(true);
        elf.setTarget(player);
        HOST.tick(RpgMobType.ELF.specialCooldown());
        // Health lost over one cooldown is the whole volley, and slowness comes with it.
        float volley = player.getMaxHealth() - player.getHealth();
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        // each shot deals 52 % of the elf's attack damage
        player.setHealth(player.getMaxHealth());
        // A single shot's worth of damage is applied directly, with invulnerableTime reset so it
        // is not swallowed. Three times that loss must equal the volley.
        player.invulnerableTime = 0;
        player.hurt(player.damageSources().mobAttack(elf), (float) elf.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.52F);
        assertEquals(3.0F * (player.getMaxHealth() - player.getHealth()), volley, 1.0E-3);
    }

    @Test
    void theDwarfIsAPeacefulCreatureWithItsOwnAttributes() {
        ServerPlayer player = joinApart(false);
        // The dwarf has fixed attributes with no level scaling: 24 health, 2 armor, 0.23 speed and
        // no custom name.
        DwarfEntity dwarf = assertInstanceOf(DwarfEntity.class, spawn(ModEntities.DWARF.get(), player, 3.0D));

        assertEquals(24.0D, dwarf.getMaxHealth(), 1.0E-6);
        assertEquals(24.0D, dwarf.getHealth(), 1.0E-6);
        assertEquals(2.0D, dwarf.getAttributeValue(Attributes.ARMOR), 1.0E-6);
        assertEquals(0.23D, dwarf.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-6);
        assertNull(dwarf.getCustomName());
        // Killing it with a player attack credits no experience.
        dwarf.hurt(dwarf.damageSources().playerAttack(player), 1000.0F);
        assertTrue(dwarf.isDeadOrDying());
        assertEquals(0, Valmera.PROFILE_SERVICE.read(player).experience());
    }
}
