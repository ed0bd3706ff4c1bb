/*
 * Carries an entity UUID and an action string from ModNetwork.sendNpcAdminAction to the server.
 * The codec writes the UUID, then the action capped at 32 characters.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NpcAdminActionPayload(UUID entityUuid, String action) implements CustomPacketPayload {
    public static final Type<NpcAdminActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "npc_admin_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NpcAdminActionPayload> STREAM_CODEC = StreamCodec.ofMember(NpcAdminActionPayload::write, NpcAdminActionPayload::read);

    private static NpcAdminActionPayload read(RegistryFriendlyByteBuf buf) {
        return new NpcAdminActionPayload(buf.readUUID(), buf.readUtf(32));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(this.entityUuid);
        // A null action goes out as "", so the reader never sees null. An action longer than 32
        // characters fails to encode.
        buf.writeUtf(this.action == null ? "" : this.action, 32);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
