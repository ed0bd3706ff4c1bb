/*
 * Binds the bandit entity to RpgMobRenderer by passing RpgMobType.BANDIT; this class adds nothing
 * beyond that choice.
 */
package net.valmera.client.renderer.entity.monster;

import net.valmera.entity.monster.BanditEntity;
import net.valmera.entity.monster.RpgMobType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class BanditRenderer extends RpgMobRenderer<BanditEntity> {
    public BanditRenderer(EntityRendererProvider.Context context) {
        super(context, RpgMobType.BANDIT);
    }
}
