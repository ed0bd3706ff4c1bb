/*
 * Resolves the gate's geometry and texture from its variant, and uses one animation file shared by
 * every variant. When GeckoLib passes no entity, the blue gate assets are returned instead.
 */
package net.valmera.client.model.gate;

import net.valmera.gate.GateEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GateModel extends GeoModel<GateEntity> {
    private static final ResourceLocation DEFAULT_MODEL = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "geo/entity/gate_blue.geo.json"
    );

    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "textures/entity/gate_blue.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "animations/entity/gate.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(GateEntity animatable) {
        // A null animatable falls back to the blue gate constants instead of asking for a variant.
        return animatable == null ? DEFAULT_MODEL : animatable.getVariant().modelResource();
    }

    @Override
    public ResourceLocation getTextureResource(GateEntity animatable) {
        return animatable == null ? DEFAULT_TEXTURE : animatable.getVariant().textureResource();
    }

    @Override
    public ResourceLocation getAnimationResource(GateEntity animatable) {
        // The animation does not depend on the variant, so no null check is needed here.
        return ANIMATION;
    }
}
