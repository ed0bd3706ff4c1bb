// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.level.GameType;

/** The client's side of the player's actions; each one goes to the integrated server's player at once. */
public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    public GameType getPlayerMode() {
        ServerPlayer player = connection.getServerPlayer();
        return player != null ? player.gameMode.getGameModeForPlayer() : GameType.SURVIVAL;
    }

    /** A click on a slot of the open menu: the server player's menu with that id handles it. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        ServerPlayer serverPlayer = connection.getServerPlayer();
        if (serverPlayer == null || serverPlayer.containerMenu.containerId != containerId) {
            return;
        }
        serverPlayer.containerMenu.clicked(slotId, mouseButton, clickType, serverPlayer);
        serverPlayer.containerMenu.broadcastChanges();
    }
}
