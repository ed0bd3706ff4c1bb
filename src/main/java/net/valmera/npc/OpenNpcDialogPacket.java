/*
 * Payload that carries one dialogue step: the entity id, the dialogue id, the speaker's name, the
 * text and up to 16 answers, each with an optional next dialogue id. The compact constructor
 * normalizes every field, so packets built locally and packets decoded from the buffer obey the
 * same limits. The codec writes the fields in declaration order, with a count prefix for the
 * answers and a presence flag before each next id.
 */
package net.valmera.npc;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNpcDialogPacket(
        int entityId,
        int dialogueId,
        String npcName,
        String text,
        boolean canAnswer,
        List<DialogueAnswer> answers
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenNpcDialogPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_dialog")
    );

    public static final StreamCodec<ByteBuf, OpenNpcDialogPacket> STREAM_CODEC =
            StreamCodec.of(OpenNpcDialogPacket::encode, OpenNpcDialogPacket::decode);

    public OpenNpcDialogPacket {
        // Negative ids become 0, and dialogue ids below 1 become 1.
        entityId = Math.max(0, entityId);
        dialogueId = Math.max(1, dialogueId);
        // A null or blank name is replaced with "NPC" before the 64 limit is applied.
        npcName = NpcLimits.text(npcName == null || npcName.isBlank() ? "NPC" : npcName, 64);
        text = NpcLimits.rawText(text, 1024);
        List<DialogueAnswer> safe = new ArrayList<>();
        // When canAnswer is false, the answers passed in are discarded entirely.
        if (canAnswer && answers != null) {
            for (DialogueAnswer answer : answers) {
                if (answer == null || answer.text().isBlank()) continue;
                safe.add(answer);
                // Keeps the first 16 usable answers, which matches the count that decode accepts.
                if (safe.size() >= 16) break;
            }
        }
        answers = List.copyOf(safe);
        // If every answer was null or blank, canAnswer turns false; for example [null, " "] gives
        // an empty list and no answering.
        canAnswer = canAnswer && !answers.isEmpty();
    }

    private static void encode(ByteBuf buffer, OpenNpcDialogPacket packet) {
        ByteBufCodecs.VAR_INT.encode(buffer, packet.entityId());
        ByteBufCodecs.VAR_INT.encode(buffer, packet.dialogueId());
        ByteBufCodecs.stringUtf8(64).encode(buffer, packet.npcName());
        ByteBufCodecs.stringUtf8(1024).encode(buffer, packet.text());
        ByteBufCodecs.BOOL.encode(buffer, packet.canAnswer());
        ByteBufCodecs.VAR_INT.encode(buffer, packet.answers().size());
        for (DialogueAnswer answer : packet.answers()) {
            ByteBufCodecs.stringUtf8(160).encode(buffer, answer.text());
            ByteBufCodecs.BOOL.encode(buffer, answer.nextDialogueId() != null);
            // The boolean written above tells decode whether a VAR_INT follows, so a null next id
            // costs one byte.
            if (answer.nextDialogueId() != null) ByteBufCodecs.VAR_INT.encode(buffer, answer.nextDialogueId());
        }
    }

    private static OpenNpcDialogPacket decode(ByteBuf buffer) {
        int entityId = ByteBufCodecs.VAR_INT.decode(buffer);
        int dialogueId = ByteBufCodecs.VAR_INT.decode(buffer);
        String npcName = ByteBufCodecs.stringUtf8(64).decode(buffer);
        String text = ByteBufCodecs.stringUtf8(1024).decode(buffer);
        boolean canAnswer = ByteBufCodecs.BOOL.decode(buffer);
        int count = ByteBufCodecs.VAR_INT.decode(buffer);
        // The count is checked before the list is allocated, so a forged count cannot size it.
        if (count < 0 || count > 16) {
            throw new IllegalArgumentException("Invalid dialogue answer count: " + count);
        }
        List<DialogueAnswer> answers = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String answerText = ByteBufCodecs.stringUtf8(160).decode(buffer);
            Integer next = ByteBufCodecs.BOOL.decode(buffer) ? ByteBufCodecs.VAR_INT.decode(buffer) : null;
            // Conditions are not sent, so every decoded answer gets DialogueCondition.NONE.
            answers.add(new DialogueAnswer(answerText, next, DialogueCondition.NONE));
        }
        return new OpenNpcDialogPacket(entityId, dialogueId, npcName, text, canAnswer, answers);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
