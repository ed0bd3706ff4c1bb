// Stand-in for Iron's Spells (not the real game): written from the Valmera mod's calls; see README.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;
import net.minecraft.world.entity.LivingEntity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** An entity's mana. Starts full (its max_mana, else 100); the stand-in does not regenerate it. */
public class MagicData {
    private static final Map<LivingEntity, MagicData> DATA = Collections.synchronizedMap(new WeakHashMap<>());

    private float mana;

    public MagicData(float mana) {
        this.mana = mana;
    }

    public static MagicData getPlayerMagicData(LivingEntity livingEntity) {
        return DATA.computeIfAbsent(livingEntity, entity -> new MagicData(entity.getAttribute(AttributeRegistry.MAX_MANA) != null
            ? (float) entity.getAttributeValue(AttributeRegistry.MAX_MANA) : 100.0F));
    }

    public float getMana() {
        return mana;
    }

    public void setMana(float mana) {
        this.mana = Math.max(0.0F, mana);
    }
}
