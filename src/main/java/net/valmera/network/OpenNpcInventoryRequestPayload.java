/*
 * Wraps one entity UUID as a custom payload whose wire form is just the UUID, the same layout as
 * the other single-UUID request payloads.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNpcInventoryRequestPayload(
    UUID entityUuid
) implements CustomPacketPayload {

    /**
     * This ID alone tells this payload apart from the editor and cook request payloads, which
     * encode the same bytes, so it must stay unique.
     */
    public static final Type<OpenNpcInventoryRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_inventory"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNpcInventoryRequestPayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenNpcInventoryRequestPayload::write, OpenNpcInventoryRequestPayload::read);

    private static OpenNpcInventoryRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenNpcInventoryRequestPayload(buf.readUUID());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(entityUuid);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
