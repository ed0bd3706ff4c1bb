// Stand-in for GeckoLib (not the real game): written from the Valmera mod's calls; see README.
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** An animatable with one object for many instances (an item): each instance id has its own controllers. */
public interface SingletonGeoAnimatable extends GeoAnimatable {
    Set<GeoAnimatable> SYNCED_ANIMATABLES = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Only stored here; GeckoLib registers it for network-synced animation triggers.
     */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {
        SYNCED_ANIMATABLES.add(animatable);
    }
}
