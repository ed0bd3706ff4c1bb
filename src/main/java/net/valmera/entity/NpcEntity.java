/*
 * Defines a configurable NPC mob whose behaviour is driven by flags, an AI profile, a faction, a
 * mana pool and a home bed, all persisted to NBT and partly synced to clients. The server tick
 * applies the lock state, opens nearby fence gates, runs the vanilla tick and then hands off to
 * NpcBehaviorService. The nested goal classes gate vanilla strolling and door use on the NPC's
 * flags. The guard goal picks a combat plan each tick, swaps in the best weapon from the main
 * inventory, and runs timed wind-ups, holds and bow draws through shared cooldown counters. Two
 * reflection bridges probe for optional helper classes by name and swallow any failure.
 */
package net.valmera.entity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.valmera.NbtCompat;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.dialogue.NpcDialogueCodec;
import net.valmera.quest.NpcQuest;
import net.valmera.quest.NpcQuestCodec;
import net.valmera.service.NpcRespawnManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class NpcEntity extends PathfinderMob {
    /**
     * The constants imply this slot layout: indices 0–26 are the main inventory, 27–30 are four
     * armor slots starting at ARMOR_START, 31 is the offhand and 32 the mainhand, for 33 in total.
     */
    public static final int INVENTORY_SIZE = 33;
    public static final int MAIN_INVENTORY_SIZE = 27;
    public static final int ARMOR_START = 27;
    public static final int OFFHAND_SLOT = 31;
    public static final int MAINHAND_SLOT = 32;

    /**
     * Values defined through SynchedEntityData are sent from server to client, so both sides can
     * read texture, scale, profession, armor visibility, the door flag and pose; the plain fields
     * further down are not synced by this class.
     */
    private static final EntityDataAccessor<String> TEXTURE_URL = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> PROFESSION = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> PROFESSION_OVERRIDE = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> HIDE_ARMOR = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CAN_OPEN_DOORS = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<String> POSE_MODE = SynchedEntityData.defineId(
            NpcEntity.class, EntityDataSerializers.STRING);

    /**
     * Holds only the 27 main slots; the guard goal reads and writes this list directly when it
     * swaps weapons into the main hand.
     */
    private final NonNullList<ItemStack> inventory = NonNullList.withSize(MAIN_INVENTORY_SIZE, ItemStack.EMPTY);
    /**
     * A one-element NonNullList lets ContainerHelper save and load the single offered item the
     * same way it handles a container.
     */
    private final NonNullList<ItemStack> cookOffers = NonNullList.withSize(1, ItemStack.EMPTY);
    /**
     * These field defaults apply to a fresh spawn, but readAdditionalSaveData treats a missing
     * CanWalk or StatsEnabled key as true, so a loaded NPC without those keys walks and has stats
     * on.
     */
    private boolean canWalk = false;
    private boolean statsEnabled = false;
    private boolean canTalk = true;
    private boolean looksAtPlayers = true;
    private boolean gravityEnabled = true;
    private boolean intangible = false;
    private boolean immortal = false;
    private boolean collisionEnabled = true;
    /**
     * Game-time tick before which dialogue counts as locked; the default 0 means unlocked.
     */
    private long dialogueLockedUntilTick;
    private String faction = "neutral";
    private String aiProfile = "civilian"; // passive, civilian, guard, sentinel, vendor
    /**
     * Compared in squared form by the target predicate, so the default 32 becomes a limit of 1024
     * squared blocks.
     */
    private int alertRange = 32;
    private int patrolRadius = 8;
    @Nullable private BlockPos homePos;
    @Nullable private BlockPos postPos;
    /**
     * Absolute game time at which hunger returns; 0 means the NPC is hungry from spawn.
     */
    private long fedUntil;
    /**
     * Both timestamps are read and written only through package-private accessors and are not
     * written by addAdditionalSaveData, so they restart at 0 after a reload.
     */
    private long lastFoodCheck;
    private long lastNoonSearch;
    private int cookOfferPriceGold;
    private int cookOfferStock;
    /**
     * Shared pool, kept between 0 and 1000, that pays for bow, crossbow, trident, spell and
     * weapon-ability attacks.
     */
    private int mana = 1000;
    /**
     * Carries regeneration that has not yet been converted into whole mana points between flushes
     * in regenMana.
     */
    private int manaRemainder;
    private List<NpcDialogue> dialogues = new ArrayList<>();
    private List<NpcQuest> quests = new ArrayList<>();

    public NpcEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Persistence keeps the NPC from being removed by natural despawning.
        this.setPersistenceRequired();
        // Runs in the constructor so path navigation matches the synced door flag from the start;
        // setCanOpenDoors reapplies it later.
        configureDoorNavigation();
        // All six equipment slots get a drop chance of 0, so held and worn items are not dropped
        // as loot on death.
        this.setDropChance(EquipmentSlot.HEAD, 0.0F);
        this.setDropChance(EquipmentSlot.CHEST, 0.0F);
        this.setDropChance(EquipmentSlot.LEGS, 0.0F);
        this.setDropChance(EquipmentSlot.FEET, 0.0F);
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        this.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: no texture, scale 1, the VILLAGER ordinal, no profession override, armor
        // shown, doors allowed and pose "none".
        builder.define(TEXTURE_URL, "");
        builder.define(SCALE, 1.0F);
        builder.define(PROFESSION, NpcProfession.VILLAGER.ordinal());
        builder.define(PROFESSION_OVERRIDE, "");
        builder.define(HIDE_ARMOR, false);
        builder.define(CAN_OPEN_DOORS, true);
        builder.define(POSE_MODE, "none");
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base stats: 20 health, 0.25 speed, 32 follow range, 4 attack damage, which the arrow,
        // ability and critical-hit damage formulas scale from.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.ATTACK_SPEED, 2.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.1);
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority; because the attack goal claims MOVE, the stroll
        // goal at 7 cannot run while it is active.
        this.goalSelector.addGoal(1, new ConditionalOpenDoorGoal(this, true));
        this.goalSelector.addGoal(2, new GuardAttackGoal(this));
        this.goalSelector.addGoal(7, new ConditionalStrollGoal(this, 1.0));
        // Only monsters are picked, and only while stats are on, the NPC is tangible, holds a
        // guard role and is within alertRange; with the default 32 a zombie at 30 blocks (900
        // squared) qualifies and one at 33 (1089) does not. The numbers are a random interval of
        // 10 with line of sight required.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false, target -> isHostileMob(target) && statsEnabled() && !intangible() && isGuardRole() && !isPeacefulProfile() && this.distanceToSqr(target) <= (double) alertRange() * alertRange()));
    }

    private static boolean isHostileMob(LivingEntity entity) {
        // Counts an entity as hostile if it extends Monster or implements Enemy, so mobs that only
        // implement the interface are included as well.
        return entity instanceof Monster || entity instanceof Enemy;
    }

    private void configureDoorNavigation() {
        // Door flags are only exposed on ground navigation; with any other navigation type the
        // call does nothing.
        if (this.getNavigation() instanceof GroundPathNavigation ground) {
            ground.setCanOpenDoors(canOpenDoors());
            ground.setCanPassDoors(canOpenDoors());
        }
    }


    public NpcProfession profession() {
        // The ordinal is range-checked because synced data can hold any int; for example, 99 falls
        // back to VILLAGER.
        int ordinal = entityData.get(PROFESSION);
        NpcProfession[] values = NpcProfession.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NpcProfession.VILLAGER;
    }

    public void setProfession(NpcProfession profession) {
        // Null maps to VILLAGER, so the synced ordinal is always valid.
        NpcProfession safe = profession == null ? NpcProfession.VILLAGER : profession;
        entityData.set(PROFESSION, safe.ordinal());
    }

    public String professionOverride() {
        return entityData.get(PROFESSION_OVERRIDE);
    }

    public void setProfessionOverride(String value) {
        // Trimmed before storing; an empty string means no override.
        entityData.set(PROFESSION_OVERRIDE, value == null ? "" : value.trim());
    }

    public String displayedProfession() {
        String override = professionOverride();
        // A non-blank override wins; otherwise the profession's own display name is shown.
        return override == null || override.isBlank() ? profession().displayName() : override;
    }

    public String poseMode() {
        // Normalized on read as well, so any stored value comes back as "sneak", "sit" or "none".
        return normalizePose(entityData.get(POSE_MODE));
    }

    public void setPoseMode(String value) {
        entityData.set(POSE_MODE, normalizePose(value));
        // Applied at once so the pose changes without waiting for the next tick.
        applyPoseMode();
    }

    private void applyPoseMode() {
        // Skipped while sleeping so the sleeping pose is not overwritten with standing.
        if (this.isSleeping()) return;
        String pose = poseMode();
        boolean sneaking = "sneak".equals(pose);
        this.setShiftKeyDown(sneaking);
        // Only "sneak" crouches here; "sit" and "none" both set STANDING and clear the shift key.
        this.setPose(sneaking ? Pose.CROUCHING : Pose.STANDING);
    }

    private static String normalizePose(String value) {
        // Trims and lowercases before matching, so " Crouching " becomes "sneak" and an unknown
        // word such as "lie" becomes "none".
        if (value == null) return "none";
        String normalized = value.trim().toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "sneak", "crouch", "crouching" -> "sneak";
            case "sit", "sitting" -> "sit";
            default -> "none";
        };
    }

    public ItemStack cookOfferItem() {
        return cookOffers.get(0);
    }

    public void setCookOfferItem(ItemStack stack) {
        // Null clears the offer; otherwise a one-count copy is stored, so a 64-stack offer stores
        // one item and the caller's stack is left alone.
        cookOffers.set(0, stack == null ? ItemStack.EMPTY : stack.copyWithCount(1));
    }

    public int cookOfferPriceGold() {
        return cookOfferPriceGold;
    }

    public void setCookOfferPriceGold(int value) {
        // Negative prices clamp to 0, which makes hasCookOffer false.
        cookOfferPriceGold = Math.max(0, value);
    }

    public int cookOfferStock() {
        return cookOfferStock;
    }

    public void setCookOfferStock(int value) {
        // Negative stock clamps to 0, which also disables the offer.
        cookOfferStock = Math.max(0, value);
    }


    public int mana() {
        return mana;
    }

    public void setMana(int value) {
        // Clamped to 0..1000, so 1500 becomes 1000 and -5 becomes 0.
        mana = Math.max(0, Math.min(1000, value));
    }

    private boolean spendMana(int amount) {
        // Zero or negative costs are free; if mana is short, nothing is deducted and the call
        // returns false.
        if (amount <= 0) return true;
        if (mana < amount) return false;
        mana -= amount;
        return true;
    }

    private void regenMana() {
        // Each call adds 255 to the remainder; when tickCount is a multiple of 20, remainder/20
        // whole points are added, e.g. 20 calls give 5100, which adds 255 mana and leaves
        // remainder 0. This method is private and is called only from the guard goal's tick, so
        // mana regenerates only while fighting.
        manaRemainder += 255; // 1000 mana / 3.92 seconds at 20 TPS
        if (this.tickCount % 20 == 0) {
            mana = Math.min(1000, mana + (manaRemainder / 20));
            manaRemainder %= 20;
        }
    }

    public boolean hasCookOffer() {
        // An offer needs all three: a non-empty item, a price above 0 and stock above 0.
        return !cookOfferItem().isEmpty() && cookOfferPriceGold > 0 && cookOfferStock > 0;
    }

    public List<NpcDialogue> dialogues() {
        // Returns an unmodifiable snapshot, so callers cannot change the stored list.
        return List.copyOf(dialogues);
    }

    public void setDialogues(List<NpcDialogue> dialogues) {
        // Null becomes an empty list; copying into a new ArrayList keeps later changes to the
        // caller's list out of this entity.
        this.dialogues = new ArrayList<>(dialogues == null ? List.of() : dialogues);
    }

    public boolean hasDialogues() {
        return !dialogues.isEmpty();
    }

    public List<NpcQuest> quests() {
        return List.copyOf(quests);
    }

    public void setQuests(List<NpcQuest> quests) {
        this.quests = new ArrayList<>(quests == null ? List.of() : quests);
    }

    public boolean canWalk() {
        return canWalk;
    }

    public void setCanWalk(boolean value) {
        canWalk = value;
        // Navigation is stopped only when there is no target, so turning walking off does not cut
        // a fight's movement short.
        if (!value && this.getTarget() == null) {
            this.getNavigation().stop();
        }
    }

    public boolean statsEnabled() {
        return statsEnabled;
    }

    public boolean canTalk() {
        return canTalk;
    }

    public void setStatsEnabled(boolean value) {
        statsEnabled = value;
        // Applied at once so noAi, gravity and noPhysics match the new value before the next tick.
        applyStatsLockState();
    }

    public void setCanTalk(boolean value) {
        canTalk = value;
    }

    public void lockDialogueForTicks(int ticks) {
        // Extends the lock but never shortens it, and the minimum is 1 tick; at game time 1000,
        // locking for 40 ticks makes isDialogueLocked true until time 1040.
        dialogueLockedUntilTick = Math.max(dialogueLockedUntilTick, this.level().getGameTime() + Math.max(1, ticks));
        this.getNavigation().stop();
        // Only horizontal velocity is zeroed, so the NPC still falls while locked.
        this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
    }

    public boolean isDialogueLocked() {
        return this.level().getGameTime() < dialogueLockedUntilTick;
    }

    public boolean looksAtPlayers() {
        return looksAtPlayers;
    }

    public void setLooksAtPlayers(boolean value) {
        looksAtPlayers = value;
    }

    public boolean gravityEnabled() {
        return gravityEnabled;
    }

    public void setGravityEnabled(boolean value) {
        gravityEnabled = value;
        // Gravity takes effect through setNoGravity inside applyStatsLockState.
        applyStatsLockState();
    }

    public boolean intangible() {
        return intangible;
    }

    public void setIntangible(boolean value) {
        intangible = value;
        // Intangible sets noPhysics, which lets the NPC move through blocks.
        applyStatsLockState();
    }


    public boolean immortal() {
        return immortal;
    }

    public void setImmortal(boolean value) {
        immortal = value;
    }

    public boolean collisionEnabled() {
        return collisionEnabled;
    }

    public void setCollisionEnabled(boolean value) {
        collisionEnabled = value;
    }


    public String faction() {
        return faction;
    }

    public void setFaction(String value) {
        // Trims, lowercases and replaces anything outside a-z, 0-9, underscore and hyphen with
        // "_", so "  Royal Guard!" becomes "royal_guard_".
        String clean = value == null ? "neutral" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "_");
        // Blank input becomes "neutral", and the result is cut to at most 32 characters.
        faction = clean.isBlank() ? "neutral" : clean.substring(0, Math.min(32, clean.length()));
    }

    public String aiProfile() {
        return aiProfile;
    }

    public void setAiProfile(String value) {
        String clean = value == null ? "civilian" : value.trim().toLowerCase(Locale.ROOT);
        // Unknown names fall back to "civilian".
        aiProfile = switch (clean) {
            case "passive", "civilian", "guard", "sentinel", "vendor" -> clean;
            default -> "civilian";
        };
        // Guard and sentinel force the GUARD profession and turn stats on; switching to another
        // profile later does not undo either change.
        if ("guard".equals(aiProfile) || "sentinel".equals(aiProfile)) {
            setProfession(NpcProfession.GUARD);
            setStatsEnabled(true);
        }
    }

    public boolean isGuardRole() {
        String profile = aiProfile();
        // A civilian whose profession is GUARD also counts as a guard; passive and vendor never
        // do, whatever the profession.
        return "guard".equals(profile) || "sentinel".equals(profile) || ("civilian".equals(profile) && profession() == NpcProfession.GUARD);
    }

    public boolean isPeacefulProfile() {
        // Passive and vendor profiles are excluded by the target predicate.
        return "passive".equals(aiProfile()) || "vendor".equals(aiProfile());
    }

    public int alertRange() {
        return alertRange;
    }

    public void setAlertRange(int value) {
        // Clamped to 4..96, so 200 becomes 96 and 0 becomes 4.
        alertRange = Math.max(4, Math.min(96, value));
    }

    public int patrolRadius() {
        return patrolRadius;
    }

    public void setPatrolRadius(int value) {
        // Clamped to 0..64.
        patrolRadius = Math.max(0, Math.min(64, value));
    }

    public boolean hideArmor() {
        return entityData.get(HIDE_ARMOR);
    }

    public void setHideArmor(boolean value) {
        entityData.set(HIDE_ARMOR, value);
    }

    public boolean canOpenDoors() {
        return entityData.get(CAN_OPEN_DOORS);
    }

    public boolean isNpcIntangible() {
        return intangible();
    }

    public boolean isNpcImmortal() {
        return immortal();
    }

    public void setCanOpenDoors(boolean value) {
        entityData.set(CAN_OPEN_DOORS, value);
        // Reapplied so the ground navigation's open and pass flags follow the new value.
        configureDoorNavigation();
    }



    public String textureUrl() {
        return entityData.get(TEXTURE_URL);
    }

    public void setTextureUrl(String textureUrl) {
        // Null becomes "" and other values are trimmed.
        entityData.set(TEXTURE_URL, textureUrl == null ? "" : textureUrl.trim());
    }

    public float scale() {
        return entityData.get(SCALE);
    }

    public void setScale(float scale) {
        // Clamped to 0.1..2.0 (3.0 becomes 2.0), then refreshDimensions recomputes the bounding
        // box for the new size.
        entityData.set(SCALE, Math.max(0.1F, Math.min(2.0F, scale)));
        this.refreshDimensions();
    }

    /**
     * Package-private so same-package helpers can reach the raw list and timestamps.
     */
    NonNullList<ItemStack> mainInventory() {
        return inventory;
    }

    long lastFoodCheck() {
        return lastFoodCheck;
    }

    void setLastFoodCheck(long value) {
        lastFoodCheck = value;
    }

    long lastNoonSearch() {
        return lastNoonSearch;
    }

    void setLastNoonSearch(long value) {
        lastNoonSearch = value;
    }

    /**
     * Reports the synced, clamped scale through the vanilla getter.
     */
    @Override public float getScale() { return scale(); }

    @Nullable
    public BlockPos homePos() {
        return homePos;
    }

    /**
     * Scans a cube of side 2r+1 around the NPC, so radius 8 checks 17³ = 4913 positions, keeping
     * beds not reserved by another NPC and picking the nearest by squared distance.
     */
    public HomeAssignment assignHomeBed(int radius) {
        BlockPos origin = this.blockPosition();
        // immutable() is needed because betweenClosedStream reuses one mutable position for each
        // element it yields.
        BlockPos best = BlockPos.betweenClosedStream(origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius))
                .filter(pos -> level().getBlockState(pos).is(BlockTags.BEDS))
                .filter(pos -> !NpcRespawnManager.isBedReservedByOther(level(), pos, this.getUUID()))
                .map(BlockPos::immutable)
                .min(Comparator.comparingDouble(pos -> pos.distSqr(origin)))
                .orElse(null);
        // On failure the current home and its reservation are left untouched.
        if (best == null) return HomeAssignment.failure("Nenhuma cama livre foi encontrada em um raio de " + radius + " blocos.");
        // The old bed is released before the new one is reserved; if the same bed wins again, it
        // is released and then reserved again.
        if (homePos != null) NpcRespawnManager.releaseBed(level(), homePos);
        homePos = best;
        NpcRespawnManager.reserveBed(level(), best, this.getUUID());
        return HomeAssignment.success("Casa definida em " + best.getX() + ", " + best.getY() + ", " + best.getZ() + ".");
    }

    public void clearHome() {
        // The reservation is released first, so the bed becomes free for other NPCs.
        if (homePos != null) NpcRespawnManager.releaseBed(this.level(), homePos);
        homePos = null;
    }

    @Nullable
    public BlockPos postPos() { return postPos; }

    /**
     * Stores an immutable copy so a caller's mutable position cannot change the post afterwards.
     */
    public void setPostPos(@Nullable BlockPos pos) { this.postPos = pos == null ? null : pos.immutable(); }

    public boolean assignNearestBed(int radius) {
        // Same search, keeping only the success flag and dropping the message.
        return assignHomeBed(radius).success();
    }

    public boolean hasValidHomeBed() {
        // The block is checked each call, so a broken bed makes this false even though homePos is
        // still set.
        return homePos != null && level().getBlockState(homePos).is(BlockTags.BEDS);
    }


    /**
     * Pairs the outcome with a chat component built from the given text, for showing to whoever
     * asked.
     */
    public record HomeAssignment(boolean success, Component message) {
        public static HomeAssignment success(String message) { return new HomeAssignment(true, Component.literal(message)); }
        public static HomeAssignment failure(String message) { return new HomeAssignment(false, Component.literal(message)); }
    }

    public long fedUntil() {
        return fedUntil;
    }

    public boolean isHungry() {
        // The NPC is hungry once game time reaches fedUntil.
        return this.level().getGameTime() >= fedUntil;
    }

    public void feedForTwelveHours() {
        // 12000 ticks is half of a 24000-tick day; the Saturation effect lasts just as long, at
        // amplifier 0, non-ambient and with particles visible.
        fedUntil = this.level().getGameTime() + 12000L;
        this.addEffect(new MobEffectInstance(MobEffects.SATURATION, 12000, 0, false, true));
    }

    private void applyStatsLockState() {
        // Disabled stats lock the NPC; gravity and noPhysics below are applied whether or not it
        // is locked.
        boolean locked = !statsEnabled();
        this.setNoGravity(!gravityEnabled());
        this.noPhysics = intangible();
        if (locked) {
            this.setTarget(null);
            // Vertical speed is kept only when gravity is on, so a locked NPC with gravity off
            // stays in place in the air.
            this.setDeltaMovement(0.0D, gravityEnabled() ? this.getDeltaMovement().y : 0.0D, 0.0D);
            this.setSprinting(false);
            this.setShiftKeyDown(false);
            this.getNavigation().stop();
        }
        // noAi stops goals and navigation while locked; tick calls this method every server tick,
        // so the state is re-asserted continuously.
        this.setNoAi(locked);
    }

    @Override
    public void tick() {
        // The client runs only the vanilla tick and the pose, so crouching follows the synced pose
        // mode.
        if (this.level().isClientSide) {
            super.tick();
            applyPoseMode();
            return;
        }
        // Runs before super.tick so this tick's movement already respects noAi, gravity and
        // noPhysics.
        applyStatsLockState();
        // Checks gates only while a path is active and every 10 ticks; adding the entity id
        // spreads NPCs across different ticks.
        if (canOpenDoors() && !this.getNavigation().isDone() && Math.floorMod(this.tickCount + this.getId(), 10) == 0) {
            updateNearbyFenceGates();
        }
        super.tick();
        // Runs after the vanilla tick, so it sees this tick's movement and goal results.
        NpcBehaviorService.tick(this);
        // Reapplied last so the configured pose mode is what stands at the end of the tick.
        applyPoseMode();
    }

    private void updateNearbyFenceGates() {
        if (!canOpenDoors() || this.level() == null) return;
        BlockPos origin = this.blockPosition();
        // Covers a 3×2×3 box at foot and head height, one block out in each horizontal direction:
        // 18 positions.
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-1, 0, -1), origin.offset(1, 1, 1))) {
            BlockState state = this.level().getBlockState(pos);
            if (state.getBlock() instanceof FenceGateBlock && !state.getValue(FenceGateBlock.OPEN)) {
                // Gates are only opened here, never closed; the flag value 10 is passed to
                // setBlock unchanged.
                this.level().setBlock(pos, state.setValue(FenceGateBlock.OPEN, true), 10);
            }
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // An immortal NPC ignores all damage except sources tagged to bypass invulnerability.
        if (immortal() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        boolean hurt = super.hurt(source, amount);
        // Only successful server-side hits notify the behavior service.
        if (hurt && !this.level().isClientSide) {
            NpcBehaviorService.onHurt(this, source);
            return true;
        }
        return hurt;
    }

    @Override
    public void die(DamageSource source) {
        // A respawn is scheduled only on the server and only when the home bed still exists,
        // before vanilla death handling runs.
        if (!this.level().isClientSide && hasValidHomeBed()) {
            NpcRespawnManager.schedule(this);
        }
        super.die(source);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Any result other than PASS from the interaction service ends handling; PASS falls
        // through to vanilla.
        InteractionResult handled = NpcInteractionService.mobInteract(this, player, hand);
        if (handled != InteractionResult.PASS) return handled;
        return super.mobInteract(player, hand);
    }

    public boolean canBeSeenAsEnemy() {
        // Returns the stats flag alone, while isAttackable below also requires the NPC to be
        // tangible.
        return statsEnabled;
    }

    public boolean isAttackable() {
        return statsEnabled && !intangible();
    }

    @Override
    public boolean isPushable() {
        // Pushing needs stats on, collision on and the NPC tangible; disabling any one of them
        // makes the NPC immovable by other entities.
        return statsEnabled && collisionEnabled() && !intangible();
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        // Collisions are dropped entirely while stats are off or the NPC is intangible.
        return statsEnabled && !intangible() && super.canCollideWith(entity);
    }

    @Override
    public boolean isPushedByFluid() {
        // A locked NPC is not moved by water or lava currents.
        return statsEnabled && super.isPushedByFluid();
    }

    public Container getInventoryContainer() {
        // A new wrapper around this NPC is created on every call.
        return new NpcInventoryContainer(this);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putBoolean("CanWalk", canWalk());
        compound.putBoolean("StatsEnabled", statsEnabled());
        compound.putBoolean("CanTalk", canTalk());
        compound.putBoolean("LooksAtPlayers", looksAtPlayers());
        compound.putBoolean("GravityEnabled", gravityEnabled());
        compound.putBoolean("Intangible", intangible());
        compound.putBoolean("Immortal", immortal());
        compound.putBoolean("CollisionEnabled", collisionEnabled());
        compound.putString("Faction", faction());
        compound.putString("AiProfile", aiProfile());
        compound.putInt("AlertRange", alertRange());
        compound.putInt("PatrolRadius", patrolRadius());
        compound.putBoolean("HideArmor", hideArmor());
        compound.putBoolean("CanOpenDoors", canOpenDoors());
        compound.putString("TextureUrl", textureUrl());
        compound.putFloat("Scale", scale());
        compound.putString("Profession", profession().serializedName());
        compound.putString("ProfessionOverride", professionOverride());
        compound.putLong("FedUntil", fedUntil);
        compound.putInt("CookOfferPriceGold", cookOfferPriceGold);
        compound.putInt("CookOfferStock", cookOfferStock);
        compound.putInt("Mana", mana);
        compound.putString("PoseMode", poseMode());
        // The pose is written under both keys so either name can be read back.
        compound.putString("pose_mode", poseMode());
        compound.put("Dialogues", NpcDialogueCodec.saveList(dialogues));
        compound.put("Quests", NpcQuestCodec.saveList(quests));
        // The item list goes into its own nested tag because the main inventory is saved directly
        // into compound with the same helper; nesting keeps the two lists from overwriting each
        // other.
        CompoundTag cookOffersTag = new CompoundTag();
        ContainerHelper.saveAllItems(cookOffersTag, cookOffers, registryAccess());
        compound.put("CookOffers", cookOffersTag);
        // Unset positions write no key, and the loader reads a missing key as null.
        if (homePos != null) {
            compound.putLong("HomePos", homePos.asLong());
        }
        if (postPos != null) compound.putLong("PostPos", postPos.asLong());
        ContainerHelper.saveAllItems(compound, inventory, registryAccess());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A missing key reads as true for CanWalk, CanTalk, LooksAtPlayers, GravityEnabled,
        // CollisionEnabled and CanOpenDoors.
        setCanWalk(!compound.contains("CanWalk") || compound.getBoolean("CanWalk"));
        setCanTalk(!compound.contains("CanTalk") || compound.getBoolean("CanTalk"));
        setLooksAtPlayers(!compound.contains("LooksAtPlayers") || compound.getBoolean("LooksAtPlayers"));
        setGravityEnabled(!compound.contains("GravityEnabled") || compound.getBoolean("GravityEnabled"));
        // A missing key reads as false for Intangible and Immortal.
        setIntangible(compound.contains("Intangible") && compound.getBoolean("Intangible"));
        setImmortal(compound.contains("Immortal") && compound.getBoolean("Immortal"));
        setCollisionEnabled(!compound.contains("CollisionEnabled") || compound.getBoolean("CollisionEnabled"));
        setFaction(compound.contains("Faction") ? compound.getString("Faction") : "neutral");
        // The profile is set before StatsEnabled on purpose: setAiProfile may force stats on, and
        // the saved flag then overrides it, so a guard saved with stats off stays off.
        setAiProfile(compound.contains("AiProfile") ? compound.getString("AiProfile") : "civilian");
        setStatsEnabled(!compound.contains("StatsEnabled") || compound.getBoolean("StatsEnabled"));
        setAlertRange(compound.contains("AlertRange") ? compound.getInt("AlertRange") : 32);
        setPatrolRadius(compound.contains("PatrolRadius") ? compound.getInt("PatrolRadius") : 8);
        // A missing HideArmor reads as false.
        setHideArmor(compound.getBoolean("HideArmor"));
        setCanOpenDoors(!compound.contains("CanOpenDoors") || compound.getBoolean("CanOpenDoors"));
        setTextureUrl(compound.getString("TextureUrl"));
        setScale(compound.contains("Scale") ? compound.getFloat("Scale") : 1.0F);
        // Set after setAiProfile, so the saved profession replaces the GUARD profession that a
        // guard profile forces; a null lookup result becomes VILLAGER.
        setProfession(NpcProfession.byName(compound.getString("Profession")));
        // Falls back to the profession_override entry in the entity's persistent "themod_npc" data
        // when the top-level key is absent.
        String professionOverride = compound.contains("ProfessionOverride")
                ? compound.getString("ProfessionOverride")
                : NbtCompat.getString(NbtCompat.getCompound(this.getPersistentData(), "themod_npc"), "profession_override", "");
        setProfessionOverride(professionOverride);
        fedUntil = compound.getLong("FedUntil");
        // These are assigned directly with clamping instead of going through setters.
        cookOfferPriceGold = Math.max(0, compound.getInt("CookOfferPriceGold"));
        cookOfferStock = Math.max(0, compound.getInt("CookOfferStock"));
        mana = Math.max(0, Math.min(1000, compound.contains("Mana") ? compound.getInt("Mana") : 1000));
        // Tries PoseMode, then pose_mode, then persistent-data pose_mode, then persistent-data
        // pose, and finally "none".
        String poseMode = compound.contains("PoseMode") ? compound.getString("PoseMode") : (compound.contains("pose_mode") ? compound.getString("pose_mode") : NbtCompat.getString(NbtCompat.getCompound(this.getPersistentData(), "themod_npc"), "pose_mode", NbtCompat.getString(NbtCompat.getCompound(this.getPersistentData(), "themod_npc"), "pose", "none")));
        setPoseMode(poseMode);
        setDialogues(NpcDialogueCodec.loadList(compound, "Dialogues"));
        setQuests(NpcQuestCodec.loadList(compound, "Quests"));
        // A missing CookOffers key yields an empty compound, so the load finds no items.
        ContainerHelper.loadAllItems(compound.getCompound("CookOffers"), cookOffers, registryAccess());
        homePos = compound.contains("HomePos") ? BlockPos.of(compound.getLong("HomePos")) : null;
        // The bed is reserved again on load so the reservation holds after a reload.
        if (homePos != null) NpcRespawnManager.reserveBed(this.level(), homePos, this.getUUID());
        postPos = compound.contains("PostPos") ? BlockPos.of(compound.getLong("PostPos")) : null;
        ContainerHelper.loadAllItems(compound, inventory, registryAccess());
        // With stats off, a restored target, path and horizontal momentum are all cleared at once.
        if (!statsEnabled()) {
            this.setTarget(null);
            this.getNavigation().stop();
            this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
        }
    }

        /**
         * Strolls only when walking is allowed, the NPC is awake, it is not a sentinel, and it is
         * not a guard with an assigned post.
         */
        private static final class ConditionalStrollGoal extends RandomStrollGoal {
        private final NpcEntity npc;

        private ConditionalStrollGoal(NpcEntity npc, double speedModifier) {
            super(npc, speedModifier);
            this.npc = npc;
        }

        @Override
        public boolean canUse() {
            // For example, a guard with a post stands still, while a civilian with a post still
            // strolls.
            return npc.canWalk() && !npc.isSleeping() && !"sentinel".equals(npc.aiProfile()) && (!npc.isGuardRole() || npc.postPos() == null) && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return npc.canWalk() && !npc.isSleeping() && !"sentinel".equals(npc.aiProfile()) && (!npc.isGuardRole() || npc.postPos() == null) && super.canContinueToUse();
        }
    }

    private static final class ConditionalOpenDoorGoal extends OpenDoorGoal {
        private final NpcEntity npc;

        /**
         * Passing true makes the vanilla door goal close doors again after passing through.
         */
        private ConditionalOpenDoorGoal(NpcEntity npc, boolean closeDoor) {
            super(npc, closeDoor);
            this.npc = npc;
        }

        @Override
        public boolean canUse() {
            return npc.canOpenDoors() && super.canUse();
        }
    }

    /**
     * Guard combat: melee with a wind-up, bows, crossbows, tridents, spell catalysts and
     * weapon abilities, with optional BetterCombat / Iron's Spells hooks and vanilla fallbacks.
     */
    private static final class GuardAttackGoal extends Goal {
        /**
         * 4.84 is 2.2 squared for melee reach; the next two constants are 6 and 25 blocks squared.
         */
        private static final double MELEE_RANGE_SQR = 4.84D;
        private static final double SAFE_RANGED_MIN_SQR = 6.0D * 6.0D;
        private static final double MAX_RANGED_SQR = 25.0D * 25.0D;
        private static final int MAX_MANA = 1000;

        private final NpcEntity guard;
        /**
         * The cooldowns count down in ticks through tickCooldowns; globalCooldown gates every
         * attack type, and each specific cooldown gates only its own.
         */
        private int globalCooldown;
        private int meleeCooldown;
        private int rangedCooldown;
        private int spellCooldown;
        private int abilityCooldown;
        private int defendTicks;
        private int strafeTicks;
        private int criticalJumpTicks;
        /**
         * Phase counters: while one is above 0, resolveQueuedActions spends the whole tick on it,
         * checking the wind-up first, then the hold, then the draw.
         */
        private int meleeWindupTicks;
        private int attackHoldTicks;
        private int drawTicks;
        /**
         * The target and plan are remembered at queue time so the attack can resolve several ticks
         * later.
         */
        private LivingEntity queuedMeleeTarget;
        private LivingEntity queuedRangedTarget;
        private CombatPlan queuedRangedPlan = CombatPlan.NONE;
        private boolean strafeRight;
        private boolean strafeBack;

        private GuardAttackGoal(NpcEntity guard) {
            this.guard = guard;
            // Claiming MOVE, LOOK and JUMP keeps lower-priority goals that use those flags from
            // running during combat.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = guard.getTarget();
            // Creative and spectator players are dropped as targets at once.
            if (target instanceof Player player && (player.isCreative() || player.isSpectator())) {
                guard.setTarget(null);
                return false;
            }
            return guard.statsEnabled() && guard.isGuardRole() && !"passive".equals(guard.aiProfile()) && target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            // Re-runs the full check each tick, so losing the guard role or stats ends combat.
            return canUse();
        }

        @Override
        public void start() {
            // Every counter starts at 0 so a new fight can act on its first tick.
            globalCooldown = 0;
            meleeCooldown = 0;
            rangedCooldown = 0;
            spellCooldown = 0;
            abilityCooldown = 0;
            defendTicks = 0;
            strafeTicks = 0;
            criticalJumpTicks = 0;
            meleeWindupTicks = 0;
            attackHoldTicks = 0;
            drawTicks = 0;
            queuedMeleeTarget = null;
            queuedRangedTarget = null;
            queuedRangedPlan = CombatPlan.NONE;
            // The first strafe direction is random; the strafe back flag starts false.
            strafeRight = guard.getRandom().nextBoolean();
            strafeBack = false;
        }

        @Override
        public void stop() {
            // Stops item use, sprinting, pathing and strafing, and clears all queued attacks so
            // nothing fires after the goal ends.
            guard.stopUsingItem();
            guard.setSprinting(false);
            guard.getNavigation().stop();
            guard.getMoveControl().strafe(0.0F, 0.0F);
            queuedMeleeTarget = null;
            queuedRangedTarget = null;
            queuedRangedPlan = CombatPlan.NONE;
            meleeWindupTicks = 0;
            attackHoldTicks = 0;
            drawTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Returning true makes the goal tick on every game tick, so the tick-based timers run
            // at full rate.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = guard.getTarget();
            // A dead or missing target is cleared and the tick ends early.
            if (target == null || !target.isAlive()) {
                guard.setTarget(null);
                return;
            }
            guard.regenMana();
            // Cooldowns tick before queued actions, so time spent in a wind-up or draw still
            // counts toward them.
            tickCooldowns();
            guard.getLookControl().setLookAt(target, 35.0F, 35.0F);
            // A pending wind-up, hold or draw uses the whole tick; no new plan is chosen until it
            // finishes.
            if (resolveQueuedActions(target)) return;

            double distance = guard.distanceToSqr(target);
            boolean canSee = guard.hasLineOfSight(target);
            CombatPlan plan = choosePlan(target, distance, canSee);
            // The weapon is swapped before the shield check, so even a tick spent blocking leaves
            // the right weapon in hand.
            equipBestWeaponFor(plan, distance);

            // Raising a shield takes precedence over the chosen plan for that tick.
            if (tryDefend(target, distance)) return;

            switch (plan) {
                case MELEE -> handleMelee(target, distance);
                case BOW -> handleBow(target, distance, canSee);
                case CROSSBOW -> handleCrossbow(target, distance, canSee);
                case TRIDENT -> handleTrident(target, distance, canSee);
                case SPELL -> handleSpell(target, distance, canSee);
                case WEAPON_ABILITY -> handleWeaponAbility(target, distance, canSee);
                // Any other plan value just moves toward the target.
                default -> repositionToward(target, distance, 1.15D);
            }
        }

        private boolean resolveQueuedActions(LivingEntity currentTarget) {
            // During a wind-up the NPC stands still facing the target, and the hit lands on the
            // tick the counter reaches 0, provided the target is still alive.
            if (meleeWindupTicks > 0) {
                meleeWindupTicks--;
                guard.getNavigation().stop();
                guard.setSprinting(false);
                guard.getLookControl().setLookAt(currentTarget, 35.0F, 35.0F);
                if (meleeWindupTicks == 0 && queuedMeleeTarget != null && queuedMeleeTarget.isAlive()) {
                    resolveMeleeAttack(queuedMeleeTarget);
                    // After the hit the NPC stays rooted for 4 more ticks.
                    attackHoldTicks = 4;
                }
                return true;
            }

            if (attackHoldTicks > 0) {
                attackHoldTicks--;
                guard.getNavigation().stop();
                guard.setSprinting(false);
                return true;
            }

            if (drawTicks > 0) {
                drawTicks--;
                // The queued target is preferred; if it died, the shot goes at the current target
                // instead.
                LivingEntity target = queuedRangedTarget != null && queuedRangedTarget.isAlive() ? queuedRangedTarget : currentTarget;
                guard.getNavigation().stop();
                guard.setSprinting(false);
                guard.getLookControl().setLookAt(target, 35.0F, 35.0F);
                // Item use is restarted if something stopped it, so the draw animation continues.
                if (!guard.isUsingItem()) {
                    guard.startUsingItem(InteractionHand.MAIN_HAND);
                }
                // The shot is released on the tick drawTicks reaches 0.
                if (drawTicks == 0) {
                    guard.stopUsingItem();
                    fireQueuedRanged(target);
                }
                return true;
            }
            return false;
        }

        private void tickCooldowns() {
            if (globalCooldown > 0) globalCooldown--;
            if (meleeCooldown > 0) meleeCooldown--;
            if (rangedCooldown > 0) rangedCooldown--;
            if (spellCooldown > 0) spellCooldown--;
            if (abilityCooldown > 0) abilityCooldown--;
            if (defendTicks > 0) defendTicks--;
            if (strafeTicks > 0) strafeTicks--;
            if (criticalJumpTicks > 0) criticalJumpTicks--;
        }

        /**
         * Picks melee in reach, then a main-hand ranged or magic option in sight within 25 blocks,
         * then any ranged option beyond 6 blocks, and otherwise melee.
         */
        private CombatPlan choosePlan(LivingEntity target, double distance, boolean canSee) {
            ItemStack main = guard.getMainHandItem();

            // Melee first when the NPC is close.
            if (distance <= MELEE_RANGE_SQR && meleeCooldown <= 0) return CombatPlan.MELEE;

            if (canSee && distance <= MAX_RANGED_SQR) {
                if (isBow(main) && rangedCooldown <= 0) return CombatPlan.BOW;
                if (isCrossbow(main) && rangedCooldown <= 0) return CombatPlan.CROSSBOW;
                if (isTrident(main) && rangedCooldown <= 0) return CombatPlan.TRIDENT;
                // Spells and abilities also need enough mana; without it the check falls through
                // to the later options.
                if (isIronSpellCatalyst(main) && spellCooldown <= 0 && guard.mana() >= spellManaCost(main)) return CombatPlan.SPELL;
                if (hasWeaponAbility(main) && abilityCooldown <= 0 && guard.mana() >= abilityManaCost(main)) return CombatPlan.WEAPON_ABILITY;
            }

            // For example, a target 10 blocks away but out of sight with a bow only in the
            // inventory yields BOW; the weapon swap then brings the bow in, and handleBow walks
            // toward the target.
            if (distance > SAFE_RANGED_MIN_SQR && hasUsableRangedOption()) return bestInventoryRangedPlan();
            return CombatPlan.MELEE;
        }

        private void handleMelee(LivingEntity target, double distance) {
            // Outside reach the guard closes in at speed 1.35 instead of attacking.
            if (distance > MELEE_RANGE_SQR) {
                repositionToward(target, distance, 1.35D);
                return;
            }

            guard.getNavigation().stop();
            guard.setSprinting(false);
            // Item use is stopped so a half-drawn bow or raised shield does not carry into the
            // swing.
            guard.stopUsingItem();

            if (globalCooldown > 0 || meleeCooldown > 0) return;

            ItemStack weapon = guard.getMainHandItem();
            queuedMeleeTarget = target;
            // Default weapons wind up 4 ticks, giving a global cooldown of max(4, 7) = 7 and a
            // melee cooldown of 12; a dagger gives 2, 5 and 8.
            meleeWindupTicks = meleeWindup(weapon);
            globalCooldown = Math.max(4, meleeWindupTicks + 3);
            meleeCooldown = meleeCooldown(weapon);

            // The jump starts during the wind-up so the hit can land while airborne.
            tryStartCriticalJumpBeforeAttack();
            BetterCombatBridge.tryPlayAttackAnimation(guard, weapon, target);
            guard.swing(InteractionHand.MAIN_HAND, true);
        }

        private void handleBow(LivingEntity target, double distance, boolean canSee) {
            if (!canSee) {
                repositionToward(target, distance, 1.10D);
                return;
            }
            keepRangedDistance(target, distance);
            if (rangedCooldown > 0 || globalCooldown > 0) return;
            // Each bow shot costs 14 mana; without it, handleMelee runs, which only walks closer
            // when out of reach.
            if (!consumeMana(14)) {
                handleMelee(target, distance);
                return;
            }
            // Draws for 16 ticks, with a ranged cooldown of 24.
            queueRanged(target, CombatPlan.BOW, 16, 24);
        }

        private void handleCrossbow(LivingEntity target, double distance, boolean canSee) {
            if (!canSee) {
                repositionToward(target, distance, 1.10D);
                return;
            }
            keepRangedDistance(target, distance);
            if (rangedCooldown > 0 || globalCooldown > 0) return;
            // Crossbow shots cost 22 mana, draw for 22 ticks and have a ranged cooldown of 36.
            if (!consumeMana(22)) {
                handleMelee(target, distance);
                return;
            }
            queueRanged(target, CombatPlan.CROSSBOW, 22, 36);
        }

        private void handleTrident(LivingEntity target, double distance, boolean canSee) {
            if (!canSee) {
                repositionToward(target, distance, 1.10D);
                return;
            }
            keepRangedDistance(target, distance);
            if (rangedCooldown > 0 || globalCooldown > 0) return;
            // Trident throws cost 28 mana, wind up for 12 ticks and have a ranged cooldown of 42.
            if (!consumeMana(28)) {
                handleMelee(target, distance);
                return;
            }
            queueRanged(target, CombatPlan.TRIDENT, 12, 42);
        }

        private void handleSpell(LivingEntity target, double distance, boolean canSee) {
            if (!canSee) {
                repositionToward(target, distance, 1.05D);
                return;
            }
            keepRangedDistance(target, distance);
            ItemStack catalyst = guard.getMainHandItem();
            int manaCost = spellManaCost(catalyst);
            // consumeMana is evaluated last, so mana is spent only after both cooldowns have
            // expired.
            if (spellCooldown > 0 || globalCooldown > 0 || !consumeMana(manaCost)) return;

            BetterCombatBridge.tryPlaySpellAnimation(guard, catalyst, target);
            if (!IronSpellBridge.tryCastBestSpell(guard, target, catalyst)) {
                castFallbackArcaneBolt(target, catalyst);
            }
            guard.swing(InteractionHand.MAIN_HAND, true);
            // A 10-tick global cooldown follows every cast, plus the catalyst's own spell
            // cooldown.
            globalCooldown = 10;
            spellCooldown = spellCooldown(catalyst);
        }

        private void handleWeaponAbility(LivingEntity target, double distance, boolean canSee) {
            if (!canSee) {
                repositionToward(target, distance, 1.10D);
                return;
            }
            ItemStack weapon = guard.getMainHandItem();
            // Short-circuit order again spends mana only when both cooldowns are clear; otherwise
            // the guard falls back to melee.
            if (abilityCooldown > 0 || globalCooldown > 0 || !consumeMana(abilityManaCost(weapon))) {
                handleMelee(target, distance);
                return;
            }
            BetterCombatBridge.tryPlayAbilityAnimation(guard, weapon, target);
            performFallbackWeaponAbility(target, weapon);
            guard.swing(InteractionHand.MAIN_HAND, true);
            globalCooldown = 8;
            abilityCooldown = abilityCooldown(weapon);
        }

        private void queueRanged(LivingEntity target, CombatPlan plan, int drawTime, int cooldown) {
            queuedRangedTarget = target;
            queuedRangedPlan = plan;
            // The draw lasts at least 1 tick so the shot always goes through the countdown in
            // resolveQueuedActions.
            drawTicks = Math.max(1, drawTime);
            rangedCooldown = cooldown;
            // The global cooldown is the smaller of the cooldown and the draw plus 4: bow min(24,
            // 20) = 20, crossbow 26, trident 16.
            globalCooldown = Math.min(cooldown, drawTime + 4);
            guard.startUsingItem(InteractionHand.MAIN_HAND);
            BetterCombatBridge.tryPlayRangedAnimation(guard, guard.getMainHandItem(), target);
        }

        private void fireQueuedRanged(LivingEntity target) {
            if (target == null || !target.isAlive()) {
                queuedRangedTarget = null;
                queuedRangedPlan = CombatPlan.NONE;
                return;
            }
            // Plans other than the three projectile types fire nothing, but the swing and the
            // queue reset still happen.
            switch (queuedRangedPlan) {
                case BOW -> shootArrowAt(target, 1.8F, 5.0F, false);
                case CROSSBOW -> shootArrowAt(target, 2.25F, 3.0F, true);
                case TRIDENT -> throwTridentAt(target);
                default -> {}
            }
            guard.swing(InteractionHand.MAIN_HAND, true);
            queuedRangedTarget = null;
            queuedRangedPlan = CombatPlan.NONE;
        }

        private void keepRangedDistance(LivingEntity target, double distance) {
            // Closer than 6 blocks, the guard walks to the point mirrored away from the target,
            // one full separation farther off.
            if (distance < SAFE_RANGED_MIN_SQR) {
                guard.setSprinting(false);
                guard.getNavigation().moveTo(guard.getX() + (guard.getX() - target.getX()), guard.getY(), guard.getZ() + (guard.getZ() - target.getZ()), 1.0D);
                return;
            }
            // MAX_RANGED_SQR × 0.8 is 500, about 22.4 blocks; beyond that the guard closes in.
            if (distance > MAX_RANGED_SQR * 0.80D) {
                repositionToward(target, distance, 1.12D);
                return;
            }
            guard.getNavigation().stop();
            // Strafing is re-rolled every 20 to 39 ticks, with a 35% chance to flip each
            // direction.
            if (strafeTicks <= 0) {
                strafeTicks = 20 + guard.getRandom().nextInt(20);
                if (guard.getRandom().nextFloat() < 0.35F) strafeRight = !strafeRight;
                if (guard.getRandom().nextFloat() < 0.35F) strafeBack = !strafeBack;
            }
            // Forward -0.35 backs away while 0.15 edges in; sideways ±0.35 circles the target.
            guard.getMoveControl().strafe(strafeBack ? -0.35F : 0.15F, strafeRight ? 0.35F : -0.35F);
            guard.setSprinting(false);
        }

        private void repositionToward(LivingEntity target, double distance, double speed) {
            guard.stopUsingItem();
            // The guard sprints only when farther than 5 blocks (25 squared).
            guard.setSprinting(distance > 25.0D);
            guard.getNavigation().moveTo(target, speed);
        }

        private boolean tryDefend(LivingEntity target, double distance) {
            ItemStack offhand = guard.getItemBySlot(EquipmentSlot.OFFHAND);
            boolean hasShield = offhand.is(Items.SHIELD);
            // Without a shield in the offhand, defense is skipped.
            if (!hasShield) return false;
            if (defendTicks > 0) {
                if (!guard.isUsingItem()) guard.startUsingItem(InteractionHand.OFF_HAND);
                guard.getNavigation().stop();
                return true;
            }
            // Within 4 blocks (16 squared) there is a 3% chance per tick to raise the shield for
            // 10 to 19 ticks.
            if (distance < 16.0D && guard.getRandom().nextFloat() < 0.03F) {
                defendTicks = 10 + guard.getRandom().nextInt(10);
                guard.startUsingItem(InteractionHand.OFF_HAND);
                return true;
            }
            return false;
        }

        private boolean consumeMana(int amount) {
            // Negative costs are clamped to 0, which spendMana treats as free.
            return guard.spendMana(Math.max(0, amount));
        }

        private void equipBestWeaponFor(CombatPlan plan, double distance) {
            ItemStack current = guard.getMainHandItem();
            // A main-hand item that already fits the plan is kept without scoring anything.
            if (matchesPlan(current, plan)) return;
            int bestSlot = -1;
            // The current item's score is the baseline, so a slot replaces it only with a strictly
            // higher score.
            int bestScore = scoreWeapon(current, plan, distance);
            for (int i = 0; i < NpcEntity.MAIN_INVENTORY_SIZE; i++) {
                ItemStack candidate = guard.inventory.get(i);
                int score = scoreWeapon(candidate, plan, distance);
                if (score > bestScore) {
                    bestScore = score;
                    bestSlot = i;
                }
            }
            if (bestSlot >= 0) {
                // Swaps instead of discarding: the old main-hand item goes into the slot the new
                // weapon came from.
                ItemStack previous = current.copy();
                guard.setItemSlot(EquipmentSlot.MAINHAND, guard.inventory.get(bestSlot).copy());
                guard.inventory.set(bestSlot, previous);
            }
        }

        /**
         * Example: for BOW at 10 blocks (100 squared), an iron sword scores 1 + round(6 × 4) = 25
         * and a bow scores 1 + 100 + round(3 × 4) = 113, so the bow is equipped.
         */
        private int scoreWeapon(ItemStack stack, CombatPlan plan, double distance) {
            if (stack.isEmpty()) return 0;
            int base = 1;
            if (isIronSpellCatalyst(stack)) base += plan == CombatPlan.SPELL ? 120 : 45;
            if (isCrossbow(stack)) base += plan == CombatPlan.CROSSBOW ? 105 : 35;
            if (isBow(stack)) base += plan == CombatPlan.BOW ? 100 : 32;
            if (isTrident(stack)) base += plan == CombatPlan.TRIDENT ? 95 : 30;
            if (hasWeaponAbility(stack)) base += plan == CombatPlan.WEAPON_ABILITY ? 85 : 25;
            // Damage weighs 14 per point in melee reach and 4 per point beyond it.
            base += (int) Math.round(weaponDamageHint(stack) * (distance <= MELEE_RANGE_SQR ? 14.0D : 4.0D));
            // Bows, crossbows and catalysts lose 40 points when the plan is melee.
            if (plan == CombatPlan.MELEE && isRangedOnly(stack)) base -= 40;
            return base;
        }

        private boolean hasUsableRangedOption() {
            if (isRangedOrMagic(guard.getMainHandItem())) return true;
            // Checks the main hand first, then every main inventory slot.
            for (ItemStack stack : guard.inventory) if (isRangedOrMagic(stack)) return true;
            return false;
        }

        /**
         * Unlike choosePlan, this prefers spell, then crossbow, bow, trident and ability, checking
         * the main hand first and then the slots in order.
         */
        private CombatPlan bestInventoryRangedPlan() {
            ItemStack main = guard.getMainHandItem();
            if (isIronSpellCatalyst(main)) return CombatPlan.SPELL;
            if (isCrossbow(main)) return CombatPlan.CROSSBOW;
            if (isBow(main)) return CombatPlan.BOW;
            if (isTrident(main)) return CombatPlan.TRIDENT;
            if (hasWeaponAbility(main)) return CombatPlan.WEAPON_ABILITY;
            for (ItemStack stack : guard.inventory) {
                if (isIronSpellCatalyst(stack)) return CombatPlan.SPELL;
                if (isCrossbow(stack)) return CombatPlan.CROSSBOW;
                if (isBow(stack)) return CombatPlan.BOW;
                if (isTrident(stack)) return CombatPlan.TRIDENT;
                if (hasWeaponAbility(stack)) return CombatPlan.WEAPON_ABILITY;
            }
            return CombatPlan.MELEE;
        }

        private static boolean matchesPlan(ItemStack stack, CombatPlan plan) {
            return switch (plan) {
                // For melee, anything that is not ranged-only matches, including an empty hand,
                // tridents and ability weapons.
                case MELEE -> !isRangedOnly(stack);
                case BOW -> isBow(stack);
                case CROSSBOW -> isCrossbow(stack);
                case TRIDENT -> isTrident(stack);
                case SPELL -> isIronSpellCatalyst(stack);
                case WEAPON_ABILITY -> hasWeaponAbility(stack);
                default -> false;
            };
        }

        private static boolean isRangedOrMagic(ItemStack stack) {
            return isBow(stack) || isCrossbow(stack) || isTrident(stack) || isIronSpellCatalyst(stack) || hasWeaponAbility(stack);
        }

        private static boolean isRangedOnly(ItemStack stack) {
            // Tridents are left out, so they count as usable in melee.
            return isBow(stack) || isCrossbow(stack) || isIronSpellCatalyst(stack);
        }

        private static boolean isBow(ItemStack stack) { return !stack.isEmpty() && stack.getItem() instanceof BowItem; }
        private static boolean isCrossbow(ItemStack stack) { return !stack.isEmpty() && stack.getItem() instanceof CrossbowItem; }
        private static boolean isTrident(ItemStack stack) {
            if (stack.isEmpty()) return false;
            // A stack counts as a trident if it is the vanilla trident, uses the spear animation,
            // or has "trident" in its id.
            return stack.is(Items.TRIDENT) || stack.getUseAnimation() == UseAnim.SPEAR || itemId(stack).contains("trident");
        }

        private static boolean isIronSpellCatalyst(ItemStack stack) {
            if (stack.isEmpty()) return false;
            String id = itemId(stack);
            UseAnim anim = stack.getUseAnimation();
            // Matching is by substring of the lowercase registry id, so any item whose id contains
            // "staff" or "wand" counts as a catalyst.
            return id.startsWith("irons_spellbooks:")
                    || id.contains("staff")
                    || id.contains("wand")
                    || id.contains("spell_book")
                    || id.contains("spellbook")
                    || id.contains("tome")
                    || id.contains("catalyst")
                    || (anim == UseAnim.BOW && (id.contains("magic") || id.contains("spell")));
        }

        private static boolean hasWeaponAbility(ItemStack stack) {
            if (stack.isEmpty()) return false;
            String id = itemId(stack);
            // Also substring-based; for example, any id containing "dagger" counts as having a
            // weapon ability.
            return id.contains("skill") || id.contains("ability") || id.contains("special") || id.contains("katana") || id.contains("greatsword") || id.contains("scythe") || id.contains("spear") || id.contains("halberd") || id.contains("glaive") || id.contains("dagger");
        }

        private static String itemId(ItemStack stack) {
            if (stack == null || stack.isEmpty()) return "";
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            // Gives the full namespaced id in lowercase, or "" for an empty stack or unregistered
            // item.
            return id == null ? "" : id.toString().toLowerCase(Locale.ROOT);
        }

        private static int meleeWindup(ItemStack weapon) {
            String id = itemId(weapon);
            // The order of checks matters: "greatsword" and "axe" ids are caught before the dagger
            // branch, and "axe" also matches any id containing it, such as pickaxes.
            if (id.contains("greatsword") || id.contains("hammer") || id.contains("axe")) return 7;
            if (id.contains("dagger") || id.contains("knife")) return 2;
            if (id.contains("spear") || id.contains("halberd") || id.contains("glaive")) return 5;
            return 4;
        }

        private static int meleeCooldown(ItemStack weapon) {
            String id = itemId(weapon);
            // Heavy weapons wait 22 ticks, axes 18, spears and polearms 16, daggers 8, and
            // everything else 12.
            if (id.contains("greatsword") || id.contains("hammer")) return 22;
            if (id.contains("axe")) return 18;
            if (id.contains("dagger") || id.contains("knife")) return 8;
            if (id.contains("spear") || id.contains("halberd") || id.contains("glaive")) return 16;
            return 12;
        }

        private static int spellManaCost(ItemStack stack) {
            String id = itemId(stack);
            // Legendary or unique ids are checked first, so a legendary staff costs 95 mana but
            // still has the staff cooldown of 50.
            if (id.contains("legendary") || id.contains("unique")) return 95;
            if (id.contains("staff")) return 55;
            if (id.contains("wand")) return 40;
            return 50;
        }

        private static int spellCooldown(ItemStack stack) {
            String id = itemId(stack);
            if (id.contains("staff")) return 50;
            if (id.contains("wand")) return 32;
            return 42;
        }

        /**
         * Heavy weapons cost 45 mana, daggers 20, and others 32.
         */
        private static int abilityManaCost(ItemStack stack) {
            String id = itemId(stack);
            if (id.contains("greatsword") || id.contains("hammer")) return 45;
            if (id.contains("dagger") || id.contains("knife")) return 20;
            return 32;
        }

        private static int abilityCooldown(ItemStack stack) {
            String id = itemId(stack);
            if (id.contains("greatsword") || id.contains("hammer")) return 46;
            if (id.contains("dagger") || id.contains("knife")) return 18;
            return 32;
        }

        /**
         * A rough damage figure from the id, used only for scoring; unmatched ids such as bows get
         * 3.
         */
        private static double weaponDamageHint(ItemStack stack) {
            if (stack.isEmpty()) return 0.0D;
            String id = itemId(stack);
            if (id.contains("greatsword") || id.contains("hammer")) return 9.0D;
            if (id.contains("axe")) return 7.0D;
            if (id.contains("sword") || id.contains("katana")) return 6.0D;
            if (id.contains("spear") || id.contains("halberd") || id.contains("glaive") || id.contains("trident")) return 5.5D;
            if (id.contains("dagger") || id.contains("knife")) return 4.0D;
            return 3.0D;
        }

        private void shootArrowAt(LivingEntity target, float velocity, float inaccuracy, boolean crossbow) {
            ItemStack weapon = guard.getMainHandItem();
            // A new arrow stack is created for each shot, so no arrows are taken from the
            // inventory.
            Arrow arrow = new Arrow(guard.level(), guard, new ItemStack(Items.ARROW), weapon.copy());
            Vec3 from = guard.getEyePosition();
            Vec3 to = target.getEyePosition();
            double dx = to.x - from.x;
            double dy = to.y - from.y;
            double dz = to.z - from.z;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // With the base 4 attack damage, crossbow bolts deal 3.8 and bow arrows 3.2, with 2 as
            // the floor.
            arrow.setBaseDamage(Math.max(2.0D, guard.getAttributeValue(Attributes.ATTACK_DAMAGE) * (crossbow ? 0.95D : 0.80D)));
            // The aim is lifted by 12% of the horizontal distance to offset drop, e.g. 2.4 blocks
            // at 20 blocks away.
            arrow.shoot(dx, dy + horizontal * 0.12D, dz, velocity, inaccuracy);
            guard.level().addFreshEntity(arrow);
            guard.level().playSound(null, guard.blockPosition(), crossbow ? SoundEvents.CROSSBOW_SHOOT : SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 1.0F, 1.0F);
        }

        private void throwTridentAt(LivingEntity target) {
            ItemStack weapon = guard.getMainHandItem();
            // The thrown trident is a copy, so the main hand keeps its trident.
            ThrownTrident trident = new ThrownTrident(guard.level(), guard, weapon.copy());
            Vec3 from = guard.getEyePosition();
            Vec3 to = target.getEyePosition();
            double dx = to.x - from.x;
            double dy = to.y - from.y;
            double dz = to.z - from.z;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            trident.shoot(dx, dy + horizontal * 0.12D, dz, 1.7F, 4.0F);
            guard.level().addFreshEntity(trident);
            guard.level().playSound(null, guard.blockPosition(), SoundEvents.TRIDENT_THROW.value(), SoundSource.HOSTILE, 1.0F, 1.0F);
        }

        private void castFallbackArcaneBolt(LivingEntity target, ItemStack catalyst) {
            Vec3 look = guard.getViewVector(1.0F);
            // The fireball spawns 0.8 blocks ahead along the look vector, just below eye level,
            // then is re-aimed straight at the target's eyes at speed 1.25 with no spread.
            SmallFireball bolt = new SmallFireball(guard.level(), guard, look.normalize());
            bolt.setPos(guard.getX() + look.x * 0.8D, guard.getEyeY() - 0.15D, guard.getZ() + look.z * 0.8D);
            Vec3 from = guard.getEyePosition();
            Vec3 to = target.getEyePosition();
            Vec3 dir = to.subtract(from).normalize();
            bolt.shoot(dir.x, dir.y, dir.z, 1.25F, 0.0F);
            guard.level().addFreshEntity(bolt);
            guard.level().playSound(null, guard.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 1.2F);
        }

        private void performFallbackWeaponAbility(LivingEntity target, ItemStack weapon) {
            String id = itemId(weapon);
            // Polearms reach 5.5 blocks, other weapons 3.25.
            double range = id.contains("spear") || id.contains("halberd") || id.contains("glaive") ? 5.5D : 3.25D;
            // With 4 attack damage, heavy weapons deal 5.8 and others 4.6, with 2 as the floor.
            float damage = (float) Math.max(2.0D, guard.getAttributeValue(Attributes.ATTACK_DAMAGE) * (id.contains("greatsword") || id.contains("hammer") ? 1.45D : 1.15D));
            // The box is inflated by the range horizontally and 1.5 vertically, then narrowed to a
            // sphere by squared distance; every living entity in it other than the guard is a
            // candidate.
            for (LivingEntity nearby : guard.level().getEntitiesOfClass(LivingEntity.class, guard.getBoundingBox().inflate(range, 1.5D, range), entity -> entity != guard && entity.isAlive() && entity != null && entity.distanceToSqr(guard) <= range * range)) {
                if (nearby instanceof Player player && (player.isCreative() || player.isSpectator())) continue;
                // Entities other than the current target are hit only if the guard can see them.
                if (nearby != guard.getTarget() && !guard.hasLineOfSight(nearby)) continue;
                nearby.hurt(guard.damageSources().mobAttack(guard), damage);
                if (id.contains("hammer") || id.contains("greatsword")) {
                    // Heavy weapons also push each hit entity 0.45 horizontally away from the
                    // guard and 0.18 upward.
                    Vec3 push = nearby.position().subtract(guard.position()).normalize().scale(0.45D);
                    nearby.push(push.x, 0.18D, push.z);
                }
            }
            guard.level().playSound(null, guard.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 1.0F, 0.9F);
        }

        private enum CombatPlan { NONE, MELEE, BOW, CROSSBOW, TRIDENT, SPELL, WEAPON_ABILITY }

        private void resolveMeleeAttack(LivingEntity target) {
            if (target == null || !target.isAlive()) {
                queuedMeleeTarget = null;
                return;
            }
            // The regular attack runs first, and the bonus below is a separate hit.
            guard.doHurtTarget(target);

            // Airborne or just-jumped hits deal extra damage on top of the regular attack.
            if (!guard.onGround() || criticalJumpTicks > 0) {
                // With 4 attack damage the bonus is 2, with 1 as the floor.
                target.hurt(guard.damageSources().mobAttack(guard), (float) Math.max(1.0D, guard.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.50D));
            }
            queuedMeleeTarget = null;
        }

        private boolean tryStartCriticalJumpBeforeAttack() {
            // A jump needs the guard on the ground, no jump window still open, and a 25% roll.
            if (!guard.onGround() || criticalJumpTicks > 0 || guard.getRandom().nextFloat() > 0.25F) return false;
            Vec3 movement = guard.getDeltaMovement();
            // 0.42 is the standard jump velocity; hasImpulse marks the velocity change so it is
            // applied and synced.
            guard.setDeltaMovement(movement.x, 0.42D, movement.z);
            guard.hasImpulse = true;
            // The 18-tick window lets resolveMeleeAttack count the hit as critical even after
            // landing.
            criticalJumpTicks = 18;
            return true;
        }
    }

    /**
     * Optional BetterCombat integration, looked up by reflection so the mod stays optional.
     */
    private static final class BetterCombatBridge {
        static void tryPlayAttackAnimation(NpcEntity npc, ItemStack weapon, LivingEntity target) {
            // All four entry points share one lookup and differ only in the kind string passed to
            // String parameters.
            tryInvoke(npc, weapon, target, "attack");
        }

        static void tryPlayRangedAnimation(NpcEntity npc, ItemStack weapon, LivingEntity target) {
            tryInvoke(npc, weapon, target, "ranged");
        }

        static void tryPlaySpellAnimation(NpcEntity npc, ItemStack weapon, LivingEntity target) {
            tryInvoke(npc, weapon, target, "spell");
        }

        static void tryPlayAbilityAnimation(NpcEntity npc, ItemStack weapon, LivingEntity target) {
            tryInvoke(npc, weapon, target, "ability");
        }

        private static void tryInvoke(NpcEntity npc, ItemStack weapon, LivingEntity target, String kind) {
            // Runs only on the server.
            if (npc == null || npc.level().isClientSide) return;
            try {
                // If the class is absent, Class.forName throws and the catch ends the attempt
                // quietly.
                Class<?> helper = Class.forName("net.bettercombat.logic.PlayerAttackHelper");
                for (Method method : helper.getMethods()) {
                    String name = method.getName().toLowerCase(Locale.ROOT);
                    // Only public methods whose names mention attack, animation or swing are
                    // considered, in whatever order getMethods returns them.
                    if (!(name.contains("attack") || name.contains("animation") || name.contains("swing"))) continue;
                    Object[] args = buildArgs(method.getParameterTypes(), npc, weapon, target, kind);
                    if (args == null) continue;
                    // Invoked with a null receiver, so only static methods can succeed; any
                    // exception from invoke leaves the loop through the catch and no other method
                    // is tried.
                    method.invoke(null, args);
                    return;
                }
            } catch (Throwable ignored) {
                // BetterCombat is optional.
            }
        }

        private static Object[] buildArgs(Class<?>[] types, NpcEntity npc, ItemStack weapon, LivingEntity target, String kind) {
            // Fills each parameter by type; if any type is not covered, the method is skipped by
            // returning null.
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Class<?> type = types[i];
                // This branch comes first, so Entity, LivingEntity and Object parameters all
                // receive the NPC; the target is used only for types the NPC cannot fill.
                if (type.isAssignableFrom(npc.getClass()) || type.isAssignableFrom(LivingEntity.class)) {
                    args[i] = npc;
                } else if (type.isAssignableFrom(target.getClass())) {
                    args[i] = target;
                } else if (type.isAssignableFrom(ItemStack.class)) {
                    args[i] = weapon;
                } else if (type == InteractionHand.class) {
                    args[i] = InteractionHand.MAIN_HAND;
                } else if (type == String.class) {
                    args[i] = kind;
                } else if (type == boolean.class || type == Boolean.class) {
                    args[i] = Boolean.TRUE;
                } else if (type == int.class || type == Integer.class) {
                    // Numeric parameters get neutral values: 0 for ints, 1 for floats and doubles.
                    args[i] = 0;
                } else if (type == float.class || type == Float.class) {
                    args[i] = 1.0F;
                } else if (type == double.class || type == Double.class) {
                    args[i] = 1.0D;
                } else {
                    return null;
                }
            }
            return args;
        }
    }

    /**
     * Optional Iron's Spells hook. It only probes for the API and never casts, so the caller
     * always falls back to its own projectile.
     */
    private static final class IronSpellBridge {
        static boolean tryCastBestSpell(NpcEntity npc, LivingEntity target, ItemStack catalyst) {
            // A null argument, an empty catalyst or the client side returns false before any
            // probing.
            if (npc == null || target == null || catalyst.isEmpty() || npc.level().isClientSide) return false;
            return tryInvokeCommonSpellCast(npc, target, catalyst);
        }

        private static boolean tryInvokeCommonSpellCast(NpcEntity npc, LivingEntity target, ItemStack catalyst) {
            String[] candidates = new String[] {
                    "io.redspace.ironsspellbooks.api.spells.SpellData",
                    "io.redspace.ironsspellbooks.api.spells.AbstractSpell",
                    "io.redspace.ironsspellbooks.api.spells.CastSource"
            };
            // Each name is tried in turn; the first class that loads returns false, and if none
            // load the loop ends and false is returned as well.
            for (String candidate : candidates) {
                try {
                    Class.forName(candidate);
                    return false;
                } catch (Throwable ignored) {
                }
            }
            return false;
        }
    }
}
