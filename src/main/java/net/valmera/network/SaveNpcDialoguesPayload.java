/*
 * Network payload, valmera:save_npc_dialogues, that carries an NPC's whole dialogue list. It names
 * the NPC twice, by UUID and by entity id. Serialization writes the UUID, then the id as a VarInt,
 * then hands the list to NpcDialogueCodec.
 */
package net.valmera.network;

import java.util.List;
import java.util.UUID;

import net.valmera.dialogue.NpcDialogue;
import net.valmera.dialogue.NpcDialogueCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveNpcDialoguesPayload(UUID npcUuid, int npcEntityId, List<NpcDialogue> dialogues) implements CustomPacketPayload {
    public static final Type<SaveNpcDialoguesPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "save_npc_dialogues"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveNpcDialoguesPayload> STREAM_CODEC = StreamCodec.ofMember(SaveNpcDialoguesPayload::write, SaveNpcDialoguesPayload::read);

    private static SaveNpcDialoguesPayload read(RegistryFriendlyByteBuf buffer) {
        // Reads the fields in exactly the order write emits them. Swapping any step would misalign
        // every later byte of the packet.
        return new SaveNpcDialoguesPayload(buffer.readUUID(), buffer.readVarInt(), NpcDialogueCodec.readList(buffer));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(npcUuid);
        buffer.writeVarInt(npcEntityId);
        // List framing and element encoding belong to NpcDialogueCodec, whose readList must
        // consume exactly what writeList produces here.
        NpcDialogueCodec.writeList(buffer, dialogues);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
