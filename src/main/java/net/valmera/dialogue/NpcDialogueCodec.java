/*
 * Converts NPC dialogue lists between two forms: a RegistryFriendlyByteBuf for the network, and
 * NBT compound tags for saved data. writeList/readList and saveList/loadList handle whole lists
 * and call the per-dialogue methods. Those call helpers for answers, condition sets, action
 * sequences and single conditions. The buffer format is positional, with no field names, so each
 * write method and its matching read must keep the same field order and encodings. The NBT loaders
 * fill defaults for absent keys, so a tag holding only the single Condition and Action keys still
 * loads. On read, counts are capped at 64 dialogues, 4 answers, and 32 conditions or action
 * entries.
 */
package net.valmera.dialogue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Stateless holder of static methods; the private constructor keeps it from being instantiated.
 */
public final class NpcDialogueCodec {
    /**
     * Cap on dialogues per list. sanitize applies it before writing or saving, and readList and
     * loadList apply it again when reading.
     */
    public static final int MAX_DIALOGUES = 64;

    private NpcDialogueCodec() {
    }

    /**
     * Sanitizing first means the VarInt count always equals the number of dialogues written next.
     * readList depends on that count to know how many records to consume.
     */
    public static void writeList(RegistryFriendlyByteBuf buffer, List<NpcDialogue> dialogues) {
        List<NpcDialogue> safe = sanitize(dialogues);
        buffer.writeVarInt(safe.size());
        for (NpcDialogue dialogue : safe) {
            writeDialogue(buffer, dialogue);
        }
    }

    public static List<NpcDialogue> readList(RegistryFriendlyByteBuf buffer) {
        // Clamps the received count to 0..64, so a negative VarInt yields no dialogues and a count
        // of 100 reads only 64 records.
        int count = Math.max(0, Math.min(MAX_DIALOGUES, buffer.readVarInt()));
        List<NpcDialogue> dialogues = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            dialogues.add(readDialogue(buffer));
        }
        // Returns an unmodifiable copy; readDialogue never returns null, which List.copyOf would
        // reject.
        return List.copyOf(dialogues);
    }

    /**
     * A null dialogue is written as NpcDialogue.empty(0) rather than skipped, so each slot counted
     * by the caller still has a record. Every field below must stay in the same order as the reads
     * in readDialogue.
     */
    public static void writeDialogue(RegistryFriendlyByteBuf buffer, NpcDialogue dialogue) {
        NpcDialogue safe = dialogue == null ? NpcDialogue.empty(0) : dialogue;
        buffer.writeVarInt(safe.id());
        // The length limits passed to writeUtf here are repeated in readDialogue. Changing one
        // side without the other makes the reader reject or misparse the string.
        buffer.writeUtf(safe.text(), 65535);
        buffer.writeVarInt(safe.delaySeconds());
        writeCondition(buffer, safe.condition());
        // The enum travels as its name string and is turned back into a value by
        // DialogueAction.parse on read.
        buffer.writeUtf(safe.action().name(), 64);
        buffer.writeUtf(safe.actionTarget(), 256);
        // Written with writeInt, a fixed four bytes, and read with readInt, unlike the VarInt
        // fields around it.
        buffer.writeInt(safe.actionAmount());
        writeOptionalInt(buffer, safe.nextDialogueId());
        writeOptionalInt(buffer, safe.failDialogueId());
        buffer.writeBoolean(safe.requiresPreviousCompleted());
        buffer.writeUtf(safe.rewardCommand(), 512);
        buffer.writeBoolean(safe.repeatable());
        buffer.writeVarInt(safe.cooldownSeconds());
        buffer.writeBoolean(safe.global());
        buffer.writeBoolean(safe.actionGlobal());
        buffer.writeBoolean(safe.actionOnce());
        buffer.writeBoolean(safe.canAnswer());
        // The single condition/action fields above and these full sets are both sent. The reader
        // keeps both, passing the sets to the constructor as conditionSet and actions.
        writeConditionSet(buffer, safe.effectiveConditions());
        writeActionSequence(buffer, safe.effectiveActions());
        // Count prefix for the answers that follow; readDialogue clamps it to 0..4.
        buffer.writeVarInt(safe.answers().size());
        for (DialogueAnswer answer : safe.answers()) {
            writeAnswer(buffer, answer);
        }
    }

    /**
     * Consumes fields in exactly the order writeDialogue produced them. Reordering any read shifts
     * every later field onto the wrong bytes.
     */
    public static NpcDialogue readDialogue(RegistryFriendlyByteBuf buffer) {
        int id = buffer.readVarInt();
        String text = buffer.readUtf(65535);
        int delaySeconds = buffer.readVarInt();
        DialogueCondition condition = readCondition(buffer);
        DialogueAction action = DialogueAction.parse(buffer.readUtf(64));
        String actionTarget = buffer.readUtf(256);
        int actionAmount = buffer.readInt();
        Integer nextDialogueId = readOptionalInt(buffer);
        Integer failDialogueId = readOptionalInt(buffer);
        boolean requiresPreviousCompleted = buffer.readBoolean();
        String rewardCommand = buffer.readUtf(512);
        boolean repeatable = buffer.readBoolean();
        int cooldownSeconds = buffer.readVarInt();
        boolean global = buffer.readBoolean();
        boolean actionGlobal = buffer.readBoolean();
        boolean actionOnce = buffer.readBoolean();
        boolean canAnswer = buffer.readBoolean();
        DialogueConditionSet conditionSet = readConditionSet(buffer);
        DialogueActionSequence actions = readActionSequence(buffer);
        // Clamps the answer count to 0..4; a negative value reads no answers.
        int answerCount = Math.max(0, Math.min(4, buffer.readVarInt()));
        List<DialogueAnswer> answers = new ArrayList<>();
        for (int i = 0; i < answerCount; i++) {
            answers.add(readAnswer(buffer));
        }
        // The constructor takes answers before conditionSet and actions, although the buffer
        // carries answers last.
        return new NpcDialogue(
                id,
                text,
                delaySeconds,
                condition,
                action,
                actionTarget,
                actionAmount,
                nextDialogueId,
                failDialogueId,
                requiresPreviousCompleted,
                rewardCommand,
                repeatable,
                cooldownSeconds,
                global,
                actionGlobal,
                actionOnce,
                canAnswer,
                answers,
                conditionSet,
                actions
        );
    }

    /**
     * Produces one compound per non-null dialogue, at most 64, by the same sanitize rule the
     * network path uses.
     */
    public static ListTag saveList(List<NpcDialogue> dialogues) {
        ListTag tag = new ListTag();
        for (NpcDialogue dialogue : sanitize(dialogues)) {
            tag.add(saveDialogue(dialogue));
        }
        return tag;
    }

    /**
     * A missing key, or a key that is not a list, yields an empty unmodifiable list rather than an
     * error.
     */
    public static List<NpcDialogue> loadList(CompoundTag compound, String key) {
        if (!compound.contains(key, Tag.TAG_LIST)) {
            return List.of();
        }
        ListTag list = compound.getList(key, Tag.TAG_COMPOUND);
        List<NpcDialogue> dialogues = new ArrayList<>();
        // Only the first 64 entries are loaded; any later entries in the tag are ignored.
        for (int i = 0; i < Math.min(list.size(), MAX_DIALOGUES); i++) {
            dialogues.add(loadDialogue(list.getCompound(i)));
        }
        return List.copyOf(dialogues);
    }

    /**
     * No null guard here; saveList only passes sanitized, non-null dialogues. Null next/fail ids
     * leave their keys out entirely.
     */
    public static CompoundTag saveDialogue(NpcDialogue dialogue) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Id", dialogue.id());
        tag.putString("Text", dialogue.text());
        tag.putInt("DelaySeconds", dialogue.delaySeconds());
        tag.put("Condition", saveCondition(dialogue.condition()));
        tag.putString("Action", dialogue.action().name());
        tag.putString("ActionTarget", dialogue.actionTarget());
        tag.putInt("ActionAmount", dialogue.actionAmount());
        putOptionalInt(tag, "NextDialogueId", dialogue.nextDialogueId());
        putOptionalInt(tag, "FailDialogueId", dialogue.failDialogueId());
        tag.putBoolean("RequiresPreviousCompleted", dialogue.requiresPreviousCompleted());
        tag.putString("RewardCommand", dialogue.rewardCommand());
        tag.putBoolean("Repeatable", dialogue.repeatable());
        tag.putInt("CooldownSeconds", dialogue.cooldownSeconds());
        tag.putBoolean("Global", dialogue.global());
        tag.putBoolean("ActionGlobal", dialogue.actionGlobal());
        tag.putBoolean("ActionOnce", dialogue.actionOnce());
        tag.putBoolean("CanAnswer", dialogue.canAnswer());
        tag.put("ConditionSet", saveConditionSet(dialogue.effectiveConditions()));
        tag.put("ActionSequence", saveActionSequence(dialogue.effectiveActions()));
        ListTag answers = new ListTag();
        for (DialogueAnswer answer : dialogue.answers()) {
            answers.add(saveAnswer(answer));
        }
        tag.put("Answers", answers);
        return tag;
    }

    /**
     * Each answer's list position is passed as a fallback id, so an answer saved without AnswerId
     * gets 0, 1, 2 or 3.
     */
    public static NpcDialogue loadDialogue(CompoundTag tag) {
        List<DialogueAnswer> answers = new ArrayList<>();
        ListTag answerTags = tag.getList("Answers", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(answerTags.size(), 4); i++) {
            answers.add(loadAnswer(answerTags.getCompound(i), i));
        }
        // The single Condition compound is always read. It fills the condition field and, when
        // ConditionSet is absent, becomes the only member of the condition set.
        DialogueCondition legacyCondition = loadCondition(tag.getCompound("Condition"));
        DialogueConditionSet conditionSet = tag.contains("ConditionSet", Tag.TAG_COMPOUND)
                ? loadConditionSet(tag.getCompound("ConditionSet"))
                : DialogueConditionSet.of(legacyCondition);
        DialogueAction legacyAction = DialogueAction.parse(tag.getString("Action"));
        String legacyTarget = tag.getString("ActionTarget");
        int legacyAmount = tag.getInt("ActionAmount");
        // Without an ActionSequence compound, one entry is built from the single Action fields
        // with chance 100, delay 0 and stopOnFailure true. These match the defaults
        // loadActionSequence applies to missing ChancePercent and StopOnFailure.
        DialogueActionSequence actions = tag.contains("ActionSequence", Tag.TAG_COMPOUND)
                ? loadActionSequence(tag.getCompound("ActionSequence"))
                : DialogueActionSequence.of(new DialogueActionEntry(legacyAction, legacyTarget, legacyAmount, 100, 0, tag.getBoolean("ActionOnce"), tag.getBoolean("ActionGlobal"), true));

        // Repeatable and CanAnswer default to true when their key is absent, because getBoolean on
        // a missing key gives false. A tag with no Repeatable key loads as repeatable; one storing
        // false loads as not repeatable.
        return new NpcDialogue(
                tag.getInt("Id"),
                tag.getString("Text"),
                tag.getInt("DelaySeconds"),
                legacyCondition,
                legacyAction,
                legacyTarget,
                legacyAmount,
                getOptionalInt(tag, "NextDialogueId"),
                getOptionalInt(tag, "FailDialogueId"),
                tag.getBoolean("RequiresPreviousCompleted"),
                tag.getString("RewardCommand"),
                !tag.contains("Repeatable") || tag.getBoolean("Repeatable"),
                tag.getInt("CooldownSeconds"),
                tag.getBoolean("Global"),
                tag.getBoolean("ActionGlobal"),
                tag.getBoolean("ActionOnce"),
                !tag.contains("CanAnswer") || tag.getBoolean("CanAnswer"),
                answers,
                conditionSet,
                actions
        );
    }

    /**
     * A null answer is written as DialogueAnswer.empty() so the count already sent stays accurate.
     * A negative id is written as 0, so -1 arrives as 0. Field order must match readAnswer.
     */
    private static void writeAnswer(RegistryFriendlyByteBuf buffer, DialogueAnswer answer) {
        DialogueAnswer safe = answer == null ? DialogueAnswer.empty() : answer;
        buffer.writeUtf(safe.text(), 160);
        writeOptionalInt(buffer, safe.nextDialogueId());
        writeCondition(buffer, safe.condition());
        buffer.writeVarInt(Math.max(0, safe.id()));
        writeConditionSet(buffer, safe.effectiveConditions());
        writeActionSequence(buffer, safe.effectiveActions());
        buffer.writeVarInt(safe.cooldownSeconds());
        buffer.writeBoolean(safe.cooldownGlobal());
        buffer.writeUtf(safe.cooldownMessage(), 160);
    }

    /**
     * Mirrors writeAnswer field by field; both text and cooldown message are limited to 160
     * characters on each side.
     */
    private static DialogueAnswer readAnswer(RegistryFriendlyByteBuf buffer) {
        String text = buffer.readUtf(160);
        Integer next = readOptionalInt(buffer);
        DialogueCondition legacy = readCondition(buffer);
        int id = buffer.readVarInt();
        DialogueConditionSet conditions = readConditionSet(buffer);
        DialogueActionSequence actions = readActionSequence(buffer);
        int cooldown = buffer.readVarInt();
        boolean globalCooldown = buffer.readBoolean();
        String message = buffer.readUtf(160);
        return new DialogueAnswer(text, next, legacy, id, conditions, actions, cooldown, globalCooldown, message);
    }

    /**
     * The id is stored under AnswerId, the key loadAnswer checks before falling back to the list
     * index.
     */
    private static CompoundTag saveAnswer(DialogueAnswer answer) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Text", answer.text());
        putOptionalInt(tag, "NextDialogueId", answer.nextDialogueId());
        tag.put("Condition", saveCondition(answer.condition()));
        tag.putInt("AnswerId", answer.id());
        tag.put("ConditionSet", saveConditionSet(answer.effectiveConditions()));
        tag.put("ActionSequence", saveActionSequence(answer.effectiveActions()));
        tag.putInt("CooldownSeconds", answer.cooldownSeconds());
        tag.putBoolean("CooldownGlobal", answer.cooldownGlobal());
        tag.putString("CooldownMessage", answer.cooldownMessage());
        return tag;
    }

    /**
     * Unlike loadDialogue, a missing ActionSequence gives DialogueActionSequence.NONE rather than
     * an entry built from single fields. A missing ConditionSet still falls back to the single
     * Condition.
     */
    private static DialogueAnswer loadAnswer(CompoundTag tag, int fallbackId) {
        DialogueCondition legacy = loadCondition(tag.getCompound("Condition"));
        DialogueConditionSet conditions = tag.contains("ConditionSet", Tag.TAG_COMPOUND)
                ? loadConditionSet(tag.getCompound("ConditionSet"))
                : DialogueConditionSet.of(legacy);
        DialogueActionSequence actions = tag.contains("ActionSequence", Tag.TAG_COMPOUND)
                ? loadActionSequence(tag.getCompound("ActionSequence"))
                : DialogueActionSequence.NONE;
        return new DialogueAnswer(
                tag.getString("Text"),
                getOptionalInt(tag, "NextDialogueId"),
                legacy,
                tag.contains("AnswerId", Tag.TAG_INT) ? tag.getInt("AnswerId") : fallbackId,
                conditions,
                actions,
                tag.getInt("CooldownSeconds"),
                tag.getBoolean("CooldownGlobal"),
                tag.getString("CooldownMessage")
        );
    }

    /**
     * Null becomes DialogueConditionSet.NONE, so the reader always finds operator, negation flag
     * and count. The operator name is limited to 16 characters on both sides.
     */
    private static void writeConditionSet(RegistryFriendlyByteBuf buffer, DialogueConditionSet set) {
        DialogueConditionSet safe = set == null ? DialogueConditionSet.NONE : set;
        buffer.writeUtf(safe.operator().name(), 16);
        buffer.writeBoolean(safe.negated());
        buffer.writeVarInt(safe.conditions().size());
        for (DialogueCondition condition : safe.conditions()) {
            writeCondition(buffer, condition);
        }
    }

    private static DialogueConditionSet readConditionSet(RegistryFriendlyByteBuf buffer) {
        DialogueConditionOperator operator = DialogueConditionOperator.parse(buffer.readUtf(16));
        boolean negated = buffer.readBoolean();
        // Clamps the condition count to 0..32; a negative value reads an empty set.
        int count = Math.max(0, Math.min(32, buffer.readVarInt()));
        List<DialogueCondition> conditions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            conditions.add(readCondition(buffer));
        }
        return new DialogueConditionSet(operator, negated, conditions);
    }

    /**
     * Same layout as the network form, keyed by name: Operator, Negated and a Conditions list of
     * compounds from saveCondition.
     */
    private static CompoundTag saveConditionSet(DialogueConditionSet set) {
        DialogueConditionSet safe = set == null ? DialogueConditionSet.NONE : set;
        CompoundTag tag = new CompoundTag();
        tag.putString("Operator", safe.operator().name());
        tag.putBoolean("Negated", safe.negated());
        ListTag list = new ListTag();
        for (DialogueCondition condition : safe.conditions()) {
            list.add(saveCondition(condition));
        }
        tag.put("Conditions", list);
        return tag;
    }

    /**
     * A null or empty compound means no condition set was stored and gives NONE.
     */
    private static DialogueConditionSet loadConditionSet(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return DialogueConditionSet.NONE;
        }
        List<DialogueCondition> conditions = new ArrayList<>();
        ListTag list = tag.getList("Conditions", Tag.TAG_COMPOUND);
        // At most 32 conditions are loaded, matching the network cap.
        for (int i = 0; i < Math.min(list.size(), 32); i++) {
            conditions.add(loadCondition(list.getCompound(i)));
        }
        return new DialogueConditionSet(DialogueConditionOperator.parse(tag.getString("Operator")), tag.getBoolean("Negated"), conditions);
    }

    /**
     * Each entry is written inline as eight fields. Their order is the argument order of the
     * DialogueActionEntry constructor used in readActionSequence.
     */
    private static void writeActionSequence(RegistryFriendlyByteBuf buffer, DialogueActionSequence sequence) {
        DialogueActionSequence safe = sequence == null ? DialogueActionSequence.NONE : sequence;
        buffer.writeVarInt(safe.actions().size());
        for (DialogueActionEntry action : safe.actions()) {
            buffer.writeUtf(action.type().name(), 64);
            buffer.writeUtf(action.target(), 512);
            buffer.writeInt(action.amount());
            buffer.writeVarInt(action.chancePercent());
            buffer.writeVarInt(action.delayTicks());
            buffer.writeBoolean(action.once());
            buffer.writeBoolean(action.globalOnce());
            buffer.writeBoolean(action.stopOnFailure());
        }
    }

    private static DialogueActionSequence readActionSequence(RegistryFriendlyByteBuf buffer) {
        // Clamps the entry count to 0..32; a negative value gives an empty sequence.
        int count = Math.max(0, Math.min(32, buffer.readVarInt()));
        List<DialogueActionEntry> actions = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The reads sit directly in the constructor arguments. Java evaluates arguments left
            // to right, so they consume the buffer in the order writeActionSequence wrote it;
            // reordering the parameters would misread the data.
            actions.add(new DialogueActionEntry(
                    DialogueAction.parse(buffer.readUtf(64)),
                    buffer.readUtf(512),
                    buffer.readInt(),
                    buffer.readVarInt(),
                    buffer.readVarInt(),
                    buffer.readBoolean(),
                    buffer.readBoolean(),
                    buffer.readBoolean()
            ));
        }
        return new DialogueActionSequence(actions);
    }

    /**
     * A null sequence saves as an empty Actions list, and loadActionSequence turns that back into
     * an empty sequence.
     */
    private static CompoundTag saveActionSequence(DialogueActionSequence sequence) {
        DialogueActionSequence safe = sequence == null ? DialogueActionSequence.NONE : sequence;
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (DialogueActionEntry action : safe.actions()) {
            CompoundTag actionTag = new CompoundTag();
            actionTag.putString("Type", action.type().name());
            actionTag.putString("Target", action.target());
            actionTag.putInt("Amount", action.amount());
            actionTag.putInt("ChancePercent", action.chancePercent());
            actionTag.putInt("DelayTicks", action.delayTicks());
            actionTag.putBoolean("Once", action.once());
            actionTag.putBoolean("GlobalOnce", action.globalOnce());
            actionTag.putBoolean("StopOnFailure", action.stopOnFailure());
            list.add(actionTag);
        }
        tag.put("Actions", list);
        return tag;
    }

    /**
     * An empty or null compound returns NONE. A missing ChancePercent means 100 and a missing
     * StopOnFailure means true; other absent keys get getInt/getBoolean's 0 or false.
     */
    private static DialogueActionSequence loadActionSequence(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return DialogueActionSequence.NONE;
        }
        List<DialogueActionEntry> actions = new ArrayList<>();
        ListTag list = tag.getList("Actions", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(list.size(), 32); i++) {
            CompoundTag action = list.getCompound(i);
            actions.add(new DialogueActionEntry(
                    DialogueAction.parse(action.getString("Type")),
                    action.getString("Target"),
                    action.getInt("Amount"),
                    action.contains("ChancePercent", Tag.TAG_INT) ? action.getInt("ChancePercent") : 100,
                    action.getInt("DelayTicks"),
                    action.getBoolean("Once"),
                    action.getBoolean("GlobalOnce"),
                    !action.contains("StopOnFailure") || action.getBoolean("StopOnFailure")
            ));
        }
        return new DialogueActionSequence(actions);
    }

    /**
     * Seven fields in the order readCondition's constructor arguments consume them. A null
     * condition is sent as DialogueCondition.NONE.
     */
    private static void writeCondition(RegistryFriendlyByteBuf buffer, DialogueCondition condition) {
        DialogueCondition safe = condition == null ? DialogueCondition.NONE : condition;
        buffer.writeUtf(safe.type().name(), 64);
        buffer.writeUtf(safe.value(), 128);
        buffer.writeInt(safe.amount());
        buffer.writeBoolean(safe.consume());
        buffer.writeBoolean(safe.required());
        buffer.writeUtf(safe.comparison().name(), 24);
        buffer.writeBoolean(safe.negated());
    }

    /**
     * Relies on left-to-right argument evaluation to read type, value, amount, consume, required,
     * comparison and negated in wire order.
     */
    private static DialogueCondition readCondition(RegistryFriendlyByteBuf buffer) {
        return new DialogueCondition(
                DialogueConditionType.parse(buffer.readUtf(64)),
                buffer.readUtf(128),
                buffer.readInt(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                DialogueComparison.parse(buffer.readUtf(24)),
                buffer.readBoolean()
        );
    }

    /**
     * The negation flag is stored as NegatedEntry, the key loadCondition reads.
     */
    private static CompoundTag saveCondition(DialogueCondition condition) {
        DialogueCondition safe = condition == null ? DialogueCondition.NONE : condition;
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", safe.type().name());
        tag.putString("Value", safe.value());
        tag.putInt("Amount", safe.amount());
        tag.putBoolean("Consume", safe.consume());
        tag.putBoolean("Required", safe.required());
        tag.putString("Comparison", safe.comparison().name());
        tag.putBoolean("NegatedEntry", safe.negated());
        return tag;
    }

    /**
     * An empty compound, as getCompound gives for a missing key, yields DialogueCondition.NONE. A
     * missing Required means true. A missing Comparison falls back to
     * DialogueCondition.defaultComparison for the parsed type.
     */
    private static DialogueCondition loadCondition(CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return DialogueCondition.NONE;
        }
        return new DialogueCondition(
                DialogueConditionType.parse(tag.getString("Type")),
                tag.getString("Value"),
                tag.getInt("Amount"),
                tag.getBoolean("Consume"),
                !tag.contains("Required") || tag.getBoolean("Required"),
                tag.contains("Comparison") ? DialogueComparison.parse(tag.getString("Comparison")) : DialogueCondition.defaultComparison(DialogueConditionType.parse(tag.getString("Type"))),
                tag.getBoolean("NegatedEntry")
        );
    }

    /**
     * Skips nulls without counting them and stops once 64 non-null dialogues are collected. With
     * 70 entries including 3 nulls, the result is the first 64 non-null ones. A null or empty
     * input returns List.of().
     */
    private static List<NpcDialogue> sanitize(List<NpcDialogue> dialogues) {
        if (dialogues == null || dialogues.isEmpty()) {
            return List.of();
        }
        List<NpcDialogue> safe = new ArrayList<>();
        for (NpcDialogue dialogue : dialogues) {
            if (dialogue != null) {
                safe.add(dialogue);
                if (safe.size() >= MAX_DIALOGUES) {
                    break;
                }
            }
        }
        return safe;
    }

    /**
     * Encoded as a presence boolean, followed by a VarInt only when the value is present.
     */
    private static void writeOptionalInt(RegistryFriendlyByteBuf buffer, Integer value) {
        buffer.writeBoolean(value != null);
        if (value != null) {
            buffer.writeVarInt(value);
        }
    }

    /**
     * The flag read first decides whether a VarInt follows, matching writeOptionalInt.
     */
    private static Integer readOptionalInt(RegistryFriendlyByteBuf buffer) {
        return buffer.readBoolean() ? buffer.readVarInt() : null;
    }

    /**
     * A null value leaves the key out, so getOptionalInt reads it back as null.
     */
    private static void putOptionalInt(CompoundTag tag, String key, Integer value) {
        if (value != null) {
            tag.putInt(key, value);
        }
    }

    /**
     * Returns null when the key is missing or not stored as an int tag.
     */
    private static Integer getOptionalInt(CompoundTag tag, String key) {
        return tag.contains(key, Tag.TAG_INT) ? tag.getInt(key) : null;
    }
}
