/*
 * Gives an item with caller-supplied properties a GeckoLib look. On the first request, the
 * provider wraps a new GoblinClubModel in GeckoLib's stock GeoItemRenderer, so no custom renderer
 * class is involved. The cache keeps the animation state that GeckoLib reads back.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.client.model.item.GoblinClubModel;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GoblinClubItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public GoblinClubItem(Properties properties) {
        super(properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The generic renderer type is inferred from the model, and LazyGeoRenderProvider builds
        // it once and reuses it.
        consumer.accept(new LazyGeoRenderProvider(() -> new GeoItemRenderer<>(new GoblinClubModel())));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
