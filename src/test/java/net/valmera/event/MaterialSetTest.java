/*
 * Checks the mod's armour materials and their full-set bonuses on a joined player. Set bonuses
 * need all four slots filled with matching pieces; the health modifier and potion effects appear
 * after a tick and go away once a piece is removed. The projectile and experience bonuses are
 * checked right after equipping. The last test checks what ore mined with the matching pickaxe
 * drops.
 */
package net.valmera.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModArmorMaterials;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class MaterialSetTest extends HostTestSupport {
    /**
     * Id of the max-health modifier the adamantita set adds; tests look it up by this id to see
     * whether the set is active.
     */
    private static final ResourceLocation ADAMANTITA_HEALTH = ResourceLocation.fromNamespaceAndPath("valmera", "armor/adamantita_max_health");

    /**
     * Fills all four armour slots without ticking, so tick-driven bonuses wait for the caller's
     * next tick.
     */
    private static void wearFullSet(ServerPlayer player, Item helmet, Item chestplate, Item leggings, Item boots) {
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(helmet));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chestplate));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(leggings));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(boots));
    }

    @Test
    void theArmourWearsOutByItsDurabilityMultiplierAndEnchantsLikeItsTools() {
        // A helmet's vanilla base durability of 11 times the material's multiplier of 6000 gives
        // 66000.
        assertEquals(11 * 6000, new ItemStack(ModItems.ADAMANTITA_HELMET.get()).getMaxDamage());
        assertEquals(8, ModArmorMaterials.ADAMANTITA.value().enchantmentValue());
    }

    @Test
    void aFullAdamantitaSetGivesItsBonusesUntilAPieceComesOff() {
        ServerPlayer player = join(false);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.ADAMANTITA_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.ADAMANTITA_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(ModItems.ADAMANTITA_LEGGINGS.get()));
        HOST.tick(1);
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        // With the boots missing, no modifier is present, and `without` records max health with no
        // set bonus.
        assertNull(maxHealth.getModifier(ADAMANTITA_HEALTH), "three pieces are not a set");
        double without = maxHealth.getValue();

        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(ModItems.ADAMANTITA_BOOTS.get()));
        HOST.tick(1);
        AttributeModifier bonus = maxHealth.getModifier(ADAMANTITA_HEALTH);
        assertEquals(0.15D, bonus.amount(), 1.0E-9D);
        assertEquals(AttributeModifier.Operation.ADD_MULTIPLIED_BASE, bonus.operation());
        // ADD_MULTIPLIED_BASE adds base x 0.15; with a base of 20 that is 3 extra max health.
        assertEquals(without + maxHealth.getBaseValue() * 0.15D, maxHealth.getValue(), 1.0E-9D);
        // Amplifier 1 is Resistance II.
        assertEquals(1, player.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());

        player.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        HOST.tick(1);
        assertNull(maxHealth.getModifier(ADAMANTITA_HEALTH));
        // After the boots come off and a tick passes, max health returns exactly to the value
        // without the set.
        assertEquals(without, maxHealth.getValue(), 1.0E-9D);
    }

    @Test
    void aFullAdamantitaSetTakesAQuarterLessFromProjectiles() {
        ServerPlayer player = join(false);
        // An arrow source with no shooter or projectile entity.
        DamageSource arrow = player.damageSources().source(DamageTypes.ARROW, null, null);
        player.hurt(arrow, 8.0F);
        // With no armour the 8 damage is taken in full.
        assertEquals(player.getMaxHealth() - 8.0F, player.getHealth(), 1.0E-4);
        wearFullSet(player, ModItems.ADAMANTITA_HELMET.get(), ModItems.ADAMANTITA_CHESTPLATE.get(), ModItems.ADAMANTITA_LEGGINGS.get(), ModItems.ADAMANTITA_BOOTS.get());
        player.setHealth(player.getMaxHealth());
        // Health is refilled and the hurt cooldown cleared so the second arrow is not ignored.
        player.invulnerableTime = 0;
        player.hurt(arrow, 8.0F);
        // A quarter less than 8 is 6.
        assertEquals(player.getMaxHealth() - 6.0F, player.getHealth(), 1.0E-4);
    }

    @Test
    void aFullAurotiumSetRaisesTheExperienceAPlayerGains() {
        ServerPlayer player = join(false);
        player.giveExperiencePoints(8);
        assertEquals(8, player.totalExperience);
        wearFullSet(player, ModItems.AUROTIUM_HELMET.get(), ModItems.AUROTIUM_CHESTPLATE.get(), ModItems.AUROTIUM_LEGGINGS.get(), ModItems.AUROTIUM_BOOTS.get());
        player.giveExperiencePoints(8);
        // The second 8 points become 10 (8 x 1.25), so the total goes from 8 to 18.
        assertEquals(18, player.totalExperience);
        HOST.tick(1);
        assertTrue(player.hasEffect(MobEffects.LUCK));
        // Luck appears after a tick, while Resistance belongs only to the adamantita set.
        assertFalse(player.hasEffect(MobEffects.DAMAGE_RESISTANCE));
    }

    @Test
    void aFullAurotiumSetHealsAHurtPlayerOverTime() {
        ServerPlayer player = join(false);
        wearFullSet(player, ModItems.AUROTIUM_HELMET.get(), ModItems.AUROTIUM_CHESTPLATE.get(), ModItems.AUROTIUM_LEGGINGS.get(), ModItems.AUROTIUM_BOOTS.get());
        player.setHealth(10.0F);
        // regeneration I heals one point every 50 ticks
        HOST.tick(100);
        // 100 ticks at one point per 50 ticks heal 2, so health goes from 10 to 12.
        assertEquals(12.0F, player.getHealth(), 1.0E-4);
    }

    @Test
    void anIgnisiumPickaxeBreakingIgnisiumOreLeavesAnIngot() {
        ServerPlayer player = joinApart(false);
        BlockPos pos = player.blockPosition().east();
        // Flag 3 is the vanilla combination of a block update and a send to clients.
        player.serverLevel().setBlock(pos, ModBlocks.DEEPSLATE_IGNISIUM_ORE.get().defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.IGNISIUM_PICKAXE.get()));
        assertTrue(player.gameMode.destroyBlock(pos));
        List<ItemEntity> drops = player.serverLevel().getEntitiesOfClass(ItemEntity.class, new AABB(pos));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(ModItems.IGNISIUM_INGOT.get()));
        // Exactly one item drops inside the block's box: a single ignisium ingot rather than the
        // ore block.
        assertEquals(1, drops.get(0).getItem().getCount());
    }
}
