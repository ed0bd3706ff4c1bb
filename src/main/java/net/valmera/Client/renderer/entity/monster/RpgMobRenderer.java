/*
 * Renders custom RPG mobs through GeckoLib with one shared RpgMobModel. The shadow size comes from
 * the mob's RpgMobType. Mobs too far from the camera are culled before the normal frustum check
 * runs.
 */
package net.valmera.client.renderer.entity.monster;

import net.valmera.client.model.entity.monster.RpgMobModel;
import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.valmera.entity.monster.RpgMobType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for custom RPG mobs.
 */
public class RpgMobRenderer<T extends AbstractRpgMobEntity> extends GeoEntityRenderer<T> {
    private static final boolean DISABLE_EXPENSIVE_GLOW_LAYER = true;

    public RpgMobRenderer(EntityRendererProvider.Context context, RpgMobType type) {
        super(context, new RpgMobModel<>());
        this.shadowRadius = type.shadowRadius();
    }

    @Override
    public boolean shouldRender(T entity, Frustum camera, double camX, double camY, double camZ) {
        // Squared distances avoid a square root. A mob 100 blocks away gives 10000, which is above
        // 9216 (96 squared), so it is not drawn.
        double distanceSqr = entity.distanceToSqr(camX, camY, camZ);
        if (distanceSqr > 96.0D * 96.0D) {
            return false;
        }
        return super.shouldRender(entity, camera, camX, camY, camZ);
    }

    private static boolean hasGlowMask(RpgMobType type) {
        return switch (type) {
            case VAMPIRE, DEMON, CELESTIAL, NECROMANCER, SPECTER, PHOENIX, CRYSTAL_GOLEM, CORRUPTED_ALCHEMIST, DJINN -> true;
            default -> false;
        };
    }
}
