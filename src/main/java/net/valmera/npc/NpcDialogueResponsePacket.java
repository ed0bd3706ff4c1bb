/*
 * Carries a player's reply to an NPC dialogue from client to server: the NPC entity, the dialogue,
 * the chosen answer or a special action code, and any typed text. The compact constructor clamps
 * every field, and decode goes through it, so a received packet is already bounded. handleServer
 * then runs on the main thread and passes the packet to the NPC service, but only when the sender
 * is a ServerPlayer.
 */
package net.valmera.npc;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record NpcDialogueResponsePacket(int entityId, int dialogueId, int answerIndex, String typedAnswer) implements CustomPacketPayload {
    /**
     * The action codes are negative, so they never overlap real answer indexes, which run from 0
     * to MAX_ANSWERS - 1.
     */
    public static final int ANSWER_TYPED = -1;
    public static final int ANSWER_CONTINUE = -2;
    public static final int ANSWER_CLOSE = -3;
    public static final CustomPacketPayload.Type<NpcDialogueResponsePacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "npc_dialogue_response"));
    public static final StreamCodec<ByteBuf, NpcDialogueResponsePacket> STREAM_CODEC =
            StreamCodec.of(NpcDialogueResponsePacket::encode, NpcDialogueResponsePacket::decode);

    public NpcDialogueResponsePacket {
        entityId = Math.max(0, entityId);
        dialogueId = Math.max(1, dialogueId);
        typedAnswer = NpcLimits.text(typedAnswer, NpcLimits.MAX_ANSWER_TEXT);
        // Any index below -3 or at or above 16 becomes ANSWER_CLOSE. For example, 16 and -7 both
        // become -3, while -1, -2 and 0 to 15 pass through unchanged.
        if (answerIndex < ANSWER_CLOSE || answerIndex >= NpcLimits.MAX_ANSWERS) {
            answerIndex = ANSWER_CLOSE;
        }
    }

    private static void encode(ByteBuf buffer, NpcDialogueResponsePacket packet) {
        // The field order here must match decode exactly; answerIndex is sent as a fixed four-byte
        // int.
        ByteBufCodecs.VAR_INT.encode(buffer, packet.entityId());
        ByteBufCodecs.VAR_INT.encode(buffer, packet.dialogueId());
        buffer.writeInt(packet.answerIndex());
        ByteBufCodecs.stringUtf8(NpcLimits.MAX_ANSWER_TEXT).encode(buffer, packet.typedAnswer());
    }

    private static NpcDialogueResponsePacket decode(ByteBuf buffer) {
        // Building through the constructor applies the same clamping to the values that arrive
        // over the wire.
        return new NpcDialogueResponsePacket(
                ByteBufCodecs.VAR_INT.decode(buffer),
                ByteBufCodecs.VAR_INT.decode(buffer),
                buffer.readInt(),
                ByteBufCodecs.stringUtf8(NpcLimits.MAX_ANSWER_TEXT).decode(buffer));
    }

    public static void handleServer(NpcDialogueResponsePacket packet, IPayloadContext context) {
        // The instanceof check skips the handler when the context has no server-side player.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) Valmera.NPC_SERVICE.handleDialogueResponse(player, packet);
        });
    }

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
