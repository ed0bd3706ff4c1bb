/*
 * Supplies the GeckoLib model, texture and animation paths for the forge anvil block entity. After
 * the normal animation pass, it sizes the bone named lava to the entity's lava fill level and
 * hides it when the fill is zero or less. The renderer builds one instance and queries it each
 * frame.
 */
package net.valmera.Client.block;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public class ForgeAnvilBlockModel extends GeoModel<ForgeAnvilBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("valmera", "geo/forge_anvil.geo.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/block/forge_empty.png");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera", "animations/forge_anvil.animation.json");

    @Override
    public ResourceLocation getModelResource(ForgeAnvilBlockEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ForgeAnvilBlockEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ForgeAnvilBlockEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(ForgeAnvilBlockEntity animatable, long instanceId, AnimationState<ForgeAnvilBlockEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Models without a lava bone are left as animated.
        GeoBone lava = getBone("lava").orElse(null);
        if (lava == null) {
            return;
        }

        // Fill is amount over capacity, clamped to 0..1; e.g. 250 of 1000 gives 0.25, so the bone
        // is drawn at quarter height.
        float fill = Math.max(0.0F, Math.min(1.0F, (float) animatable.getLavaAmount() / animatable.getLavaCapacity()));
        lava.setHidden(fill <= 0.0F);
        // The scale is kept at 0.01 or more even when the bone is hidden, so the bone is never
        // scaled to zero.
        lava.setScaleY(Math.max(0.01F, fill));
    }
}
