/*
 * Payload holding only an entity id; the server handler queues work that checks permission level 2
 * and then passes the player and the id to NPC_SERVICE.handleSetPost. The constructor only clamps
 * negative ids to 0, and any entity lookup is done by that service.
 */
package net.valmera.npc;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetNpcPostPacket(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SetNpcPostPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("valmera", "set_npc_post")
    );

    public SetNpcPostPacket {
        entityId = Math.max(0, entityId);
    }

    public static final StreamCodec<ByteBuf, SetNpcPostPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SetNpcPostPacket::entityId, SetNpcPostPacket::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(SetNpcPostPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Senders that are not players, or that lack level 2, are ignored without any reply.
            if (!(context.player() instanceof ServerPlayer player) || !player.createCommandSourceStack().hasPermission(2)) return;
            Valmera.NPC_SERVICE.handleSetPost(player, packet.entityId());
        });
    }
}
