/*
 * Holds a mutable working copy of an NpcData record for editing. The constructor copies every
 * field and turns the profession, gender and personality text into enums; callers then change the
 * fields directly. toData turns the enums back into text, builds a new NpcData and returns the
 * version produced by NpcDataValidator. When the internal id is blank, it is generated from the
 * name and profession, both at construction and again before export.
 */
package net.valmera.npc;

import java.util.ArrayList;
import java.util.List;

final class NpcEditorDraft {
    String internalId;
    String name;
    NpcProfession profession;
    String professionOverride;
    int age;
    NpcGender gender;
    NpcPersonality personality;
    String archetype;
    String experience;
    String variantSeed;
    String biography;
    boolean nameVisible;
    boolean canWalk;
    String skinUrl;
    boolean questNpc;
    boolean immortal;
    boolean intangible;
    boolean respawn;
    boolean gravity;
    boolean harmful;
    boolean hostile;
    double scale;
    NpcStats stats;
    String modelResource;
    String textureResource;
    String animationResource;
    NpcEquipment equipment;
    /**
     * These lists are final and filled from the source record; toData passes copies, so the
     * returned data never shares them with the draft.
     */
    final List<NpcDialogue> dialogues = new ArrayList<>();
    final List<NpcQuest> quests = new ArrayList<>();

    NpcEditorDraft(NpcData source) {
        // A null source falls back to NpcData.empty(), so every field still gets a value.
        NpcData data = source == null ? NpcData.empty() : source;
        internalId = data.internalId();
        name = data.name();
        profession = NpcProfession.parse(data.occupation());
        professionOverride = data.professionOverride();
        age = data.age();
        gender = NpcGender.parse(data.gender());
        personality = NpcPersonality.parse(data.personality());
        archetype = data.archetype();
        experience = data.experience();
        variantSeed = data.variantSeed();
        biography = data.biography();
        nameVisible = data.nameVisibleOnLook();
        canWalk = data.canWalk();
        skinUrl = data.skinUrl();
        questNpc = data.questNpc();
        immortal = data.immortal();
        intangible = data.intangible();
        respawn = data.respawn();
        gravity = data.gravity();
        harmful = data.harmful();
        hostile = data.hostile();
        scale = data.scale();
        stats = data.stats();
        modelResource = data.modelResource();
        textureResource = data.textureResource();
        animationResource = data.animationResource();
        equipment = data.equipment();
        dialogues.addAll(data.dialogues());
        quests.addAll(data.quests());
        if (internalId == null || internalId.isBlank()) updateInternalId();
    }

    /**
     * Uses the current name and profession; a null profession contributes an empty string.
     */
    void updateInternalId() {
        internalId = NpcPresetGenerator.createInternalId(name, profession == null ? "" : profession.displayName());
    }

    NpcData toData() {
        // The id is checked again because the caller may have blanked it after construction.
        if (internalId == null || internalId.isBlank()) updateInternalId();
        // Gender and personality are stored by constant name, such as "FEMININO", which
        // NpcGender.parse accepts again on the next load.
        NpcData data = new NpcData(internalId, name, profession.displayName(), professionOverride, age, gender.name(),
                personality.name(), archetype, experience, variantSeed, biography, nameVisible, canWalk,
                skinUrl, questNpc, immortal, intangible, respawn, gravity, harmful, hostile, scale, stats,
                modelResource, textureResource, animationResource, equipment, new ArrayList<>(dialogues),
                new ArrayList<>(quests));
        // Only the normalized data is returned; the rest of the validator's result is discarded.
        return NpcDataValidator.validateAndNormalize(data).data();
    }
}
