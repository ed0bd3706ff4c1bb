// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted on the game bus at each stage of drawing the level; the stand-in draws no level, so it posts none. */
public class RenderLevelStageEvent extends Event {
    public RenderLevelStageEvent() {
    }
}
