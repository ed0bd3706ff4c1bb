/*
 * Defines a single-stack item of epic rarity that GeckoLib draws. The no-argument constructor
 * fixes its properties. createGeoRenderer supplies a provider that builds a DharmaItemRenderer
 * around a new DharmaModel on the first request. The cache field holds the animation state that
 * GeckoLib queries. No controllers are registered, so GeckoLib runs no animations for it.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.Client.item.DharmaItemRenderer;
import net.valmera.client.model.item.DharmaModel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Dharma: acessório (Curios) desenhado pelo renderizador do cliente.
 */
public class DharmaItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public DharmaItem() {
        // The properties are fixed here rather than passed in, so registration code cannot change
        // the stack size or the rarity.
        super(new Properties().stacksTo(1).rarity(Rarity.EPIC));
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new LazyGeoRenderProvider(() -> new DharmaItemRenderer(new DharmaModel())));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
