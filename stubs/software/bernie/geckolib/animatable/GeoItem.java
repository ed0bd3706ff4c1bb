// Stand-in for GeckoLib (not the real game): written from the Valmera mod's calls; see README.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends SingletonGeoAnimatable {
    /** Hands the item's client renderers to GeckoLib (see GeoRenderProvider.of). */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
