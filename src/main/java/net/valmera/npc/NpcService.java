package net.valmera.npc;

import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.quest.NpcQuestStatus;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.valmera.Valmera;
import net.valmera.NbtCompat;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.item.NpcCoreItem;
import net.valmera.network.packet.profile.QuestJournalSyncPacket;
import net.valmera.profile.PlayerProfileAttributes;
import net.valmera.quest.NpcQuestService;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModItems;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class NpcService {
    private static final String HOME_X_KEY = "home_x";
    private static final String HOME_Y_KEY = "home_y";
    private static final String HOME_Z_KEY = "home_z";
    private static final String POST_X_KEY = "post_x";
    private static final String POST_Y_KEY = "post_y";
    private static final String POST_Z_KEY = "post_z";

    private static final String PLAYER_DIALOGUES_KEY = "npc_completed_dialogues";
    private static final String PLAYER_ACTIONS_KEY = "npc_executed_actions";
    private static final String PLAYER_FLAGS_KEY = "npc_flags";
    private static final String PLAYER_QUEST_STATES_KEY = "npc_quest_states";
    private static final String PLAYER_LAST_CHAT_KEY = "npc_last_chat_message";

    private static final String GLOBAL_DIALOGUES_KEY = "completed_dialogues";
    private static final String GLOBAL_ACTIONS_KEY = "executed_actions";
    private static final String GLOBAL_FLAGS_KEY = "flags";
    private static final String GLOBAL_QUEST_STATES_KEY = "quest_states";

    public static final String NPC_ROOT_KEY = "themod_npc";
    private static final String NPC_RUNTIME_KEY = "themod_npc_runtime";
    private static final String RUNTIME_INITIALIZED_KEY = "initialized";
    /**
     * 120 seconds at 20 ticks per second, which is 2400 ticks.
     */
    private static final long NPC_RESPAWN_TICKS = 20L * 120L;
    /**
     * A dialogue session ends 2400 ticks after it opens, whether or not it was answered.
     */
    private static final long DIALOGUE_SESSION_TIMEOUT_TICKS = 20L * 120L;
    private static final EntityDimensions NPC_SLEEPING_SIZE = EntityDimensions.fixed(0.8f, 0.35f)
            .withEyeHeight(0.20f);

    /**
     * In-memory state keyed by player UUID and cleared on logout.
     */
    private final Map<UUID, ActiveDialogue> activeDialogues = new HashMap<>();
    private final Map<UUID, Long> lastDialogueResponseTick = new HashMap<>();
    /**
     * The last journal text sent to each player. It lets the periodic sync skip unchanged text.
     */
    private final Map<UUID, String> lastQuestJournalText = new HashMap<>();
    private final List<PendingRespawn> pendingRespawns = new ArrayList<>();

    public boolean isNpc(Entity entity) {
        return entity instanceof NpcEntity;
    }

    /**
     * The override synced on the entity wins. If there isn't one, the override stored in NBT is
     * used and cached onto the entity. If neither exists, the profession's display name is used,
     * and null gives "NPC".
     */
    public static String displayProfession(NpcEntity npc) {
        if (npc == null) {
            return "NPC";
        }
        String syncedOverride = npc.professionOverride();
        if (syncedOverride != null && !syncedOverride.isBlank()) {
            return syncedOverride;
        }
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        String override = NbtCompat.getString(root, "profession_override", "");
        if (override != null && !override.isBlank()) {
            npc.setProfessionOverride(override);
            return override;
        }
        return npc.profession().displayName();
    }

    public void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof NpcEntity) || event.getPose() != Pose.SLEEPING) {
            return;
        }

        // Hitbox reduzida enquanto o NPC dorme.
        event.setNewSize(NPC_SLEEPING_SIZE);
    }

    /**
     * Every field has a default, so an NPC with no stored root still reads as a complete,
     * normalized NpcData.
     */
    public NpcData read(NpcEntity npc) {
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        NpcStats stats = readStats(NbtCompat.getCompound(root, "stats"));
        NpcEquipment equipment = readEquipment(NbtCompat.getCompound(root, "equipment"));
        List<NpcDialogue> dialogues = readDialogues(NbtCompat.getList(root, "dialogues"));
        List<NpcQuest> quests = readQuests(NbtCompat.getList(root, "quests"));
        String name = NbtCompat.getString(root, "name", npc.getName().getString());
        String occupation = NbtCompat.getString(root, "occupation", npc.profession().displayName());
        String professionOverride = NbtCompat.getString(root, "profession_override", "");
        // When no internal id is stored, one is derived from the name and occupation.
        String internalId = NbtCompat.getString(root, "internal_id", NpcPresetGenerator.createInternalId(name, occupation));
        String skinUrl = NbtCompat.getString(root, "skin_url", "");

        // Reading also pushes the stored skin URL onto the entity.
        npc.setTextureUrl(skinUrl);

        NpcData data = new NpcData(
                internalId,
                name,
                occupation,
                professionOverride,
                NbtCompat.getInt(root, "age", 0),
                NbtCompat.getString(root, "gender", ""),
                NbtCompat.getString(root, "personality", NpcPersonality.NEUTRO.name()),
                NbtCompat.getString(root, "archetype", ""),
                NbtCompat.getString(root, "experience", ""),
                NbtCompat.getString(root, "variant_seed", ""),
                NbtCompat.getString(root, "biography", ""),
                NbtCompat.getBoolean(root, "name_visible_on_look", true),
                NbtCompat.getBoolean(root, "can_walk", npc.canWalk()),
                skinUrl,
                NbtCompat.getBoolean(root, "quest_npc", false),
                NbtCompat.getBoolean(root, "immortal", false),
                NbtCompat.getBoolean(root, "intangible", false),
                NbtCompat.getBoolean(root, "respawn", false),
                NbtCompat.getBoolean(root, "gravity", true),
                NbtCompat.getBoolean(root, "harmful", false),
                NbtCompat.getBoolean(root, "hostile", false),
                NbtCompat.getDouble(root, "scale", 1.0),
                stats,
                NbtCompat.getString(root, "model_resource", ""),
                NbtCompat.getString(root, "texture_resource", ""),
                NbtCompat.getString(root, "animation_resource", ""),
                equipment,
                dialogues,
                quests
        );

        return NpcDataValidator.validateAndNormalize(data).data();
    }

    /**
     * The root tag is rebuilt from scratch, so any key not written here is dropped. The only
     * earlier keys carried over are home and post.
     */
    public void save(NpcEntity npc, NpcData data) {
        data = NpcDataValidator.validateAndNormalize(data).data();
        // Impede que o NPC seja removido pelo despawn do vanilla.
        npc.setPersistenceRequired();

        CompoundTag previousRoot = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        CompoundTag root = new CompoundTag();
        root.putString("internal_id", data.internalId());
        root.putString("name", data.name());
        root.putString("occupation", data.occupation());
        root.putString("profession_override", data.professionOverride());
        root.putInt("age", data.age());
        root.putString("gender", data.gender());
        root.putString("personality", data.personality());
        root.putString("archetype", data.archetype());
        root.putString("experience", data.experience());
        root.putString("variant_seed", data.variantSeed());
        root.putString("biography", data.biography());
        root.putBoolean("name_visible_on_look", data.nameVisibleOnLook());
        root.putBoolean("can_walk", data.canWalk());
        root.putString("skin_url", data.skinUrl());
        root.putBoolean("quest_npc", data.questNpc());
        root.putBoolean("immortal", data.immortal());
        root.putBoolean("intangible", data.intangible());
        root.putBoolean("respawn", data.respawn());
        root.putBoolean("gravity", data.gravity());
        root.putBoolean("harmful", data.harmful());
        root.putBoolean("hostile", data.hostile());
        root.putDouble("scale", data.scale());
        root.putString("model_resource", data.modelResource());
        root.putString("texture_resource", data.textureResource());
        root.putString("animation_resource", data.animationResource());

        root.put("stats", writeStats(data.stats()));
        root.put("equipment", writeEquipment(data.equipment()));
        root.put("dialogues", writeDialogues(data.dialogues()));
        root.put("quests", writeQuests(data.quests()));
        copyHome(previousRoot, root);
        // The post is copied only when all three coordinates exist, which matches getPost's rule.
        if (previousRoot.contains(POST_X_KEY) && previousRoot.contains(POST_Y_KEY) && previousRoot.contains(POST_Z_KEY)) {
            root.putInt(POST_X_KEY, NbtCompat.getInt(previousRoot, POST_X_KEY, 0));
            root.putInt(POST_Y_KEY, NbtCompat.getInt(previousRoot, POST_Y_KEY, 0));
            root.putInt(POST_Z_KEY, NbtCompat.getInt(previousRoot, POST_Z_KEY, 0));
        }

        npc.getPersistentData().put(NPC_ROOT_KEY, root);
        applyNpcData(npc, data);
    }

    public void applyNpcData(NpcEntity npc, NpcData data) {
        data = NpcDataValidator.validateAndNormalize(data).data();
        npc.setPersistenceRequired();

        String name = data.name().isBlank() ? "NPC" : data.name();
        npc.setCustomName(Component.literal(name));
        npc.setCustomNameVisible(data.nameVisibleOnLook());

        NpcProfession profession = NpcProfession.byName(data.occupation());
        npc.setProfession(profession);
        npc.setProfessionOverride(data.professionOverride());
        npc.setQuests(List.of());

        npc.setCanWalk(data.canWalk());
        // A harmful NPC has stats disabled, which also keeps it out of alertGuards.
        npc.setStatsEnabled(!data.harmful());
        npc.setCanTalk(!data.hostile());
        npc.setLooksAtPlayers(data.nameVisibleOnLook());
        npc.setGravityEnabled(data.gravity());
        npc.setIntangible(data.intangible());
        npc.setImmortal(data.immortal());
        npc.setCollisionEnabled(!data.intangible());
        npc.setNoAi(false);
        npc.setTextureUrl(data.skinUrl());
        npc.setFaction(data.harmful() ? "hostile" : "neutral");

        // A GUARD always gets the "guard" profile. A non-guard that still carries "guard" or
        // "sentinel" falls back to "civilian", and any other profile is kept.
        String aiProfile = npc.aiProfile();
        if (profession == NpcProfession.GUARD) {
            aiProfile = "guard";
        } else if ("guard".equals(aiProfile) || "sentinel".equals(aiProfile)) {
            aiProfile = "civilian";
        }
        npc.setAiProfile(aiProfile);
        // Alert range comes from intelligence, clamped to 4..96. The default 10 gives 10.
        npc.setAlertRange(Math.max(4, Math.min(96, Math.round(data.stats().intelligence()))));
        // Patrol radius is half of dexterity, rounded and clamped to 0..64. The default 10 gives
        // 5.
        npc.setPatrolRadius(Math.max(0, Math.min(64, (int) Math.round(data.stats().dexterity() / 2.0))));
        npc.setHideArmor(false);
        npc.setCanOpenDoors(data.canWalk() && !data.intangible());

        setAttribute(npc, Attributes.SCALE, data.scale());
        // With all stats at the default 10, this gives max health 20, attack 4.5, armor 7.5,
        // toughness 1.5, attack speed 3.2, movement 0.25 and follow range 26. The Math.max floors
        // keep low or negative stats usable; for example, health 0 still gives 2.
        setAttribute(npc, Attributes.MAX_HEALTH, Math.max(2.0, data.stats().health() * 2.0));
        setAttribute(npc, Attributes.ATTACK_DAMAGE, Math.max(1.0, data.stats().strength() * 0.45));
        setAttribute(npc, Attributes.ARMOR, Math.max(0.0, data.stats().defense() * 0.75));
        setAttribute(npc, Attributes.ARMOR_TOUGHNESS, Math.max(0.0, data.stats().defense() * 0.15));
        setAttribute(npc, Attributes.ATTACK_SPEED, Math.max(1.0, 3.0 + data.stats().dexterity() * 0.02));
        setAttribute(npc, Attributes.MOVEMENT_SPEED, Math.max(0.1, 0.15 + data.stats().dexterity() * 0.01));
        setAttribute(npc, Attributes.FOLLOW_RANGE, Math.max(16.0, 16.0 + data.stats().intelligence()));

        // Current health is clamped to the new maximum, and a zero or dead health value is
        // restored to full.
        npc.setHealth(Math.min(npc.getHealth(), npc.getMaxHealth()));
        if (npc.getHealth() <= 0.0f) {
            npc.setHealth(npc.getMaxHealth());
        }

        applyEquipment(npc, data.equipment());
        npc.refreshDimensions();
    }

    public NpcEntity spawnNpc(ServerLevel level, Vec3 position, String name) {
        NpcEntity npc = new NpcEntity(ModEntities.NPC.get(), level);
        npc.setPos(position.x, position.y, position.z);
        npc.setNoAi(false);
        NpcData empty = NpcData.empty();
        save(npc, new NpcData(
                NpcPresetGenerator.createInternalId(name, empty.occupation()),
                name,
                empty.occupation(),
                empty.professionOverride(),
                empty.age(),
                empty.gender(),
                empty.personality(),
                empty.archetype(),
                empty.experience(),
                empty.variantSeed(),
                empty.biography(),
                empty.nameVisibleOnLook(),
                empty.canWalk(),
                empty.skinUrl(),
                empty.questNpc(),
                empty.immortal(),
                empty.intangible(),
                empty.respawn(),
                empty.gravity(),
                empty.harmful(),
                empty.hostile(),
                0.85 + npc.getRandom().nextDouble() * 0.45,
                empty.stats(),
                empty.modelResource(),
                empty.textureResource(),
                empty.animationResource(),
                empty.equipment(),
                List.of(),
                List.of()
        ));
        level.addFreshEntity(npc);
        defineHomeFromNearestBed(npc);
        return npc;
    }

    /**
     * Stored data is applied only on the first server-side join. The flag lives in the entity's
     * persistent data, so once it is set, later joins skip this.
     */
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof NpcEntity npc) || event.getLevel().isClientSide()) {
            return;
        }

        CompoundTag runtime = runtime(npc);
        if (NbtCompat.getBoolean(runtime, RUNTIME_INITIALIZED_KEY, false)) {
            return;
        }

        applyNpcData(npc, read(npc));
        defineHomeFromNearestBedIfMissing(npc);
        runtime.putBoolean(RUNTIME_INITIALIZED_KEY, true);
    }

    public boolean defineHomeFromNearestBed(NpcEntity npc) {
        if (!(npc.level() instanceof ServerLevel level)) {
            return false;
        }

        BlockPos bed = findNearestBed(level, npc, npc.blockPosition(), 3);
        if (bed == null) {
            return false;
        }

        setHome(npc, bed);
        return true;
    }

    /**
     * Requires permission level 2 and being within 32 blocks of the NPC. Only beds within 3 blocks
     * of the NPC are considered.
     */
    public void handleSetHome(ServerPlayer player, int entityId) {
        if (!player.createCommandSourceStack().hasPermission(2)) {
            return;
        }

        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof NpcEntity npc) || !isNpc(npc)) {
            player.sendSystemMessage(Component.literal("NPC não encontrado."));
            return;
        }

        if (player.distanceToSqr(npc) > 32.0 * 32.0) {
            player.sendSystemMessage(Component.literal("Chegue mais perto do NPC."));
            return;
        }

        if (defineHomeFromNearestBed(npc)) {
            player.sendSystemMessage(Component.literal("Casa definida na cama próxima."));
        } else {
            player.sendSystemMessage(Component.literal("Nenhuma cama encontrada em 3 blocos."));
        }
    }

    public void handleSetPost(ServerPlayer player, int entityId) {
        if (!player.createCommandSourceStack().hasPermission(2)) {
            return;
        }

        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof NpcEntity npc) || !isNpc(npc)) {
            player.sendSystemMessage(Component.literal("NPC não encontrado."));
            return;
        }

        if (player.distanceToSqr(npc) > 32.0 * 32.0) {
            player.sendSystemMessage(Component.literal("Chegue mais perto do NPC."));
            return;
        }

        // Usa a posição atual do NPC como posto fixo.
        setPost(npc, npc.blockPosition());
        player.sendSystemMessage(Component.literal("Posto definido na posição atual."));
    }

    public void handleClearPost(ServerPlayer player, int entityId) {
        if (!player.createCommandSourceStack().hasPermission(2)) {
            return;
        }

        Entity entity = player.level().getEntity(entityId);
        if (!(entity instanceof NpcEntity npc) || !isNpc(npc)) {
            player.sendSystemMessage(Component.literal("NPC não encontrado."));
            return;
        }

        if (player.distanceToSqr(npc) > 32.0 * 32.0) {
            player.sendSystemMessage(Component.literal("Chegue mais perto do NPC."));
            return;
        }

        clearPost(npc);
        player.sendSystemMessage(Component.literal("Posto removido."));
    }

    /**
     * Immortal NPCs take zero damage from every source. Guards are alerted only on the server,
     * only when the damage traces back to a living attacker that isn't an NPC.
     */
    public void onLivingDamage(LivingDamageEvent.Pre event) {
        if (!(event.getEntity() instanceof NpcEntity victim) || !isNpc(victim)) {
            return;
        }

        LivingEntity attacker = getResponsibleAttacker(event.getSource());
        // Dano sem atacante vivo, ou causado por outro NPC, não alerta os guardas.
        if (attacker == null || attacker instanceof NpcEntity) {
            if (victim.isNpcImmortal()) {
                event.setNewDamage(0.0f);
            }
            return;
        }

        if (victim.level() instanceof ServerLevel level) {
            alertGuards(victim, attacker, level);
            if (victim.isNpcImmortal()) {
                event.setNewDamage(0.0f);
            }
        } else if (victim.isNpcImmortal()) {
            event.setNewDamage(0.0f);
        }
    }

    /**
     * Prefers the source entity when it is living. Otherwise it uses the owner of a projectile
     * that dealt the damage directly. Anything else returns null.
     */
    private LivingEntity getResponsibleAttacker(DamageSource source) {
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker) {
            return livingAttacker;
        }

        Entity direct = source.getDirectEntity();
        if (direct instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
            return owner;
        }
        return null;
    }

    /**
     * Guards within 24 blocks of the victim chase the attacker at speed 1.35. A guard must have
     * stats enabled and be able to walk.
     */
    private void alertGuards(NpcEntity victim, LivingEntity attacker, ServerLevel level) {
        List<NpcEntity> guards = level.getEntitiesOfClass(
                NpcEntity.class,
                victim.getBoundingBox().inflate(24.0)
        );
        for (NpcEntity npc : guards) {
            if (npc == victim
                    || !isNpc(npc)
                    || !npc.statsEnabled()
                    || npc.profession() != NpcProfession.GUARD
                    || !npc.canWalk()
                    || !canGuardRespondTo(npc, attacker)) {
                continue;
            }

            npc.setTarget(attacker);
            npc.getNavigation().moveTo(attacker.getX(), attacker.getY(), attacker.getZ(), 1.35);
        }
    }

    /**
     * A guard never targets itself, a removed attacker, or an intangible or immortal NPC.
     */
    private boolean canGuardRespondTo(NpcEntity guard, LivingEntity attacker) {
        if (attacker == guard || attacker.isRemoved()) {
            return false;
        }
        if (attacker instanceof NpcEntity npc && (npc.isNpcIntangible() || npc.isNpcImmortal())) {
            return false;
        }
        return true;
    }

    public void onLivingChangeTarget(LivingChangeTargetEvent event) {
        // Intencionalmente vazio.
    }

    /**
     * Clears only the in-memory session and journal caches. Quest data stays in the player's
     * persistent data.
     */
    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID playerId = event.getEntity().getUUID();
        activeDialogues.remove(playerId);
        lastDialogueResponseTick.remove(playerId);
        lastQuestJournalText.remove(playerId);
    }

    /**
     * Using the catcher item turns the NPC into a core item on the server. The core is created
     * before discard so it captures the NPC. If the inventory is full, the core is dropped at the
     * player.
     */
    public void onPlayerInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof NpcEntity npc) || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack == null || stack.isEmpty() || !stack.is(ModItems.NPC_CATCHER.get())) {
            return;
        }

        if (npc.level().isClientSide()) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        ItemStack core = ((NpcCoreItem) ModItems.NPC_CORE.get()).createCore(npc);
        npc.discard();

        if (!player.getInventory().add(core)) {
            player.drop(core, false);
        }
    }

    public NpcEntity spawnNpc(ServerLevel level, Vec3 position, NpcData data) {
        NpcEntity npc = new NpcEntity(ModEntities.NPC.get(), level);
        npc.setPos(position.x, position.y, position.z);
        npc.setNoAi(false);
        save(npc, data);
        level.addFreshEntity(npc);
        defineHomeFromNearestBed(npc);
        return npc;
    }

    /**
     * Besides the dialogue session, this drives quest upkeep: collect and location objectives and
     * timers once per second, and the journal every 2 seconds, sent only if its text changed.
     */
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }

        ActiveDialogue active = activeDialogues.get(player.getUUID());
        if (active != null) {
            long now = player.level().getGameTime();
            if (now > active.expiresAtTick) {
                activeDialogues.remove(player.getUUID());
                active = null;
            } else if (player.tickCount % 20 == 0) {
                NpcEntity sessionNpc = findNpc(player, active.npcUuid);
                if (sessionNpc == null || sessionNpc.level() != player.level() || player.distanceToSqr(sessionNpc) > 32.0 * 32.0) {
                    activeDialogues.remove(player.getUUID());
                    active = null;
                }
            }

            // The reading delay only counts down for dialogues that don't wait for an answer.
            // Answer dialogues stay open until a response arrives or the session timeout passes.
            if (active != null && !active.awaitingAnswer) {
                if (active.remainingTicks > 0) {
                    active.remainingTicks--;
                } else {
                    // The session is removed before finishDialogue, because finishDialogue may
                    // open the next dialogue and store a new session for this player. Removing it
                    // afterwards would drop that new session.
                    activeDialogues.remove(player.getUUID());
                    NpcEntity npc = findNpc(player, active.npcUuid);
                    if (npc != null) {
                        NpcData data = read(npc);
                        NpcDialogue dialogue = getDialogue(data, active.dialogueId);
                        if (dialogue != null) {
                            finishDialogue(player, npc, data, dialogue, null);
                        }
                    }
                }
            }
        }

        if (player.tickCount % 20 == 0) {
            updateCollectAndLocationObjectives(player);
            processQuestTimers(player);
        }

        if (player.tickCount % 40 == 0) {
            syncQuestJournalIfChanged(player);
        }
    }

    public void onServerTick(ServerTickEvent.Post event) {
        processPendingRespawns(event.getServer());
    }

    private void scheduleRespawn(NpcEntity npc) {
        if (!(npc.level() instanceof ServerLevel level)) {
            return;
        }
        NpcData data = read(npc);
        if (!data.respawn()) {
            return;
        }
        BlockPos home = getHome(npc);
        if (home == null) {
            return;
        }
        // Only one pending respawn is kept per NPC UUID. A newer death replaces the earlier entry.
        pendingRespawns.removeIf(pending -> pending.npcUuid().equals(npc.getUUID()));
        pendingRespawns.add(new PendingRespawn(
                npc.getUUID(),
                level.dimension(),
                home,
                data,
                level.getGameTime() + NPC_RESPAWN_TICKS
        ));
    }

    private void processPendingRespawns(MinecraftServer server) {
        if (server == null || pendingRespawns.isEmpty()) {
            return;
        }

        Iterator<PendingRespawn> iterator = pendingRespawns.iterator();
        while (iterator.hasNext()) {
            PendingRespawn pending = iterator.next();
            ServerLevel level = server.getLevel(pending.levelKey());
            // Entries for a dimension that isn't loaded, or whose time hasn't come, stay queued
            // for a later server tick.
            if (level == null || level.getGameTime() < pending.respawnAt()) {
                continue;
            }

            NpcEntity npc = new NpcEntity(ModEntities.NPC.get(), level);
            BlockPos home = pending.home();
            // If the home block is no longer a bed, the respawn is dropped for good.
            if (!(level.getBlockState(home).getBlock() instanceof BedBlock)) {
                iterator.remove();
                continue;
            }
            npc.setPos(home.getX() + 0.5, home.getY(), home.getZ() + 0.5);
            // The original UUID is reused, so player quest states and references that store
            // npc_uuid resolve to the respawned NPC.
            npc.setUUID(pending.npcUuid());
            // Only the NpcData snapshot taken at death is restored. The runtime tag, which holds
            // global dialogues, flags, actions and quest states, starts empty on the new entity.
            save(npc, pending.data());
            setHome(npc, home);
            npc.setHealth(npc.getMaxHealth());
            level.addFreshEntity(npc);
            iterator.remove();
        }
    }

    public void handleDialogueResponse(ServerPlayer player, NpcDialogueResponsePacket packet) {
        long now = player.level().getGameTime();
        ActiveDialogue active = activeDialogues.get(player.getUUID());
        // Any response that doesn't match the open session's dialogue id and entity id closes the
        // session outright instead of being ignored.
        if (active == null || active.dialogueId != packet.dialogueId() || active.entityId != packet.entityId()) {
            activeDialogues.remove(player.getUUID());
            return;
        }
        if (now > active.expiresAtTick) {
            activeDialogues.remove(player.getUUID());
            return;
        }

        // -3: o jogador fechou o diálogo.
        if (packet.answerIndex() == -3) {
            activeDialogues.remove(player.getUUID());
            return;
        }

        // Responses less than 2 game ticks after the previous one are ignored. The timestamp is
        // recorded before the answer is validated, so rejected responses also count toward the
        // throttle.
        long previousResponseTick = lastDialogueResponseTick.getOrDefault(player.getUUID(), Long.MIN_VALUE);
        if (previousResponseTick != Long.MIN_VALUE && now - previousResponseTick < 2L) {
            return;
        }
        lastDialogueResponseTick.put(player.getUUID(), now);

        // Dialogues that wait for an answer accept an index of 0 or more, or -1, which falls
        // through to matching the typed text in selectAnswer. Dialogues that don't wait for an
        // answer only accept -2 as "continue".
        if (active.awaitingAnswer) {
            boolean validAnswer = packet.answerIndex() == -1
                    || packet.answerIndex() >= 0;
            if (!validAnswer) {
                return;
            }
        } else if (packet.answerIndex() != -2) {
            return;
        }

        NpcEntity npc = findNpc(player, active.npcUuid);
        if (npc == null || npc.level() != player.level() || player.distanceToSqr(npc) > 32.0 * 32.0) {
            activeDialogues.remove(player.getUUID());
            return;
        }

        NpcData data = read(npc);
        NpcDialogue dialogue = getDialogue(data, active.dialogueId);
        if (dialogue == null) {
            activeDialogues.remove(player.getUUID());
            return;
        }

        Integer answerNext = null;
        if (dialogue.canAnswer()) {
            DialogueAnswer selected = selectAnswer(player, npc, data, dialogue, packet.answerIndex(), packet.typedAnswer());
            if (selected == null) {
                player.sendSystemMessage(Component.literal("Resposta não reconhecida."));
                sendDialogueScreen(player, npc, data, dialogue);
                return;
            }
            answerNext = selected.nextDialogueId();
        }

        // Removed first for the same reason as in the tick handler: finishDialogue may put a fresh
        // session for the next dialogue.
        activeDialogues.remove(player.getUUID());
        finishDialogue(player, npc, data, dialogue, answerNext);
    }

    /**
     * Feeds the CHAT_MESSAGE condition, which compares against this stored text ignoring case.
     */
    public void onServerChat(ServerChatEvent event) {
        // Guarda a última mensagem do chat em texto puro.
        event.getPlayer().getPersistentData().putString(
                PLAYER_LAST_CHAT_KEY,
                NpcLimits.rawText(event.getRawText(), 160)
        );
    }

    /**
     * Any NPC death schedules a respawn check. Kill objectives only count when the killing source
     * entity is a server player. The target is the entity type id, such as "minecraft:zombie".
     */
    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof NpcEntity npc && isNpc(npc)) {
            scheduleRespawn(npc);
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        if (entityId == null) {
            return;
        }

        updateQuestObjectives(player, NpcQuestObjectiveType.KILL, entityId.toString(), 1);
    }

    /**
     * A state is listed if it is active, ready, expired or a global reference. It is checked again
     * against the global state when one exists. When the quest can't be resolved, objectives come
     * from the stored snapshot. Lines from NpcQuestService count as shown when they start with
     * "[ATIVA] ".
     */
    public int showQuestLog(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.getPlayerOrException();
        } catch (Exception exception) {
            source.sendFailure(Component.literal("Use este comando como jogador."));
            return 0;
        }

        updateCollectAndLocationObjectives(player);
        ListTag states = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        int shown = 0;
        player.sendSystemMessage(Component.literal("Quests aceitas:"));
        for (Tag raw : states) {
            if (!(raw instanceof CompoundTag state)) {
                continue;
            }
            if (!NbtCompat.getBoolean(state, "active", false)
                    && !NbtCompat.getBoolean(state, "ready_to_turn_in", false)
                    && !NbtCompat.getBoolean(state, "expired", false)
                    && !NbtCompat.getBoolean(state, "global_reference", false)) {
                continue;
            }
            NpcEntity npc = findNpc(player, parseUuid(NbtCompat.getString(state, "npc_uuid", "")));
            NpcData data = npc == null ? null : read(npc);
            NpcQuest quest = data == null ? null : findQuest(data, NbtCompat.getString(state, "quest_id", ""));
            CompoundTag actual = state;
            if (npc != null && quest != null && quest.global()) {
                CompoundTag global = getQuestState(player, npc, quest, false);
                if (global != null) {
                    actual = global;
                }
            }
            if (actual == null || (!NbtCompat.getBoolean(actual, "active", false)
                    && !NbtCompat.getBoolean(actual, "ready_to_turn_in", false)
                    && !NbtCompat.getBoolean(actual, "expired", false)
                    && !NbtCompat.getBoolean(actual, "global_reference", false))) {
                continue;
            }
            shown++;
            String title = NbtCompat.getString(
                    actual,
                    "quest_name",
                    quest == null ? NbtCompat.getString(state, "quest_id", "Quest") : (quest.name().isBlank() ? quest.id() : quest.name())
            );
            player.sendSystemMessage(Component.literal("- " + title + " [" + NbtCompat.getString(state, "quest_id", "?") + "]"));

            if (quest != null) {
                for (int i = 0; i < quest.objectives().size(); i++) {
                    NpcQuestObjective objective = quest.objectives().get(i);
                    int progress = Math.min(objective.count(), getProgress(actual, i));
                    player.sendSystemMessage(Component.literal("  " + objective.type().displayName() + displayQuestTarget(objective) + ": " + progress + "/" + objective.count()));
                }
                continue;
            }

            for (Tag snapshotRaw : NbtCompat.getList(actual, "objective_snapshot")) {
                if (!(snapshotRaw instanceof CompoundTag snapshot)) {
                    continue;
                }
                int index = NbtCompat.getInt(snapshot, "index", 0);
                int count = Math.max(1, NbtCompat.getInt(snapshot, "count", 1));
                int progress = Math.min(count, getProgress(actual, index));
                player.sendSystemMessage(Component.literal("  " + NbtCompat.getString(snapshot, "label", "Objetivo") + ": " + progress + "/" + count));
            }
        }
        List<String> questLines = new ArrayList<>();
        NpcQuestService.appendJournalLines(player, questLines);
        for (String line : questLines) {
            if (line.startsWith("[ATIVA] ")) {
                shown++;
            }
            if (!line.isBlank()) {
                player.sendSystemMessage(Component.literal(line));
            }
        }
        if (shown == 0) {
            player.sendSystemMessage(Component.literal("Nenhuma quest aceita."));
        }
        return shown;
    }

    /**
     * A target that isn't a valid resource id is shown as typed. COLLECT and KILL ids show the
     * item or entity name, and other types show the id's path.
     */
    private String displayQuestTarget(NpcQuestObjective objective) {
        if (objective == null || objective.target().isBlank()) {
            return "";
        }
        ResourceLocation id = ResourceLocation.tryParse(objective.target().trim());
        if (id == null) {
            return " " + objective.target().trim();
        }
        return switch (objective.type()) {
            case COLLECT -> {
                Item item = BuiltInRegistries.ITEM.get(id);
                yield " " + (item == null ? id.getPath() : item.getDescription().getString());
            }
            case KILL -> {
                EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(id);
                yield " " + (entityType == null ? id.getPath() : entityType.getDescription().getString());
            }
            default -> " " + id.getPath();
        };
    }

    /**
     * Dialogue, action, flag and quest data, plus any key starting with "valmera_quest_", are
     * deep-copied so they survive the player entity being recreated.
     */
    public void copyOnClone(Player original, Player clone) {
        copyTag(original, clone, PLAYER_DIALOGUES_KEY);
        copyTag(original, clone, PLAYER_ACTIONS_KEY);
        copyTag(original, clone, PLAYER_FLAGS_KEY);
        copyTag(original, clone, PLAYER_QUEST_STATES_KEY);
        for (String key : original.getPersistentData().getAllKeys()) {
            if (key.startsWith("valmera_quest_")) {
                copyTag(original, clone, key);
            }
        }
        if (original.getPersistentData().contains(PLAYER_LAST_CHAT_KEY)) {
            clone.getPersistentData().putString(
                    PLAYER_LAST_CHAT_KEY,
                    NbtCompat.getString(original.getPersistentData(), PLAYER_LAST_CHAT_KEY, "")
            );
        }
    }

    public void onClone(PlayerEvent.Clone event) {
        copyOnClone(event.getOriginal(), event.getEntity());
    }

    /**
     * Dialogues are tried in ascending id order, and the first that passes every rule is returned,
     * or null when none does.
     */
    public NpcDialogue findFirstAvailableDialogue(Player player, NpcEntity npc, NpcData data) {
        List<NpcDialogue> dialogues = data.dialogues().stream()
                .sorted(Comparator.comparingInt(NpcDialogue::id))
                .toList();
        for (NpcDialogue dialogue : dialogues) {
            if (canShowDialogue(player, npc, data, dialogues, dialogue)) {
                return dialogue;
            }
        }
        return null;
    }

    private boolean canShowDialogue(Player player, NpcEntity npc, NpcData data, List<NpcDialogue> dialogues, NpcDialogue dialogue) {
        if (!dialogue.repeatable() && hasCompletedTalk(player, npc, dialogue)) {
            return false;
        }
        if (isDialogueOnCooldown(player, npc, dialogue)) {
            return false;
        }
        // The prerequisite is the dialogue with the highest id below this one, not id - 1. If no
        // lower id exists, the check passes.
        if (dialogue.requiresPreviousCompleted()) {
            NpcDialogue previous = previousDialogueById(dialogues, dialogue.id());
            if (previous != null && !hasCompletedTalk(player, npc, previous)) {
                return false;
            }
        }
        return !dialogue.condition().required() || checkCondition(player, npc, data, dialogue.condition());
    }

    private NpcDialogue previousDialogueById(List<NpcDialogue> dialogues, int currentId) {
        NpcDialogue previous = null;
        for (NpcDialogue candidate : dialogues) {
            if (candidate.id() >= currentId) {
                continue;
            }
            if (previous == null || candidate.id() > previous.id()) {
                previous = candidate;
            }
        }
        return previous;
    }

    private void playDialogue(ServerPlayer player, NpcEntity npc, NpcData data, NpcDialogue dialogue) {
        // A tela abre na hora; o delay é o tempo de leitura antes de concluir
        // automaticamente uma fala que não espera resposta.
        sendDialogueScreen(player, npc, data, dialogue);
        // Storing the session replaces any earlier one for this player.
        activeDialogues.put(player.getUUID(), new ActiveDialogue(
                npc.getUUID(),
                npc.getId(),
                dialogue.id(),
                dialogue.delaySeconds() * 20,
                dialogue.canAnswer(),
                player.level().getGameTime() + DIALOGUE_SESSION_TIMEOUT_TICKS
        ));
    }

    private void sendDialogueScreen(ServerPlayer player, NpcEntity npc, NpcData data, NpcDialogue dialogue) {
        PacketDistributor.sendToPlayer(
                player,
                new OpenNpcDialogPacket(
                        npc.getId(),
                        dialogue.id(),
                        data.name().isBlank() ? "NPC" : data.name(),
                        dialogue.text(),
                        dialogue.canAnswer(),
                        dialogue.answers()
                )
        );
    }

    /**
     * The condition is checked again when the dialogue finishes. On a required failure, the fail
     * dialogue plays if it exists, and nothing else happens.
     */
    private void finishDialogue(ServerPlayer player, NpcEntity npc, NpcData data, NpcDialogue dialogue, Integer answerNext) {
        boolean passed = checkCondition(player, npc, data, dialogue.condition());
        if (!passed && dialogue.condition().required()) {
            boolean openedFallback = false;
            if (dialogue.failDialogueId() != null) {
                NpcDialogue fail = getDialogue(data, dialogue.failDialogueId());
                if (fail != null) {
                    playDialogue(player, npc, data, fail);
                    openedFallback = true;
                }
            }
            if (!openedFallback) {
                player.sendSystemMessage(Component.literal("Você ainda não cumpre os requisitos deste diálogo."));
            }
            return;
        }

        // Items for a HAS_ITEM condition are consumed only when it passed and consume is set.
        if (passed && dialogue.condition().consume() && dialogue.condition().type() == DialogueConditionType.HAS_ITEM) {
            removeItem(player, dialogue.condition().value(), dialogue.condition().amount());
        }

        // The talk is marked completed before quest TALK progress and the action run, so
        // conditions checked there already see it as completed.
        markTalkCompleted(player, npc, dialogue);
        updateQuestObjectivesForNpc(player, npc, data, NpcQuestObjectiveType.TALK, data.internalId(), 1);
        executeDialogueAction(player, npc, data, dialogue);
        setDialogueCooldown(player, npc, dialogue);

        Integer nextId = answerNext != null ? answerNext : dialogue.nextDialogueId();
        // REPEAT_TALK always loops back to the same dialogue and overrides any answer or next id.
        if (dialogue.action() == DialogueAction.REPEAT_TALK) {
            nextId = dialogue.id();
        }
        if (nextId != null) {
            NpcDialogue next = getDialogue(data, nextId);
            if (next != null) {
                playDialogue(player, npc, data, next);
            }
        }
    }

    private void executeDialogueAction(ServerPlayer player, NpcEntity npc, NpcData data, NpcDialogue dialogue) {
        if (dialogue.actionOnce() && hasExecutedAction(player, npc, dialogue)) {
            return;
        }

        switch (dialogue.action()) {
            case START_QUEST -> startQuest(player, npc, data, dialogue.actionTarget());
            case COMPLETE_QUEST -> completeQuest(player, npc, data, dialogue.actionTarget());
            case GIVE_ITEM -> giveItem(player, dialogue.actionTarget(), dialogue.actionAmount());
            case TAKE_ITEM -> removeItem(player, dialogue.actionTarget(), dialogue.actionAmount());
            case SET_FLAG -> setFlag(player, npc, dialogue.actionTarget(), dialogue.actionGlobal());
            case RUN_COMMAND -> {
                // Commands run only for quest NPCs, whether they come from RUN_COMMAND or as a
                // reward command on other actions.
                if (data.questNpc()) {
                    String command = dialogue.rewardCommand().isBlank() ? dialogue.actionTarget() : dialogue.rewardCommand();
                    runCommand(player, command);
                } else {
                    player.sendSystemMessage(Component.literal("Ative NPC de quest para executar comandos."));
                }
            }
            default -> {
            }
        }

        if (!dialogue.rewardCommand().isBlank() && dialogue.action() != DialogueAction.RUN_COMMAND && data.questNpc()) {
            runCommand(player, dialogue.rewardCommand());
        }
        // START_QUEST is recorded as executed only if the quest really ended up active or ready. A
        // start refused by conditions, cooldown or availability can therefore be retried even when
        // actionOnce is set.
        if (dialogue.action() == DialogueAction.START_QUEST) {
            NpcQuest started = findQuestOrFirstAvailable(data, dialogue.actionTarget());
            CompoundTag startedState = started == null ? null : getQuestState(player, npc, started, false);
            if (startedState == null || (!NbtCompat.getBoolean(startedState, "active", false)
                    && !NbtCompat.getBoolean(startedState, "ready_to_turn_in", false))) {
                return;
            }
        }
        markActionExecuted(player, npc, dialogue);
    }

    private boolean checkCondition(Player player, NpcEntity npc, NpcData data, DialogueCondition condition) {
        String value = condition.value();
        return switch (condition.type()) {
            case NONE -> true;
            case TALK_COMPLETED -> hasCompletedDialogueId(player, npc, parseInt(value));
            case TALK_NOT_COMPLETED -> !hasCompletedDialogueId(player, npc, parseInt(value));
            // HAS_ITEM is false and MISSING_ITEM is true for anything that isn't a server player.
            // Unknown condition types fail.
            case HAS_ITEM -> player instanceof ServerPlayer serverPlayer && countItem(serverPlayer, value) >= condition.amount();
            case MISSING_ITEM -> !(player instanceof ServerPlayer serverPlayer) || countItem(serverPlayer, value) < condition.amount();
            case CHAT_MESSAGE -> NbtCompat.getString(player.getPersistentData(), PLAYER_LAST_CHAT_KEY, "").equalsIgnoreCase(value);
            case QUEST_STARTED -> isQuestActive(player, npc, data, value);
            case QUEST_DONE -> isQuestCompleted(player, npc, data, value);
            case QUEST_NOT_DONE -> !isQuestCompleted(player, npc, data, value);
            case QUEST_NOT_STARTED -> !isQuestActive(player, npc, data, value);
            case HAS_FLAG -> hasFlag(player, npc, value);
            default -> false;
        };
    }

    /**
     * A valid index picks that answer directly without checking its condition. Otherwise the typed
     * text is trimmed, lowercased and compared with each answer's comma-separated alternatives. An
     * answer whose condition fails is skipped, and blank input never matches.
     */
    private DialogueAnswer selectAnswer(ServerPlayer player, NpcEntity npc, NpcData data, NpcDialogue dialogue, int index, String typed) {
        if (index >= 0 && index < dialogue.answers().size()) {
            return dialogue.answers().get(index);
        }

        String normalized = typed == null ? "" : typed.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            return null;
        }

        for (DialogueAnswer answer : dialogue.answers()) {
            if (answer.condition() != null && !checkCondition(player, npc, data, answer.condition())) {
                continue;
            }
            String[] accepted = answer.text().toLowerCase(Locale.ROOT).split(",");
            for (String raw : accepted) {
                String value = raw.trim();
                if (!value.isBlank() && normalized.equals(value)) {
                    return answer;
                }
            }
        }
        return null;
    }

    /**
     * Checks run in this order: availability, required conditions, already active, ready to turn
     * in, completed and not repeatable, then cooldown. Condition items are consumed only after the
     * state has been switched on.
     */
    private void startQuest(ServerPlayer player, NpcEntity npc, NpcData data, String rawId) {
        NpcQuest quest = findQuestOrFirstAvailable(data, rawId);
        if (quest == null || quest.status() != NpcQuestStatus.AVAILABLE) {
            player.sendSystemMessage(Component.literal("Quest indisponível: " + rawId));
            return;
        }

        for (DialogueCondition condition : quest.conditions()) {
            if (condition.required() && !checkCondition(player, npc, data, condition)) {
                player.sendSystemMessage(Component.literal("Condição da quest não cumprida: " + condition.type().name()));
                return;
            }
        }

        CompoundTag state = getQuestState(player, npc, quest, true);
        long now = player.level().getGameTime();

        if (NbtCompat.getBoolean(state, "active", false)) {
            player.sendSystemMessage(Component.literal("Quest já está ativa: " + quest.name()));
            syncQuestJournal(player);
            return;
        }

        if (NbtCompat.getBoolean(state, "ready_to_turn_in", false)) {
            player.sendSystemMessage(Component.literal("Quest pronta. Fale com este NPC para receber a recompensa: " + quest.name()));
            syncQuestJournal(player);
            return;
        }

        if (NbtCompat.getBoolean(state, "completed", false) && !quest.repeatable()) {
            player.sendSystemMessage(Component.literal("Quest já concluída: " + quest.name()));
            return;
        }

        if (NbtCompat.getLong(state, "available_at", 0L) > now) {
            player.sendSystemMessage(Component.literal("Quest em cooldown: " + quest.name()));
            return;
        }

        state.putBoolean("active", true);
        state.putBoolean("completed", false);
        state.putBoolean("expired", false);
        state.putBoolean("ready_to_turn_in", false);
        state.putBoolean("reward_delivered", false);
        state.putLong("started_at", now);
        state.putLong("expires_at", quest.timeLimitSeconds() > 0 ? now + (quest.timeLimitSeconds() * 20L) : 0L);
        state.put("progress", createProgressList(quest.objectives().size()));
        // Records the current inventory count for each COLLECT objective, so items already owned
        // don't count.
        state.put("collect_start", createCollectStartList(player, quest));
        // The snapshot lets the journal and snapshot updates work later even if this NPC isn't
        // loaded.
        writeQuestSnapshot(state, data, quest);
        mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);

        for (DialogueCondition condition : quest.conditions()) {
            if (condition.consume() && condition.type() == DialogueConditionType.HAS_ITEM) {
                removeItem(player, condition.value(), condition.amount());
            }
        }

        player.sendSystemMessage(Component.literal("Quest iniciada: " + quest.name()));
        updateCollectAndLocationObjectives(player);
        syncQuestJournal(player);
    }

    private void completeQuest(ServerPlayer player, NpcEntity npc, NpcData data, String rawId) {
        NpcQuest quest = findQuest(data, rawId);
        if (quest == null) {
            // If the id doesn't match a quest, the first quest that is active or ready is used.
            quest = firstActiveQuest(player, npc, data);
        }
        if (quest == null) {
            return;
        }

        CompoundTag state = getQuestState(player, npc, quest, false);
        if (state == null || (!NbtCompat.getBoolean(state, "active", false) && !NbtCompat.getBoolean(state, "ready_to_turn_in", false))) {
            player.sendSystemMessage(Component.literal("Quest não está ativa: " + quest.name()));
            return;
        }

        if (isQuestExpired(player, npc, quest, state)) {
            expireQuest(player, npc, quest, state);
            return;
        }

        // Turning in takes two calls. The first call with all objectives done only marks the quest
        // ready and returns. Rewards are delivered on a later call, once the quest is already
        // ready.
        if (!NbtCompat.getBoolean(state, "ready_to_turn_in", false)) {
            if (!areQuestObjectivesDone(quest, state)) {
                player.sendSystemMessage(Component.literal("Quest ainda não está completa: " + quest.name()));
                return;
            }
            markQuestReadyToTurnIn(player, quest, state);
            mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);
            return;
        }

        finishQuestState(player, npc, data, quest, state);
    }

    /**
     * Delivers only the first ready quest in declaration order.
     */
    private boolean turnInReadyQuest(ServerPlayer player, NpcEntity npc, NpcData data) {
        for (NpcQuest quest : data.quests()) {
            CompoundTag state = getQuestState(player, npc, quest, false);
            if (state != null && NbtCompat.getBoolean(state, "ready_to_turn_in", false)) {
                finishQuestState(player, npc, data, quest, state);
                return true;
            }
        }
        return false;
    }

    /**
     * For global quests the shared state is checked, not the player's copy. Quests whose NPC can't
     * be found expire from the stored expires_at alone.
     */
    private void processQuestTimers(ServerPlayer player) {
        ListTag states = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag tag : states) {
            if (!(tag instanceof CompoundTag localState) || !NbtCompat.getBoolean(localState, "active", false)) {
                continue;
            }

            NpcEntity npc = findNpc(player, parseUuid(NbtCompat.getString(localState, "npc_uuid", "")));
            if (npc == null) {
                expireSnapshotQuestIfNeeded(player, localState);
                continue;
            }

            NpcData data = read(npc);
            NpcQuest quest = findQuest(data, NbtCompat.getString(localState, "quest_id", ""));
            if (quest == null) {
                expireSnapshotQuestIfNeeded(player, localState);
                continue;
            }
            CompoundTag actual = quest.global() ? getQuestState(player, npc, quest, false) : localState;
            if (actual != null && isQuestExpired(player, npc, quest, actual)) {
                expireQuest(player, npc, quest, actual);
            }
        }
    }

    /**
     * This runs in two passes. The first advances COLLECT and LOCATION objectives on the player's
     * own entries, falling back to the snapshot when the NPC or quest can't be resolved or the
     * quest is global. The second pass reaches each global state through getQuestState, which
     * merges the player's copy in by max and mirrors the result back.
     */
    private void updateCollectAndLocationObjectives(ServerPlayer player) {
        ListTag states = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag tag : states) {
            if (!(tag instanceof CompoundTag state) || !NbtCompat.getBoolean(state, "active", false)) {
                continue;
            }
            NpcEntity npc = findNpc(player, parseUuid(NbtCompat.getString(state, "npc_uuid", "")));
            if (npc == null) {
                updateDynamicObjectivesFromSnapshot(player, state);
                continue;
            }
            NpcData data = read(npc);
            NpcQuest quest = findQuest(data, NbtCompat.getString(state, "quest_id", ""));
            if (quest == null || quest.global()) {
                updateDynamicObjectivesFromSnapshot(player, state);
                continue;
            }
            updateDynamicObjectives(player, npc, data, quest, state);
        }

        for (Tag tag : states) {
            if (!(tag instanceof CompoundTag localRef)) {
                continue;
            }
            NpcEntity npc = findNpc(player, parseUuid(NbtCompat.getString(localRef, "npc_uuid", "")));
            if (npc == null) {
                continue;
            }
            NpcData data = read(npc);
            NpcQuest quest = findQuest(data, NbtCompat.getString(localRef, "quest_id", ""));
            if (quest != null && quest.global()) {
                CompoundTag globalState = getQuestState(player, npc, quest, false);
                if (globalState != null && NbtCompat.getBoolean(globalState, "active", false)) {
                    updateDynamicObjectives(player, npc, data, quest, globalState);
                }
            }
        }
    }

    private void updateDynamicObjectives(ServerPlayer player, NpcEntity npc, NpcData data, NpcQuest quest, CompoundTag state) {
        for (int i = 0; i < quest.objectives().size(); i++) {
            NpcQuestObjective objective = quest.objectives().get(i);
            if (objective.type() == NpcQuestObjectiveType.COLLECT) {
                // COLLECT counts only items gained since the quest started. For example, with 5 in
                // the inventory at start, 12 now and a count of 10, progress is 7. Falling to 3
                // gives 0, never a negative value.
                int baseline = getCollectStart(state, i, countItem(player, objective.target()));
                int collectedAfterStart = Math.max(0, countItem(player, objective.target()) - baseline);
                setProgress(state, i, Math.min(objective.count(), collectedAfterStart));
            } else if (objective.type() == NpcQuestObjectiveType.LOCATION && matchesLocation(player, objective.target())) {
                setProgress(state, i, objective.count());
            }
        }
        checkQuestCompletion(player, npc, data, quest, state);
        mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);
    }

    private void updateQuestObjectives(ServerPlayer player, NpcQuestObjectiveType type, String target, int amount) {
        ListTag states = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag tag : states) {
            if (!(tag instanceof CompoundTag state) || !NbtCompat.getBoolean(state, "active", false)) {
                continue;
            }
            NpcEntity npc = findNpc(player, parseUuid(NbtCompat.getString(state, "npc_uuid", "")));
            if (npc == null) {
                // If the NPC isn't loaded, progress goes to the snapshot objectives on the
                // player's own entry.
                incrementMatchingSnapshotObjectives(state, type, target, amount);
                checkSnapshotQuestCompletion(player, state);
                continue;
            }
            NpcData data = read(npc);
            NpcQuest quest = findQuest(data, NbtCompat.getString(state, "quest_id", ""));
            if (quest == null) {
                continue;
            }
            CompoundTag actual = quest.global() ? getQuestState(player, npc, quest, false) : state;
            if (actual == null || !NbtCompat.getBoolean(actual, "active", false)) {
                continue;
            }
            if (isQuestExpired(player, npc, quest, actual)) {
                expireQuest(player, npc, quest, actual);
                continue;
            }
            incrementMatchingObjectives(actual, quest, type, target, amount);
            mirrorGlobalQuestStateToLocalReference(player, npc, quest, actual);
            checkQuestCompletion(player, npc, data, quest, actual);
        }
    }

    /**
     * Used for TALK progress, where the target is the NPC's internal id. Only this NPC's quests
     * are touched.
     */
    private void updateQuestObjectivesForNpc(ServerPlayer player, NpcEntity npc, NpcData data, NpcQuestObjectiveType type, String target, int amount) {
        for (NpcQuest quest : data.quests()) {
            CompoundTag state = getQuestState(player, npc, quest, false);
            if (state == null || !NbtCompat.getBoolean(state, "active", false)) {
                continue;
            }
            if (isQuestExpired(player, npc, quest, state)) {
                expireQuest(player, npc, quest, state);
                continue;
            }
            incrementMatchingObjectives(state, quest, type, target, amount);
            mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);
            checkQuestCompletion(player, npc, data, quest, state);
        }
    }

    private void incrementMatchingObjectives(CompoundTag state, NpcQuest quest, NpcQuestObjectiveType type, String target, int amount) {
        for (int i = 0; i < quest.objectives().size(); i++) {
            NpcQuestObjective objective = quest.objectives().get(i);
            if (objective.type() == type && targetMatches(objective.target(), target)) {
                // Progress never goes past the objective's count.
                setProgress(state, i, Math.min(objective.count(), getProgress(state, i) + amount));
            }
        }
    }

    /**
     * A quest with no objectives never becomes ready by itself.
     */
    private void checkQuestCompletion(ServerPlayer player, NpcEntity npc, NpcData data, NpcQuest quest, CompoundTag state) {
        if (!NbtCompat.getBoolean(state, "active", false) || quest.objectives().isEmpty()) {
            return;
        }
        if (isQuestExpired(player, npc, quest, state)) {
            expireQuest(player, npc, quest, state);
            return;
        }
        if (areQuestObjectivesDone(quest, state)) {
            markQuestReadyToTurnIn(player, quest, state);
        }
    }

    private boolean areQuestObjectivesDone(NpcQuest quest, CompoundTag state) {
        for (int i = 0; i < quest.objectives().size(); i++) {
            if (getProgress(state, i) < quest.objectives().get(i).count()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clearing expires_at stops the time limit from applying while the quest waits to be turned
     * in.
     */
    private void markQuestReadyToTurnIn(ServerPlayer player, NpcQuest quest, CompoundTag state) {
        state.putBoolean("active", false);
        state.putBoolean("ready_to_turn_in", true);
        state.putLong("expires_at", 0L);
        player.sendSystemMessage(Component.literal("Objetivos completos. Volte ao NPC para receber a recompensa: " + quest.name()));
        syncQuestJournal(player);
    }

    private void finishQuestState(ServerPlayer player, NpcEntity npc, NpcData data, NpcQuest quest, CompoundTag state) {
        // reward_delivered blocks a second payout for the same run. startQuest resets it, so a
        // repeatable quest pays once per run.
        if (NbtCompat.getBoolean(state, "reward_delivered", false)) {
            return;
        }
        if (NbtCompat.getBoolean(state, "completed", false) && !quest.repeatable()) {
            return;
        }

        state.putBoolean("active", false);
        state.putBoolean("ready_to_turn_in", false);
        state.putBoolean("completed", true);
        state.putBoolean("expired", false);
        state.putLong("expires_at", 0L);
        if (quest.repeatable() && quest.cooldownSeconds() > 0) {
            state.putLong("available_at", player.level().getGameTime() + (quest.cooldownSeconds() * 20L));
        }
        state.putLong("completed_at", player.level().getGameTime());
        state.putBoolean("reward_delivered", true);
        mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);

        applyQuestRewards(player, npc, quest);
        player.sendSystemMessage(Component.literal("Recompensa recebida: " + quest.name()));
        syncQuestJournal(player);
    }

    private boolean isQuestExpired(ServerPlayer player, NpcEntity npc, NpcQuest quest, CompoundTag state) {
        if (!NbtCompat.getBoolean(state, "active", false) || quest.timeLimitSeconds() <= 0) {
            return false;
        }
        long expiresAt = NbtCompat.getLong(state, "expires_at", 0L);
        // States saved without expires_at get it derived from started_at plus the limit and
        // written back. For example, a 300 s limit gives started_at + 6000 ticks.
        if (expiresAt <= 0L) {
            expiresAt = NbtCompat.getLong(state, "started_at", player.level().getGameTime()) + (quest.timeLimitSeconds() * 20L);
            state.putLong("expires_at", expiresAt);
        }
        return player.level().getGameTime() >= expiresAt;
    }

    private void expireQuest(ServerPlayer player, NpcEntity npc, NpcQuest quest, CompoundTag state) {
        if (!NbtCompat.getBoolean(state, "active", false)) {
            return;
        }
        state.putBoolean("active", false);
        state.putBoolean("ready_to_turn_in", false);
        state.putBoolean("completed", false);
        state.putBoolean("expired", true);
        state.putLong("expires_at", 0L);
        // Progress and collect baselines are reset, so the next run counts from the inventory at
        // that moment.
        state.put("progress", createProgressList(quest.objectives().size()));
        state.put("collect_start", createCollectStartList(player, quest));
        mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);
        player.sendSystemMessage(Component.literal("Tempo esgotado: " + quest.name()));
        syncQuestJournal(player);
    }

    /**
     * The XP reward goes through the profile service, and the result is reapplied to attributes
     * and stamina and synced to the client.
     */
    private void applyQuestRewards(ServerPlayer player, NpcEntity npc, NpcQuest quest) {
        for (NpcQuestReward reward : quest.rewards()) {
            switch (reward.type()) {
                case XP -> {
                    PlayerProfileData updated = Valmera.PROFILE_SERVICE.awardExperience(player, reward.amount());
                    PlayerProfileAttributes.apply(player, updated);
                    Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
                    Valmera.PROFILE_SERVICE.syncToClient(player, updated);
                }
                case ITEM -> giveItem(player, reward.target(), reward.amount());
                // A MONEY reward with no target pays emeralds.
                case MONEY -> giveItem(player, reward.target().isBlank() ? "minecraft:emerald" : reward.target(), reward.amount());
                case FLAG -> setFlag(player, npc, reward.target(), quest.global());
                default -> {
                }
            }
        }
    }

    /**
     * Always sends the journal and records it, so the periodic check won't resend the same text.
     */
    public void syncQuestJournal(ServerPlayer player) {
        String text = buildQuestJournalText(player);
        lastQuestJournalText.put(player.getUUID(), text);
        PacketDistributor.sendToPlayer(player, new QuestJournalSyncPacket(text));
    }

    private void syncQuestJournalIfChanged(ServerPlayer player) {
        String text = buildQuestJournalText(player);
        String previous = lastQuestJournalText.get(player.getUUID());
        if (text.equals(previous)) {
            return;
        }
        lastQuestJournalText.put(player.getUUID(), text);
        PacketDistributor.sendToPlayer(player, new QuestJournalSyncPacket(text));
    }

    /**
     * The labels [ATIVA], [ENTREGAR] and [EXPIRADA] follow the state. A state that is only a
     * global reference shows as [EXPIRADA]. The whole text is limited to 16384 characters.
     */
    private String buildQuestJournalText(ServerPlayer player) {
        List<String> lines = new ArrayList<>();
        ListTag states = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag raw : states) {
            if (!(raw instanceof CompoundTag localState)) {
                continue;
            }
            UUID uuid = parseUuid(NbtCompat.getString(localState, "npc_uuid", ""));
            String questId = NbtCompat.getString(localState, "quest_id", "");
            if (uuid == null || questId.isBlank()) {
                continue;
            }

            NpcEntity npc = findNpc(player, uuid);
            NpcData data = npc == null ? null : read(npc);
            NpcQuest quest = data == null ? null : findQuest(data, questId);
            CompoundTag actual = localState;
            if (quest != null && quest.global() && npc != null) {
                CompoundTag global = getQuestState(player, npc, quest, false);
                if (global != null) {
                    actual = global;
                }
            }

            boolean active = NbtCompat.getBoolean(actual, "active", false);
            boolean ready = NbtCompat.getBoolean(actual, "ready_to_turn_in", false);
            boolean expired = NbtCompat.getBoolean(actual, "expired", false);
            // global_reference is read from the player's own entry, because the global state never
            // carries that flag.
            boolean globalReference = NbtCompat.getBoolean(localState, "global_reference", false);
            if (!active && !ready && !expired && !globalReference) {
                continue;
            }

            String questName = NbtCompat.getString(actual, "quest_name", NbtCompat.getString(localState, "quest_name", quest == null ? questId : quest.name()));
            String npcName = NbtCompat.getString(actual, "npc_name", NbtCompat.getString(localState, "npc_name", data == null ? "NPC" : data.name()));
            String stateLabel = active ? "[ATIVA] " : (ready ? "[ENTREGAR] " : "[EXPIRADA] ");
            lines.add(stateLabel + questName + " — " + npcName);

            long expiresAt = NbtCompat.getLong(actual, "expires_at", 0L);
            if (active && expiresAt > 0L) {
                // Rounds the remaining ticks up to whole seconds. With expires_at 6000 and now
                // 5979, the 21 ticks left show as 2 s, and 20 ticks show as 1 s.
                long seconds = Math.max(0L, (expiresAt - player.level().getGameTime() + 19L) / 20L);
                lines.add("  • Tempo restante: " + formatSeconds(seconds));
            }

            if (quest != null) {
                for (int i = 0; i < quest.objectives().size(); i++) {
                    NpcQuestObjective objective = quest.objectives().get(i);
                    int progress = Math.min(objective.count(), getProgress(actual, i));
                    lines.add("  • " + objective.type().displayName() + " " + objective.target() + ": " + progress + "/" + objective.count());
                }
            } else {
                for (Tag snapshotRaw : NbtCompat.getList(actual, "objective_snapshot")) {
                    if (!(snapshotRaw instanceof CompoundTag snapshot)) {
                        continue;
                    }
                    int index = NbtCompat.getInt(snapshot, "index", 0);
                    int count = Math.max(1, NbtCompat.getInt(snapshot, "count", 1));
                    int progress = Math.min(count, getProgress(actual, index));
                    lines.add("  • " + NbtCompat.getString(snapshot, "label", "Objetivo") + ": " + progress + "/" + count);
                }
            }
            if (ready) {
                lines.add("  • Volte ao NPC para receber a recompensa.");
            } else if (expired) {
                lines.add("  • Quest expirada.");
            }
            lines.add("");
        }

        NpcQuestService.appendJournalLines(player, lines);

        if (lines.isEmpty()) {
            lines.add("Nenhuma quest aceita até agora.");
            lines.add("Fale com um NPC de quest para iniciar uma missão.");
        }
        return NpcLimits.rawText(String.join("\n", lines), 16384);
    }

    /**
     * 0 in expires_at means no limit.
     */
    private void expireSnapshotQuestIfNeeded(ServerPlayer player, CompoundTag state) {
        if (!NbtCompat.getBoolean(state, "active", false)) {
            return;
        }
        long expiresAt = NbtCompat.getLong(state, "expires_at", 0L);
        if (expiresAt <= 0L || player.level().getGameTime() < expiresAt) {
            return;
        }
        state.putBoolean("active", false);
        state.putBoolean("ready_to_turn_in", false);
        state.putBoolean("completed", false);
        state.putBoolean("expired", true);
        state.putLong("expires_at", 0L);
        player.sendSystemMessage(Component.literal("Tempo esgotado: " + NbtCompat.getString(state, "quest_name", "Quest")));
        syncQuestJournal(player);
    }

    private void updateDynamicObjectivesFromSnapshot(ServerPlayer player, CompoundTag state) {
        for (Tag snapshotRaw : NbtCompat.getList(state, "objective_snapshot")) {
            if (!(snapshotRaw instanceof CompoundTag snapshot)) {
                continue;
            }
            int index = NbtCompat.getInt(snapshot, "index", 0);
            int count = Math.max(1, NbtCompat.getInt(snapshot, "count", 1));
            String type = NbtCompat.getString(snapshot, "type", "");
            String target = NbtCompat.getString(snapshot, "target", "");

            if (NpcQuestObjectiveType.COLLECT.name().equalsIgnoreCase(type)) {
                int baseline = getCollectStart(state, index, countItem(player, target));
                int collectedAfterStart = Math.max(0, countItem(player, target) - baseline);
                setProgress(state, index, Math.min(count, collectedAfterStart));
            } else if (NpcQuestObjectiveType.LOCATION.name().equalsIgnoreCase(type) && matchesLocation(player, target)) {
                setProgress(state, index, count);
            }
        }
        checkSnapshotQuestCompletion(player, state);
    }

    private void incrementMatchingSnapshotObjectives(CompoundTag state, NpcQuestObjectiveType type, String target, int amount) {
        for (Tag snapshotRaw : NbtCompat.getList(state, "objective_snapshot")) {
            if (!(snapshotRaw instanceof CompoundTag snapshot)) {
                continue;
            }
            String snapshotType = NbtCompat.getString(snapshot, "type", "");
            String snapshotTarget = NbtCompat.getString(snapshot, "target", "");
            if (!type.name().equalsIgnoreCase(snapshotType) || !targetMatches(snapshotTarget, target)) {
                continue;
            }
            int index = NbtCompat.getInt(snapshot, "index", 0);
            int count = Math.max(1, NbtCompat.getInt(snapshot, "count", 1));
            setProgress(state, index, Math.min(count, getProgress(state, index) + amount));
        }
    }

    private void checkSnapshotQuestCompletion(ServerPlayer player, CompoundTag state) {
        if (!NbtCompat.getBoolean(state, "active", false)) {
            return;
        }
        if (!areSnapshotObjectivesDone(state)) {
            return;
        }
        state.putBoolean("active", false);
        state.putBoolean("ready_to_turn_in", true);
        state.putLong("expires_at", 0L);
        player.sendSystemMessage(Component.literal("Objetivos completos. Volte ao NPC para receber a recompensa: " + NbtCompat.getString(state, "quest_name", "Quest")));
        syncQuestJournal(player);
    }

    /**
     * An empty snapshot counts as not done, so such a quest can't finish through the snapshot
     * path.
     */
    private boolean areSnapshotObjectivesDone(CompoundTag state) {
        boolean found = false;
        for (Tag snapshotRaw : NbtCompat.getList(state, "objective_snapshot")) {
            if (!(snapshotRaw instanceof CompoundTag snapshot)) {
                continue;
            }
            found = true;
            int index = NbtCompat.getInt(snapshot, "index", 0);
            int count = Math.max(1, NbtCompat.getInt(snapshot, "count", 1));
            if (getProgress(state, index) < count) {
                return false;
            }
        }
        return found;
    }

    private void writeQuestSnapshot(CompoundTag state, NpcData data, NpcQuest quest) {
        state.putString("quest_name", quest.name());
        state.putString("npc_name", data.name().isBlank() ? "NPC" : data.name());
        state.putString("quest_description", quest.description());
        ListTag snapshots = new ListTag();
        for (int i = 0; i < quest.objectives().size(); i++) {
            NpcQuestObjective objective = quest.objectives().get(i);
            CompoundTag snapshot = new CompoundTag();
            snapshot.putInt("index", i);
            snapshot.putInt("count", objective.count());
            snapshot.putString("type", objective.type().name());
            snapshot.putString("target", objective.target());
            snapshot.putString("label", objective.type().displayName() + " " + objective.target());
            snapshots.add(snapshot);
        }
        state.put("objective_snapshot", snapshots);
    }

    /**
     * Global quests keep one shared state in the NPC's runtime tag, and local quests keep one
     * state per player. Looking up a global state also makes sure the player has a reference
     * entry. The reference's progress is merged in and the result is mirrored back, so every read
     * of a global state also syncs the player's copy. The list holds at most 512 entries, and the
     * oldest are dropped first.
     */
    private CompoundTag getQuestState(Player player, NpcEntity npc, NpcQuest quest, boolean create) {
        CompoundTag owner = quest.global() ? runtime(npc) : player.getPersistentData();
        String listKey = quest.global() ? GLOBAL_QUEST_STATES_KEY : PLAYER_QUEST_STATES_KEY;
        ListTag list = getOrCreateCompoundList(owner, listKey);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag state)) {
                continue;
            }
            if (NbtCompat.getString(state, "npc_uuid", "").equals(npc.getUUID().toString())
                    && NbtCompat.getString(state, "quest_id", "").equals(quest.id())) {
                if (quest.global()) {
                    ensureLocalQuestReference(player, npc, quest);
                    mergeLocalQuestReferenceIntoGlobalState(player, npc, quest, state);
                    mirrorGlobalQuestStateToLocalReference(player, npc, quest, state);
                }
                return state;
            }
        }
        if (!create) {
            return null;
        }
        CompoundTag state = new CompoundTag();
        state.putString("npc_uuid", npc.getUUID().toString());
        state.putString("quest_id", quest.id());
        state.putBoolean("active", false);
        state.putBoolean("ready_to_turn_in", false);
        state.putBoolean("completed", false);
        state.putBoolean("expired", false);
        state.putLong("available_at", 0L);
        state.putLong("started_at", 0L);
        state.putLong("expires_at", 0L);
        state.put("progress", createProgressList(quest.objectives().size()));
        makeRoom(list, 512);
        list.add(state);
        if (quest.global()) {
            ensureLocalQuestReference(player, npc, quest);
        }
        return state;
    }

    /**
     * Adds a reference only once per NPC and quest. The stored NPC name is limited to 64
     * characters.
     */
    private void ensureLocalQuestReference(Player player, NpcEntity npc, NpcQuest quest) {
        ListTag list = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag state)) {
                continue;
            }
            if (NbtCompat.getString(state, "npc_uuid", "").equals(npc.getUUID().toString())
                    && NbtCompat.getString(state, "quest_id", "").equals(quest.id())) {
                return;
            }
        }
        CompoundTag reference = new CompoundTag();
        reference.putString("npc_uuid", npc.getUUID().toString());
        reference.putString("quest_id", quest.id());
        reference.putBoolean("global_reference", true);
        reference.putString("quest_name", quest.name());
        reference.putString("npc_name", NpcLimits.text(npc.getName().getString(), 64));
        makeRoom(list, 512);
        list.add(reference);
    }

    private void mergeLocalQuestReferenceIntoGlobalState(Player player, NpcEntity npc, NpcQuest quest, CompoundTag target) {
        if (!quest.global() || target == null) {
            return;
        }
        ListTag list = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag source)) {
                continue;
            }
            if (!NbtCompat.getBoolean(source, "global_reference", false)) {
                continue;
            }
            if (!NbtCompat.getString(source, "npc_uuid", "").equals(npc.getUUID().toString())
                    || !NbtCompat.getString(source, "quest_id", "").equals(quest.id())) {
                continue;
            }

            // A reference whose started_at differs from the global state's belongs to another run
            // of the quest, so it is ignored and stale progress never leaks into a new run.
            if (NbtCompat.getLong(source, "started_at", 0L) != NbtCompat.getLong(target, "started_at", 0L)) {
                return;
            }
            // Progress is merged by taking the higher value for each objective. Only the first 16
            // objectives are merged, which matches the cap readQuests applies. The ready, expired
            // and completed flags on the player's copy are then promoted onto the global state.
            int objectiveCount = Math.min(quest.objectives().size(), 16);
            for (int index = 0; index < objectiveCount; index++) {
                int merged = Math.max(getProgress(target, index), getProgress(source, index));
                setProgress(target, index, merged);
            }
            if (NbtCompat.getBoolean(source, "ready_to_turn_in", false)) {
                target.putBoolean("active", false);
                target.putBoolean("ready_to_turn_in", true);
                target.putLong("expires_at", 0L);
            }
            if (NbtCompat.getBoolean(source, "expired", false)) {
                target.putBoolean("active", false);
                target.putBoolean("ready_to_turn_in", false);
                target.putBoolean("expired", true);
            }
            if (NbtCompat.getBoolean(source, "completed", false)) {
                target.putBoolean("active", false);
                target.putBoolean("ready_to_turn_in", false);
                target.putBoolean("completed", true);
                target.putBoolean("reward_delivered", NbtCompat.getBoolean(source, "reward_delivered", false));
            }
            return;
        }
    }

    /**
     * Copies the whole global state onto the player's reference entry, including progress,
     * baselines and snapshot. The journal, the quest log and the snapshot paths can then work from
     * the player's own data when the NPC isn't loaded.
     */
    private void mirrorGlobalQuestStateToLocalReference(Player player, NpcEntity npc, NpcQuest quest, CompoundTag source) {
        if (!quest.global() || source == null) {
            return;
        }
        ensureLocalQuestReference(player, npc, quest);
        ListTag list = getOrCreateCompoundList(player.getPersistentData(), PLAYER_QUEST_STATES_KEY);
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag target)) {
                continue;
            }
            if (!NbtCompat.getString(target, "npc_uuid", "").equals(npc.getUUID().toString())
                    || !NbtCompat.getString(target, "quest_id", "").equals(quest.id())) {
                continue;
            }
            target.putBoolean("global_reference", true);
            target.putBoolean("active", NbtCompat.getBoolean(source, "active", false));
            target.putBoolean("ready_to_turn_in", NbtCompat.getBoolean(source, "ready_to_turn_in", false));
            target.putBoolean("completed", NbtCompat.getBoolean(source, "completed", false));
            target.putBoolean("expired", NbtCompat.getBoolean(source, "expired", false));
            target.putBoolean("reward_delivered", NbtCompat.getBoolean(source, "reward_delivered", false));
            target.putLong("available_at", NbtCompat.getLong(source, "available_at", 0L));
            target.putLong("started_at", NbtCompat.getLong(source, "started_at", 0L));
            target.putLong("expires_at", NbtCompat.getLong(source, "expires_at", 0L));
            target.putLong("completed_at", NbtCompat.getLong(source, "completed_at", 0L));
            target.put("progress", NbtCompat.getList(source, "progress").copy());
            target.put("collect_start", NbtCompat.getList(source, "collect_start").copy());
            target.put("objective_snapshot", NbtCompat.getList(source, "objective_snapshot").copy());
            target.putString("quest_name", NbtCompat.getString(source, "quest_name", quest.name()));
            target.putString("npc_name", NbtCompat.getString(source, "npc_name", npc.getName().getString()));
            target.putString("quest_description", NbtCompat.getString(source, "quest_description", quest.description()));
            return;
        }
    }

    private NpcQuest firstActiveQuest(Player player, NpcEntity npc, NpcData data) {
        for (NpcQuest quest : data.quests()) {
            CompoundTag state = getQuestState(player, npc, quest, false);
            if (state != null && (NbtCompat.getBoolean(state, "active", false) || NbtCompat.getBoolean(state, "ready_to_turn_in", false))) {
                return quest;
            }
        }
        return null;
    }

    /**
     * A quest counts as started while it is active or ready to turn in.
     */
    private boolean isQuestActive(Player player, NpcEntity npc, NpcData data, String rawId) {
        NpcQuest quest = findQuest(data, rawId);
        if (quest == null) {
            return false;
        }
        CompoundTag state = getQuestState(player, npc, quest, false);
        return state != null && (NbtCompat.getBoolean(state, "active", false) || NbtCompat.getBoolean(state, "ready_to_turn_in", false));
    }

    private boolean isQuestCompleted(Player player, NpcEntity npc, NpcData data, String rawId) {
        NpcQuest quest = findQuest(data, rawId);
        if (quest == null) {
            return false;
        }
        CompoundTag state = getQuestState(player, npc, quest, false);
        return state != null && NbtCompat.getBoolean(state, "completed", false);
    }

    /**
     * A namespace prefix is stripped and matching ignores case, so "npc:bandits" finds the quest
     * "bandits". A trailing colon, as in "bandits:", is kept as part of the id.
     */
    private NpcQuest findQuest(NpcData data, String rawId) {
        if (data.quests().isEmpty()) {
            return null;
        }
        String id = rawId == null ? "" : rawId.trim();
        int colon = id.indexOf(':');
        if (colon >= 0 && colon < id.length() - 1) {
            id = id.substring(colon + 1);
        }
        if (id.isBlank()) {
            return null;
        }
        for (NpcQuest quest : data.quests()) {
            if (quest.id().equalsIgnoreCase(id)) {
                return quest;
            }
        }
        return null;
    }

    private NpcQuest findQuestOrFirstAvailable(NpcData data, String rawId) {
        NpcQuest exact = findQuest(data, rawId);
        if (exact != null) {
            return exact;
        }
        // Only a blank id falls back to the first AVAILABLE quest. A non-blank id that doesn't
        // match any quest returns null.
        if (rawId == null || rawId.isBlank()) {
            for (NpcQuest quest : data.quests()) {
                if (quest.status() == NpcQuestStatus.AVAILABLE) {
                    return quest;
                }
            }
        }
        return null;
    }

    private boolean hasCompletedTalk(Player player, NpcEntity npc, NpcDialogue dialogue) {
        String key = Integer.toString(dialogue.id());
        if (dialogue.global()) {
            return containsString(getOrCreateStringList(runtime(npc), GLOBAL_DIALOGUES_KEY), key);
        }
        // Per-player entries are keyed "npcUuid:id", because one player list covers every NPC.
        // Global entries live on the NPC and use only the id.
        return containsString(getOrCreateStringList(player.getPersistentData(), PLAYER_DIALOGUES_KEY), npc.getUUID() + ":" + dialogue.id());
    }

    private boolean hasCompletedDialogueId(Player player, NpcEntity npc, int id) {
        // Non-positive ids never count, which includes the -1 that parseInt returns for bad input.
        // The NPC's global list is checked before the player's.
        if (id <= 0) {
            return false;
        }
        if (containsString(getOrCreateStringList(runtime(npc), GLOBAL_DIALOGUES_KEY), Integer.toString(id))) {
            return true;
        }
        return containsString(getOrCreateStringList(player.getPersistentData(), PLAYER_DIALOGUES_KEY), npc.getUUID() + ":" + id);
    }

    private void markTalkCompleted(Player player, NpcEntity npc, NpcDialogue dialogue) {
        if (dialogue.global()) {
            addUnique(getOrCreateStringList(runtime(npc), GLOBAL_DIALOGUES_KEY), Integer.toString(dialogue.id()));
        } else {
            addUnique(getOrCreateStringList(player.getPersistentData(), PLAYER_DIALOGUES_KEY), npc.getUUID() + ":" + dialogue.id());
        }
    }

    private boolean hasExecutedAction(Player player, NpcEntity npc, NpcDialogue dialogue) {
        String key = Integer.toString(dialogue.id());
        if (dialogue.actionGlobal()) {
            return containsString(getOrCreateStringList(runtime(npc), GLOBAL_ACTIONS_KEY), key);
        }
        return containsString(getOrCreateStringList(player.getPersistentData(), PLAYER_ACTIONS_KEY), npc.getUUID() + ":" + dialogue.id());
    }

    /**
     * Nothing is recorded unless actionOnce is set.
     */
    private void markActionExecuted(Player player, NpcEntity npc, NpcDialogue dialogue) {
        if (!dialogue.actionOnce()) {
            return;
        }
        if (dialogue.actionGlobal()) {
            addUnique(getOrCreateStringList(runtime(npc), GLOBAL_ACTIONS_KEY), Integer.toString(dialogue.id()));
        } else {
            addUnique(getOrCreateStringList(player.getPersistentData(), PLAYER_ACTIONS_KEY), npc.getUUID() + ":" + dialogue.id());
        }
    }

    /**
     * A flag counts if either the player has it or this NPC holds it globally.
     */
    private boolean hasFlag(Player player, NpcEntity npc, String flag) {
        return containsString(getOrCreateStringList(player.getPersistentData(), PLAYER_FLAGS_KEY), flag)
                || containsString(getOrCreateStringList(runtime(npc), GLOBAL_FLAGS_KEY), flag);
    }

    private void setFlag(Player player, NpcEntity npc, String flag, boolean global) {
        if (flag == null || flag.isBlank()) {
            return;
        }
        addUnique(getOrCreateStringList(global ? runtime(npc) : player.getPersistentData(), global ? GLOBAL_FLAGS_KEY : PLAYER_FLAGS_KEY), flag.trim());
    }

    private boolean isDialogueOnCooldown(Player player, NpcEntity npc, NpcDialogue dialogue) {
        if (dialogue.cooldownSeconds() <= 0) {
            return false;
        }
        CompoundTag owner = dialogue.global() ? runtime(npc) : player.getPersistentData();
        return NbtCompat.getLong(owner, dialogueCooldownKey(npc, dialogue), 0L) > player.level().getGameTime();
    }

    private void setDialogueCooldown(Player player, NpcEntity npc, NpcDialogue dialogue) {
        if (dialogue.cooldownSeconds() <= 0) {
            return;
        }
        CompoundTag owner = dialogue.global() ? runtime(npc) : player.getPersistentData();
        owner.putLong(dialogueCooldownKey(npc, dialogue), player.level().getGameTime() + (dialogue.cooldownSeconds() * 20L));
    }

    /**
     * The key is the NPC UUID with '-' replaced by '_', followed by the dialogue id. It is stored
     * on the player, or in the NPC runtime tag for global dialogues.
     */
    private String dialogueCooldownKey(NpcEntity npc, NpcDialogue dialogue) {
        return "dialogue_cooldown_" + npc.getUUID().toString().replace('-', '_') + "_" + dialogue.id();
    }

    /**
     * Adds up every matching stack in the inventory. An amount written in the text is ignored
     * here.
     */
    private int countItem(ServerPlayer player, String rawItem) {
        ItemRequest request = parseItemRequest(rawItem, 1);
        if (request.item() == null) {
            return 0;
        }
        int found = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(request.item())) {
                found += stack.getCount();
            }
        }
        return found;
    }

    private boolean removeItem(ServerPlayer player, String rawItem, int amount) {
        ItemRequest request = parseItemRequest(rawItem, amount);
        // The full amount is checked up front, so either everything is removed or nothing is.
        if (request.item() == null || countItem(player, rawItem) < request.amount()) {
            return false;
        }
        int remaining = request.amount();
        for (int i = 0; i < player.getInventory().getContainerSize() && remaining > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(request.item())) {
                int remove = Math.min(remaining, stack.getCount());
                stack.shrink(remove);
                remaining -= remove;
            }
        }
        player.inventoryMenu.broadcastChanges();
        return remaining == 0;
    }

    /**
     * Hands items out in stacks of at most the item's max size, and whatever doesn't fit is
     * dropped at the player. For example, 100 emeralds with a stack size of 64 arrive as 64 and
     * then 36.
     */
    private void giveItem(ServerPlayer player, String rawItem, int amount) {
        ItemRequest request = parseItemRequest(rawItem, amount);
        if (request.item() == null) {
            return;
        }
        int remaining = request.amount();
        int maxStackSize = Math.max(1, new ItemStack(request.item()).getMaxStackSize());
        while (remaining > 0) {
            int batch = Math.min(maxStackSize, remaining);
            ItemStack stack = new ItemStack(request.item(), batch);
            player.getInventory().add(stack);
            if (!stack.isEmpty()) {
                player.drop(stack, false);
            }
            remaining -= batch;
        }
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Anything from the first '{', '[' or '|' onward is ignored, and the first
     * whitespace-separated token is the item id. For example, "minecraft:stick{...}" resolves to
     * minecraft:stick. An unparsable or unknown id yields a null item, and callers treat that as
     * "no item".
     */
    private ItemRequest parseItemRequest(String raw, int fallbackAmount) {
        if (raw == null || raw.isBlank()) {
            return new ItemRequest(null, NpcLimits.amount(fallbackAmount));
        }
        String normalized = raw.trim();
        int cut = normalized.length();
        for (char marker : new char[] {'{', '[', '|'}) {
            int index = normalized.indexOf(marker);
            if (index >= 0) {
                cut = Math.min(cut, index);
            }
        }
        normalized = normalized.substring(0, cut).trim();

        String[] parts = normalized.split("\\s+");
        ResourceLocation id = ResourceLocation.tryParse(parts[0]);
        if (id == null) {
            return new ItemRequest(null, NpcLimits.amount(fallbackAmount));
        }
        Holder.Reference<Item> item = BuiltInRegistries.ITEM.getHolder(id).orElse(null);
        int amount = NpcLimits.amount(fallbackAmount);
        // A count written in the text only applies when the caller's amount is 1 or less. With
        // fallback 1, "minecraft:emerald 5" asks for 5, but with fallback 3 it asks for 3. A
        // non-numeric second token keeps the fallback.
        if (parts.length > 1 && fallbackAmount <= 1) {
            try {
                amount = NpcLimits.amount(Integer.parseInt(parts[1]));
            } catch (NumberFormatException ignored) {
            }
        }
        return new ItemRequest(item, amount);
    }

    private record ItemRequest(Holder.Reference<Item> item, int amount) {
    }

    /**
     * The text is limited to 512 characters, and each non-blank line runs as its own command.
     * Commands run at permission level 2, as the player and at the player's position.
     */
    private void runCommand(ServerPlayer player, String commands) {
        if (commands == null || commands.isBlank()) {
            return;
        }

        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }

        CommandSourceStack source = server.createCommandSourceStack()
                .withLevel((ServerLevel) player.level())
                .withPosition(player.position())
                .withPermission(2)
                .withEntity(player);

        commands = NpcLimits.rawText(commands, 512);

        for (String raw : commands.split("\\R")) {
            String command = raw.trim();
            if (!command.isBlank()) {
                server.getCommands().performPrefixedCommand(source, command);
            }
        }
    }

    private void applyEquipment(NpcEntity npc, NpcEquipment equipment) {
        if (npc == null) {
            return;
        }
        NpcEquipment safeEquipment = equipment == null ? NpcEquipment.EMPTY : equipment;
        setEquipment(npc, EquipmentSlot.HEAD, safeEquipment.head());
        setEquipment(npc, EquipmentSlot.CHEST, safeEquipment.body());
        setEquipment(npc, EquipmentSlot.LEGS, safeEquipment.legs());
        setEquipment(npc, EquipmentSlot.FEET, safeEquipment.feet());
        setEquipment(npc, EquipmentSlot.MAINHAND, safeEquipment.hand());
        setEquipment(npc, EquipmentSlot.OFFHAND, safeEquipment.offHand());
    }

    private void setEquipment(NpcEntity npc, EquipmentSlot slot, String itemId) {
        ItemStack stack = createEquipmentStack(itemId);
        npc.setItemSlot(slot, stack);
        npc.setPersistenceRequired();
    }

    /**
     * A blank or unknown id clears the slot.
     */
    private ItemStack createEquipmentStack(String itemId) {
        ItemRequest request = parseItemRequest(itemId, 1);
        if (request.item() == null) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(request.item(), 1);
    }

    private void defineHomeFromNearestBedIfMissing(NpcEntity npc) {
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        if (root.contains(HOME_X_KEY) && root.contains(HOME_Y_KEY) && root.contains(HOME_Z_KEY)) {
            return;
        }
        defineHomeFromNearestBed(npc);
    }

    /**
     * Home is always stored as the bed head.
     */
    private static void setHome(NpcEntity npc, BlockPos bed) {
        BlockPos home = normalizeBedHead(npc, bed);
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        root.putInt(HOME_X_KEY, home.getX());
        root.putInt(HOME_Y_KEY, home.getY());
        root.putInt(HOME_Z_KEY, home.getZ());
        npc.getPersistentData().put(NPC_ROOT_KEY, root);
    }

    private static void setPost(NpcEntity npc, BlockPos pos) {
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        root.putInt(POST_X_KEY, pos.getX());
        root.putInt(POST_Y_KEY, pos.getY());
        root.putInt(POST_Z_KEY, pos.getZ());
        npc.getPersistentData().put(NPC_ROOT_KEY, root);
        npc.setPostPos(pos);
    }

    private static void clearPost(NpcEntity npc) {
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        root.remove(POST_X_KEY);
        root.remove(POST_Y_KEY);
        root.remove(POST_Z_KEY);
        npc.getPersistentData().put(NPC_ROOT_KEY, root);
        npc.setPostPos(null);
    }

    private static BlockPos normalizeBedHead(NpcEntity npc, BlockPos pos) {
        return normalizeBedHead(npc.level(), pos);
    }

    /**
     * Non-bed positions are returned unchanged. For beds, the foot part steps one block in the
     * bed's FACING direction to reach the head, so both halves normalize to the same position.
     */
    private static BlockPos normalizeBedHead(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return pos;
        }
        Direction facing = state.getValue(BedBlock.FACING);
        if (state.getValue(BedBlock.PART) == BedPart.FOOT) {
            return pos.relative(facing).immutable();
        }
        return pos.immutable();
    }

    /**
     * Returns null unless all three coordinates are stored.
     */
    private static BlockPos getHome(NpcEntity npc) {
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        if (!root.contains(HOME_X_KEY) || !root.contains(HOME_Y_KEY) || !root.contains(HOME_Z_KEY)) {
            return null;
        }
        return new BlockPos(
                NbtCompat.getInt(root, HOME_X_KEY, 0),
                NbtCompat.getInt(root, HOME_Y_KEY, 0),
                NbtCompat.getInt(root, HOME_Z_KEY, 0)
        );
    }

    public static BlockPos getPost(NpcEntity npc) {
        CompoundTag root = NbtCompat.getCompound(npc.getPersistentData(), NPC_ROOT_KEY);
        if (!root.contains(POST_X_KEY) || !root.contains(POST_Y_KEY) || !root.contains(POST_Z_KEY)) {
            return null;
        }
        return new BlockPos(
                NbtCompat.getInt(root, POST_X_KEY, 0),
                NbtCompat.getInt(root, POST_Y_KEY, 0),
                NbtCompat.getInt(root, POST_Z_KEY, 0)
        );
    }

    private static void copyHome(CompoundTag source, CompoundTag target) {
        if (source.contains(HOME_X_KEY) && source.contains(HOME_Y_KEY) && source.contains(HOME_Z_KEY)) {
            target.putInt(HOME_X_KEY, NbtCompat.getInt(source, HOME_X_KEY, 0));
            target.putInt(HOME_Y_KEY, NbtCompat.getInt(source, HOME_Y_KEY, 0));
            target.putInt(HOME_Z_KEY, NbtCompat.getInt(source, HOME_Z_KEY, 0));
        }
    }

    /**
     * Scans a cube of side 2 * radius + 1 (343 blocks for radius 3) and skips beds claimed by
     * other NPCs. The distance is measured to the bed block found, but the head position is what
     * gets returned.
     */
    private static BlockPos findNearestBed(ServerLevel level, NpcEntity owner, BlockPos origin, int radius) {
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;

        for (BlockPos pos : BlockPos.betweenClosed(
                origin.offset(-radius, -radius, -radius),
                origin.offset(radius, radius, radius)
        )) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof BedBlock)) {
                continue;
            }

            BlockPos headPos = normalizeBedHead(level, pos);
            if (isBedClaimedByOtherNpc(level, owner, headPos)) {
                continue;
            }

            double distance = pos.distSqr(origin);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                // betweenClosed yields a reused mutable position, so the result is stored
                // immutable.
                nearest = headPos.immutable();
            }
        }

        return nearest;
    }

    /**
     * A bed counts as claimed if another NPC within 48 blocks has it as home or is sleeping in it.
     * Both are compared by head position.
     */
    private static boolean isBedClaimedByOtherNpc(ServerLevel level, NpcEntity owner, BlockPos headPos) {
        List<NpcEntity> npcs = level.getEntitiesOfClass(
                NpcEntity.class,
                new AABB(headPos).inflate(48.0)
        );

        for (NpcEntity npc : npcs) {
            if (npc == owner) {
                continue;
            }

            BlockPos home = getHome(npc);
            if (home != null && normalizeBedHead(level, home).equals(headPos)) {
                return true;
            }

            if (npc.isSleeping() && npc.getSleepingPos().map(pos -> normalizeBedHead(level, pos)).filter(headPos::equals).isPresent()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only quest NPCs can offer quests.
     */
    private static boolean hasAvailableQuest(NpcData data) {
        if (!data.questNpc()) {
            return false;
        }
        for (NpcQuest quest : data.quests()) {
            if (quest.status() == NpcQuestStatus.AVAILABLE) {
                return true;
            }
        }
        return false;
    }

    private void setAttribute(NpcEntity npc, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = npc.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /**
     * The player's level is searched first, then every other level.
     */
    private NpcEntity findNpc(ServerPlayer player, UUID uuid) {
        if (uuid == null || player.level().getServer() == null) {
            return null;
        }

        Entity current = findEntityByUuid((ServerLevel) player.level(), uuid);
        if (current instanceof NpcEntity currentNpc) {
            return currentNpc;
        }

        for (ServerLevel level : player.level().getServer().getAllLevels()) {
            if (level == player.level()) {
                continue;
            }
            Entity entity = findEntityByUuid(level, uuid);
            if (entity instanceof NpcEntity npc) {
                return npc;
            }
        }
        return null;
    }

    private Entity findEntityByUuid(ServerLevel level, UUID uuid) {
        return uuid == null ? null : level.getEntity(uuid);
    }

    private NpcDialogue getDialogue(NpcData data, Integer id) {
        if (id == null) {
            return null;
        }
        for (NpcDialogue dialogue : data.dialogues()) {
            if (dialogue.id() == id) {
                return dialogue;
            }
        }
        return null;
    }

    /**
     * The target has the form "x y z [radius]", with commas allowed as separators. The radius
     * defaults to 3 and is raised to at least 1. For example, "100, 64, -20, 5" matches within 5
     * blocks of that point.
     */
    private boolean matchesLocation(ServerPlayer player, String target) {
        if (target == null || target.isBlank()) {
            return false;
        }
        String[] parts = target.trim().replace(',', ' ').split("\\s+");
        if (parts.length < 3) {
            return false;
        }
        try {
            double x = Double.parseDouble(parts[0]);
            double y = Double.parseDouble(parts[1]);
            double z = Double.parseDouble(parts[2]);
            double radius = parts.length >= 4 ? Math.max(1.0, Double.parseDouble(parts[3])) : 3.0;
            return player.position().distanceToSqr(new Vec3(x, y, z)) <= radius * radius;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * A blank required target matches anything. Otherwise matching ignores case and allows a
     * namespace on either side, so "zombie" matches "minecraft:zombie" and the reverse.
     */
    private boolean targetMatches(String required, String actual) {
        if (required == null || required.isBlank()) {
            return true;
        }
        if (actual == null || actual.isBlank()) {
            return false;
        }
        String normalizedRequired = normalizeTarget(required);
        String normalizedActual = normalizeTarget(actual);
        return normalizedRequired.equals(normalizedActual)
                || normalizedRequired.equals(stripNamespace(normalizedActual))
                || stripNamespace(normalizedRequired).equals(normalizedActual);
    }

    private static String normalizeTarget(String value) {
        return value.trim().toLowerCase(Locale.ROOT);
    }

    private static String stripNamespace(String value) {
        int colon = value.indexOf(':');
        return colon >= 0 && colon < value.length() - 1 ? value.substring(colon + 1) : value;
    }

    /**
     * For example, 3725 seconds gives "1h 2m 5s", 3600 gives "1h 0m 0s" and 59 gives "59s".
     */
    private static String formatSeconds(long totalSeconds) {
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        if (minutes > 0L) {
            return minutes + "m " + seconds + "s";
        }
        return seconds + "s";
    }

    private ListTag createCollectStartList(ServerPlayer player, NpcQuest quest) {
        ListTag list = new ListTag();
        for (int i = 0; i < quest.objectives().size(); i++) {
            NpcQuestObjective objective = quest.objectives().get(i);
            if (objective.type() != NpcQuestObjectiveType.COLLECT) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putInt("index", i);
            entry.putInt("value", countItem(player, objective.target()));
            list.add(entry);
        }
        return list;
    }

    /**
     * When no baseline is stored for this objective, the fallback (the current count) is recorded
     * now, so progress starts at zero from this moment.
     */
    private static int getCollectStart(CompoundTag state, int index, int fallback) {
        ListTag list = getOrCreateCompoundList(state, "collect_start");
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag value)) {
                continue;
            }
            if (NbtCompat.getInt(value, "index", -1) == index) {
                return NbtCompat.getInt(value, "value", fallback);
            }
        }
        CompoundTag value = new CompoundTag();
        value.putInt("index", index);
        value.putInt("value", fallback);
        list.add(value);
        return fallback;
    }

    /**
     * Creates one zeroed entry per objective index.
     */
    private static ListTag createProgressList(int size) {
        ListTag list = new ListTag();
        for (int i = 0; i < size; i++) {
            CompoundTag progress = new CompoundTag();
            progress.putInt("index", i);
            progress.putInt("value", 0);
            list.add(progress);
        }
        return list;
    }

    private static int getProgress(CompoundTag state, int index) {
        for (Tag tag : NbtCompat.getList(state, "progress")) {
            if (!(tag instanceof CompoundTag value)) {
                continue;
            }
            if (NbtCompat.getInt(value, "index", -1) == index) {
                return NbtCompat.getInt(value, "value", 0);
            }
        }
        return 0;
    }

    /**
     * Negative amounts are stored as 0, and an index with no entry yet gets one appended.
     */
    private static void setProgress(CompoundTag state, int index, int amount) {
        ListTag list = getOrCreateCompoundList(state, "progress");
        for (Tag tag : list) {
            if (!(tag instanceof CompoundTag value)) {
                continue;
            }
            if (NbtCompat.getInt(value, "index", -1) == index) {
                value.putInt("value", Math.max(0, amount));
                return;
            }
        }
        CompoundTag value = new CompoundTag();
        value.putInt("index", index);
        value.putInt("value", Math.max(0, amount));
        list.add(value);
    }

    /**
     * Holds shared per-NPC data: the initialized flag, global dialogues, actions, flags, quest
     * states and global cooldowns. It is created on first use.
     */
    private static CompoundTag runtime(NpcEntity npc) {
        Tag existing = npc.getPersistentData().get(NPC_RUNTIME_KEY);
        if (existing instanceof CompoundTag compound) {
            return compound;
        }
        CompoundTag compound = new CompoundTag();
        npc.getPersistentData().put(NPC_RUNTIME_KEY, compound);
        return compound;
    }

    /**
     * A tag holding anything other than a list of only strings is replaced by an empty list, and
     * its old contents are lost.
     */
    private static ListTag getOrCreateStringList(CompoundTag owner, String key) {
        Tag existing = owner.get(key);
        if (existing instanceof ListTag list && containsOnlyType(list, StringTag.class)) {
            return list;
        }
        ListTag list = new ListTag();
        owner.put(key, list);
        return list;
    }

    private static ListTag getOrCreateCompoundList(CompoundTag owner, String key) {
        Tag existing = owner.get(key);
        if (existing instanceof ListTag list && containsOnlyType(list, CompoundTag.class)) {
            return list;
        }
        ListTag list = new ListTag();
        owner.put(key, list);
        return list;
    }

    private static boolean containsOnlyType(ListTag list, Class<? extends Tag> type) {
        for (Tag tag : list) {
            if (!type.isInstance(tag)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops the oldest entries until there is room for one more, so the list stays at or below
     * maxSize after an add.
     */
    private static void makeRoom(ListTag list, int maxSize) {
        while (list.size() >= maxSize && !list.isEmpty()) {
            list.remove(0);
        }
    }

    private static boolean containsString(ListTag list, String value) {
        for (Tag tag : list) {
            if (tag instanceof StringTag string && string.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blank values and duplicates are skipped. The list holds at most 2048 entries, and each value
     * passes through NpcLimits.text with a limit of 256.
     */
    private static void addUnique(ListTag list, String value) {
        if (value == null || value.isBlank() || containsString(list, value)) {
            return;
        }
        makeRoom(list, 2048);
        list.add(StringTag.valueOf(NpcLimits.text(value, 256)));
    }

    private static void copyTag(Player original, Player clone, String key) {
        if (original.getPersistentData().contains(key)) {
            Tag value = original.getPersistentData().get(key);
            if (value != null) {
                clone.getPersistentData().put(key, value.copy());
            }
        }
    }

    /**
     * Returns -1 for non-numeric or null input.
     */
    private static int parseInt(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private static UUID parseUuid(String raw) {
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Every stat defaults to 10.
     */
    private static NpcStats readStats(CompoundTag tag) {
        return new NpcStats(
                NbtCompat.getInt(tag, "strength", 10),
                NbtCompat.getInt(tag, "dexterity", 10),
                NbtCompat.getInt(tag, "health", 10),
                NbtCompat.getInt(tag, "defense", 10),
                NbtCompat.getInt(tag, "stamina", 10),
                NbtCompat.getInt(tag, "intelligence", 10)
        );
    }

    private static CompoundTag writeStats(NpcStats stats) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("strength", stats.strength());
        tag.putInt("dexterity", stats.dexterity());
        tag.putInt("health", stats.health());
        tag.putInt("defense", stats.defense());
        tag.putInt("stamina", stats.stamina());
        tag.putInt("intelligence", stats.intelligence());
        return tag;
    }

    private static NpcEquipment readEquipment(CompoundTag tag) {
        return new NpcEquipment(
                NbtCompat.getString(tag, "head", ""),
                NbtCompat.getString(tag, "body", ""),
                NbtCompat.getString(tag, "legs", ""),
                NbtCompat.getString(tag, "feet", ""),
                NbtCompat.getString(tag, "hand", ""),
                NbtCompat.getString(tag, "off_hand", "")
        );
    }

    private static CompoundTag writeEquipment(NpcEquipment equipment) {
        CompoundTag tag = new CompoundTag();
        tag.putString("head", equipment.head());
        tag.putString("body", equipment.body());
        tag.putString("legs", equipment.legs());
        tag.putString("feet", equipment.feet());
        tag.putString("hand", equipment.hand());
        tag.putString("off_hand", equipment.offHand());
        return tag;
    }

    /**
     * Reads at most 256 dialogues with 16 answers each. Answers always load with no condition, and
     * the result is sorted by id.
     */
    private static List<NpcDialogue> readDialogues(ListTag list) {
        List<NpcDialogue> result = new ArrayList<>();
        for (Tag raw : list) {
            if (result.size() >= 256) {
                break;
            }
            if (!(raw instanceof CompoundTag tag)) {
                continue;
            }
            List<DialogueAnswer> answers = new ArrayList<>();
            for (Tag answerRaw : NbtCompat.getList(tag, "answers")) {
                if (answers.size() >= 16) {
                    break;
                }
                if (!(answerRaw instanceof CompoundTag answer)) {
                    continue;
                }
                answers.add(new DialogueAnswer(
                        NbtCompat.getString(answer, "text", ""),
                        answer.contains("next_id") ? NbtCompat.getInt(answer, "next_id", 0) : null,
                        DialogueCondition.NONE
                ));
            }
            result.add(new NpcDialogue(
                    NbtCompat.getInt(tag, "id", 1),
                    NbtCompat.getString(tag, "text", ""),
                    NbtCompat.getInt(tag, "delay_seconds", 0),
                    new DialogueCondition(
                            DialogueConditionType.parse(NbtCompat.getString(tag, "condition_type", "NONE")),
                            NbtCompat.getString(tag, "condition_value", ""),
                            NbtCompat.getInt(tag, "condition_amount", 1),
                            NbtCompat.getBoolean(tag, "condition_consume", false),
                            NbtCompat.getBoolean(tag, "condition_required", true)
                    ),
                    DialogueAction.parse(NbtCompat.getString(tag, "action", "CLOSE")),
                    NbtCompat.getString(tag, "action_target", ""),
                    NbtCompat.getInt(tag, "action_amount", 1),
                    tag.contains("next_dialogue_id") ? NbtCompat.getInt(tag, "next_dialogue_id", 0) : null,
                    tag.contains("fail_dialogue_id") ? NbtCompat.getInt(tag, "fail_dialogue_id", 0) : null,
                    NbtCompat.getBoolean(tag, "requires_previous_completed", false),
                    NbtCompat.getString(tag, "reward_command", ""),
                    NbtCompat.getBoolean(tag, "repeatable", true),
                    NbtCompat.getInt(tag, "cooldown_seconds", 0),
                    NbtCompat.getBoolean(tag, "global", false),
                    NbtCompat.getBoolean(tag, "action_global", false),
                    NbtCompat.getBoolean(tag, "action_once", true),
                    NbtCompat.getBoolean(tag, "can_answer", false),
                    answers
            ));
        }
        result.sort(Comparator.comparingInt(NpcDialogue::id));
        return result;
    }

    /**
     * Next ids are written only when set, so reading them back gives null again.
     */
    private static ListTag writeDialogues(List<NpcDialogue> dialogues) {
        ListTag list = new ListTag();
        for (NpcDialogue dialogue : dialogues) {
            if (list.size() >= 256) {
                break;
            }
            CompoundTag tag = new CompoundTag();
            tag.putInt("id", dialogue.id());
            tag.putString("text", dialogue.text());
            tag.putInt("delay_seconds", dialogue.delaySeconds());
            tag.putString("condition_type", dialogue.condition().type().name());
            tag.putString("condition_value", dialogue.condition().value());
            tag.putInt("condition_amount", dialogue.condition().amount());
            tag.putBoolean("condition_consume", dialogue.condition().consume());
            tag.putBoolean("condition_required", dialogue.condition().required());
            tag.putString("action", dialogue.action().name());
            tag.putString("action_target", dialogue.actionTarget());
            tag.putInt("action_amount", dialogue.actionAmount());
            if (dialogue.nextDialogueId() != null) {
                tag.putInt("next_dialogue_id", dialogue.nextDialogueId());
            }
            if (dialogue.failDialogueId() != null) {
                tag.putInt("fail_dialogue_id", dialogue.failDialogueId());
            }
            tag.putBoolean("requires_previous_completed", dialogue.requiresPreviousCompleted());
            tag.putString("reward_command", dialogue.rewardCommand());
            tag.putBoolean("repeatable", dialogue.repeatable());
            tag.putInt("cooldown_seconds", dialogue.cooldownSeconds());
            tag.putBoolean("global", dialogue.global());
            tag.putBoolean("action_global", dialogue.actionGlobal());
            tag.putBoolean("action_once", dialogue.actionOnce());
            tag.putBoolean("can_answer", dialogue.canAnswer());
            ListTag answerList = new ListTag();
            for (DialogueAnswer answer : dialogue.answers()) {
                if (answerList.size() >= 16) {
                    break;
                }
                CompoundTag answerTag = new CompoundTag();
                answerTag.putString("text", answer.text());
                if (answer.nextDialogueId() != null) {
                    answerTag.putInt("next_id", answer.nextDialogueId());
                }
                answerList.add(answerTag);
            }
            tag.put("answers", answerList);
            list.add(tag);
        }
        return list;
    }

    /**
     * Reads at most 128 quests, each with at most 16 conditions, objectives and rewards. A missing
     * status defaults to AVAILABLE.
     */
    private static List<NpcQuest> readQuests(ListTag list) {
        List<NpcQuest> result = new ArrayList<>();
        for (Tag raw : list) {
            if (result.size() >= 128) {
                break;
            }
            if (!(raw instanceof CompoundTag tag)) {
                continue;
            }
            List<NpcQuestObjective> objectives = new ArrayList<>();
            List<DialogueCondition> conditions = new ArrayList<>();
            for (Tag conditionRaw : NbtCompat.getList(tag, "conditions")) {
                if (conditions.size() >= 16) {
                    break;
                }
                if (!(conditionRaw instanceof CompoundTag condition)) {
                    continue;
                }
                conditions.add(new DialogueCondition(
                        DialogueConditionType.parse(NbtCompat.getString(condition, "type", "NONE")),
                        NbtCompat.getString(condition, "value", ""),
                        NbtCompat.getInt(condition, "amount", 1),
                        NbtCompat.getBoolean(condition, "consume", false),
                        NbtCompat.getBoolean(condition, "required", true)
                ));
            }
            for (Tag objectiveRaw : NbtCompat.getList(tag, "objectives")) {
                if (objectives.size() >= 16) {
                    break;
                }
                if (!(objectiveRaw instanceof CompoundTag objective)) {
                    continue;
                }
                objectives.add(new NpcQuestObjective(
                        NpcQuestObjectiveType.parse(NbtCompat.getString(objective, "type", "KILL")),
                        NbtCompat.getString(objective, "target", ""),
                        NbtCompat.getInt(objective, "count", 1)
                ));
            }
            List<NpcQuestReward> rewards = new ArrayList<>();
            for (Tag rewardRaw : NbtCompat.getList(tag, "rewards")) {
                if (rewards.size() >= 16) {
                    break;
                }
                if (!(rewardRaw instanceof CompoundTag reward)) {
                    continue;
                }
                rewards.add(new NpcQuestReward(
                        NpcQuestRewardType.parse(NbtCompat.getString(reward, "type", "XP")),
                        NbtCompat.getString(reward, "target", ""),
                        NbtCompat.getInt(reward, "amount", 1)
                ));
            }
            result.add(new NpcQuest(
                    NbtCompat.getString(tag, "id", ""),
                    NbtCompat.getString(tag, "name", ""),
                    NbtCompat.getString(tag, "description", ""),
                    NpcQuestStatus.parse(NbtCompat.getString(tag, "status", "AVAILABLE")),
                    NbtCompat.getBoolean(tag, "global", false),
                    NbtCompat.getBoolean(tag, "repeatable", false),
                    NbtCompat.getInt(tag, "cooldown_seconds", 0),
                    NbtCompat.getInt(tag, "time_limit_seconds", 0),
                    conditions,
                    objectives,
                    rewards
            ));
        }
        return result;
    }

    private static ListTag writeQuests(List<NpcQuest> quests) {
        ListTag list = new ListTag();
        for (NpcQuest quest : quests) {
            if (list.size() >= 128) {
                break;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("id", quest.id());
            tag.putString("name", quest.name());
            tag.putString("description", quest.description());
            tag.putString("status", quest.status().name());
            tag.putBoolean("global", quest.global());
            tag.putBoolean("repeatable", quest.repeatable());
            tag.putInt("cooldown_seconds", quest.cooldownSeconds());
            tag.putInt("time_limit_seconds", quest.timeLimitSeconds());
            ListTag conditions = new ListTag();
            for (DialogueCondition condition : quest.conditions()) {
                if (conditions.size() >= 16) {
                    break;
                }
                CompoundTag value = new CompoundTag();
                value.putString("type", condition.type().name());
                value.putString("value", condition.value());
                value.putInt("amount", condition.amount());
                value.putBoolean("consume", condition.consume());
                value.putBoolean("required", condition.required());
                conditions.add(value);
            }
            tag.put("conditions", conditions);
            ListTag objectives = new ListTag();
            for (NpcQuestObjective objective : quest.objectives()) {
                if (objectives.size() >= 16) {
                    break;
                }
                CompoundTag value = new CompoundTag();
                value.putString("type", objective.type().name());
                value.putString("target", objective.target());
                value.putInt("count", objective.count());
                objectives.add(value);
            }
            tag.put("objectives", objectives);
            ListTag rewards = new ListTag();
            for (NpcQuestReward reward : quest.rewards()) {
                if (rewards.size() >= 16) {
                    break;
                }
                CompoundTag value = new CompoundTag();
                value.putString("type", reward.type().name());
                value.putString("target", reward.target());
                value.putInt("amount", reward.amount());
                rewards.add(value);
            }
            tag.put("rewards", rewards);
            list.add(tag);
        }
        return list;
    }

    /**
     * One open dialogue per player. It is tied to both the NPC UUID and the entity id the screen
     * was opened with.
     */
    private static final class ActiveDialogue {
        private final UUID npcUuid;
        private final int entityId;
        private final int dialogueId;
        private int remainingTicks;
        private final boolean awaitingAnswer;
        private final long expiresAtTick;

        private ActiveDialogue(UUID npcUuid, int entityId, int dialogueId, int remainingTicks, boolean awaitingAnswer, long expiresAtTick) {
            this.npcUuid = npcUuid;
            this.entityId = entityId;
            this.dialogueId = dialogueId;
            this.remainingTicks = Math.max(0, remainingTicks);
            this.awaitingAnswer = awaitingAnswer;
            this.expiresAtTick = expiresAtTick;
        }
    }

    /**
     * Held only in memory, so queued respawns don't survive a server restart.
     */
    private record PendingRespawn(
            UUID npcUuid,
            ResourceKey<Level> levelKey,
            BlockPos home,
            NpcData data,
            long respawnAt
    ) {
    }
}
