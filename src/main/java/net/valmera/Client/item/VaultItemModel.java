/*
 * Supplies fixed GeckoLib geometry, texture and animation locations for the vault item. Every
 * getter returns the same constant regardless of which vault instance asks.
 */
package net.valmera.Client.item;

import net.valmera.item.VaultItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VaultItemModel extends GeoModel<VaultItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera",
            "geo/vault.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/block/vault.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera",
            "animations/vault.animation.json");

    @Override
    public ResourceLocation getModelResource(VaultItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(VaultItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(VaultItem animatable) {
        return ANIMATION;
    }
}
