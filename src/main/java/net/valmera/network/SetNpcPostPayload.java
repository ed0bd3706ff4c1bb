/*
 * Network payload, valmera:set_npc_post_legacy, that carries a single entity UUID and nothing
 * else.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Same 16-byte layout as SetNpcHomePayload and SetNpcPostClearPayload, so renaming this TYPE path
 * would change which handler the packet is routed to.
 */
public record SetNpcPostPayload(UUID entityUuid) implements CustomPacketPayload {
    public static final Type<SetNpcPostPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "set_npc_post_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetNpcPostPayload> STREAM_CODEC = StreamCodec.ofMember(SetNpcPostPayload::write, SetNpcPostPayload::read);

    private static SetNpcPostPayload read(RegistryFriendlyByteBuf buf) { return new SetNpcPostPayload(buf.readUUID()); }
    private void write(RegistryFriendlyByteBuf buf) { buf.writeUUID(entityUuid); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
