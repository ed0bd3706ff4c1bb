/*
 * Chooses assets for fighter gloves from the item's registry path. Geometry comes from a file
 * named after that path, the texture is a vanilla block texture matched to the glove material, and
 * animation is a shared empty file. Adding a glove needs a geo file under its name and, for its
 * own look, a case in the texture switch.
 */
package net.valmera.client.model.item;

import net.valmera.item.FighterGloveItem;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class FighterGloveModel extends GeoModel<FighterGloveItem> {

    /**
     * Shared empty animation file, so the gloves get geometry and texture but no authored motion.
     */
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "animations/empty.animation.json"
    );

    @Override
    public ResourceLocation getModelResource(FighterGloveItem animatable) {
        // Only the path of the item id is reused, and the namespace is always "valmera". For
        // example, iron_gloves resolves to valmera:geo/iron_gloves.geo.json.
        ResourceLocation id = animatable.getItemId();
        return ResourceLocation.fromNamespaceAndPath(
                "valmera",
                "geo/" + id.getPath() + ".geo.json"
        );
    }

    @Override
    public ResourceLocation getTextureResource(FighterGloveItem animatable) {
        // These textures come from the "minecraft" namespace, so existing block textures are
        // borrowed rather than packaged with the gloves.
        return switch (animatable.getItemId().getPath()) {
            case "chainmail_gloves" ->
                    ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/iron_bars.png");
            case "gold_gloves" ->
                    ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/gold_block.png");
            case "iron_gloves" ->
                    ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/iron_block.png");
            case "diamond_gloves" ->
                    ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/diamond_block.png");
            case "netherite_gloves" ->
                    ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/netherite_block.png");
            // Any path not listed above falls back to brown wool.
            default ->
                    ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/brown_wool.png");
        };
    }

    @Override
    public ResourceLocation getAnimationResource(FighterGloveItem animatable) {
        return ANIMATION;
    }
}
