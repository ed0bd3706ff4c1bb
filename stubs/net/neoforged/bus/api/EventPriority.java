// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.bus.api;

/** Listener order on a bus: HIGHEST runs first. */
public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
