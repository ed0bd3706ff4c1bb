package net.valmera;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/** Tests act as the host: the mod is loaded once per JVM by the same bootstrap the starts use. */
public abstract class HostTestSupport {
    protected static final Host HOST = Host.start(Dist.DEDICATED_SERVER);
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** A new player (a fresh name each call) who has logged in; what login sent is already drained. */
    protected static ServerPlayer join(boolean operator) {
        ServerPlayer player = HOST.join("Jogador" + PLAYERS.incrementAndGet(), operator);
        player.connection.drainSent();
        return player;
    }

    /** What the server sent to the player since the last call: messages as text, payloads as "payload <id>". */
    protected static List<String> told(ServerPlayer player) {
        return player.connection.drainSent().stream().map(Host::describe).toList();
    }
}
