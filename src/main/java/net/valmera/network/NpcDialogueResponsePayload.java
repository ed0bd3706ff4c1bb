/*
 * Reports which answer a player picked in an NPC dialogue: the NPC's UUID and entity id, the
 * dialogue id and the answer index. ModNetwork.sendNpcDialogueResponse sends it to the server.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NpcDialogueResponsePayload(UUID npcUuid, int npcEntityId, int dialogueId, int answerIndex) implements CustomPacketPayload {
    public static final Type<NpcDialogueResponsePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "npc_dialogue_response_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NpcDialogueResponsePayload> STREAM_CODEC = StreamCodec.ofMember(NpcDialogueResponsePayload::write, NpcDialogueResponsePayload::read);

    private static NpcDialogueResponsePayload read(RegistryFriendlyByteBuf buffer) {
        // The reads follow the write order exactly: UUID, entity id, dialogue id, answer index. An
        // index such as 2 takes one var-int byte, while a negative value takes five.
        return new NpcDialogueResponsePayload(buffer.readUUID(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(this.npcUuid);
        buffer.writeVarInt(this.npcEntityId);
        buffer.writeVarInt(this.dialogueId);
        buffer.writeVarInt(this.answerIndex);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
