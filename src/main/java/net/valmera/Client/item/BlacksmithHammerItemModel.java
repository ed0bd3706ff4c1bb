/*
 * Supplies GeckoLib with the geometry, texture and animation locations for the blacksmith hammer
 * item. Every getter ignores the item instance, so all hammers share one appearance.
 */
package net.valmera.Client.item;

import net.valmera.item.BlacksmithHammerItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class BlacksmithHammerItemModel extends GeoModel<BlacksmithHammerItem> {
    /**
     * Model and texture locations are built once and returned on every call because they never
     * depend on the item. The animation location is instead created anew on each call.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera",
            "geo/blacksmith_hammer.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/item/blacksmith_hammer.png");

    @Override
    public ResourceLocation getModelResource(BlacksmithHammerItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(BlacksmithHammerItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(BlacksmithHammerItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "animations/forge_anvil.animation.json");
    }
}
