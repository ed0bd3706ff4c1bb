/*
 * Renders umbrellas with one shared geometry and an empty animation. The texture changes with the
 * umbrella's colour name, so colours differ only by image.
 */
package net.valmera.client.model.item;

import net.valmera.item.UmbrellaItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class UmbrellaModel extends GeoModel<UmbrellaItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera", "geo/umbrella.geo.json");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera", "animations/empty.animation.json");

    @Override
    public ResourceLocation getModelResource(UmbrellaItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(UmbrellaItem animatable) {
        // Built on each call from getColorName(). For example, "red" gives
        // valmera:textures/item/umbrella/red.png, so each colour needs a matching png in that
        // folder.
        return ResourceLocation.fromNamespaceAndPath("valmera", "textures/item/umbrella/" + animatable.getColorName() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(UmbrellaItem animatable) {
        return ANIMATION;
    }
}
