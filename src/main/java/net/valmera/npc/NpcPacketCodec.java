/*
 * Serializes NPC data to and from a Netty ByteBuf as a fixed, untagged sequence of fields:
 * length-capped UTF-8 strings, VarInts, booleans and one double. encodeData runs the input through
 * NpcDataValidator before writing. decodeData reads the same fields in the same order and
 * normalizes again before returning, so both sides work on validated data. Nested parts each have
 * an encode/decode pair whose field order must mirror the other exactly: stats, equipment,
 * dialogues with their answers, and quests with their conditions, objectives and rewards. Every
 * list is prefixed by a bounded count that is checked on both write and read.
 */
package net.valmera.npc;

import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.quest.NpcQuestStatus;
import static net.minecraft.network.codec.ByteBufCodecs.BOOL;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class NpcPacketCodec {
    /**
     * Each codec caps the length of one kind of string. A field's encoder and decoder must use the
     * same codec, otherwise a value accepted on write can be refused on read.
     */
    private static final StreamCodec<ByteBuf, String> ID = string(64);
    private static final StreamCodec<ByteBuf, String> NAME = string(96);
    private static final StreamCodec<ByteBuf, String> SHORT_TEXT = string(256);
    private static final StreamCodec<ByteBuf, String> LONG_TEXT = string(1024);
    private static final StreamCodec<ByteBuf, String> COMMAND = string(512);
    private static final StreamCodec<ByteBuf, String> URL = string(512);
    private static final StreamCodec<ByteBuf, String> RESOURCE = string(256);
    private static final StreamCodec<ByteBuf, String> ITEM_ID = string(128);
    private static final StreamCodec<ByteBuf, String> ANSWER = string(160);

    private NpcPacketCodec() {
    }

    public static void encodeData(ByteBuf buffer, NpcData rawData) {
        // The normalized copy is what gets written, so the bytes reflect the validator's output
        // rather than rawData verbatim.
        NpcData data = NpcDataValidator.validateAndNormalize(rawData).data();
        ID.encode(buffer, data.internalId());
        NAME.encode(buffer, data.name());
        NAME.encode(buffer, data.occupation());
        NAME.encode(buffer, data.professionOverride());
        VAR_INT.encode(buffer, data.age());
        SHORT_TEXT.encode(buffer, data.gender());
        SHORT_TEXT.encode(buffer, data.personality());
        NAME.encode(buffer, data.archetype());
        SHORT_TEXT.encode(buffer, data.experience());
        SHORT_TEXT.encode(buffer, data.variantSeed());
        LONG_TEXT.encode(buffer, data.biography());
        BOOL.encode(buffer, data.nameVisibleOnLook());
        BOOL.encode(buffer, data.canWalk());
        URL.encode(buffer, data.skinUrl());
        BOOL.encode(buffer, data.questNpc());
        BOOL.encode(buffer, data.immortal());
        BOOL.encode(buffer, data.intangible());
        BOOL.encode(buffer, data.respawn());
        BOOL.encode(buffer, data.gravity());
        BOOL.encode(buffer, data.harmful());
        BOOL.encode(buffer, data.hostile());
        // Scale goes out as a raw 8-byte double rather than a VarInt, so decodeData must call
        // readDouble at exactly this position.
        buffer.writeDouble(data.scale());
        encodeStats(buffer, data.stats());
        RESOURCE.encode(buffer, data.modelResource());
        RESOURCE.encode(buffer, data.textureResource());
        RESOURCE.encode(buffer, data.animationResource());
        encodeEquipment(buffer, data.equipment());

        // These limits (256 dialogues, 128 quests) must match the ones passed to readCount in
        // decodeData, or a payload accepted here would be refused by the reader.
        writeCount(buffer, data.dialogues().size(), 256, "dialogues");
        for (NpcDialogue dialogue : data.dialogues()) {
            encodeDialogue(buffer, dialogue);
        }

        writeCount(buffer, data.quests().size(), 128, "quests");
        for (NpcQuest quest : data.quests()) {
            encodeQuest(buffer, quest);
        }
    }

    public static NpcData decodeData(ByteBuf buffer) {
        String internalId = ID.decode(buffer);
        String name = NAME.decode(buffer);
        String occupation = NAME.decode(buffer);
        String professionOverride = NAME.decode(buffer);
        int age = VAR_INT.decode(buffer);
        String gender = SHORT_TEXT.decode(buffer);
        String personality = SHORT_TEXT.decode(buffer);
        String archetype = NAME.decode(buffer);
        String experience = SHORT_TEXT.decode(buffer);
        String variantSeed = SHORT_TEXT.decode(buffer);
        String biography = LONG_TEXT.decode(buffer);
        boolean nameVisible = BOOL.decode(buffer);
        boolean canWalk = BOOL.decode(buffer);
        String skinUrl = URL.decode(buffer);
        boolean questNpc = BOOL.decode(buffer);
        boolean immortal = BOOL.decode(buffer);
        boolean intangible = BOOL.decode(buffer);
        boolean respawn = BOOL.decode(buffer);
        boolean gravity = BOOL.decode(buffer);
        boolean harmful = BOOL.decode(buffer);
        boolean hostile = BOOL.decode(buffer);
        double scale = buffer.readDouble();
        NpcStats stats = decodeStats(buffer);
        String model = RESOURCE.decode(buffer);
        String texture = RESOURCE.decode(buffer);
        String animation = RESOURCE.decode(buffer);
        NpcEquipment equipment = decodeEquipment(buffer);

        // The count is checked before the ArrayList is sized with it, so a corrupt or oversized
        // count cannot preallocate a huge list. For example, a count of 257 throws here.
        int dialogueCount = readCount(buffer, 256, "dialogues");
        List<NpcDialogue> dialogues = new ArrayList<>(dialogueCount);
        for (int i = 0; i < dialogueCount; i++) {
            dialogues.add(decodeDialogue(buffer));
        }

        int questCount = readCount(buffer, 128, "quests");
        List<NpcQuest> quests = new ArrayList<>(questCount);
        for (int i = 0; i < questCount; i++) {
            quests.add(decodeQuest(buffer));
        }

        // Arguments are positional and must follow the NpcData component order exactly. A swap
        // between two same-typed neighbours, such as gender and personality, would compile but
        // silently exchange their values.
        NpcData decoded = new NpcData(internalId, name, occupation, professionOverride, age, gender, personality,
                archetype, experience, variantSeed, biography, nameVisible, canWalk, skinUrl, questNpc, immortal,
                intangible, respawn, gravity, harmful, hostile, scale, stats, model, texture, animation,
                equipment, dialogues, quests);
        // Decoded data is validated and normalized before it is returned.
        return NpcDataValidator.validateAndNormalize(decoded).data();
    }

    /**
     * Flattens the condition into five fields in a fixed order: type name, value, amount, consume,
     * required. Enums travel as their constant names. The optional next and fail ids use the
     * presence-flag scheme of encodeNullableInt.
     */
    static void encodeDialogue(ByteBuf buffer, NpcDialogue dialogue) {
        VAR_INT.encode(buffer, dialogue.id());
        LONG_TEXT.encode(buffer, dialogue.text());
        VAR_INT.encode(buffer, dialogue.delaySeconds());
        SHORT_TEXT.encode(buffer, dialogue.condition().type().name());
        SHORT_TEXT.encode(buffer, dialogue.condition().value());
        VAR_INT.encode(buffer, dialogue.condition().amount());
        BOOL.encode(buffer, dialogue.condition().consume());
        BOOL.encode(buffer, dialogue.condition().required());
        SHORT_TEXT.encode(buffer, dialogue.action().name());
        SHORT_TEXT.encode(buffer, dialogue.actionTarget());
        VAR_INT.encode(buffer, dialogue.actionAmount());
        encodeNullableInt(buffer, dialogue.nextDialogueId());
        encodeNullableInt(buffer, dialogue.failDialogueId());
        BOOL.encode(buffer, dialogue.requiresPreviousCompleted());
        COMMAND.encode(buffer, dialogue.rewardCommand());
        BOOL.encode(buffer, dialogue.repeatable());
        VAR_INT.encode(buffer, dialogue.cooldownSeconds());
        BOOL.encode(buffer, dialogue.global());
        BOOL.encode(buffer, dialogue.actionGlobal());
        BOOL.encode(buffer, dialogue.actionOnce());
        BOOL.encode(buffer, dialogue.canAnswer());
        writeCount(buffer, dialogue.answers().size(), 16, "answers");
        for (DialogueAnswer answer : dialogue.answers()) {
            ANSWER.encode(buffer, answer.text());
            // Answer conditions are not written; the decoder uses DialogueCondition.NONE.
            encodeNullableInt(buffer, answer.nextDialogueId());
        }
    }

    static NpcDialogue decodeDialogue(ByteBuf buffer) {
        int id = VAR_INT.decode(buffer);
        String text = LONG_TEXT.decode(buffer);
        int delay = VAR_INT.decode(buffer);
        // Java evaluates constructor arguments left to right, so these nested decode calls consume
        // the five condition fields in the order encodeDialogue wrote them. Reordering the
        // arguments would misread the stream.
        DialogueCondition condition = new DialogueCondition(
                DialogueConditionType.parse(SHORT_TEXT.decode(buffer)), SHORT_TEXT.decode(buffer),
                VAR_INT.decode(buffer), BOOL.decode(buffer), BOOL.decode(buffer));
        // The action arrives as the enum constant name written by encodeDialogue and is turned
        // back into a value by DialogueAction.parse.
        DialogueAction action = DialogueAction.parse(SHORT_TEXT.decode(buffer));
        String actionTarget = SHORT_TEXT.decode(buffer);
        int actionAmount = VAR_INT.decode(buffer);
        Integer next = decodeNullableInt(buffer);
        Integer fail = decodeNullableInt(buffer);
        boolean previous = BOOL.decode(buffer);
        String rewardCommand = COMMAND.decode(buffer);
        boolean repeatable = BOOL.decode(buffer);
        int cooldown = VAR_INT.decode(buffer);
        boolean global = BOOL.decode(buffer);
        boolean actionGlobal = BOOL.decode(buffer);
        boolean actionOnce = BOOL.decode(buffer);
        boolean canAnswer = BOOL.decode(buffer);
        int answerCount = readCount(buffer, 16, "answers");
        List<DialogueAnswer> answers = new ArrayList<>(answerCount);
        for (int i = 0; i < answerCount; i++) {
            answers.add(new DialogueAnswer(ANSWER.decode(buffer), decodeNullableInt(buffer),
                    DialogueCondition.NONE));
        }
        return new NpcDialogue(id, text, delay, condition, action, actionTarget, actionAmount, next, fail,
                previous, rewardCommand, repeatable, cooldown, global, actionGlobal, actionOnce, canAnswer, answers);
    }

    /**
     * Writes the scalar fields first, then three counted lists, each capped at 16 entries. Each
     * condition entry uses the same five-field layout as a dialogue condition.
     */
    private static void encodeQuest(ByteBuf buffer, NpcQuest quest) {
        ID.encode(buffer, quest.id());
        NAME.encode(buffer, quest.name());
        LONG_TEXT.encode(buffer, quest.description());
        SHORT_TEXT.encode(buffer, quest.status().name());
        BOOL.encode(buffer, quest.global());
        BOOL.encode(buffer, quest.repeatable());
        VAR_INT.encode(buffer, quest.cooldownSeconds());
        VAR_INT.encode(buffer, quest.timeLimitSeconds());

        writeCount(buffer, quest.conditions().size(), 16, "quest conditions");
        for (DialogueCondition condition : quest.conditions()) {
            SHORT_TEXT.encode(buffer, condition.type().name());
            SHORT_TEXT.encode(buffer, condition.value());
            VAR_INT.encode(buffer, condition.amount());
            BOOL.encode(buffer, condition.consume());
            BOOL.encode(buffer, condition.required());
        }

        writeCount(buffer, quest.objectives().size(), 16, "objectives");
        for (NpcQuestObjective objective : quest.objectives()) {
            SHORT_TEXT.encode(buffer, objective.type().name());
            SHORT_TEXT.encode(buffer, objective.target());
            VAR_INT.encode(buffer, objective.count());
        }

        writeCount(buffer, quest.rewards().size(), 16, "rewards");
        for (NpcQuestReward reward : quest.rewards()) {
            SHORT_TEXT.encode(buffer, reward.type().name());
            SHORT_TEXT.encode(buffer, reward.target());
            VAR_INT.encode(buffer, reward.amount());
        }
    }

    /**
     * Mirrors encodeQuest field by field. Each list entry is built from decode calls inside a
     * constructor call, relying on left-to-right argument evaluation to read type, target and
     * amount in the written order.
     */
    private static NpcQuest decodeQuest(ByteBuf buffer) {
        String id = ID.decode(buffer);
        String name = NAME.decode(buffer);
        String description = LONG_TEXT.decode(buffer);
        NpcQuestStatus status = NpcQuestStatus.parse(SHORT_TEXT.decode(buffer));
        boolean global = BOOL.decode(buffer);
        boolean repeatable = BOOL.decode(buffer);
        int cooldown = VAR_INT.decode(buffer);
        int timeLimit = VAR_INT.decode(buffer);

        int conditionCount = readCount(buffer, 16, "quest conditions");
        List<DialogueCondition> conditions = new ArrayList<>(conditionCount);
        for (int i = 0; i < conditionCount; i++) {
            conditions.add(new DialogueCondition(DialogueConditionType.parse(SHORT_TEXT.decode(buffer)),
                    SHORT_TEXT.decode(buffer), VAR_INT.decode(buffer), BOOL.decode(buffer), BOOL.decode(buffer)));
        }

        int objectiveCount = readCount(buffer, 16, "objectives");
        List<NpcQuestObjective> objectives = new ArrayList<>(objectiveCount);
        for (int i = 0; i < objectiveCount; i++) {
            objectives.add(new NpcQuestObjective(NpcQuestObjectiveType.parse(SHORT_TEXT.decode(buffer)),
                    SHORT_TEXT.decode(buffer), VAR_INT.decode(buffer)));
        }

        int rewardCount = readCount(buffer, 16, "rewards");
        List<NpcQuestReward> rewards = new ArrayList<>(rewardCount);
        for (int i = 0; i < rewardCount; i++) {
            rewards.add(new NpcQuestReward(NpcQuestRewardType.parse(SHORT_TEXT.decode(buffer)),
                    SHORT_TEXT.decode(buffer), VAR_INT.decode(buffer)));
        }
        return new NpcQuest(id, name, description, status, global, repeatable, cooldown, timeLimit,
                conditions, objectives, rewards);
    }

    /**
     * Sends six VarInts in the order strength, dexterity, health, defense, stamina, intelligence.
     * decodeStats passes them positionally to the NpcStats constructor, so that constructor's
     * parameter order must be the same.
     */
    public static void encodeStats(ByteBuf buffer, NpcStats stats) {
        VAR_INT.encode(buffer, stats.strength());
        VAR_INT.encode(buffer, stats.dexterity());
        VAR_INT.encode(buffer, stats.health());
        VAR_INT.encode(buffer, stats.defense());
        VAR_INT.encode(buffer, stats.stamina());
        VAR_INT.encode(buffer, stats.intelligence());
    }

    public static NpcStats decodeStats(ByteBuf buffer) {
        return new NpcStats(VAR_INT.decode(buffer), VAR_INT.decode(buffer), VAR_INT.decode(buffer),
                VAR_INT.decode(buffer), VAR_INT.decode(buffer), VAR_INT.decode(buffer));
    }

    /**
     * Writes six item ids in slot order: head, body, legs, feet, hand, off hand. decodeEquipment
     * reads them back positionally in that same order.
     */
    public static void encodeEquipment(ByteBuf buffer, NpcEquipment equipment) {
        ITEM_ID.encode(buffer, equipment.head());
        ITEM_ID.encode(buffer, equipment.body());
        ITEM_ID.encode(buffer, equipment.legs());
        ITEM_ID.encode(buffer, equipment.feet());
        ITEM_ID.encode(buffer, equipment.hand());
        ITEM_ID.encode(buffer, equipment.offHand());
    }

    public static NpcEquipment decodeEquipment(ByteBuf buffer) {
        return new NpcEquipment(ITEM_ID.decode(buffer), ITEM_ID.decode(buffer), ITEM_ID.decode(buffer),
                ITEM_ID.decode(buffer), ITEM_ID.decode(buffer), ITEM_ID.decode(buffer));
    }

    /**
     * Rejects a negative count, or one above the smaller of max and 100000, with
     * IllegalArgumentException before anything is written. For example, 17 answers against a max
     * of 16 throws. With the limits used in this class (16 to 256), the 100000 ceiling never
     * binds.
     */
    public static void writeCount(ByteBuf buffer, int count, int max, String label) {
        int safeMax = Math.min(max, 100000);
        if (count < 0 || count > safeMax) {
            throw new IllegalArgumentException("Invalid NPC " + label + " count: " + count);
        }
        VAR_INT.encode(buffer, count);
    }

    /**
     * Applies the same bounds as writeCount to the decoded VarInt. A negative value, which a
     * malformed VarInt can produce, is rejected along with oversized ones.
     */
    public static int readCount(ByteBuf buffer, int max, String label) {
        int count = VAR_INT.decode(buffer);
        int safeMax = Math.min(max, 100000);
        if (count < 0 || count > safeMax) {
            throw new IllegalArgumentException("Invalid NPC " + label + " count: " + count);
        }
        return count;
    }

    /**
     * Writes a presence flag and, only when it is true, the VarInt. Null, zero and negative values
     * all encode as a single false. For example, 0 writes false and decodes as null, so
     * non-positive ids do not survive a round trip.
     */
    private static void encodeNullableInt(ByteBuf buffer, Integer value) {
        boolean present = value != null && value > 0;
        BOOL.encode(buffer, present);
        if (present) {
            VAR_INT.encode(buffer, value);
        }
    }

    /**
     * Also maps a transmitted non-positive value to null, so the reader only ever yields null or a
     * positive Integer.
     */
    private static Integer decodeNullableInt(ByteBuf buffer) {
        if (!BOOL.decode(buffer)) {
            return null;
        }
        int value = VAR_INT.decode(buffer);
        return value > 0 ? value : null;
    }

    /**
     * Clamps the requested cap to between 1 and 1048576 before building the UTF-8 string codec, so
     * a zero or negative argument still produces a usable codec.
     */
    private static StreamCodec<ByteBuf, String> string(int maxLength) {
        return ByteBufCodecs.stringUtf8(Math.max(1, Math.min(maxLength, 1048576)));
    }
}
