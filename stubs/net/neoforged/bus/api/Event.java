// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.bus.api;

/** Base of every event posted on an {@link IEventBus}. */
public abstract class Event {
    // Backs ICancellableEvent's default methods.
    boolean isCanceled;

    protected Event() {
    }
}
