/*
 * Checks class combat bonuses on characters made by characterAt, each at its own x coordinate. A
 * Guerreiro with a sword and a Lutador with the mod's gloves get scaled attack damage. A Tanker
 * gets scaled armour plus extra maximum health. A Paladino hits an undead skeleton harder than a
 * player. An Arqueiro's arrow is tagged, sped up and hits harder. Ticks are run between equipping
 * an item and reading an attribute so the change can be applied before it is checked.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ClassBonusServiceTest extends HostTestSupport {
    /**
     * Spawns an AI-less skeleton two blocks from the player, at the player's x, y 64 and z 2.5, so
     * it neither moves nor fights back while it is hit.
     */
    private static Skeleton skeleton(ServerPlayer near) {
        Skeleton skeleton = EntityType.SKELETON.create(near.level());
        skeleton.setNoAi(true);
        skeleton.moveTo(near.getX(), 64.0D, 2.5D, 0.0F, 0.0F);
        near.level().addFreshEntity(skeleton);
        return skeleton;
    }

    @Test
    void aWarriorHoldingASwordDealsFifteenPercentMore() {
        ServerPlayer warrior = characterAt("Kora", "Guerreiro", 2000.5D, 0.5D);
        warrior.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        // One tick lets the held sword reach the attack damage attribute.
        HOST.tick(1);
        // Worked: base 1 plus the iron sword's 5 gives 6, and 6 × 1.15 = 6.9.
        assertEquals((1.0D + 5.0D) * 1.15D, warrior.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);

        warrior.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        HOST.tick(1);
        // With an empty hand the class bonus must go away too, not only the sword's damage,
        // leaving the bare base of 1.
        assertEquals(1.0D, warrior.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
    }

    @Test
    void aFighterWearingTheModsGlovesDealsThirtyPercentMore() {
        ServerPlayer fighter = characterAt("Kora", "Lutador", 2040.5D, 0.5D);
        fighter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.IRON_GLOVES.get()));
        HOST.tick(1);
        // Worked: the same 1 + 5 base, times 1.30, gives 7.8.
        assertEquals((1.0D + 5.0D) * 1.30D, fighter.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
    }

    @Test
    void classesChangeArmourHealthAndTheDamageTheyDeal() {
        ServerPlayer tanker = characterAt("Kora", "Tanker", 2010.5D, 0.5D);
        tanker.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        HOST.tick(2);
        // Worked: (0.18 + 3) × 1.3 = 4.134 armour. Maximum health is then 20 + 2 × floor(4.134) =
        // 28.
        double armour = (0.18D + 3.0D) * 1.3D;
        assertEquals(armour, tanker.getAttributeValue(Attributes.ARMOR), 1.0E-6);
        assertEquals(20.0D + 2.0D * Math.floor(armour), tanker.getMaxHealth(), 1.0E-6);

        ServerPlayer paladin = characterAt("Kora", "Paladino", 2020.5D, 0.5D);
        paladin.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        Skeleton undead = skeleton(paladin);
        undead.hurt(paladin.damageSources().playerAttack(paladin), 2.0F);
        // The second character stands at the paladin's own spot, so both targets take the same
        // kind of hit from the same attacker.
        ServerPlayer human = characterAt("Kora", "Guerreiro", 2020.5D, 0.5D);
        human.hurt(paladin.damageSources().playerAttack(paladin), 2.0F);
        // Worked: the skeleton loses (2 + 12.5) × 1.15 = 16.675 and is left with 3.325. The
        // Guerreiro takes the plain 2 and is left with 18.
        assertEquals(List.of(20.0F - (2.0F + 12.5F) * 1.15F, 18.0F), List.of(undead.getHealth(), human.getHealth()));

        ServerPlayer archer = characterAt("Kora", "Arqueiro", 2030.5D, 0.5D);
        ItemStack bow = new ItemStack(Items.BOW);
        archer.setItemInHand(InteractionHand.MAIN_HAND, bow);
        Skeleton target = skeleton(archer);
        Arrow arrow = new Arrow(archer.level(), archer, new ItemStack(Items.ARROW), bow);
        arrow.shoot(0.0D, 0.0D, 1.0D, 2.0F, 0.0F);
        archer.level().addFreshEntity(arrow);
        // The arrow is tagged with the archer class as soon as it is added to the world, before
        // any tick.
        assertEquals("archer", arrow.getPersistentData().getString("themod_class_projectile_bonus"));
        // shoot with velocity 2 and zero inaccuracy gives speed 2. The bonus raises it to 2 × 1.15
        // = 2.3.
        assertEquals(2.0D * 1.15D, arrow.getDeltaMovement().length(), 1.0E-6);
        HOST.tick(1);
        // Worked: 5 × 1.15 = 5.75 damage, leaving 14.25 health after one tick of flight.
        assertEquals(20.0F - 5.0F * 1.15F, target.getHealth(), 1.0E-4);
        // Removes the skeletons so they do not stay in the world the tests share.
        undead.discard();
        target.discard();
    }
}
