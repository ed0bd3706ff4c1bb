/*
 * Gives GeckoLib the forge anvil's geometry, empty-forge texture and animation for the item form.
 * It then hides the lava bone on each custom-animation pass, so the item never shows that part.
 */
package net.valmera.Client.item;

import net.valmera.item.ForgeAnvilItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class ForgeAnvilItemModel extends GeoModel<ForgeAnvilItem> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera",
            "geo/forge_anvil.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/block/forge_empty.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera",
            "animations/forge_anvil.animation.json");

    @Override
    public ResourceLocation getModelResource(ForgeAnvilItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ForgeAnvilItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ForgeAnvilItem animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(ForgeAnvilItem animatable, long instanceId,
            AnimationState<ForgeAnvilItem> animationState) {
        // The superclass runs first, so its animation handling is in place before the bone is
        // changed.
        super.setCustomAnimations(animatable, instanceId, animationState);
        // A model without a lava bone is tolerated: the empty Optional becomes null and nothing is
        // hidden.
        GeoBone lava = getBone("lava").orElse(null);
        if (lava != null) {
            lava.setHidden(true);
        }
    }
}
