/*
 * Converts quest lists to and from a network buffer (writeList/readList) and NBT
 * (saveList/loadList), each built on per-quest and per-entry helpers. The buffer carries no field
 * names, so each reader must consume fields in exactly the order, and with the same string limits,
 * that its writer used. Every decoded quest goes back through the NpcQuest constructor and is
 * re-normalized. List sizes are capped at MAX_QUESTS, MAX_OBJECTIVES and MAX_REWARDS on both the
 * writing and reading side.
 */
package net.valmera.quest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;

public final class NpcQuestCodec {
    public static final int MAX_QUESTS = 32;

    private NpcQuestCodec() {
    }

    public static void writeList(RegistryFriendlyByteBuf buffer, List<NpcQuest> quests) {
        // Sanitizing first makes the count match the quests actually written: nulls are removed
        // and at most MAX_QUESTS are kept.
        List<NpcQuest> safe = sanitize(quests);
        buffer.writeVarInt(safe.size());
        for (NpcQuest quest : safe) {
            writeQuest(buffer, quest);
        }
    }

    public static List<NpcQuest> readList(RegistryFriendlyByteBuf buffer) {
        // The received count is clamped to 0..MAX_QUESTS. A count of 40 reads 32 quests and leaves
        // the rest of the bytes unread, and a negative count reads none.
        int count = Math.max(0, Math.min(MAX_QUESTS, buffer.readVarInt()));
        List<NpcQuest> quests = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            quests.add(readQuest(buffer));
        }
        return List.copyOf(quests);
    }

    public static ListTag saveList(List<NpcQuest> quests) {
        ListTag list = new ListTag();
        // Applies the same null filtering and MAX_QUESTS cap as writeList, producing one compound
        // tag per quest.
        for (NpcQuest quest : sanitize(quests)) {
            list.add(saveQuest(quest));
        }
        return list;
    }

    public static List<NpcQuest> loadList(CompoundTag compound, String key) {
        // 9 and 10 are the NBT type ids for list and compound tags. A missing key, or one holding
        // another tag type, yields an empty list rather than an error.
        if (!compound.contains(key, 9)) {
            return List.of();
        }
        ListTag list = compound.getList(key, 10);
        List<NpcQuest> quests = new ArrayList<>();
        // Only the first MAX_QUESTS entries load, so an oversized saved list is truncated.
        for (int i = 0; i < Math.min(list.size(), MAX_QUESTS); i++) {
            quests.add(loadQuest(list.getCompound(i)));
        }
        return List.copyOf(quests);
    }

    public static void writeQuest(RegistryFriendlyByteBuf buffer, NpcQuest quest) {
        // A null quest is written as the default quest for "npc", so the reader still finds a
        // complete record at this position.
        NpcQuest safe = quest == null ? NpcQuest.empty("npc") : quest;
        buffer.writeUtf(safe.id(), NpcQuest.MAX_ID_LENGTH);
        buffer.writeUtf(safe.name(), NpcQuest.MAX_NAME_LENGTH);
        buffer.writeUtf(safe.description(), NpcQuest.MAX_DESCRIPTION_LENGTH);
        buffer.writeUtf(safe.status().name(), 32);
        buffer.writeBoolean(safe.global());
        buffer.writeBoolean(safe.repeatable());
        buffer.writeVarInt(safe.cooldownSeconds());
        buffer.writeVarInt(safe.timeLimitSeconds());

        // Each list is prefixed by its size, which the NpcQuest constructor already caps at 16,
        // matching the clamp in readQuest.
        buffer.writeVarInt(safe.objectives().size());
        for (NpcQuestObjective objective : safe.objectives()) {
            writeObjective(buffer, objective);
        }
        buffer.writeVarInt(safe.rewards().size());
        for (NpcQuestReward reward : safe.rewards()) {
            writeReward(buffer, reward);
        }
    }

    public static NpcQuest readQuest(RegistryFriendlyByteBuf buffer) {
        String id = buffer.readUtf(NpcQuest.MAX_ID_LENGTH);
        String name = buffer.readUtf(NpcQuest.MAX_NAME_LENGTH);
        String description = buffer.readUtf(NpcQuest.MAX_DESCRIPTION_LENGTH);
        NpcQuestStatus status = NpcQuestStatus.parse(buffer.readUtf(32));
        boolean global = buffer.readBoolean();
        boolean repeatable = buffer.readBoolean();
        int cooldownSeconds = buffer.readVarInt();
        int timeLimitSeconds = buffer.readVarInt();

        // Counts are clamped as in readList. If a count reads as zero or negative, the constructor
        // below substitutes the placeholder objective or reward.
        int objectiveCount = Math.max(0, Math.min(NpcQuest.MAX_OBJECTIVES, buffer.readVarInt()));
        List<NpcQuestObjective> objectives = new ArrayList<>();
        for (int i = 0; i < objectiveCount; i++) {
            objectives.add(readObjective(buffer));
        }
        int rewardCount = Math.max(0, Math.min(NpcQuest.MAX_REWARDS, buffer.readVarInt()));
        List<NpcQuestReward> rewards = new ArrayList<>();
        for (int i = 0; i < rewardCount; i++) {
            rewards.add(readReward(buffer));
        }
        return new NpcQuest(id, name, description, status, global, repeatable, cooldownSeconds, timeLimitSeconds, objectives, rewards);
    }

    private static CompoundTag saveQuest(NpcQuest quest) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", quest.id());
        tag.putString("Name", quest.name());
        tag.putString("Description", quest.description());
        tag.putString("Status", quest.status().name());
        tag.putBoolean("Global", quest.global());
        tag.putBoolean("Repeatable", quest.repeatable());
        tag.putInt("CooldownSeconds", quest.cooldownSeconds());
        tag.putInt("TimeLimitSeconds", quest.timeLimitSeconds());
        ListTag objectives = new ListTag();
        for (NpcQuestObjective objective : quest.objectives()) {
            objectives.add(saveObjective(objective));
        }
        tag.put("Objectives", objectives);
        ListTag rewards = new ListTag();
        for (NpcQuestReward reward : quest.rewards()) {
            rewards.add(saveReward(reward));
        }
        tag.put("Rewards", rewards);
        return tag;
    }

    /**
     * Missing keys read as empty strings, zero or false. The NpcQuest constructor then turns an
     * empty id into "quest" and empty lists into placeholders.
     */
    private static NpcQuest loadQuest(CompoundTag tag) {
        List<NpcQuestObjective> objectives = new ArrayList<>();
        ListTag objectiveTags = tag.getList("Objectives", 10);
        // Entries past MAX_OBJECTIVES or MAX_REWARDS are ignored.
        for (int i = 0; i < Math.min(objectiveTags.size(), NpcQuest.MAX_OBJECTIVES); i++) {
            objectives.add(loadObjective(objectiveTags.getCompound(i)));
        }
        List<NpcQuestReward> rewards = new ArrayList<>();
        ListTag rewardTags = tag.getList("Rewards", 10);
        for (int i = 0; i < Math.min(rewardTags.size(), NpcQuest.MAX_REWARDS); i++) {
            rewards.add(loadReward(rewardTags.getCompound(i)));
        }
        return new NpcQuest(
                tag.getString("Id"),
                tag.getString("Name"),
                tag.getString("Description"),
                NpcQuestStatus.parse(tag.getString("Status")),
                tag.getBoolean("Global"),
                tag.getBoolean("Repeatable"),
                tag.getInt("CooldownSeconds"),
                tag.getInt("TimeLimitSeconds"),
                objectives,
                rewards
        );
    }

    private static void writeObjective(RegistryFriendlyByteBuf buffer, NpcQuestObjective objective) {
        // A null objective is written as a KILL placeholder with count 1, so readObjective still
        // finds four fields.
        NpcQuestObjective safe = objective == null ? new NpcQuestObjective(NpcQuestObjectiveType.KILL, "", 1) : objective;
        buffer.writeUtf(safe.type().name(), 32);
        // This 256-character limit must equal the one readObjective passes to readUtf.
        buffer.writeUtf(safe.target(), 256);
        buffer.writeVarInt(safe.count());
        buffer.writeBoolean(safe.consume());
    }

    private static NpcQuestObjective readObjective(RegistryFriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, which keeps these reads in the order
        // writeObjective wrote type, target, count and consume.
        return new NpcQuestObjective(
                NpcQuestObjectiveType.parse(buffer.readUtf(32)),
                buffer.readUtf(256),
                buffer.readVarInt(),
                buffer.readBoolean()
        );
    }

    private static CompoundTag saveObjective(NpcQuestObjective objective) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", objective.type().name());
        tag.putString("Target", objective.target());
        tag.putInt("Count", objective.count());
        tag.putBoolean("Consume", objective.consume());
        return tag;
    }

    private static NpcQuestObjective loadObjective(CompoundTag tag) {
        // An unknown or missing type name loads as KILL through parse.
        return new NpcQuestObjective(
                NpcQuestObjectiveType.parse(tag.getString("Type")),
                tag.getString("Target"),
                tag.getInt("Count"),
                tag.getBoolean("Consume")
        );
    }

    private static void writeReward(RegistryFriendlyByteBuf buffer, NpcQuestReward reward) {
        // A null reward becomes the STATS_EXPERIENCE placeholder with amount 1. The 512 limit on
        // target must match readReward.
        NpcQuestReward safe = reward == null ? new NpcQuestReward(NpcQuestRewardType.STATS_EXPERIENCE, "", 1) : reward;
        buffer.writeUtf(safe.type().name(), 32);
        buffer.writeUtf(safe.target(), 512);
        buffer.writeVarInt(safe.amount());
    }

    private static NpcQuestReward readReward(RegistryFriendlyByteBuf buffer) {
        // Left-to-right argument evaluation reads type, target and amount in written order.
        return new NpcQuestReward(
                NpcQuestRewardType.parse(buffer.readUtf(32)),
                buffer.readUtf(512),
                buffer.readVarInt()
        );
    }

    private static CompoundTag saveReward(NpcQuestReward reward) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", reward.type().name());
        tag.putString("Target", reward.target());
        tag.putInt("Amount", reward.amount());
        return tag;
    }

    private static NpcQuestReward loadReward(CompoundTag tag) {
        return new NpcQuestReward(
                NpcQuestRewardType.parse(tag.getString("Type")),
                tag.getString("Target"),
                tag.getInt("Amount")
        );
    }

    /**
     * Both writeList and saveList use this helper, so the two formats keep the same quests: nulls
     * are dropped and at most MAX_QUESTS are kept, as an immutable copy.
     */
    private static List<NpcQuest> sanitize(List<NpcQuest> quests) {
        if (quests == null || quests.isEmpty()) return List.of();
        List<NpcQuest> safe = new ArrayList<>();
        for (NpcQuest quest : quests) {
            if (quest == null) continue;
            safe.add(quest);
            if (safe.size() >= MAX_QUESTS) break;
        }
        return List.copyOf(safe);
    }
}
