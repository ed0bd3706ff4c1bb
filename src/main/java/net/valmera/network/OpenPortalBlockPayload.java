/*
 * Signals an event with no data: the payload has no fields, so only its ID reaches the receiver.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenPortalBlockPayload() implements CustomPacketPayload {

    public static final Type<OpenPortalBlockPayload> TYPE =
        new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "portal_block"));

    /**
     * unit writes no bytes and decodes to this one shared instance. That works because a record
     * with no components equals every other instance of itself.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPortalBlockPayload> STREAM_CODEC =
        StreamCodec.unit(new OpenPortalBlockPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
