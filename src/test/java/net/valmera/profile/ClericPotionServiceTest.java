/*
 * Checks the cleric's potion blessing. A splash potion carried by a Clérigo gets a custom-data
 * flag after some ticks. Its effects on whoever it hits then last about twice as long, and it adds
 * an attribute modifier whose id falls under valmera:class/cleric_potion. The second test shows
 * that a Guerreiro's potion stays plain. It also shows that an effect cloud owned by a cleric is
 * blessed, and that blessed Resistance cuts damage below the normal Resistance amount.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

class ClericPotionServiceTest extends HostTestSupport {
    /**
     * Builds a splash potion with no base potion and no custom colour, carrying only the given
     * effect as a custom effect.
     */
    private static ItemStack splashPotion(MobEffectInstance effect) {
        ItemStack potion = new ItemStack(Items.SPLASH_POTION);
        potion.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.empty(), Optional.empty(), List.of(effect)));
        return potion;
    }

    /**
     * Looks up the blessing modifier by id valmera:class/cleric_potion/<name>. A missing modifier
     * counts as 0 rather than failing.
     */
    private static double blessedBonus(ServerPlayer player, Holder<Attribute> attribute, String name) {
        AttributeModifier modifier = player.getAttribute(attribute)
                .getModifier(ResourceLocation.fromNamespaceAndPath("valmera", "class/cleric_potion/" + name));
        return modifier == null ? 0.0D : modifier.amount();
    }

    /**
     * Throws flat ahead with a slight downward pitch at speed 1, then ticks 3 so the potion
     * reaches the player standing 2 blocks ahead and splashes.
     */
    private static void throwAt(ServerPlayer thrower, ItemStack potion) {
        ThrownPotion thrown = new ThrownPotion(thrower.level(), thrower);
        thrown.setItem(potion);
        thrown.shoot(0.0D, -0.2D, 1.0D, 1.0F, 0.0F);
        thrower.level().addFreshEntity(thrown);
        HOST.tick(3);
    }

    @Test
    void aClericBlessesCarriedPotionsAndTheirEffectsLastTwiceAsLong() {
        ServerPlayer cleric = characterAt("Selene", "Clérigo", 4000.5D, 0.5D);
        ServerPlayer ally = characterAt("Selene", "Guerreiro", 4000.5D, 2.5D);
        // Strength II (amplifier 1) for 200 ticks, put in slot 5 where the inventory scan can find
        // it.
        cleric.getInventory().setItem(5, splashPotion(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1)));
        // Twenty ticks give the cleric's inventory time to be blessed.
        HOST.tick(20);
        // removeItem takes the stack out of the slot so it can be thrown without staying in the
        // inventory.
        ItemStack potion = cleric.getInventory().removeItem(5, 1);
        assertTrue(potion.get(DataComponents.CUSTOM_DATA).copyTag().getBoolean("themod_cleric_blessed_potion"));

        throwAt(cleric, potion);
        // More than 390 ticks left shows the 200 was doubled to 400, allowing for the ticks that
        // passed after the splash.
        assertTrue(ally.getEffect(MobEffects.DAMAGE_BOOST).getDuration() > 390, ally.getActiveEffects().toString());
        // Worked: 2 × 0.6 = 1.2 attack damage from the blessing modifier for this strength effect.
        assertEquals(2 * 0.6D, blessedBonus(ally, Attributes.ATTACK_DAMAGE, "strength"), 1.0E-6);
    }

    @Test
    void onlyAClericsPotionsAndCloudsAreBlessedAndBlessedResistanceCutsDamage() {
        ServerPlayer warrior = characterAt("Selene", "Guerreiro", 4010.5D, 0.5D);
        ServerPlayer target = characterAt("Selene", "Guerreiro", 4010.5D, 2.5D);
        throwAt(warrior, splashPotion(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 200, 1)));
        // The Guerreiro's potion keeps its own 200-tick duration or less.
        assertTrue(target.getEffect(MobEffects.DAMAGE_BOOST).getDuration() <= 200);
        // No blessing modifier, so the null branch of blessedBonus returns 0.
        assertEquals(0.0D, blessedBonus(target, Attributes.ATTACK_DAMAGE, "strength"));

        ServerPlayer cleric = characterAt("Selene", "Clérigo", 4020.5D, 0.5D);
        ServerPlayer ally = characterAt("Selene", "Guerreiro", 4020.5D, 2.5D);
        // Places the cloud right on the ally and gives it a cleric owner, so the cloud itself is
        // blessed without any potion item.
        AreaEffectCloud cloud = new AreaEffectCloud(ally.level(), ally.getX(), ally.getY(), ally.getZ());
        cloud.setOwner(cleric);
        cloud.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 0));
        ally.level().addFreshEntity(cloud);
        HOST.tick(20);
        // Removed after 20 ticks so it stops reapplying the effect before the damage check.
        cloud.discard();
        assertTrue(ally.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration() > 390);
        ally.hurt(ally.damageSources().generic(), 10.0F);
        assertEquals(20.0F - 10.0F * 0.8F * 0.96F, ally.getHealth(), 1.0E-4);
    }
}
