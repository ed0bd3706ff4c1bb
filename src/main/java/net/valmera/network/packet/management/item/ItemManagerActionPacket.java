/*
 * Sends one action string from the client and hands it to the item management service on the
 * server. The handler first queues onto the server thread and then checks the sender. Actions from
 * anything other than a ServerPlayer, or ones that ManagementAccess.validAction refuses, are
 * discarded.
 */
package net.valmera.network.packet.management.item;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.management.ManagementAccess;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ItemManagerActionPacket(String action) implements CustomPacketPayload {
    public static final Type<ItemManagerActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "item_manager_action"));
    /**
     * The 262144-character cap limits how large an action can be. Longer input fails to decode.
     */
    public static final StreamCodec<ByteBuf, ItemManagerActionPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(262144),
            ItemManagerActionPacket::action,
            ItemManagerActionPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(ItemManagerActionPacket packet, IPayloadContext context) {
        // Deferring to the server thread keeps the service call off the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player && ManagementAccess.validAction(player, packet.action())) {
                Valmera.ITEM_MANAGER_SERVICE.handleAction(player, packet.action());
            }
        });
    }
}
