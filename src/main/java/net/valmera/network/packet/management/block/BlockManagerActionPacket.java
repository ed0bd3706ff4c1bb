/*
 * Carries one action string from a client to the server and applies it through the block
 * management service. The codec decodes the string, then handleServer moves the work onto the
 * server thread, checks the sender and only then passes the action on.
 */
package net.valmera.network.packet.management.block;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.management.ManagementAccess;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record BlockManagerActionPacket(String action) implements CustomPacketPayload {
    /**
     * The id valmera:block_manager_action names this payload on the wire, so it must match on both
     * sides and differ from every other payload id.
     */
    public static final Type<BlockManagerActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "block_manager_action"));
    /**
     * The action may be at most 262144 characters, and a longer string fails to decode before any
     * handler runs.
     */
    public static final StreamCodec<ByteBuf, BlockManagerActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(262144),
            BlockManagerActionPacket::action,
            BlockManagerActionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(BlockManagerActionPacket packet, IPayloadContext context) {
        // enqueueWork defers the check and dispatch to the main server thread, where game state
        // may be touched.
        context.enqueueWork(() -> {
            // The packet is dropped without reply if there is no ServerPlayer or if
            // ManagementAccess.validAction rejects the action.
            if (context.player() instanceof ServerPlayer player && ManagementAccess.validAction(player, packet.action())) {
                Valmera.BLOCK_MANAGER_SERVICE.handleAction(player, packet.action());
            }
        });
    }
}
