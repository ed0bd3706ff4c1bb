// Stand-in for GeckoLib (not the real game): written from the Valmera mod's calls; see README.
package software.bernie.geckolib.animatable;

public interface GeoEntity extends GeoAnimatable {
    /** Starts a triggerable animation of the named controller (any controller that has it when null). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(0L).tryTriggerAnimation(controllerName, animName);
    }
}
