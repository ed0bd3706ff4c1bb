// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

/** Holds the game bus, where gameplay events (ticks, damage, interactions, commands) are posted. */
public final class NeoForge {
    public static final IEventBus EVENT_BUS = new EventBus("game");

    private NeoForge() {
    }
}
