/*
 * Applies upgrade bonuses from ForgeUpgradeSystem to gameplay events: equipped magnetism pulls
 * dropped items, loot chance duplicates block drops, several bonuses reshape incoming damage, and
 * draw speed shortens item use. Each bonus is looked up by a string key, either on one ItemStack
 * through getBonus or across the player's gear through totalEquippedBonus. The handlers are static
 * and keep no shared state. Each handler returns early, or changes nothing, when its bonus is zero
 * or negative.
 */
package net.valmera.event;

import java.util.ArrayList;
import java.util.List;

import net.valmera.forge.ForgeUpgradeSystem;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "valmera")
public final class ForgeUpgradeEvents {
    private ForgeUpgradeEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Only server players are handled, and only on every fourth tick, so the entity search
        // runs at a quarter of the tick rate and the pull comes in pulses.
        if (player.level().isClientSide || !(player instanceof ServerPlayer) || player.tickCount % 4 != 0) {
            return;
        }
        double magnetism = ForgeUpgradeSystem.totalEquippedBonus(player, "magnetism");
        if (magnetism <= 0) {
            return;
        }
        // Magnetism 1.0 gives a radius of 3.5, and the bounding box grows by that much on every
        // side.
        double radius = 2.5D + magnetism;
        AABB area = player.getBoundingBox().inflate(radius);
        for (ItemEntity item : player.level().getEntitiesOfClass(ItemEntity.class, area)) {
            if (!item.isAlive()) {
                continue;
            }
            Vec3 direction = player.getEyePosition().subtract(item.position());
            double distance = direction.length();
            // Items nearer than 0.15 to the eyes are skipped, so normalize is never given a
            // near-zero vector.
            if (distance < 0.15D) {
                continue;
            }
            // Damp the current motion and pull the item towards the player's eyes
            double force = Math.min(0.22D, 0.06D + magnetism * 0.05D);
            item.setDeltaMovement(item.getDeltaMovement().scale(0.72D).add(direction.normalize().scale(force)));
        }
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player player)) {
            return;
        }
        // The chance is summed over the tool, the offhand and each armor piece, then capped at
        // 1.0; 0.2 on the tool plus 0.1 on a helmet gives 0.3.
        double chance = ForgeUpgradeSystem.getBonus(event.getTool(), "loot_chance");
        chance += ForgeUpgradeSystem.getBonus(player.getOffhandItem(), "loot_chance");
        for (ItemStack armor : player.getArmorSlots()) {
            chance += ForgeUpgradeSystem.getBonus(armor, "loot_chance");
        }
        chance = Math.min(1.0D, chance);
        if (chance <= 0) {
            return;
        }
        // Copies are gathered in a separate list and added after the loop, so the drops list is
        // not changed while it is being iterated; each original drop gets one roll and at most one
        // copy.
        List<ItemEntity> bonusDrops = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            if (event.getLevel().random.nextDouble() < chance) {
                bonusDrops.add(new ItemEntity(event.getLevel(), drop.getX(), drop.getY(), drop.getZ(), drop.getItem().copy()));
            }
        }
        event.getDrops().addAll(bonusDrops);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        float damage = event.getNewDamage();
        if (event.getEntity() instanceof Player defender && defender.isBlocking()) {
            double reduction = ForgeUpgradeSystem.getBonus(defender.getUseItem(), "guard_reduction");
            if (reduction > 0) {
                // The reduction is capped at 0.80, so a blocked hit always keeps at least 20
                // percent; reduction 0.5 turns 10 damage into 5.
                damage *= (float) Math.max(0.0D, 1.0D - Math.min(0.80D, reduction));
            }
        }
        if (event.getEntity() instanceof Player burning && event.getSource().is(DamageTypeTags.IS_FIRE)) {
            // Fire resistance is not capped, and a total of 1.0 or more ends at zero damage
            // through the final clamp.
            damage *= (float) (1.0D - ForgeUpgradeSystem.totalEquippedBonus(burning, "fire_resistance"));
        }
        Entity direct = event.getSource().getDirectEntity();
        Entity attacker = event.getSource().getEntity();
        ItemStack weapon = ItemStack.EMPTY;
        // The arrow's weapon is preferred, and the attacking player's weapon is the fallback;
        // projectile_damage applies only when the direct source is an arrow.
        boolean projectile = direct instanceof AbstractArrow;
        if (direct instanceof AbstractArrow arrow) {
            weapon = arrow.getWeaponItem();
        }
        if (weapon.isEmpty() && attacker instanceof Player player) {
            weapon = player.getWeaponItem();
        }
        if (!weapon.isEmpty()) {
            if (projectile) {
                // The flat bonus is added before the critical multiplier, so a crit also scales
                // it: 6 plus 2 is 8, which a crit turns into 12.
                damage += (float) ForgeUpgradeSystem.getBonus(weapon, "projectile_damage");
            }
            double criticalChance = ForgeUpgradeSystem.getBonus(weapon, "critical_chance");
            if (criticalChance > 0 && event.getEntity().getRandom().nextDouble() < Math.min(1.0D, criticalChance)) {
                damage *= 1.5F;
            }
        }
        event.setNewDamage(Math.max(0.0F, damage));
    }

    @SubscribeEvent
    public static void onUseItemTick(LivingEntityUseItemEvent.Tick event) {
        if (event.getEntity().level().isClientSide) {
            return;
        }
        double speed = ForgeUpgradeSystem.getBonus(event.getItem(), "draw_speed");
        if (speed <= 0) {
            return;
        }
        // Every interval ticks of use, skip one tick of the remaining use duration
        int interval = Math.max(1, (int) Math.round(1.0D / Math.min(1.0D, speed)));
        int usedTicks = event.getEntity().getTicksUsingItem();
        if (usedTicks > 0 && event.getEntity().tickCount % interval == 0) {
            event.setDuration(Math.max(1, event.getDuration() - 1));
        }
    }
}
