/*
 * Sets or removes a per-player fake name. The name is stored in the player's persistent data,
 * applied as the entity's visible custom name and broadcast to all clients in a FakeNamePacket.
 * sendPacket applies the change locally before broadcasting, and for a server player it also
 * pushes changed entity data and a tab-list update straight away. The two event handlers read the
 * stored value back to rewrite the chat and tab-list names, appending the player's rank in gray.
 */
package net.valmera.server.fakename;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.valmera.NbtCompat;
import net.valmera.network.packet.fakename.FakeNamePacket;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class FakeNameService {
    public static final String FAKE_NAME_KEY = "fakename";

    /**
     * These operation codes travel in the packet, and performFakeNameOperation treats any value
     * other than OPERATION_SET as a clear.
     */
    public static final int OPERATION_SET = 0;
    public static final int OPERATION_CLEAR = 1;
    public void setFakeName(ServerPlayer player, String input) {
        // Ampersand codes become section-sign formatting codes, e.g. "&cBob" is stored as "§cBob".
        String message = colorize(input);

        sendPacket(player, message, OPERATION_SET);
    }

    public void clearFakeName(ServerPlayer player) {
        sendPacket(player, "", OPERATION_CLEAR);
    }

    public String getFakeName(ServerPlayer player) {
        return getFakeName(player.getPersistentData()).orElse(null);
    }

    public String getFakeName(Player player) {
        return getFakeName(player.getPersistentData()).orElse(null);
    }

    public void formatName(PlayerEvent.NameFormat event) {
        String fakeName = getFakeName(event.getEntity().getPersistentData()).orElse(null);
        if (fakeName != null) {
            event.setDisplayname(buildDisplayName(event.getEntity(), fakeName));
        } else {
            event.setDisplayname(event.getUsername());
        }
    }

    public void formatTabListName(PlayerEvent.TabListNameFormat event) {
        String fakeName = getFakeName(event.getEntity().getPersistentData()).orElse(null);
        if (fakeName != null) {
            event.setDisplayName(buildDisplayName(event.getEntity(), fakeName));
        } else {
            // Null removes any custom tab-list name, so the entry falls back to its default.
            event.setDisplayName(null);
        }
    }

    public static void sendPacket(Player player, String msg, int operationType) {
        performFakeNameOperation(player, msg, operationType);

        // The packet names the player by entity id and goes to every connected player, including
        // the renamed one.
        PacketDistributor.sendToAllPlayers(
            new FakeNamePacket(msg, player.getId(), operationType)
        );
    }

    public static void performFakeNameOperation(Player player, String msg, int operationType) {
        CompoundTag tag = player.getPersistentData();
        if (operationType == OPERATION_SET) {
            tag.putString(FAKE_NAME_KEY, msg);
            player.setCustomName(buildDisplayName(player, msg));
            player.setCustomNameVisible(true);
        } else {
            tag.remove(FAKE_NAME_KEY);
            player.setCustomName(null);
            player.setCustomNameVisible(false);
        }

        // The refresh runs after the tag change, so the recomputed name uses the new value; the
        // tab-list and client pushes apply only to a server-side player.
        player.refreshDisplayName();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.refreshTabListName();
            forceImmediateClientRefresh(serverPlayer);
        }
    }

    private static void forceImmediateClientRefresh(ServerPlayer player) {
        var server = player.level().getServer();
        // Without a server there is nothing to broadcast to.
        if (server == null) return;

        var synchedData = player.getEntityData();
        // packDirty collects changed tracked values, such as the custom name, so they reach
        // clients now rather than on a later tracker update.
        var dirtyValues = synchedData.packDirty();
        if (dirtyValues != null && !dirtyValues.isEmpty()) {
            server.getPlayerList().broadcastAll(
                new ClientboundSetEntityDataPacket(player.getId(), dirtyValues)
            );
        }

        // This packet resends only this player's tab-list display name, which refreshTabListName
        // has just recomputed.
        var displayNamePacket = new ClientboundPlayerInfoUpdatePacket(
            EnumSet.of(ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME),
            List.of(player)
        );
        server.getPlayerList().broadcastAll(displayNamePacket);
    }

    /**
     * Presence of the key, not its content, decides whether a fake name is set, so an empty stored
     * string still counts as one.
     */
    private Optional<String> getFakeName(CompoundTag tag) {
        return tag.contains(FAKE_NAME_KEY)
            ? Optional.of(tag.getString(FAKE_NAME_KEY))
            : Optional.empty();
    }

    private static Component buildDisplayName(Player player, String fakeName) {
        // Rank comes from profile_rank and defaults to E, so "Shade" is shown as "Shade E" with
        // the rank in gray.
        String rank = NbtCompat.getString(player.getPersistentData(), "profile_rank", "E");

        return Component.literal(fakeName)
            .append(Component.literal(" " + rank).withStyle(ChatFormatting.GRAY));
    }

    private String colorize(String input) {
        return input.replace('&', '§');
    }
}
