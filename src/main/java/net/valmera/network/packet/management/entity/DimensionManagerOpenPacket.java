/*
 * Pairs a dimension id with a free-form payload string for the dimension management view. The
 * codec is its only logic.
 */
package net.valmera.network.packet.management.entity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record DimensionManagerOpenPacket(String dimensionId, String payload) implements CustomPacketPayload {
    public static final Type<DimensionManagerOpenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "dimension_manager_open"));
    /**
     * The codec writes dimensionId first and payload second, each capped at 1048576 characters.
     * Both sides must keep this order, or the fields swap on decode.
     */
    public static final StreamCodec<ByteBuf, DimensionManagerOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1048576),
            DimensionManagerOpenPacket::dimensionId,
            ByteBufCodecs.stringUtf8(1048576),
            DimensionManagerOpenPacket::payload,
            DimensionManagerOpenPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
