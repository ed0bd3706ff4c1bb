// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * A player's connection. There is no network: everything the server sends to the player (packets, payloads,
 * chat messages, opened screens) is kept in order in getSent(), and handed to the listener if the host set one.
 */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    public ServerPlayer player;
    private final List<Object> sent = new ArrayList<>();
    private Consumer<Object> listener;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() { return player; }

    public MinecraftServer getServer() { return server; }

    public void send(Packet<?> packet) { record(packet); }

    public void send(CustomPacketPayload payload) { record(payload); }

    public void sendSystemMessage(Component message, boolean overlay) { record(new SystemMessage(message, overlay)); }

    public void openScreen(int containerId, Component title, byte[] extraData) { record(new OpenScreen(containerId, title, extraData)); }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    private void record(Object message) {
        sent.add(message);
        if (listener != null) listener.accept(message);
    }

    public List<Object> getSent() { return sent; }

    // Returns what was sent since the last call and forgets it.
    public List<Object> drainSent() {
        List<Object> out = List.copyOf(sent);
        sent.clear();
        return out;
    }

    public void setListener(Consumer<Object> listener) { this.listener = listener; }

    /** A chat or action-bar (overlay) message shown to the player. */
    public record SystemMessage(Component message, boolean overlay) {
        @Override
        public String toString() { return (overlay ? "[action bar] " : "") + message.getString(); }
    }

    /** A menu screen opened for the player, with the extra data its client-side menu is built from. */
    public record OpenScreen(int containerId, Component title, byte[] extraData) {
        @Override
        public String toString() { return "[screen " + containerId + "] " + title.getString(); }
    }
}
