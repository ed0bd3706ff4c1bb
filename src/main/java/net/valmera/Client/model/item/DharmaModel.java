/*
 * Points GeckoLib at fixed geometry, texture and animation files for the dharma item. Every
 * instance renders with the same three resources, and the item argument is ignored.
 */
package net.valmera.client.model.item;

import net.valmera.item.DharmaItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class DharmaModel extends GeoModel<DharmaItem> {
    /**
     * Geometry and animation sit directly under geo/ and animations/, while the texture lives
     * under textures/item/.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera", "geo/dharma.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/item/dharma.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera", "animations/dharma.animation.json");

    @Override
    public ResourceLocation getModelResource(DharmaItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DharmaItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DharmaItem animatable) {
        return ANIMATION;
    }
}
