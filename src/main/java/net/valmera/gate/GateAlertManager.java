/*
 * Runs one countdown per gate name and shows it to every online player as an on-screen title.
 * `schedule` starts or replaces a countdown and shows it at once. Each call to `tick` takes one
 * tick off every countdown, re-sends the title whenever a whole second is reached, and sends a
 * final "Dungeon Break!" title when it hits zero before dropping it. The static map is the only
 * state, and `schedule` and `tick` share it.
 */
package net.valmera.gate;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GateAlertManager {
    /**
     * Keyed by the gate's name id, so scheduling again for the same name replaces that countdown
     * and restarts it, and gates that share a name id (including the empty one) share one entry.
     * The linked map ticks and broadcasts in insertion order.
     */
    private static final Map<String, GateAlert> ALERTS = new LinkedHashMap<>();

    private GateAlertManager() { }

    public static void schedule(MinecraftServer server, GateEntity gate, int durationTicks) {
        if (server == null || gate == null) {
            return;
        }

        // A zero or negative duration becomes 1, so the alert finishes on the very next `tick`: 1
        // is decremented to 0, the final title is sent, and the entry is removed.
        int safeTicks = Math.max(1, durationTicks);
        GateAlert alert = new GateAlert(gate.getNameId(), gate.getVariant(), safeTicks, safeTicks);
        ALERTS.put(gate.getNameId(), alert);
        broadcast(server, alert, false);
    }

    public static void tick(MinecraftServer server) {
        if (server == null || ALERTS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, GateAlert>> iterator = ALERTS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, GateAlert> entry = iterator.next();
            GateAlert alert = entry.getValue();
            // The decrement happens before the checks, so with 40 ticks the title is refreshed at
            // 20 remaining (showing 00:01) and the final title comes on the 40th call.
            alert.remainingTicks--;

            if (alert.remainingTicks <= 0) {
                broadcast(server, alert, true);
                // Removing through the iterator is what lets finished alerts be dropped
                // mid-iteration without a ConcurrentModificationException.
                iterator.remove();
                continue;
            }

            // Refresh the countdown title once per second
            if (alert.remainingTicks % 20 == 0) {
                broadcast(server, alert, false);
            }
        }
    }

    /**
     * Every online player gets the same packets: timing first (5 ticks fade-in, 25 ticks stay, 10
     * ticks fade-out), then title, then subtitle. All are coloured with the variant's name colour.
     */
    private static void broadcast(MinecraftServer server, GateAlert alert, boolean finished) {
        Component title = Component.literal("Gate Aberto!")
                .withStyle(alert.variant.nameColor());

        Component subtitle = finished
                ? Component.literal("Dungeon Break!")
                .withStyle(alert.variant.nameColor())
                : Component.literal("Dungeon Break em " + formatTicks(alert.remainingTicks))
                .withStyle(alert.variant.nameColor());

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.connection.send(new ClientboundSetTitlesAnimationPacket(5, 25, 10));
            player.connection.send(new ClientboundSetTitleTextPacket(title));
            player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        }
    }

    /**
     * Whole seconds are rounded up, so 41 ticks is 2.05 s, shown as "00:03". Negative input gives
     * "00:00". Once there is at least an hour, 72000 ticks becomes "01.00.00".
     */
    public static String formatTicks(int ticks) {
        int totalSeconds = Math.max(0, (int) Math.ceil(ticks / 20.0D));
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02d.%02d.%02d", hours, minutes, seconds);
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Copies the gate's name and variant when scheduled, so later changes to the entity don't
     * alter a running countdown. Only `remainingTicks` changes after construction.
     */
    private static final class GateAlert {
        private final String gateName;
        private final GateVariant variant;
        private final int totalTicks;
        private int remainingTicks;

        private GateAlert(String gateName, GateVariant variant, int totalTicks, int remainingTicks) {
            this.gateName = gateName;
            this.variant = variant;
            this.totalTicks = totalTicks;
            this.remainingTicks = remainingTicks;
        }
    }
}
