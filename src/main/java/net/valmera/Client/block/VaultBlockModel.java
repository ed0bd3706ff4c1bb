/*
 * Points GeckoLib at the vault's geometry, texture and animation files; each getter returns the
 * same fixed path whatever block entity is passed, so every vault uses the same assets.
 */
package net.valmera.Client.block;

import net.valmera.block.entity.VaultBlockEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VaultBlockModel extends GeoModel<VaultBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera", "geo/vault.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/block/vault.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera", "animations/vault.animation.json");

    @Override
    public ResourceLocation getModelResource(VaultBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VaultBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VaultBlockEntity animatable) {
        return ANIMATION;
    }
}
