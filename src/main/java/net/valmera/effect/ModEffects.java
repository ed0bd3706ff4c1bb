/*
 * Registers the mod's status effects under the valmera namespace through a deferred register. The
 * holders resolve only once MOB_EFFECTS has been registered on the mod event bus. SUNSCREEN uses
 * its own class.
 */
package net.valmera.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "valmera");

    public static final DeferredHolder<MobEffect, SunscreenEffect> SUNSCREEN =
            MOB_EFFECTS.register("sunscreen", SunscreenEffect::new);

    /**
     * Both hidden-race forms share one class and differ only in color.
     */
    public static final DeferredHolder<MobEffect, HiddenRaceEffect> BAT_FORM =
            MOB_EFFECTS.register("bat_form", () -> new HiddenRaceEffect(0x241A35));

    public static final DeferredHolder<MobEffect, HiddenRaceEffect> NATURAL_CAMOUFLAGE =
            MOB_EFFECTS.register("natural_camouflage", () -> new HiddenRaceEffect(0x4F7F3A));

    private ModEffects() {
    }
}
