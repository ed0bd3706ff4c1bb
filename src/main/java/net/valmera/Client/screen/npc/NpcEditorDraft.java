/*
 * Holds an editable copy of one NpcData for the NPC editor. The constructor reads each field from
 * the given data, or from NpcData.empty() when it is null, and parses the profession, gender and
 * personality strings into enums. toData builds a new NpcData from the current fields, writing the
 * enums back as strings and the dialogue and quest lists as fresh lists. internalId is derived:
 * the constructor and toData both recompute it from name and profession, so any value assigned to
 * the field directly is replaced.
 */
package net.valmera.client.screen.npc;

import java.util.ArrayList;
import java.util.List;

import net.valmera.npc.NpcData;
import net.valmera.npc.NpcDialogue;
import net.valmera.npc.NpcEquipment;
import net.valmera.npc.NpcGender;
import net.valmera.npc.NpcPersonality;
import net.valmera.npc.NpcPresetGenerator;
import net.valmera.npc.NpcProfession;
import net.valmera.npc.NpcQuest;
import net.valmera.npc.NpcStats;

final class NpcEditorDraft {

    /**
     * Overwritten by updateInternalId in the constructor and again in toData.
     */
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
     * The draft's own lists: the constructor copies the source entries in and toData copies them
     * out, so adding or removing entries here does not change either data object's lists.
     */
    final List<NpcDialogue> dialogues = new ArrayList<>();
    final List<NpcQuest> quests = new ArrayList<>();

    NpcEditorDraft(NpcData data) {
        NpcData safe = data == null ? NpcData.empty() : data;

        internalId = safe.internalId();
        name = safe.name();
        profession = NpcProfession.parse(safe.occupation());
        professionOverride = safe.professionOverride();

        age = safe.age();
        gender = NpcGender.parse(safe.gender());
        personality = NpcPersonality.parse(safe.personality());
        archetype = safe.archetype();
        experience = safe.experience();
        variantSeed = safe.variantSeed();
        biography = safe.biography();

        nameVisible = safe.nameVisibleOnLook();
        canWalk = safe.canWalk();
        skinUrl = safe.skinUrl();
        questNpc = safe.questNpc();
        immortal = safe.immortal();
        intangible = safe.intangible();
        respawn = safe.respawn();
        gravity = safe.gravity();
        harmful = safe.harmful();
        hostile = safe.hostile();
        scale = safe.scale();

        stats = safe.stats();

        modelResource = safe.modelResource();
        textureResource = safe.textureResource();
        animationResource = safe.animationResource();

        equipment = safe.equipment();

        dialogues.addAll(safe.dialogues());
        quests.addAll(safe.quests());

        updateInternalId();
    }

    /**
     * Call after changing name or profession so internalId matches them; toData also calls it
     * before building the result.
     */
    void updateInternalId() {
        internalId = NpcPresetGenerator.createInternalId(name, profession.displayName());
    }

    NpcData toData() {
        updateInternalId();

        // Arguments are positional and must follow the NpcData constructor's order; profession
        // goes back as its display name, and gender and personality as their enum names.
        return new NpcData(
                internalId,
                name,
                profession.displayName(),
                professionOverride,
                age,
                gender.name(),
                personality.name(),
                archetype,
                experience,
                variantSeed,
                biography,
                nameVisible,
                canWalk,
                skinUrl,
                questNpc,
                immortal,
                intangible,
                respawn,
                gravity,
                harmful,
                hostile,
                scale,
                stats,
                modelResource,
                textureResource,
                animationResource,
                equipment,
                new ArrayList<>(dialogues),
                new ArrayList<>(quests)
        );
    }
}
