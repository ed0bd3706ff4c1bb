// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** A splash potion: on impact gives its effects to living entities within 4 blocks. */
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity owner) {
        super(EntityType.POTION, owner, level);
    }

    @Override
    protected double getDefaultGravity() { return 0.05D; }

    @Override
    protected void onHit(HitResult result) {
        super.onHit(result);
        PotionContents contents = getItem().getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(4.0D, 2.0D, 4.0D))) {
            if (living.distanceToSqr(this) < 16.0D) {
                for (MobEffectInstance effect : contents.getAllEffects()) living.addEffect(new MobEffectInstance(effect), this);
            }
        }
        discard();
    }
}
