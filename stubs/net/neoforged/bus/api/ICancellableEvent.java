// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.bus.api;

/** An event that listeners can cancel; later listeners skip it unless they receive cancelled events. */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).isCanceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).isCanceled;
    }
}
