/*
 * Sends one dimension action string from client to server and routes it to the dimension handler
 * of the entity management service. That service also receives mob actions, so both packet types
 * end in the same service. Decoding, the switch to the server thread and the sender check come
 * before any dispatch.
 */
package net.valmera.network.packet.management.entity;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.management.ManagementAccess;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record DimensionManagerActionPacket(String action) implements CustomPacketPayload {
    public static final Type<DimensionManagerActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "dimension_manager_action"));
    /**
     * The action string is capped at 262144 characters, and decoding fails past that.
     */
    public static final StreamCodec<ByteBuf, DimensionManagerActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(262144),
            DimensionManagerActionPacket::action,
            DimensionManagerActionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(DimensionManagerActionPacket packet, IPayloadContext context) {
        // The lambda runs later on the main server thread, not on the network thread that received
        // the packet.
        context.enqueueWork(() -> {
            // Both conditions must hold: the sender must be a ServerPlayer and
            // ManagementAccess.validAction must accept the action. Otherwise the packet is
            // ignored.
            if (context.player() instanceof ServerPlayer player && ManagementAccess.validAction(player, packet.action())) {
                Valmera.ENTITY_MANAGER_SERVICE.handleDimensionAction(player, packet.action());
            }
        });
    }
}
