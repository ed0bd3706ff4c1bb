/*
 * Holds what a block management screen shows: a title, a body text and four allow flags for
 * placement, breaking, drops and interaction. The codec defines its whole wire form and rebuilds
 * the record through the canonical constructor.
 */
package net.valmera.network.packet.management.block;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BlockManagerOpenPacket(
        String title,
        String body,
        boolean placementAllowed,
        boolean breakAllowed,
        boolean dropsAllowed,
        boolean interactionAllowed
) implements CustomPacketPayload {
    /**
     * This id must match the one the peer registers for the payload.
     */
    public static final Type<BlockManagerOpenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "block_manager_open"));
    /**
     * Fields travel in this exact order: two strings of up to 1048576 characters, then four
     * booleans. Reordering them here or in the record breaks decoding against a peer that uses the
     * old order.
     */
    public static final StreamCodec<ByteBuf, BlockManagerOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1048576),
            BlockManagerOpenPacket::title,
            ByteBufCodecs.stringUtf8(1048576),
            BlockManagerOpenPacket::body,
            ByteBufCodecs.BOOL,
            BlockManagerOpenPacket::placementAllowed,
            ByteBufCodecs.BOOL,
            BlockManagerOpenPacket::breakAllowed,
            ByteBufCodecs.BOOL,
            BlockManagerOpenPacket::dropsAllowed,
            ByteBufCodecs.BOOL,
            BlockManagerOpenPacket::interactionAllowed,
            BlockManagerOpenPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
