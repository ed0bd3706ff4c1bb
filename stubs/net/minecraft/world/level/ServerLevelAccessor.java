// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

/** A level accessor on the server side (what spawning code receives). */
public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
