/*
 * Registers a hand item drawn through GeckoLib. createGeoRenderer gives GeckoLib a
 * LazyGeoRenderProvider, which builds the hammer renderer on the first request and then keeps it.
 * getAnimatableInstanceCache hands back the cache created with the item. The Properties passed in
 * set how the item behaves, and no animation controllers are added.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.Client.item.BlacksmithHammerItemRenderer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Martelo do ferreiro: golpeado na forja remove as melhorias do item sobre ela (ForgeDisassemblyEvents).
 */
public class BlacksmithHammerItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BlacksmithHammerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The method reference points to a no-argument constructor, and it runs only when the
        // provider first asks for the renderer.
        consumer.accept(new LazyGeoRenderProvider(BlacksmithHammerItemRenderer::new));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
