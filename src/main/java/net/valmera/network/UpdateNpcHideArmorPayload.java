/*
 * Network payload, valmera:update_npc_hide_armor, that pairs an entity UUID with a hide-armor
 * flag. It is encoded as the 16-byte UUID followed by a one-byte boolean.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UpdateNpcHideArmorPayload(UUID entityUuid, boolean hideArmor) implements CustomPacketPayload {
    public static final Type<UpdateNpcHideArmorPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "update_npc_hide_armor"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdateNpcHideArmorPayload> STREAM_CODEC = StreamCodec.ofMember(UpdateNpcHideArmorPayload::write, UpdateNpcHideArmorPayload::read);

    /**
     * The UUID is read before the boolean to mirror write. Reversing either side would turn the
     * flag into the first UUID byte.
     */
    private static UpdateNpcHideArmorPayload read(RegistryFriendlyByteBuf buf) { return new UpdateNpcHideArmorPayload(buf.readUUID(), buf.readBoolean()); }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(entityUuid);
        buf.writeBoolean(hideArmor);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
