/*
 * Draws goblins through GeckoLib with GoblinModel's assets and a ground shadow radius of 0.45
 * blocks.
 */
package net.valmera.Client.entity;

import net.valmera.entity.monster.GoblinEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GoblinRenderer extends GeoEntityRenderer<GoblinEntity> {

    public GoblinRenderer(EntityRendererProvider.Context renderManager) {
        super(renderManager, new GoblinModel());
        this.shadowRadius = 0.45f;
    }
}
