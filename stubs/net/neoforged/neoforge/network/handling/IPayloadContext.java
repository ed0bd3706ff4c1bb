// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the payload it received. */
public interface IPayloadContext {
    /** On the server, the player who sent the payload; on the client, the local player. */
    Player player();

    /** Runs work on the game thread; the stand-in runs on one thread, so it runs at once. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
