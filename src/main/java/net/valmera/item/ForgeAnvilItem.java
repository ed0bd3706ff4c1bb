/*
 * Places its block like any BlockItem, while GeckoLib draws it in inventories and hands.
 * createGeoRenderer hands over a provider that builds a ForgeAnvilItemRenderer on the first
 * request and then reuses it. The cache holds the animation state that GeckoLib reads back. The
 * caller supplies both the block and the properties.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.Client.item.ForgeAnvilItemRenderer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ForgeAnvilItem extends BlockItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ForgeAnvilItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new LazyGeoRenderProvider(ForgeAnvilItemRenderer::new));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
