/*
 * Tells GeckoLib where to find the goblin's geometry, texture and animation files. Each getter
 * ignores the entity passed in and returns the same fixed location, so every goblin shares one
 * model, one skin and one animation set.
 */
package net.valmera.Client.entity;

import net.valmera.entity.monster.GoblinEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinModel extends GeoModel<GoblinEntity> {
    /**
     * Paths are resolved inside the valmera namespace of the loaded resources.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("valmera", "geo/goblin.geo.json");

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/goblin.png");

    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("valmera", "animations/goblin.animation.json");

    @Override
    public ResourceLocation getModelResource(GoblinEntity object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GoblinEntity object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinEntity animatable) {
        return ANIMATION;
    }
}
