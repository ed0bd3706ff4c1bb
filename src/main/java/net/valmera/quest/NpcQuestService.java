/*
 * Tracks each player's NPC quests inside the player's persistent NBT data, under flat keys built
 * from a shared prefix, a namespace, the normalized quest id and, for objectives, an index.
 * Starting a quest copies the NPC's objective definitions into that data. From then on, the talk,
 * kill and collection hooks update the stored progress by scanning every started quest. Completion
 * checks objectives against the NPC's live quest definition, consumes items, applies rewards and
 * swaps the started flag for the completed flag. Journal lines are built from the stored copy
 * alone, and starting or completing a quest triggers a journal sync.
 */
package net.valmera.quest;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.entity.NpcEntity;
import net.valmera.profile.PlayerProfileAttributes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class NpcQuestService {
    /**
     * Every key begins with this prefix, and startedQuestIds relies on it to pick quest entries
     * out of the player's persistent data.
     */
    private static final String PREFIX = "valmera_quest_";
    private static final String STARTED = "started_";
    private static final String COMPLETED = "completed_";
    private static final String OBJECTIVE_COUNT = "objective_count_";
    /**
     * The objective namespaces hold the copy written at start; they are always used through the
     * indexed key form, which appends "_<index>".
     */
    private static final String OBJECTIVE_TYPE = "objective_type_";
    private static final String OBJECTIVE_TARGET = "objective_target_";
    private static final String OBJECTIVE_REQUIRED = "objective_required_";
    private static final String OBJECTIVE_PROGRESS = "objective_progress_";
    private static final String OBJECTIVE_CONSUME = "objective_consume_";

    private NpcQuestService() {
    }

    /**
     * When the NPC defines the quest, its id replaces the normalized input, its status must be
     * AVAILABLE, and an already-completed quest must be repeatable. An id the NPC doesn't define
     * can start on its normalized form alone.
     */
    public static boolean canStartQuest(ServerPlayer player, NpcEntity npc, String questId) {
        NpcQuest quest = findQuest(npc, questId);
        String normalized = normalizeQuestId(questId);
        if (quest != null) {
            normalized = quest.id();
            if (quest.status() != NpcQuestStatus.AVAILABLE) {
                return false;
            }
            if (isCompleted(player, normalized) && !quest.repeatable()) {
                return false;
            }
        }
        // Because && binds tighter than ||, this reads as "not yet started, or defined and
        // repeatable", so a repeatable quest can be restarted while it is still running.
        return !normalized.isBlank() && (!isStarted(player, normalized) || quest != null && quest.repeatable());
    }

    public static boolean startQuest(ServerPlayer player, NpcEntity npc, String questId) {
        NpcQuest quest = findQuest(npc, questId);
        String normalized = quest == null ? normalizeQuestId(questId) : quest.id();
        if (normalized.isBlank()) {
            return false;
        }
        // Only quests the NPC defines go through canStartQuest; an undefined id is started without
        // that check.
        if (quest != null && !canStartQuest(player, npc, normalized)) {
            player.displayClientMessage(Component.literal("Esta quest não está disponível."), true);
            return false;
        }
        CompoundTag data = player.getPersistentData();
        data.putBoolean(key(STARTED, normalized), true);
        data.putLong(key("start_time_", normalized), player.serverLevel().getGameTime());
        if (quest != null) {
            // Restarting overwrites the entries at indices 0 to size-1. Example: a quest
            // collecting 5 iron and killing 3 zombies stores count 2, index 0 with the current
            // iron count, and index 1 with progress 0.
            data.putInt(key(OBJECTIVE_COUNT, normalized), quest.objectives().size());
            for (int index = 0; index < quest.objectives().size(); index++) {
                NpcQuestObjective objective = quest.objectives().get(index);
                data.putString(key(OBJECTIVE_TYPE, normalized, index), objective.type().name());
                data.putString(key(OBJECTIVE_TARGET, normalized, index), objective.target());
                data.putInt(key(OBJECTIVE_REQUIRED, normalized, index), objective.count());
                // COLLECT progress is seeded from the current inventory, so the journal can show
                // 3/5 right away; every other type starts at 0.
                data.putInt(key(OBJECTIVE_PROGRESS, normalized, index), objective.type() == NpcQuestObjectiveType.COLLECT ? countItem(player, objective.target()) : 0);
                data.putBoolean(key(OBJECTIVE_CONSUME, normalized, index), objective.consume());
            }
            player.displayClientMessage(Component.literal("Quest iniciada: " + quest.name()), true);
        } else {
            player.displayClientMessage(Component.literal("Quest iniciada: " + normalized), true);
        }
        syncJournal(player);
        return true;
    }

    /**
     * Requires the started flag. A quest the NPC doesn't define completes as soon as it is
     * started, while a defined one must pass objectiveComplete for each objective against the
     * definition, not the stored copy.
     */
    public static boolean canCompleteQuest(ServerPlayer player, NpcEntity npc, String questId) {
        NpcQuest quest = findQuest(npc, questId);
        String normalized = quest == null ? normalizeQuestId(questId) : quest.id();
        if (normalized.isBlank() || !isStarted(player, normalized)) {
            return false;
        }
        if (quest == null) {
            return true;
        }
        if (isCompleted(player, normalized) && !quest.repeatable()) {
            return false;
        }
        for (int index = 0; index < quest.objectives().size(); index++) {
            if (!objectiveComplete(player, normalized, index, quest.objectives().get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Items are consumed before rewards are granted, and the completed and started flags are
     * written only after both. The stored objective entries stay in the data once the started flag
     * is cleared.
     */
    public static boolean completeQuest(ServerPlayer player, NpcEntity npc, String questId) {
        NpcQuest quest = findQuest(npc, questId);
        String normalized = quest == null ? normalizeQuestId(questId) : quest.id();
        // This check repeats inside canCompleteQuest; it is kept here so a quest that was never
        // started gets its own message instead of the objectives message.
        if (normalized.isBlank() || !isStarted(player, normalized)) {
            player.displayClientMessage(Component.literal("Você ainda não iniciou esta quest."), true);
            return false;
        }
        if (!canCompleteQuest(player, npc, normalized)) {
            player.displayClientMessage(Component.literal("Objetivos da quest ainda não foram concluídos."), true);
            return false;
        }
        if (quest != null) {
            for (NpcQuestObjective objective : quest.objectives()) {
                // Only COLLECT objectives marked consume remove items, and they remove the
                // definition's count, which canCompleteQuest has already confirmed through
                // objectiveComplete.
                if (objective.type() == NpcQuestObjectiveType.COLLECT && objective.consume()) {
                    removeItem(player, objective.target(), objective.count());
                }
            }
            for (NpcQuestReward reward : quest.rewards()) {
                applyReward(player, reward);
            }
        }
        CompoundTag data = player.getPersistentData();
        data.putBoolean(key(COMPLETED, normalized), true);
        // Clearing the started flag drops the quest from startedQuestIds, so the journal and the
        // event hooks stop processing it.
        data.putBoolean(key(STARTED, normalized), false);
        player.displayClientMessage(Component.literal("Quest concluída" + (quest == null ? ": " + normalized : ": " + quest.name())), true);
        syncJournal(player);
        return true;
    }

    /**
     * Writes a header for each started quest, then one line per stored objective, then a blank
     * separator line. Required is raised to at least 1 and progress is capped at it, so stored 7
     * of 5 renders "5/5" and stored required 0 renders as 1.
     */
    public static void appendJournalLines(ServerPlayer player, List<String> decorated) {
        if (player == null || decorated == null) return;
        for (String questId : startedQuestIds(player)) {
            if (questId == null || questId.isBlank()) continue;
            decorated.add("[ATIVA] " + questId + " — Quest");
            // CompoundTag.getInt returns 0 for a missing key, so a quest started without an NPC
            // definition gets only its header line.
            int amount = player.getPersistentData().getInt(key(OBJECTIVE_COUNT, questId));
            for (int index = 0; index < amount; index++) {
                String type = player.getPersistentData().getString(key(OBJECTIVE_TYPE, questId, index));
                String target = player.getPersistentData().getString(key(OBJECTIVE_TARGET, questId, index));
                int required = Math.max(1, player.getPersistentData().getInt(key(OBJECTIVE_REQUIRED, questId, index)));
                int progress = Math.min(required, player.getPersistentData().getInt(key(OBJECTIVE_PROGRESS, questId, index)));
                decorated.add("  • " + readableObjectiveType(type) + displayTarget(target, type) + ": " + progress + "/" + required);
            }
            decorated.add("");
        }
    }

    private static String readableObjectiveType(String value) {
        net.valmera.quest.NpcQuestObjectiveType type = net.valmera.quest.NpcQuestObjectiveType.parse(value);
        return type.displayName();
    }

    /**
     * The result carries its own leading space so the caller can append it directly. A target that
     * doesn't parse as a resource id is shown as written. COLLECT and KILL targets use the
     * registry entry's description, and other types show just the id path.
     */
    private static String displayTarget(String target, String type) {
        if (target == null || target.isBlank()) return "";
        net.valmera.quest.NpcQuestObjectiveType objectiveType = net.valmera.quest.NpcQuestObjectiveType.parse(type);
        net.minecraft.resources.ResourceLocation id = parseId(target);
        if (id == null) return " " + target;
        return switch (objectiveType) {
            case COLLECT -> {
                net.minecraft.world.item.Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id);
                yield item == null ? " " + id.getPath() : " " + item.getDescription().getString();
            }
            case KILL -> {
                net.minecraft.world.entity.EntityType<?> entityType = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.get(id);
                yield entityType == null ? " " + id.getPath() : " " + entityType.getDescription().getString();
            }
            default -> " " + id.getPath();
        };
    }

    /**
     * Any exception from the sync is swallowed, so a failed sync cannot interrupt a start or
     * completion whose data has already been written.
     */
    private static void syncJournal(ServerPlayer player) {
        try {
            net.valmera.Valmera.NPC_SERVICE.syncQuestJournal(player);
        } catch (Exception ignored) {
        }
    }

    /**
     * The input is normalized first, so "Caçada ao Lobo" and "cacada_ao_lobo" read the same flag.
     */
    public static boolean isStarted(ServerPlayer player, String questId) {
        String normalized = normalizeQuestId(questId);
        return !normalized.isBlank() && player.getPersistentData().getBoolean(key(STARTED, normalized));
    }

    public static boolean isCompleted(ServerPlayer player, String questId) {
        String normalized = normalizeQuestId(questId);
        return !normalized.isBlank() && player.getPersistentData().getBoolean(key(COMPLETED, normalized));
    }

    /**
     * Each matching TALK objective in every started quest gains 1 per conversation, capped at the
     * stored required count.
     */
    public static void onTalkToNpc(ServerPlayer player, NpcEntity npc) {
        for (String questId : startedQuestIds(player)) {
            int count = player.getPersistentData().getInt(key(OBJECTIVE_COUNT, questId));
            for (int index = 0; index < count; index++) {
                if (NpcQuestObjectiveType.parse(player.getPersistentData().getString(key(OBJECTIVE_TYPE, questId, index))) != NpcQuestObjectiveType.TALK) {
                    continue;
                }
                String target = player.getPersistentData().getString(key(OBJECTIVE_TARGET, questId, index));
                if (matchesNpcTarget(npc, target)) {
                    addProgress(player, questId, index, 1);
                }
            }
        }
    }

    public static void onKill(ServerPlayer player, LivingEntity killed) {
        // The kill matches on three candidates: the full type id (for example "minecraft:zombie"),
        // its path ("zombie") and the entity's displayed name, which may be a custom name.
        ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType());
        String full = id == null ? "" : id.toString();
        String path = id == null ? "" : id.getPath();
        String custom = killed.getName().getString();
        for (String questId : startedQuestIds(player)) {
            int count = player.getPersistentData().getInt(key(OBJECTIVE_COUNT, questId));
            for (int index = 0; index < count; index++) {
                if (NpcQuestObjectiveType.parse(player.getPersistentData().getString(key(OBJECTIVE_TYPE, questId, index))) != NpcQuestObjectiveType.KILL) {
                    continue;
                }
                String target = player.getPersistentData().getString(key(OBJECTIVE_TARGET, questId, index));
                if (targetMatches(target, full, path, custom)) {
                    addProgress(player, questId, index, 1);
                }
            }
        }
    }

    /**
     * Progress is overwritten with the current inventory count, not added to, so it falls when
     * items leave the inventory. This path doesn't cap it at required the way addProgress does.
     */
    public static void refreshCollectionProgress(ServerPlayer player) {
        for (String questId : startedQuestIds(player)) {
            int count = player.getPersistentData().getInt(key(OBJECTIVE_COUNT, questId));
            for (int index = 0; index < count; index++) {
                if (NpcQuestObjectiveType.parse(player.getPersistentData().getString(key(OBJECTIVE_TYPE, questId, index))) != NpcQuestObjectiveType.COLLECT) {
                    continue;
                }
                String target = player.getPersistentData().getString(key(OBJECTIVE_TARGET, questId, index));
                player.getPersistentData().putInt(key(OBJECTIVE_PROGRESS, questId, index), countItem(player, target));
            }
        }
    }

    /**
     * COLLECT and LOCATION are judged on the player's current state, not on stored progress.
     * ADVANCEMENT reads a separate flag keyed by the normalized target. Every other type compares
     * stored progress with the definition's count.
     */
    private static boolean objectiveComplete(ServerPlayer player, String questId, int index, NpcQuestObjective objective) {
        return switch (objective.type()) {
            case COLLECT -> countItem(player, objective.target()) >= objective.count();
            case LOCATION -> atLocation(player, objective.target());
            case ADVANCEMENT -> player.getPersistentData().getBoolean("valmera_quest_advancement_done_" + normalizeQuestId(objective.target()));
            default -> player.getPersistentData().getInt(key(OBJECTIVE_PROGRESS, questId, index)) >= objective.count();
        };
    }

    /**
     * Amounts are clamped to zero or above. STATS_EXPERIENCE applies attributes, notifies stamina
     * and syncs the client from the same updated profile. Any other reward type does nothing.
     */
    private static void applyReward(ServerPlayer player, NpcQuestReward reward) {
        switch (reward.type()) {
            case ITEM -> giveItem(player, reward.target(), reward.amount());
            case XP -> player.giveExperiencePoints(Math.max(0, reward.amount()));
            case STATS_EXPERIENCE -> {
                PlayerProfileData updated = Valmera.PROFILE_SERVICE.awardExperience(player, Math.max(0, reward.amount()));
                PlayerProfileAttributes.apply(player, updated);
                Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
                Valmera.PROFILE_SERVICE.syncToClient(player, updated);
            }
            case COMMAND -> runCommand(player, reward.target(), Math.max(0, reward.amount()));
            default -> {
            }
        }
    }

    private static void giveItem(ServerPlayer player, String itemId, int amount) {
        ResourceLocation id = parseId(itemId);
        if (id == null) return;
        // At least one item is given; if the inventory can't take the stack, it is dropped at the
        // player.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), Math.max(1, amount));
        if (!player.addItem(stack)) player.drop(stack, false);
    }

    private static int countItem(ServerPlayer player, String itemId) {
        ResourceLocation id = parseId(itemId);
        if (id == null) return 0;
        Item item = BuiltInRegistries.ITEM.get(id);
        int count = 0;
        // Only the main inventory list is counted, so armor and offhand slots are ignored.
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }

    private static void removeItem(ServerPlayer player, String itemId, int amount) {
        ResourceLocation id = parseId(itemId);
        if (id == null) return;
        Item item = BuiltInRegistries.ITEM.get(id);
        int remaining = Math.max(1, amount);
        // Stacks are drained in inventory order. Example: amount 5 with stacks of 3 and 4 takes 3,
        // then 2, leaving 2. If fewer items exist, every matching item found is taken.
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.is(item)) continue;
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
            if (remaining <= 0) return;
        }
    }

    // Target format: "[dimension;]x,y,z[,radius]" with a default radius of 4.
    private static boolean atLocation(ServerPlayer player, String target) {
        if (target == null || target.isBlank()) return false;
        String value = target.trim();
        String dimension = null;
        if (value.contains(";")) {
            String[] split = value.split(";", 2);
            dimension = split[0].trim();
            value = split[1].trim();
        }
        // The dimension is compared with the full id string, such as "minecraft:the_nether"; a
        // blank part before ';' matches any dimension.
        if (dimension != null && !dimension.isBlank() && !player.level().dimension().location().toString().equals(dimension)) {
            return false;
        }
        String[] parts = value.split(",");
        if (parts.length < 3) return false;
        try {
            double x = Double.parseDouble(parts[0].trim());
            double y = Double.parseDouble(parts[1].trim());
            double z = Double.parseDouble(parts[2].trim());
            // The radius has a floor of 1, and squared values are compared. Example: "0,64,0,10"
            // passes when distanceToSqr is 100 or less.
            double radius = parts.length >= 4 ? Math.max(1.0D, Double.parseDouble(parts[3].trim())) : 4.0D;
            return player.distanceToSqr(x, y, z) <= radius * radius;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private static void runCommand(ServerPlayer player, String target, int amount) {
        if (target == null || target.isBlank() || player.getServer() == null) return;
        // Example: "give {player} diamond {amount}" with amount 2 becomes "/give <name> diamond
        // 2". The command runs as the player at permission level 4 with its output suppressed.
        String command = target.replace("{player}", player.getGameProfile().getName()).replace("{amount}", String.valueOf(amount)).replace("@p", player.getGameProfile().getName());
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack().withPermission(4).withSuppressedOutput(), command.startsWith("/") ? command : "/" + command);
    }

    private static void addProgress(ServerPlayer player, String questId, int index, int amount) {
        var data = player.getPersistentData();
        int progress = data.getInt(key(OBJECTIVE_PROGRESS, questId, index));
        int required = Math.max(1, data.getInt(key(OBJECTIVE_REQUIRED, questId, index)));
        // Each call adds at least 1 and caps at the stored required count. Example: progress 2 of
        // 3 becomes 3, and further calls leave it at 3.
        data.putInt(key(OBJECTIVE_PROGRESS, questId, index), Math.min(required, progress + Math.max(1, amount)));
    }

    private static List<String> startedQuestIds(ServerPlayer player) {
        List<String> ids = new ArrayList<>();
        // The prefix evaluates to "valmera_quest_started_", and stripping it from a matching key
        // yields the normalized quest id. Keys whose flag is false, such as those of completed
        // quests, are skipped.
        String startedPrefix = key(STARTED, "");
        for (String key : player.getPersistentData().getAllKeys()) {
            if (key.startsWith(startedPrefix) && player.getPersistentData().getBoolean(key)) {
                ids.add(key.substring(startedPrefix.length()));
            }
        }
        return ids;
    }

    private static NpcQuest findQuest(NpcEntity npc, String questId) {
        if (npc == null || questId == null || questId.isBlank()) return null;
        String normalized = normalizeQuestId(questId);
        // A quest matches on its id equal to the normalized input or on its name, compared
        // case-insensitively with the trimmed raw input; the first match in the NPC's list wins.
        return npc.quests().stream().filter(quest -> quest.id().equals(normalized) || quest.name().equalsIgnoreCase(questId.trim())).findFirst().orElse(null);
    }

    private static boolean matchesNpcTarget(NpcEntity npc, String target) {
        // A blank target, "npc" or "valmera:npc" matches any NPC; otherwise the target must equal
        // the NPC's UUID or name, ignoring case.
        if (target == null || target.isBlank()) return true;
        String value = target.trim();
        return value.equalsIgnoreCase(npc.getUUID().toString())
            || value.equalsIgnoreCase(npc.getStringUUID())
            || value.equalsIgnoreCase(npc.getName().getString())
            || value.equalsIgnoreCase("valmera:npc")
            || value.equalsIgnoreCase("npc");
    }

    private static boolean targetMatches(String expected, String full, String path, String custom) {
        if (expected == null || expected.isBlank()) return true;
        String value = expected.trim();
        return value.equalsIgnoreCase(full) || value.equalsIgnoreCase(path) || value.equalsIgnoreCase(custom);
    }

    private static ResourceLocation parseId(String text) {
        if (text == null || text.isBlank()) return null;
        try {
            // Bare names get the "minecraft:" namespace and are lowercased, while text containing
            // ':' is parsed as given. A parse failure returns null.
            return ResourceLocation.parse(text.contains(":") ? text : "minecraft:" + text.toLowerCase(Locale.ROOT));
        } catch (Exception ignored) {
            return null;
        }
    }

    private static String normalizeQuestId(String questId) {
        if (questId == null) return "";
        // Example: "Caçada ao Lobo!" is split by NFD so the cedilla is removed as a mark, then
        // lowercased, then each run of other characters becomes "_" ("cacada_ao_lobo_"), and
        // finally edge underscores are trimmed to give "cacada_ao_lobo". Input made only of
        // symbols yields "", which every caller rejects.
        return Normalizer.normalize(questId, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_").replaceAll("^_+|_+$", "");
    }

    /**
     * Example: key(STARTED, "cacada_ao_lobo") gives "valmera_quest_started_cacada_ao_lobo", and
     * the indexed form adds a suffix such as "_0".
     */
    private static String key(String namespace, String questId) { return PREFIX + namespace + questId; }
    private static String key(String namespace, String questId, int index) { return PREFIX + namespace + questId + "_" + index; }
}
