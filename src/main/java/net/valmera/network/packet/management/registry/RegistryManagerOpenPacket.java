/*
 * Defines a payload that carries one kind string naming which registry manager to open, with a
 * fixed channel id and a codec; no handler is attached here.
 */
package net.valmera.network.packet.management.registry;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RegistryManagerOpenPacket(String kind) implements CustomPacketPayload {
    public static final Type<RegistryManagerOpenPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "registry_manager_open"));

    /**
     * The kind is written as a length-prefixed UTF-8 string capped at 32 characters, and a longer
     * value fails to encode.
     */
    public static final StreamCodec<ByteBuf, RegistryManagerOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32),
            RegistryManagerOpenPacket::kind,
            RegistryManagerOpenPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
