/*
 * Bundles an NPC's identity, name, profession and one dialogue into a single payload. The fixed
 * fields are written first and NpcDialogueCodec then appends the dialogue, so the decoder reads
 * the same sequence back.
 */
package net.valmera.network;

import java.util.UUID;

import net.valmera.dialogue.NpcDialogue;
import net.valmera.dialogue.NpcDialogueCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNpcDialoguePayload(
    UUID   npcUuid,
    int    npcEntityId,
    String npcName,
    String npcProfession,
    NpcDialogue dialogue
) implements CustomPacketPayload {

    public static final Type<OpenNpcDialoguePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_dialogue"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNpcDialoguePayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenNpcDialoguePayload::write, OpenNpcDialoguePayload::read);

    /**
     * The 128 and 64 caps must match the ones write uses. A string longer than its cap, such as a
     * 70-character profession, makes decoding throw rather than truncate.
     */
    private static OpenNpcDialoguePayload read(RegistryFriendlyByteBuf buf) {
        return new OpenNpcDialoguePayload(
            buf.readUUID(),
            buf.readVarInt(),
            buf.readUtf(128),
            buf.readUtf(64),
            NpcDialogueCodec.readDialogue(buf)
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(npcUuid);
        buf.writeVarInt(npcEntityId);
        buf.writeUtf(npcName, 128);
        buf.writeUtf(npcProfession, 64);
        // The dialogue is written last, so its codec can take whatever variable length it needs
        // without shifting the fields before it.
        NpcDialogueCodec.writeDialogue(buf, dialogue);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
