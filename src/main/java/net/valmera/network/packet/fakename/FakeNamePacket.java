/*
 * Carries a name string, an entity id and an operation code as a custom network payload, under the
 * id valmera:fakename.
 */
package net.valmera.network.packet.fakename;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FakeNamePacket(String fakename, int entityId, int operation) implements CustomPacketPayload {
    public static final Type<FakeNamePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "fakename"));

    /**
     * Writes and reads the fields in this order. The string is UTF-8, capped at 64 characters.
     * Both ints use variable-length encoding, so small values take one byte.
     */
    public static final StreamCodec<ByteBuf, FakeNamePacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            FakeNamePacket::fakename,
            ByteBufCodecs.VAR_INT,
            FakeNamePacket::entityId,
            ByteBufCodecs.VAR_INT,
            FakeNamePacket::operation,
            FakeNamePacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
