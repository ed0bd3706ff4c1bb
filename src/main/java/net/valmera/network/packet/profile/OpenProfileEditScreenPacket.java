/*
 * Payload pairing an open flag with a setup-mode flag, each written as a one-byte boolean in that
 * order; a one-argument constructor covers the non-setup case.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenProfileEditScreenPacket(boolean open, boolean setupMode) implements CustomPacketPayload {
    public static final Type<OpenProfileEditScreenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "open_profile_edit"));

    public static final StreamCodec<ByteBuf, OpenProfileEditScreenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL,
            OpenProfileEditScreenPacket::open,
            ByteBufCodecs.BOOL,
            OpenProfileEditScreenPacket::setupMode,
            OpenProfileEditScreenPacket::new
    );

    /**
     * Defaults setupMode to false, so new OpenProfileEditScreenPacket(true) equals new
     * OpenProfileEditScreenPacket(true, false).
     */
    public OpenProfileEditScreenPacket(boolean open) {
        this(open, false);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
