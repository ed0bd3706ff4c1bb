// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * The client's connection to the integrated server, in the same process. Serverbound packets go straight to the
 * server's handlers; the host hands every message the server sends to the local player to handle(...); tick()
 * keeps the client's level, player and menu screen following the server player; the server's replies to the
 * client's own payloads reach it there, at its next tick.
 */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final UUID playerId;
    private final Connection connection = new Connection(this::sendToServer);
    private final Map<UUID, PlayerInfo> playerInfos = new LinkedHashMap<>();
    private final Map<Integer, Component> screenTitles = new HashMap<>();
    private ClientLevel level;
    private ServerPlayer lastServerPlayer;
    private AbstractContainerMenu shownMenu;
    private Runnable respawnHandler;

    public ClientPacketListener(Minecraft minecraft, MinecraftServer server, ServerPlayer player) {
        this.minecraft = minecraft;
        this.server = server;
        this.playerId = player.getUUID();
    }

    /** Joins: the client's level, game mode and player, and the payload routing to this client. */
    public void handleLogin() {
        ServerPlayer player = getServerPlayer();
        lastServerPlayer = player;
        level = new ClientLevel(this, player.serverLevel());
        minecraft.level = level;
        minecraft.gameMode = new MultiPlayerGameMode(this);
        minecraft.player = new LocalPlayer(minecraft, level, this);
        NetworkRegistry.localPlayer = player;
        NetworkRegistry.clientPlayer = () -> minecraft.player;
        NetworkRegistry.clientPresent = true;
    }

    public Connection getConnection() {
        return connection;
    }

    public ClientLevel getLevel() {
        return level;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    public void send(CustomPacketPayload payload) {
        send(new ServerboundCustomPayloadPacket(payload));
    }

    private void sendToServer(Packet<?> packet) {
        if (!(packet instanceof ServerboundCustomPayloadPacket custom)) {
            throw new UnsupportedOperationException("The stand-in server has no handler for " + packet.getClass().getSimpleName());
        }
        NetworkRegistry.sendToServer(custom.payload());
    }

    /** The integrated server's player this client plays as (a new object after a respawn), or null once it left. */
    public ServerPlayer getServerPlayer() {
        return server.getPlayerList().getPlayer(playerId);
    }

    // ---- the player list

    public PlayerInfo getPlayerInfo(UUID uniqueId) {
        refreshPlayerInfos();
        return playerInfos.get(uniqueId);
    }

    public PlayerInfo getPlayerInfo(String name) {
        refreshPlayerInfos();
        for (PlayerInfo info : playerInfos.values()) {
            if (info.getProfile().getName().equals(name)) {
                return info;
            }
        }
        return null;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        refreshPlayerInfos();
        return List.copyOf(playerInfos.values());
    }

    // The entries follow the server's player list; an entry keeps what the client set on it while its player stays.
    private void refreshPlayerInfos() {
        List<UUID> online = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            online.add(player.getUUID());
            playerInfos.computeIfAbsent(player.getUUID(), id -> new PlayerInfo(player.getGameProfile()))
                    .setGameMode(player.gameMode.getGameModeForPlayer());
        }
        playerInfos.keySet().retainAll(online);
    }

    // ---- what the server sends

    /**
     * Host: a message the server sent to the local player (from its connection's listener). Mod payloads reach the
     * client handlers, an opened menu names its screen, player-list updates change the entries.
     */
    public void handle(Object message) {
        if (message instanceof CustomPacketPayload) {
            NetworkRegistry.deliverToClient(getServerPlayer(), message);
        } else if (message instanceof ServerGamePacketListenerImpl.OpenScreen open) {
            screenTitles.put(open.containerId(), open.title());
        } else if (message instanceof ClientboundPlayerInfoUpdatePacket update
                && update.actions().contains(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME)) {
            for (ClientboundPlayerInfoUpdatePacket.Entry entry : update.entries()) {
                PlayerInfo info = getPlayerInfo(entry.profileId());
                if (info != null) {
                    info.setTabListDisplayName(entry.displayName());
                }
            }
        }
    }

    /** Follows the server player: its level (after travel), its state, a respawn, and the menu it has open. */
    public void tick() {
        NetworkRegistry.deliverRepliesToClient();
        ServerPlayer player = getServerPlayer();
        if (player == null || minecraft.player == null) {
            return;
        }
        boolean respawned = player != lastServerPlayer;
        if (respawned) {
            lastServerPlayer = player;
            NetworkRegistry.localPlayer = player;
        }
        if (level == null || level.getServerLevel() != player.serverLevel()) {
            level = new ClientLevel(this, player.serverLevel());
            minecraft.level = level;
        }
        minecraft.player.followServer();
        if (respawned && minecraft.screen instanceof DeathScreen && !minecraft.player.isDeadOrDying()) {
            minecraft.setScreen(null);
        }
        followMenu(player);
    }

    private void followMenu(ServerPlayer player) {
        AbstractContainerMenu open = player.containerMenu;
        if (open != player.inventoryMenu) {
            if (open != shownMenu) {
                shownMenu = open;
                MenuScreens.create(open.getType(), minecraft, open.containerId, screenTitle(player, open.containerId));
            }
        } else if (shownMenu != null) {
            if (minecraft.screen instanceof AbstractContainerScreen<?> screen && screen.getMenu() == shownMenu) {
                minecraft.player.clientSideCloseContainer();
            }
            shownMenu = null;
        }
    }

    // The title the server opened the menu with: handed over by handle(...), else found among what the connection kept.
    private Component screenTitle(ServerPlayer player, int containerId) {
        Component title = screenTitles.remove(containerId);
        if (title != null) {
            return title;
        }
        List<Object> sent = player.connection.getSent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i) instanceof ServerGamePacketListenerImpl.OpenScreen open && open.containerId() == containerId) {
                return open.title();
            }
        }
        return Component.empty();
    }

    // ---- respawn

    /** Host: how the server respawns the player when the client asks (the death screen's Respawn). */
    public void setRespawnHandler(Runnable respawnHandler) {
        this.respawnHandler = respawnHandler;
    }

    public void respawn() {
        if (respawnHandler != null) {
            respawnHandler.run();
        }
    }
}
