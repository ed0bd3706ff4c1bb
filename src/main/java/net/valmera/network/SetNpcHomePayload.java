/*
 * Network payload, valmera:set_npc_home_legacy, that names one entity by UUID. Its wire form is
 * just the 16-byte UUID.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Shares this exact layout with SetNpcPostPayload and SetNpcPostClearPayload, so the receiver can
 * tell the three apart only by their TYPE ids.
 */
public record SetNpcHomePayload(UUID entityUuid) implements CustomPacketPayload {
    public static final Type<SetNpcHomePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "set_npc_home_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetNpcHomePayload> STREAM_CODEC = StreamCodec.ofMember(SetNpcHomePayload::write, SetNpcHomePayload::read);

    private static SetNpcHomePayload read(RegistryFriendlyByteBuf buf) { return new SetNpcHomePayload(buf.readUUID()); }
    private void write(RegistryFriendlyByteBuf buf) { buf.writeUUID(entityUuid); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
