/*
 * Gives GeckoLib fixed geometry, texture and animation locations for the scanner item. They are
 * built once as constants, so every scanner instance renders and animates the same way and the
 * item argument is ignored.
 */
package net.valmera.client.model.item;

import net.valmera.item.ScannerItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ScannerModel extends GeoModel<ScannerItem> {

    /**
     * Unlike the other item models here, the scanner's geometry lives under geo/item/.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "geo/item/scanner.geo.json"
    );

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "textures/item/scanner.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "animations/scanner.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(ScannerItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ScannerItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScannerItem animatable) {
        return ANIMATION;
    }
}
