/*
 * Payload naming which rebirth screen to show through one screenType string; only the type id and
 * the codec are defined here.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenRebirthScreenPacket(String screenType) implements CustomPacketPayload {
    public static final Type<OpenRebirthScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "open_rebirth_screen"));

    /**
     * The screen type travels as a length-prefixed UTF-8 string of at most 64 characters.
     */
    public static final StreamCodec<ByteBuf, OpenRebirthScreenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            OpenRebirthScreenPacket::screenType,
            OpenRebirthScreenPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
