/*
 * Carries a guard's identity, display name and warning count as one custom network payload. A
 * paired write and read keep the same field order on the wire: UUID, VarInt entity id, a name
 * capped at 128 characters, then a VarInt count.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenGuardWarningPayload(
    UUID guardUuid,
    int guardEntityId,
    String guardName,
    int warningCount
) implements CustomPacketPayload {

    public static final Type<OpenGuardWarningPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("valmera", "open_guard_warning"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuardWarningPayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenGuardWarningPayload::write, OpenGuardWarningPayload::read);

    /**
     * Reads the fields in exactly the order write emits them. A name longer than 128 characters
     * makes readUtf throw instead of building the record.
     */
    private static OpenGuardWarningPayload read(RegistryFriendlyByteBuf buffer) {
        return new OpenGuardWarningPayload(
            buffer.readUUID(),
            buffer.readVarInt(),
            buffer.readUtf(128),
            buffer.readVarInt()
        );
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(guardUuid);
        buffer.writeVarInt(guardEntityId);
        buffer.writeUtf(guardName, 128);
        buffer.writeVarInt(warningCount);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
