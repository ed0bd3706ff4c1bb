/*
 * Identifies an NPC by both its UUID and its entity id for a clear request, which
 * ModNetwork.sendCookClear sends to the server. The codec writes the UUID first and the var-int id
 * second, and reads them in that order.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CookClearPayload(UUID npcUuid, int npcEntityId) implements CustomPacketPayload {
    public static final Type<CookClearPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "cook_clear"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CookClearPayload> STREAM_CODEC =
            StreamCodec.ofMember(CookClearPayload::write, CookClearPayload::read);

    private static CookClearPayload read(RegistryFriendlyByteBuf buf) {
        return new CookClearPayload(buf.readUUID(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        // npcUuid must be non-null for writeUUID to encode it.
        buf.writeUUID(npcUuid);
        buf.writeVarInt(npcEntityId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
