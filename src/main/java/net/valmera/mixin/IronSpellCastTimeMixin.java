/*
 * Hooks the spell library's effective cast time so that, for server-side players only, the value
 * the library has already computed is passed through IronSpellsIntegration.adjustCastDuration
 * together with the spell's school, and the adjusted value is returned in its place.
 */
package net.valmera.mixin;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import net.valmera.spells.IronSpellsIntegration;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractSpell.class, remap = false)
public abstract class IronSpellCastTimeMixin {
    @Inject(method = "getEffectiveCastTime", at = @At("RETURN"), cancellable = true)
    private void themod$adjustElementalCastTime(int spellLevel, LivingEntity entity, CallbackInfoReturnable<Integer> cir) {
        // Mobs and any caster that is not a ServerPlayer keep the library's unchanged value.
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        AbstractSpell spell = (AbstractSpell)(Object)this;
        // Because this runs at RETURN, getReturnValue already holds the library's own result,
        // which becomes the base for the adjustment.
        cir.setReturnValue(IronSpellsIntegration.adjustCastDuration(player, spell.getSchoolType(), cir.getReturnValue()));
    }
}
