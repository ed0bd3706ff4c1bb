/*
 * Network payload, valmera:set_npc_post_clear_legacy, whose whole body is one entity UUID written
 * as two longs.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Byte-for-byte identical to SetNpcHomePayload and SetNpcPostPayload. The TYPE id is the only
 * thing that separates a clear request from the other two.
 */
public record SetNpcPostClearPayload(UUID entityUuid) implements CustomPacketPayload {
    public static final Type<SetNpcPostClearPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "set_npc_post_clear_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetNpcPostClearPayload> STREAM_CODEC = StreamCodec.ofMember(SetNpcPostClearPayload::write, SetNpcPostClearPayload::read);

    private static SetNpcPostClearPayload read(RegistryFriendlyByteBuf buf) { return new SetNpcPostClearPayload(buf.readUUID()); }
    private void write(RegistryFriendlyByteBuf buf) { buf.writeUUID(entityUuid); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
