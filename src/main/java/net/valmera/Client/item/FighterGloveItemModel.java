/*
 * Resolves GeckoLib resources for glove items from each item's registry path, so one model class
 * serves several glove variants. Geometry follows the path directly, while textures come from a
 * fixed list of known paths with fallbacks.
 */
package net.valmera.Client.item;

import net.valmera.item.FighterGloveItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FighterGloveItemModel extends GeoModel<FighterGloveItem> {
    /**
     * Every glove variant shares this single animation file.
     */
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("valmera",
            "animations/empty.animation.json");

    @Override
    public ResourceLocation getModelResource(FighterGloveItem animatable) {
        // The geometry file is derived from the path in the valmera namespace; for example,
        // iron_gloves gives geo/iron_gloves.geo.json.
        return ResourceLocation.fromNamespaceAndPath("valmera", "geo/" + animatable.getItemId().getPath() + ".geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FighterGloveItem animatable) {
        String path = animatable.getItemId().getPath();
        return switch (path) {
            case "leather_gloves", "iron_gloves", "gold_gloves", "diamond_gloves", "netherite_gloves" ->
                    ResourceLocation.fromNamespaceAndPath("valmera", "textures/item/" + path + ".png");
            // Chainmail gloves and any unlisted path borrow textures from the default namespace
            // rather than mod textures.
            case "chainmail_gloves" -> ResourceLocation.withDefaultNamespace("textures/block/iron_bars.png");
            default -> ResourceLocation.withDefaultNamespace("textures/block/brown_wool.png");
        };
    }

    @Override
    public ResourceLocation getAnimationResource(FighterGloveItem animatable) {
        return ANIMATION;
    }
}
