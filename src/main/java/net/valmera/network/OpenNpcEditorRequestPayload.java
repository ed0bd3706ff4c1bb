/*
 * Wraps one entity UUID as a custom payload whose wire form is only the UUID's two 64-bit halves,
 * so read and write need no length handling.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNpcEditorRequestPayload(
    UUID entityUuid
) implements CustomPacketPayload {

    /**
     * The cook and inventory payloads use the same single-UUID layout, so only this namespaced ID
     * decides which handler receives it.
     */
    public static final Type<OpenNpcEditorRequestPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_editor_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNpcEditorRequestPayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenNpcEditorRequestPayload::write, OpenNpcEditorRequestPayload::read);

    private static OpenNpcEditorRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenNpcEditorRequestPayload(buf.readUUID());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(entityUuid);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
