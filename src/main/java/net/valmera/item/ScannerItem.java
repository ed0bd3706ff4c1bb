/*
 * Declares a single-stack item that keeps the id it was built with, readable through getItemId.
 * GeckoLib's stock GeoItemRenderer draws it over a ScannerModel built on the first request. The
 * class holds no scanning logic. It only supplies the id, the renderer provider and the animation
 * cache that GeckoLib asks for.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.client.model.item.ScannerModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Scanner: segurado na mão, o cliente pede ao servidor os dados do alvo (ScannerScanRequestPacket).
 */
public class ScannerItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ResourceLocation itemId;

    public ScannerItem(ResourceLocation itemId) {
        super(new Properties().stacksTo(1));
        this.itemId = itemId;
    }

    /**
     * Returns the id given at construction, not a registry lookup. It matches the registered name
     * only if the caller passed that same id.
     */
    public ResourceLocation getItemId() {
        return itemId;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new LazyGeoRenderProvider(() -> new GeoItemRenderer<>(new ScannerModel())));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
