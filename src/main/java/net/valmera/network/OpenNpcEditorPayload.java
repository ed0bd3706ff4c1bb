/*
 * Sends a full NPC editor snapshot: identity and name, eleven behaviour flags, profession and
 * appearance strings, scale, faction and AI settings, four integer values, and the NPC's dialogue
 * and quest lists. Encoding is purely positional, so read and write must list every field in the
 * same order with the same string caps. The two lists go last because their codecs decide their
 * own lengths.
 */
package net.valmera.network;

import java.util.List;
import java.util.UUID;

import net.valmera.dialogue.NpcDialogue;
import net.valmera.dialogue.NpcDialogueCodec;
import net.valmera.quest.NpcQuest;
import net.valmera.quest.NpcQuestCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The fields up to patrolRadius follow the same order as OpenNpcEditorSavePayload. This record
 * then adds mana, the entity id and the two lists after them.
 */
public record OpenNpcEditorPayload(
    UUID   entityUuid,
    String name,
    boolean canWalk,
    boolean statsEnabled,
    boolean canTalk,
    boolean looksAtPlayers,
    boolean gravityEnabled,
    boolean intangible,
    boolean immortal,
    boolean collisionEnabled,
    boolean canOpenDoors,
    boolean hideArmor,
    boolean nameVisible,
    String  profession,
    String  professionOverride,
    String  textureUrl,
    float   scale,
    String  poseMode,
    String  faction,
    String  aiProfile,
    int     alertRange,
    int     patrolRadius,
    int     mana,
    int     npcEntityId,
    List<NpcDialogue> dialogues,
    List<NpcQuest> quests
) implements CustomPacketPayload {

    public static final Type<OpenNpcEditorPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("valmera", "open_npc_editor_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNpcEditorPayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenNpcEditorPayload::write, OpenNpcEditorPayload::read);

    /**
     * The booleans are read by position: the first is canWalk and the eleventh is nameVisible.
     * Adding a flag means inserting it at the same slot here, in write and in the record
     * components.
     */
    private static OpenNpcEditorPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenNpcEditorPayload(
            buf.readUUID(), buf.readUtf(128),
            buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
            buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
            buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
            buf.readBoolean(), buf.readBoolean(),
            buf.readUtf(32), buf.readUtf(64), buf.readUtf(512),
            buf.readFloat(), buf.readUtf(16),
            buf.readUtf(32), buf.readUtf(16),
            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
            NpcDialogueCodec.readList(buf),
            NpcQuestCodec.readList(buf)
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(entityUuid);
        buf.writeUtf(name, 128);
        buf.writeBoolean(canWalk); buf.writeBoolean(statsEnabled);
        buf.writeBoolean(canTalk); buf.writeBoolean(looksAtPlayers);
        buf.writeBoolean(gravityEnabled); buf.writeBoolean(intangible);
        buf.writeBoolean(immortal); buf.writeBoolean(collisionEnabled);
        buf.writeBoolean(canOpenDoors); buf.writeBoolean(hideArmor);
        buf.writeBoolean(nameVisible);
        buf.writeUtf(profession, 32); buf.writeUtf(professionOverride, 64);
        buf.writeUtf(textureUrl, 512);
        // scale goes out as a fixed four-byte float. The four integers on the next line use
        // VarInt, which takes one byte for values 0 to 127 but five for any negative value.
        buf.writeFloat(scale); buf.writeUtf(poseMode, 16);
        buf.writeUtf(faction, 32); buf.writeUtf(aiProfile, 16);
        buf.writeVarInt(alertRange); buf.writeVarInt(patrolRadius); buf.writeVarInt(mana); buf.writeVarInt(npcEntityId);
        NpcDialogueCodec.writeList(buf, dialogues);
        NpcQuestCodec.writeList(buf, quests);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
