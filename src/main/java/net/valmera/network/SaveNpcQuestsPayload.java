/*
 * Network payload, valmera:save_npc_quests, that carries an NPC's whole quest list. It names the
 * NPC both by UUID and by entity id. The UUID is written first, then the id as a VarInt, then the
 * list through NpcQuestCodec.
 */
package net.valmera.network;

import java.util.List;
import java.util.UUID;

import net.valmera.quest.NpcQuest;
import net.valmera.quest.NpcQuestCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SaveNpcQuestsPayload(UUID npcUuid, int npcEntityId, List<NpcQuest> quests) implements CustomPacketPayload {
    public static final Type<SaveNpcQuestsPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "save_npc_quests"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SaveNpcQuestsPayload> STREAM_CODEC = StreamCodec.ofMember(SaveNpcQuestsPayload::write, SaveNpcQuestsPayload::read);

    private static SaveNpcQuestsPayload read(RegistryFriendlyByteBuf buffer) {
        // Read order mirrors write: UUID, then VarInt id, then the quest list.
        return new SaveNpcQuestsPayload(buffer.readUUID(), buffer.readVarInt(), NpcQuestCodec.readList(buffer));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeUUID(npcUuid);
        buffer.writeVarInt(npcEntityId);
        // NpcQuestCodec owns the list's length prefix and element layout, and its readList must
        // consume exactly what writeList produces here.
        NpcQuestCodec.writeList(buffer, quests);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
