/*
 * Builds forged items with `ForgeUpgradeSystem.createResult` from a base item, a list of ingots
 * and a catalyst stack (`ItemStack.EMPTY` when none), and reads the stored bonus back with
 * `getBonus`. Each test then checks the bonus in play: critical hits on a goblin, extra arrow
 * damage, faster use ticks, and less fire damage on a chestplate.
 */
package net.valmera.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.CombatTestSupport;
import net.valmera.entity.monster.GoblinEntity;
import net.valmera.forge.ForgeUpgradeSystem;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ForgeUpgradeEffectsTest extends CombatTestSupport {
    /** The different amounts of damage 100 blows of the held weapon dealt to a goblin. */
    private Set<Float> blows(ServerPlayer player, ItemStack weapon) {
        // The tick after equipping lets the held item's attributes apply before any attack.
        player.setItemInHand(InteractionHand.MAIN_HAND, weapon);
        HOST.tick(1);
        // Each call spawns a new goblin, two blocks from the player, with its AI off so it stays
        // put.
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), player, 2.0D);
        goblin.setNoAi(true);
        Set<Float> dealt = new TreeSet<>();
        for (int blow = 0; blow < 100; blow++) {
            // Health is refilled and `invulnerableTime` cleared before each blow, so every attack
            // lands in full from the same starting health.
            goblin.setHealth(goblin.getMaxHealth());
            goblin.invulnerableTime = 0;
            player.attack(goblin);
            // A `TreeSet` removes repeated values, so a weapon whose damage never varies gives a
            // single element.
            dealt.add(goblin.getMaxHealth() - goblin.getHealth());
        }
        return dealt;
    }

    @Test
    void aSwordForgedWithUmbritaSometimesStrikesCritically() {
        ServerPlayer player = joinApart(false);
        ItemStack umbrita = new ItemStack(ModItems.UMBRITA_INGOT.get());
        ItemStack forged = ForgeUpgradeSystem.createResult(new ItemStack(Items.IRON_SWORD),
                Collections.nCopies(4, umbrita), new ItemStack(Items.NETHER_STAR));
        // four units of umbrita with a nether star: 4 x 1.25 x 5 % critical chance
        assertEquals(0.25D, ForgeUpgradeSystem.getBonus(forged, ForgeUpgradeSystem.CRITICAL_CHANCE), 1.0E-9);

        Set<Float> plain = blows(player, new ItemStack(Items.IRON_SWORD));
        // A plain iron sword gives one damage value, which becomes the base to compare against.
        assertEquals(1, plain.size(), plain.toString());
        float normal = plain.iterator().next();

        // At a 25% chance, 100 blows miss every crit with odds of 0.75^100, about 3e-13, so both
        // the normal hit and the 1.5x hit are expected.
        assertEquals(new TreeSet<>(List.of(normal, normal * 1.5F)), blows(player, forged));
    }

    @Test
    void aBowForgedWithAdamantitaAndOricalcoShootsHarderAndDrawsFaster() {
        ServerPlayer player = joinApart(false);
        ItemStack adamantita = new ItemStack(ModItems.ADAMANTITA_INGOT.get());
        ItemStack oricalco = new ItemStack(ModItems.ORICALCO_INGOT.get());
        // Two adamantita and two oricalco with no catalyst give the bow both a damage bonus and a
        // draw-speed bonus.
        ItemStack bow = ForgeUpgradeSystem.createResult(new ItemStack(Items.BOW),
                List.of(adamantita, adamantita, oricalco, oricalco), ItemStack.EMPTY);
        // two units each: +2 x 0.5 projectile damage (adamantita), +2 x 5 % draw speed (oricalco)
        assertEquals(0.10D, ForgeUpgradeSystem.getBonus(bow, ForgeUpgradeSystem.DRAW_SPEED), 1.0E-9);

        Skeleton target = spawn(EntityType.SKELETON, player, 2.0D);
        target.setNoAi(true);
        // The forged bow is passed as the arrow's weapon stack, so its forge data travels with the
        // arrow.
        Arrow arrow = new Arrow(player.level(), player, new ItemStack(Items.ARROW), bow);
        arrow.shoot(1.0D, 0.0D, 0.0D, 2.0F, 0.0F);
        player.level().addFreshEntity(arrow);
        HOST.tick(1);
        // A vanilla arrow's base damage 2.0 times speed 2.0 gives 4, and adamantita adds 2 x 0.5 =
        // 1, so the skeleton drops from 20 to 15.
        assertEquals(20.0F - 4.0F - 1.0F, target.getHealth(), 1.0E-4);
    }

    @Test
    void aDrawSpeedBonusOfOneHalfSkipsEverySecondUseTick() {
        ServerPlayer player = joinApart(false);
        ItemStack aurotium = new ItemStack(ModItems.AUROTIUM_INGOT.get());
        ItemStack oricalco = new ItemStack(ModItems.ORICALCO_INGOT.get());
        ItemStack bow = ForgeUpgradeSystem.createResult(new ItemStack(Items.BOW), List.of(aurotium, aurotium, aurotium,
                aurotium, oricalco, oricalco, oricalco, oricalco), new ItemStack(Items.NETHER_STAR));
        // eight units: 8 x 1.25 x 5 % draw speed
        assertEquals(0.5D, ForgeUpgradeSystem.getBonus(bow, ForgeUpgradeSystem.DRAW_SPEED), 1.0E-9);
        // the stand-in's bow has no use duration: a raised shield carries the bow's forge data
        ItemStack shield = new ItemStack(Items.SHIELD);
        // Only the custom data is copied, so the shield carries the same forge bonus as the bow.
        shield.set(DataComponents.CUSTOM_DATA, bow.get(DataComponents.CUSTOM_DATA));
        player.setItemInHand(InteractionHand.MAIN_HAND, shield);
        useMainHand(player);

        HOST.tick(20);
        // 20 ticks of use plus one skipped every second tick after the first
        assertEquals(29.5D, player.getTicksUsingItem(), 0.5D);
    }

    @Test
    void aChestplateForgedWithIgnisiumTakesLessFireDamageInsteadOfAddingArmour() {
        ServerPlayer player = joinApart(false);
        ItemStack ignisium = new ItemStack(ModItems.IGNISIUM_INGOT.get());
        player.setItemSlot(EquipmentSlot.CHEST, ForgeUpgradeSystem.createResult(new ItemStack(Items.LEATHER_CHESTPLATE),
                Collections.nCopies(4, ignisium), ItemStack.EMPTY));
        HOST.tick(1);
        // four units of ignisium: 4 x 10 % fire resistance; the leather keeps its 3 armour points
        assertEquals(3.0D, player.getAttributeValue(Attributes.ARMOR), 1.0E-9);
        player.hurt(player.damageSources().onFire(), 10.0F);
        // Vanilla fire-tick damage ignores armour, so only the 40% reduction applies: 10 x 0.6 =
        // 6, leaving 14.
        assertEquals(20.0F - 6.0F, player.getHealth(), 1.0E-4);
    }
}
