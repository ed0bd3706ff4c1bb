/*
 * Binds the necromancer entity to RpgMobRenderer by passing RpgMobType.NECROMANCER; this class
 * adds nothing beyond that choice.
 */
package net.valmera.client.renderer.entity.monster;

import net.valmera.entity.monster.NecromancerEntity;
import net.valmera.entity.monster.RpgMobType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class NecromancerRenderer extends RpgMobRenderer<NecromancerEntity> {
    public NecromancerRenderer(EntityRendererProvider.Context context) {
        super(context, RpgMobType.NECROMANCER);
    }
}
