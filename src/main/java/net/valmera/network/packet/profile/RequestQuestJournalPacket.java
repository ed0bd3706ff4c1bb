/*
 * An empty client request asking the server to send the player's quest journal. The payload's type
 * alone carries the meaning, so the codec writes no bytes and decodes each message into a new
 * instance.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestQuestJournalPacket() implements CustomPacketPayload {
    public static final Type<RequestQuestJournalPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "request_quest_journal"));
    public static final StreamCodec<ByteBuf, RequestQuestJournalPacket> STREAM_CODEC = StreamCodec.of((buffer, packet) -> {
    }, buffer -> new RequestQuestJournalPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(RequestQuestJournalPacket packet, IPayloadContext context) {
        // Runs on the main server thread, ignores contexts without a server player, and passes the
        // work to the NPC service's journal sync.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                Valmera.NPC_SERVICE.syncQuestJournal(player);
            }
        });
    }
}
