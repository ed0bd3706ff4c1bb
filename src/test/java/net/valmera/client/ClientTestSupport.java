package net.valmera.client;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import standin.Host;

/** Client tests: the client start's host (integrated server and client in one JVM); the test acts as the person. */
public abstract class ClientTestSupport {
    /**
     * Started once and shared by every client test class. Dist.CLIENT brings up the client
     * alongside the integrated server.
     */
    protected static final Host HOST = Host.start(Dist.CLIENT);
    protected static final Minecraft MC = HOST.minecraft;
    /**
     * Counts across all tests in the JVM, so each joining player gets a name not used before.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** A new player joins the integrated server and becomes the client's player. */
    protected static ServerPlayer play(boolean operator) {
        // Only one client player at a time: the previous connection is dropped before another
        // player joins.
        if (MC.getConnection() != null) {
            MC.disconnect();
        }
        ServerPlayer player = HOST.join("Cliente" + PLAYERS.incrementAndGet(), operator);
        // Everything the server sends this player is handed to the client's connection.
        player.connection.setListener(sent -> MC.getConnection().handle(sent));
        MC.joinLocal(HOST.server, player);
        // Two ticks let the join reach the client before the test acts.
        tick(2);
        return player;
    }

    protected static void tick(int ticks) {
        // Server and client advance one tick each, in turn, so neither runs ahead.
        for (int i = 0; i < ticks; i++) {
            HOST.tick(1);
            MC.tick();
        }
    }

    /** Presses and releases a key mapping by name, as a person would. */
    protected static void press(String keyMapping) {
        int key = MC.findKeyMapping(keyMapping).getKey().getValue();
        MC.keyPress(key);
        // A tick between press and release lets the client see the key held down.
        tick(1);
        MC.keyRelease(key);
        tick(1);
    }

    /** The text the open screen (and the HUD) draws in one frame. */
    protected static List<String> shown() {
        return MC.render().stream().map(GuiGraphics.DrawnText::text).toList();
    }
}
