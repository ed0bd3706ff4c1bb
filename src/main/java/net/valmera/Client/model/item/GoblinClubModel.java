/*
 * Gives GeckoLib fixed resource locations for the goblin club: one geometry, one texture and one
 * animation file in the "valmera" namespace. They are built once as constants, so every club
 * renders and animates the same way whatever item is passed in.
 */
package net.valmera.client.model.item;

import net.valmera.item.GoblinClubItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class GoblinClubModel extends GeoModel<GoblinClubItem> {

    /**
     * The geometry sits at the root of geo/, while the texture is under textures/item/.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "geo/goblin_club.geo.json"
    );

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "textures/item/goblin_club.png"
    );

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "animations/goblin_club.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(GoblinClubItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GoblinClubItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GoblinClubItem animatable) {
        return ANIMATION;
    }
}
