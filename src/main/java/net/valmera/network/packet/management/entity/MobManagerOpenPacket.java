/*
 * Bundles a mode string and a payload string for the mob management view. The codec handles
 * serialization and nothing else.
 */
package net.valmera.network.packet.management.entity;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MobManagerOpenPacket(String mode, String payload) implements CustomPacketPayload {
    public static final Type<MobManagerOpenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "mob_manager_open"));
    /**
     * mode is encoded before payload, each up to 1048576 characters. Changing this order breaks
     * compatibility with a peer still using it.
     */
    public static final StreamCodec<ByteBuf, MobManagerOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1048576),
            MobManagerOpenPacket::mode,
            ByteBufCodecs.stringUtf8(1048576),
            MobManagerOpenPacket::payload,
            MobManagerOpenPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
