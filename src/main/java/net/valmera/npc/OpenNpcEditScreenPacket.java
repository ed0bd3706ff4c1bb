/*
 * Payload that pairs an entity id with NpcData for the NPC editor. The compact constructor keeps
 * only the normalized data from NpcDataValidator and ignores its valid flag, and it runs both
 * where the packet is built and where it is decoded. The wire format for the data comes from
 * NpcPacketCodec, the same codec SaveNpcDataPacket uses.
 */
package net.valmera.npc;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNpcEditScreenPacket(int entityId, NpcData data) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenNpcEditScreenPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_editor")
    );

    public static final StreamCodec<ByteBuf, OpenNpcEditScreenPacket> STREAM_CODEC =
            StreamCodec.of(OpenNpcEditScreenPacket::encode, OpenNpcEditScreenPacket::decode);

    public OpenNpcEditScreenPacket {
        entityId = Math.max(0, entityId);
        data = NpcDataValidator.validateAndNormalize(data).data();
    }

    private static void encode(ByteBuf buffer, OpenNpcEditScreenPacket packet) {
        ByteBufCodecs.VAR_INT.encode(buffer, packet.entityId());
        NpcPacketCodec.encodeData(buffer, packet.data());
    }

    private static OpenNpcEditScreenPacket decode(ByteBuf buffer) {
        // The entity id is read before the data, the same order encode writes them.
        return new OpenNpcEditScreenPacket(ByteBufCodecs.VAR_INT.decode(buffer), NpcPacketCodec.decodeData(buffer));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
