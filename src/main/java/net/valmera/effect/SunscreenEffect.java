/*
 * Beneficial status effect with a fixed color and no behavior of its own, registered as sunscreen.
 */
package net.valmera.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class SunscreenEffect extends MobEffect {
    public SunscreenEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xF4C95D);
    }
}
