// Stand-in for Iron's Spells (not the real game): written from the Valmera mod's calls; see README.
package io.redspace.ironsspellbooks.api.spells;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraft.world.entity.LivingEntity;

/** A spell of a school with a base cast time in ticks. */
public abstract class AbstractSpell {
    protected int castTime;

    public abstract SchoolType getSchoolType();

    public int getCastTime(int spellLevel) {
        return castTime;
    }

    /** The cast time scaled by the caster's cast_time_reduction (1 = unchanged, higher is faster). */
    public int getEffectiveCastTime(int spellLevel, LivingEntity entity) {
        double multiplier = 1.0D;
        if (entity != null && entity.getAttribute(AttributeRegistry.CAST_TIME_REDUCTION) != null) {
            multiplier = Math.max(0.25D, 2.0D - entity.getAttributeValue(AttributeRegistry.CAST_TIME_REDUCTION));
        }
        return (int) Math.round(getCastTime(spellLevel) * multiplier);
    }
}
