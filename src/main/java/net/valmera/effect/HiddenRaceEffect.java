/*
 * Beneficial status effect that adds no behavior of its own, using a caller-supplied color.
 */
package net.valmera.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class HiddenRaceEffect extends MobEffect {
    public HiddenRaceEffect(int color) {
        super(MobEffectCategory.BENEFICIAL, color);
    }
}
