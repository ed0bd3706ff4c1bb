/*
 * Holds the full editable definition of one NPC as an immutable record whose constructor passes
 * every text field through NpcLimits.text with a per-field maximum, fills missing stats, equipment
 * and lists with defaults, and caps dialogues and quests. Changes go through the with-methods,
 * which rebuild the record so the same normalization runs again. For saving, toTag encodes the
 * record through NpcPacketCodec into one byte array under the payload key, and fromTag decodes it
 * back, building a default NPC from the supplied parts when no payload is stored.
 */
package net.valmera.npc;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

public record NpcData(
        String internalId,
        String name,
        String occupation,
        String professionOverride,
        int age,
        String gender,
        String personality,
        String archetype,
        String experience,
        String variantSeed,
        String biography,
        boolean nameVisibleOnLook,
        boolean canWalk,
        String skinUrl,
        boolean questNpc,
        boolean immortal,
        boolean intangible,
        boolean respawn,
        boolean gravity,
        boolean harmful,
        boolean hostile,
        double scale,
        NpcStats stats,
        String modelResource,
        String textureResource,
        String animationResource,
        NpcEquipment equipment,
        List<NpcDialogue> dialogues,
        List<NpcQuest> quests
) {
    /**
     * Upper bounds on how many dialogues and quests one NPC keeps; the sanitize methods stop
     * adding entries once they are reached, and the validator uses the same limits.
     */
    public static final int MAX_DIALOGUES = 256;
    public static final int MAX_QUESTS = 128;

    public NpcData {
        name = NpcLimits.text(name, 64);
        occupation = NpcLimits.text(occupation, 64);
        professionOverride = NpcLimits.text(professionOverride, 64);
        // A null or blank internal id is replaced by one generated from the already limited name
        // and occupation, so those two must be assigned before this step.
        internalId = NpcLimits.text(
                internalId == null || internalId.isBlank()
                        ? NpcPresetGenerator.createInternalId(name, occupation)
                        : internalId,
                64
        );
        age = NpcLimits.clamp(age, 0, 999);
        gender = NpcLimits.text(gender, 32);
        personality = NpcLimits.text(personality, 32);
        archetype = NpcLimits.text(archetype, 96);
        experience = NpcLimits.text(experience, 32);
        variantSeed = NpcLimits.text(variantSeed, 16);
        biography = NpcLimits.text(biography, 1024);
        skinUrl = NpcLimits.text(skinUrl, 512);
        scale = NpcLimits.scale(scale);
        // Null stats and equipment fall back to shared defaults, so callers never see null in
        // these fields.
        stats = stats == null ? NpcStats.DEFAULT : stats;
        modelResource = NpcLimits.text(modelResource, 256);
        textureResource = NpcLimits.text(textureResource, 256);
        animationResource = NpcLimits.text(animationResource, 256);
        equipment = equipment == null ? NpcEquipment.EMPTY : equipment;
        dialogues = sanitizeDialogues(dialogues);
        quests = sanitizeQuests(quests);
    }

    /**
     * Builds the baseline NPC used when there is no input: village profession, neutral
     * personality, name visible, walking off, gravity on, scale 1.0, no dialogues or quests; the
     * constructor then generates the internal id from the blank one.
     */
    public static NpcData empty() {
        return new NpcData(
                "",
                "",
                NpcProfession.ALDEAO.displayName(),
                "",
                0,
                "",
                NpcPersonality.NEUTRO.name(),
                "",
                "",
                "",
                "",
                true,
                false,
                "",
                false,
                false,
                false,
                false,
                true,
                false,
                false,
                1.0,
                NpcStats.DEFAULT,
                "",
                "",
                "",
                NpcEquipment.EMPTY,
                List.of(),
                List.of()
        );
    }

    /**
     * Returns a copy with only the dialogue list replaced; the constructor sanitizes it again,
     * dropping nulls and capping it at MAX_DIALOGUES.
     */
    public NpcData withDialogues(List<NpcDialogue> updated) {
        return new NpcData(internalId, name, occupation, professionOverride, age, gender, personality, archetype,
                experience, variantSeed, biography, nameVisibleOnLook, canWalk, skinUrl, questNpc, immortal, intangible,
                respawn, gravity, harmful, hostile, scale, stats, modelResource, textureResource, animationResource,
                equipment, updated, quests);
    }

    /**
     * Returns a copy with only the quest list replaced, sanitized again and capped at MAX_QUESTS.
     */
    public NpcData withQuests(List<NpcQuest> updated) {
        return new NpcData(internalId, name, occupation, professionOverride, age, gender, personality, archetype,
                experience, variantSeed, biography, nameVisibleOnLook, canWalk, skinUrl, questNpc, immortal, intangible,
                respawn, gravity, harmful, hostile, scale, stats, modelResource, textureResource, animationResource,
                equipment, dialogues, updated);
    }

    /**
     * Serializes the whole record with NpcPacketCodec into a heap buffer, then copies exactly the
     * readable bytes so the stored array holds only the encoded data.
     */
    public CompoundTag toTag() {
        CompoundTag root = new CompoundTag();
        ByteBuf buffer = Unpooled.buffer();
        NpcPacketCodec.encodeData(buffer, this);
        byte[] payload = new byte[buffer.readableBytes()];
        buffer.readBytes(payload);
        root.putByteArray("payload", payload);
        return root;
    }

    /**
     * Restores an NPC saved by toTag. A non-empty payload is decoded on its own and the other
     * parameters are ignored; they are used only when the payload array is empty.
     */
    public static NpcData fromTag(CompoundTag root, NpcStats stats, NpcEquipment equipment, List<NpcDialogue> dialogues, List<NpcQuest> quests) {
        byte[] payload = root.getByteArray("payload");
        if (payload.length > 0) {
            ByteBuf buffer = Unpooled.wrappedBuffer(payload);
            return NpcPacketCodec.decodeData(buffer);
        }

        // Same defaults as empty(), except the supplied stats, equipment and lists, each replaced
        // by its own default when null.
        return new NpcData(
                "",
                "",
                NpcProfession.ALDEAO.displayName(),
                "",
                0,
                "",
                NpcPersonality.NEUTRO.name(),
                "",
                "",
                "",
                "",
                true,
                false,
                "",
                false,
                false,
                false,
                false,
                true,
                false,
                false,
                1.0,
                stats == null ? NpcStats.DEFAULT : stats,
                "",
                "",
                "",
                equipment == null ? NpcEquipment.EMPTY : equipment,
                dialogues == null ? List.of() : dialogues,
                quests == null ? List.of() : quests
        );
    }

    /**
     * Drops null entries and keeps at most MAX_DIALOGUES of the rest in their original order,
     * returning an unmodifiable copy. The size check runs after each add, so 300 non-null
     * dialogues yield the first 256, and a list holding only nulls yields an empty list.
     */
    private static List<NpcDialogue> sanitizeDialogues(List<NpcDialogue> source) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }

        List<NpcDialogue> result = new ArrayList<>(Math.min(MAX_DIALOGUES, source.size()));
        for (NpcDialogue dialogue : source) {
            if (dialogue != null) {
                result.add(dialogue);
            }
            if (result.size() >= MAX_DIALOGUES) {
                break;
            }
        }
        return List.copyOf(result);
    }

    /**
     * Same filtering as sanitizeDialogues, with the MAX_QUESTS cap of 128.
     */
    private static List<NpcQuest> sanitizeQuests(List<NpcQuest> source) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }

        List<NpcQuest> result = new ArrayList<>(Math.min(MAX_QUESTS, source.size()));
        for (NpcQuest quest : source) {
            if (quest != null) {
                result.add(quest);
            }
            if (result.size() >= MAX_QUESTS) {
                break;
            }
        }
        return List.copyOf(result);
    }

}
