/*
 * Asks the server to perform one of two stamina movement actions for the sender. Both fields
 * travel as VarInts. handleServer runs on the main thread and routes actionId to
 * Valmera.STAMINA_SERVICE: dash takes only the player, while leap also takes the charge time
 * reported by the client. Any other action number does nothing.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * chargeTicks only matters for ACTION_LEAP, and a dash request may carry any value there.
 */
public record UseStaminaAbilityPacket(int actionId, int chargeTicks) implements CustomPacketPayload {
    /**
     * These action numbers are the wire protocol between client and server, so changing one breaks
     * older senders.
     */
    public static final int ACTION_DASH = 0;
    public static final int ACTION_LEAP = 1;

    public static final Type<UseStaminaAbilityPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "use_stamina_ability"));
    public static final StreamCodec<ByteBuf, UseStaminaAbilityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, UseStaminaAbilityPacket::actionId,
            ByteBufCodecs.VAR_INT, UseStaminaAbilityPacket::chargeTicks,
            UseStaminaAbilityPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(UseStaminaAbilityPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            // Dash returns early, so a request never triggers both actions. An unknown actionId
            // matches neither branch and is ignored with no reply.
            if (packet.actionId == ACTION_DASH) {
                Valmera.STAMINA_SERVICE.tryDash(player);
                return;
            }
            if (packet.actionId == ACTION_LEAP) {
                Valmera.STAMINA_SERVICE.tryLeap(player, packet.chargeTicks());
            }
        });
    }
}
