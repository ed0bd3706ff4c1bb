/*
 * Wraps a single entity UUID as a custom payload whose wire form is just the 16-byte UUID, with no
 * length prefix or other fields.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNpcCookRequestPayload(
    UUID entityUuid
) implements CustomPacketPayload {

    /**
     * The networking layer uses this namespaced ID to route the payload to its registered handler,
     * so it must not collide with another payload's ID.
     */
    public static final Type<OpenNpcCookRequestPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_cook_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNpcCookRequestPayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenNpcCookRequestPayload::write, OpenNpcCookRequestPayload::read);

    private static OpenNpcCookRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenNpcCookRequestPayload(buf.readUUID());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(entityUuid);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
