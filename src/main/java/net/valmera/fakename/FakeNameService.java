/*
 * Keeps a per-player fake name in the player's persistent data and applies it to the nametag, the
 * chat display name and the tab list. Setting or clearing a name goes through sendPacket, which
 * first applies the change here and then broadcasts a FakeNamePayload with the name, entity id and
 * operation to every player. The name-format handlers later read the stored value back and rebuild
 * the same name-plus-rank component.
 */
package net.valmera.fakename;

import java.util.Optional;

import net.valmera.network.FakeNamePayload;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class FakeNameService {
    public static final FakeNameService INSTANCE = new FakeNameService();
    public static final String FAKE_NAME_KEY = "fakename";

    private FakeNameService() {
    }

    public void setFakeName(ServerPlayer player, String fakeName) {
        // A null name becomes empty, and '&' codes are turned into formatting codes before the
        // blank check, so whitespace-only input clears the name instead of storing it.
        String normalized = colorize(fakeName == null ? "" : fakeName.trim());

        if (normalized.isBlank()) {
            clearFakeName(player);
            return;
        }

        // Operation 0 means apply; clearFakeName sends 1.
        sendPacket(player, normalized, 0);
    }

    public void clearFakeName(ServerPlayer player) {
        sendPacket(player, "", 1);
    }

    public String getFakeName(Player player) {
        return getFakeName(player.getPersistentData()).orElse(null);
    }

    public void formatName(PlayerEvent.NameFormat event) {
        String fakeName = getFakeName(event.getEntity());

        if (fakeName != null) {
            event.setDisplayname(buildDisplayName(event.getEntity(), fakeName));
            return;
        }

        // Without a fake name, the display name is reset to the plain username.
        event.setDisplayname(event.getUsername());
    }

    public void formatTabListName(PlayerEvent.TabListNameFormat event) {
        String fakeName = getFakeName(event.getEntity());
        // Passing null leaves the tab list showing its default name.
        event.setDisplayName(fakeName == null ? null : buildDisplayName(event.getEntity(), fakeName));
    }

    public static void sendPacket(Player player, String fakeName, int operation) {
        // Local state changes before the broadcast, so this side already shows the new name by the
        // time other players receive the payload.
        performFakeNameOperation(player, fakeName, operation);
        PacketDistributor.sendToAllPlayers(
                new FakeNamePayload(fakeName, player.getId(), operation),
                new CustomPacketPayload[0]
        );
    }

    // Operation 0 applies the fake name; any other value clears it.
    public static void performFakeNameOperation(Player player, String fakeName, int operation) {
        if (operation == 0) {
            player.getPersistentData().putString(FAKE_NAME_KEY, fakeName);
            player.setCustomName(buildDisplayName(player, fakeName));
            player.setCustomNameVisible(true);
        } else {
            player.getPersistentData().remove(FAKE_NAME_KEY);
            player.setCustomName(null);
            player.setCustomNameVisible(false);
        }

        // After the data changes, the cached display name and, on a server player, the tab-list
        // entry are rebuilt through the format events above.
        player.refreshDisplayName();

        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.refreshTabListName();
        }
    }

    private Optional<String> getFakeName(CompoundTag data) {
        if (!data.contains(FAKE_NAME_KEY)) {
            return Optional.empty();
        }

        return Optional.of(data.getString(FAKE_NAME_KEY));
    }

    private static Component buildDisplayName(Player player, String fakeName) {
        // The rank comes from the "profile_rank" tag and falls back to "E". For example, fake name
        // "Bob" with rank "S" renders as "Bob [S]", with the bracketed part in gray.
        String rank = player.getPersistentData().contains("profile_rank")
                ? player.getPersistentData().getString("profile_rank")
                : "E";

        return Component.literal(fakeName)
                .append(Component.literal(" [" + rank + "]").withStyle(ChatFormatting.GRAY));
    }

    private static String colorize(String text) {
        // Replaces every '&' with the section sign so that typed colour codes like "&c" become
        // Minecraft formatting codes.
        return text.replace('&', '§');
    }
}
