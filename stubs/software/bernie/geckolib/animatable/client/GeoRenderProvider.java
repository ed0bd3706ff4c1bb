// Stand-in for GeckoLib (not the real game): written from the Valmera mod's calls; see README.
package software.bernie.geckolib.animatable.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import software.bernie.geckolib.animatable.GeoItem;

/** The client renderers of a GeoItem, as its createGeoRenderer hands them over. */
public interface GeoRenderProvider {
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };

    static GeoRenderProvider of(ItemStack stack) {
        return of(stack.getItem());
    }

    /** The item's provider: asked once from GeoItem.createGeoRenderer (as GeckoLib does on the client), DEFAULT if none. */
    static GeoRenderProvider of(Item item) {
        return GeoRenderProviders.get(item);
    }

    @Nullable
    default BlockEntityWithoutLevelRenderer getGeoItemRenderer() {
        return null;
    }
}

final class GeoRenderProviders {
    private static final Map<Item, GeoRenderProvider> PROVIDERS = new HashMap<>();

    private GeoRenderProviders() {
    }

    static synchronized GeoRenderProvider get(Item item) {
        GeoRenderProvider provider = PROVIDERS.get(item);
        if (provider == null) {
            GeoRenderProvider[] given = {GeoRenderProvider.DEFAULT};
            if (item instanceof GeoItem geoItem) {
                geoItem.createGeoRenderer(p -> given[0] = p);
            }
            provider = given[0];
            PROVIDERS.put(item, provider);
        }
        return provider;
    }
}
