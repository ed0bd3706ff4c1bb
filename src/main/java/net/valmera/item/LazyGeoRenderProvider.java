package net.valmera.item;

import java.util.function.Supplier;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Entrega ao GeckoLib o renderizador de um item, criado na primeira vez que o cliente o pede.
 */
final class LazyGeoRenderProvider implements GeoRenderProvider {
    private final Supplier<? extends BlockEntityWithoutLevelRenderer> factory;
    private BlockEntityWithoutLevelRenderer renderer;

    LazyGeoRenderProvider(Supplier<? extends BlockEntityWithoutLevelRenderer> factory) {
        this.factory = factory;
    }

    @Override
    public BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
        if (renderer == null) {
            renderer = factory.get();
        }
        return renderer;
    }
}
