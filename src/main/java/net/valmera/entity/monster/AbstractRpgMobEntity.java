/*
 * Base class for levelled RPG monsters whose per-type numbers come from an RpgMobType supplied by
 * each subclass. On the first server tick, or through initializeStatsAtLevel, a level is rolled
 * and turned into stats kept in the entity's persistent-data tag. applyStats maps those stats onto
 * vanilla attributes, and the getters read them back with type-based fallbacks. Each server tick
 * regenerates power, runs type passives and flight, and may fire a special that spends power,
 * while hurt, doHurtTarget and die add per-type combat effects. GeckoLib controllers play looping
 * movement clips plus one-shot clips fired through triggerAnim.
 */
package net.valmera.entity.monster;

import java.util.List;

import net.valmera.ModSounds;
import net.valmera.NbtCompat;
import net.valmera.entity.NpcEntity;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public abstract class AbstractRpgMobEntity extends Monster implements GeoEntity {
	/**
	 * Keys in the persistent-data tag. Stats are stored as ints and the two flags as booleans;
	 * current power is a double, so fractional regeneration can build up between whole points.
	 */
	private static final String INITIALIZED_KEY = "themod_rpg_initialized";
	private static final String LEVEL_KEY = "themod_rpg_level";
	private static final String STRENGTH_KEY = "themod_rpg_strength";
	private static final String DEXTERITY_KEY = "themod_rpg_dexterity";
	private static final String HEALTH_KEY = "themod_rpg_health";
	private static final String DEFENSE_KEY = "themod_rpg_defense";
	private static final String STAMINA_KEY = "themod_rpg_stamina";
	private static final String INTELLIGENCE_KEY = "themod_rpg_intelligence";
	private static final String CURRENT_POWER_KEY = "themod_rpg_current_power";
	private static final String REVIVED_KEY = "themod_rpg_revived";
	private static final String SKIN_SEED_KEY = "themod_rpg_skin_seed";
	/**
	 * This class only reads these two keys. When present they override current power
	 * (syncManagerPowerOverride, regeneratePower) and maximum power (rpgMaxPower).
	 */
	private static final String MANAGER_POWER_KEY = "themod_entity_power";
	private static final String MANAGER_MAX_POWER_KEY = "themod_entity_max_power";

	/**
	 * Name of the trigger-only animation controller and its clip keys. Every triggerAnim call must
	 * use these exact strings to match the controller built in registerControllers.
	 */
	private static final String ACTION_CONTROLLER = "actions";
	private static final String ATTACK_TRIGGER = "attack";
	private static final String HURT_TRIGGER = "hurt";
	private static final String DEATH_TRIGGER = "death";
	private static final String SPECIAL_TRIGGER = "special";
	private static final String SPAWN_TRIGGER = "spawn";
	/**
	 * Synced to clients so the renderer can read the skin seed. A value of 0 means not yet
	 * assigned, since randomizeSkinSeed never stores 0.
	 */
	private static final EntityDataAccessor<Integer> SKIN_SEED_DATA = SynchedEntityData.defineId(AbstractRpgMobEntity.class, EntityDataSerializers.INT);

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Not saved, so after a reload it starts false and ensureStatsInitialized reapplies attributes
	 * from the stored stats once.
	 */
	private boolean runtimeStatsReady;
	/**
	 * Tick of the last special. It is not saved and starts at 0, so the first special can fire
	 * once tickCount reaches the type's cooldown.
	 */
	private int lastSpecialTick;

	protected AbstractRpgMobEntity(EntityType<? extends Monster> entityType, Level level) {
		super(entityType, level);
		// The vanilla experience drop is zero; experienceReward computes a level-based amount
		// separately.
		this.xpReward = 0;
		// Gives each new mob a nonzero seed at once; readAdditionalSaveData replaces it when a
		// saved mob loads.
		this.randomizeSkinSeed();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// The default of 0 marks the seed as unset until the server's value arrives.
		builder.define(SKIN_SEED_DATA, 0);
	}

	public final int skinSeed() {
		int seed = this.entityData.get(SKIN_SEED_DATA);
		// Only the server assigns a missing seed, so a client never rolls its own value that would
		// differ from the server's; a client may briefly read 0.
		if (seed == 0 && !this.level().isClientSide()) {
			this.randomizeSkinSeed();
			seed = this.entityData.get(SKIN_SEED_DATA);
		}
		return seed;
	}

	public final void randomizeSkinSeed() {
		// nextInt covers the full int range; 0 is remapped to 1 so the unset marker is never
		// stored.
		int seed = this.random.nextInt();
		if (seed == 0) {
			seed = 1;
		}
		this.entityData.set(SKIN_SEED_DATA, seed);
		this.getPersistentData().putInt(SKIN_SEED_KEY, seed);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Goes through skinSeed, so a mob that has no seed yet gets one before it is written.
		tag.putInt(SKIN_SEED_KEY, this.skinSeed());
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Saves without the key receive a fresh random seed, and 0 is again mapped to 1.
		int seed = tag.contains(SKIN_SEED_KEY) ? tag.getInt(SKIN_SEED_KEY) : this.random.nextInt();
		if (seed == 0) {
			seed = 1;
		}
		this.entityData.set(SKIN_SEED_DATA, seed);
		this.getPersistentData().putInt(SKIN_SEED_KEY, seed);
	}

	/**
	 * Registration defaults. Once the mob initializes, applyStats overwrites every base value
	 * listed here except attack speed.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 20.0D)
				.add(Attributes.ATTACK_DAMAGE, 3.0D)
				.add(Attributes.ARMOR, 0.0D)
				.add(Attributes.ARMOR_TOUGHNESS, 0.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.25D)
				.add(Attributes.FOLLOW_RANGE, 32.0D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
				.add(Attributes.ATTACK_KNOCKBACK, 0.0D)
				.add(Attributes.ATTACK_SPEED, 4.0D);
	}

	/**
	 * Nearly every method reads numbers, flags and the id from this type. registerGoals calls it
	 * while the Mob constructor runs, so it must not depend on subclass fields set later.
	 */
	public abstract RpgMobType rpgType();

	@Override
	protected void registerGoals() {
		// Lower priority numbers win when goals conflict: floating first, then melee, then closing
		// in, with wandering and looking around last.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Ranged types chase at 1.05 times base speed instead of 1.22; tick separately pushes them
		// away when a target comes within about 3.5 blocks.
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, this.rpgType().ranged() ? 1.05D : 1.22D, false));
		this.goalSelector.addGoal(3, new MoveTowardsTargetGoal(this, 1.0D, (float) this.rpgType().followRange()));
		this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.85D));
		this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
		// Retaliation has top target priority, then players, then NPCs.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
		// NPCs flagged intangible, immortal or peaceful are never chosen by this goal.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, NpcEntity.class, true,
				target -> target instanceof NpcEntity npc
						&& !npc.isNpcIntangible() && !npc.isNpcImmortal() && !npc.isPeacefulProfile()));
	}

	/**
	 * Called every server tick. The first time, it rolls a random level in the type's range and
	 * fully initializes. After a load the stats exist but runtimeStatsReady is false, so
	 * attributes are rebuilt from the saved stats without healing. Otherwise it returns at once.
	 */
	public final void ensureStatsInitialized() {
		CompoundTag tag = this.getPersistentData();
		if (NbtCompat.getBoolean(tag, INITIALIZED_KEY, false)) {
			if (!this.runtimeStatsReady) {
				this.applyStats(false);
				this.runtimeStatsReady = true;
			}
			return;
		}
		this.initializeStatsAtLevel(this.randomBetween(this.rpgType().minLevel(), this.rpgType().maxLevel()));
	}

	public final void initializeStatsAtLevel(int requestedLevel) {
		// Requests outside the type's range are clamped, so callers may pass any int. levelSteps
		// counts levels above the minimum: with a minimum of 1, level 5 gives 4 steps, so a
		// non-boss gets a health scale of 1 + 4*0.075 = 1.3 and a damage scale of 1 + 4*0.055 =
		// 1.22.
		int level = Mth.clamp(requestedLevel, this.rpgType().minLevel(), this.rpgType().maxLevel());
		double levelSteps = Math.max(0, level - this.rpgType().minLevel());
		double healthScale = 1.0D + (levelSteps * (this.rpgType().boss() ? 0.095D : 0.075D));
		double damageScale = 1.0D + (levelSteps * (this.rpgType().boss() ? 0.070D : 0.055D));
		double armorGrowth = levelSteps * (this.rpgType().boss() ? 0.65D : 0.38D);
		// Speed grows 1.2% per step but caps at +18%, which is reached at 15 steps.
		double speedScale = 1.0D + Math.min(0.18D, levelSteps * 0.012D);
		CompoundTag tag = this.getPersistentData();
		// The tag writes come before computedMaxPower and applyStats because both read the stats
		// back from this tag; in the other order they would use fallback values.
		tag.putBoolean(INITIALIZED_KEY, true);
		tag.putInt(LEVEL_KEY, level);
		// Example with base health 20, damage 3, armor 2 and speed 0.25 at level 5 (4 steps,
		// non-boss): health round(26.0) = 26, strength round(3*1.22*2) = 7, defense round((2 +
		// 1.52)*2) = 7, dexterity round(0.25*1.048*50) = 13. Strength, defense and dexterity are
		// stored scaled up, and applyStats divides them back.
		tag.putInt(HEALTH_KEY, Math.max(1, (int) Math.round(this.rpgType().baseHealth() * healthScale)));
		tag.putInt(STRENGTH_KEY, Math.max(1, (int) Math.round(this.rpgType().baseDamage() * damageScale * 2.0D)));
		tag.putInt(DEFENSE_KEY, Math.max(0, (int) Math.round((this.rpgType().baseArmor() + armorGrowth) * 2.0D)));
		tag.putInt(DEXTERITY_KEY, Math.max(1, (int) Math.round(this.rpgType().baseSpeed() * speedScale * 50.0D)));
		// Stamina for the same example is round(20*0.28 + 5*2.25) = round(16.85) = 17.
		// Intelligence gains 2 per level for ranged types and 1 otherwise.
		tag.putInt(STAMINA_KEY, Math.max(1, (int) Math.round(this.rpgType().baseHealth() * 0.28D + level * 2.25D)));
		tag.putInt(INTELLIGENCE_KEY, Math.max(1, this.rpgType().baseIntelligence() + level * (this.rpgType().ranged() ? 2 : 1)));
		// A freshly initialized mob starts with full power.
		tag.putDouble(CURRENT_POWER_KEY, this.computedMaxPower());
		// Heals to the new maximum and marks the runtime state ready, so ensureStatsInitialized
		// skips the reload path afterwards.
		this.applyStats(true);
		this.runtimeStatsReady = true;
		this.triggerAnim(ACTION_CONTROLLER, SPAWN_TRIGGER);
	}

	/**
	 * Maps stored stats onto attribute base values. With the example stats, attack damage is 7*0.5
	 * = 3.5, armor 3.5, speed 13/50 = 0.26 and attack knockback 7/30, about 0.23 (capped at 3).
	 * Only fresh initialization passes healToFull; otherwise health is just trimmed to a lowered
	 * maximum.
	 */
	public final void applyStats(boolean healToFull) {
		this.setAttributeBase(Attributes.MAX_HEALTH, this.rpgHealth());
		this.setAttributeBase(Attributes.ATTACK_DAMAGE, this.rpgStrength() * 0.5D);
		this.setAttributeBase(Attributes.ARMOR, this.rpgDefense() * 0.5D);
		// Toughness adds 0.2 per level above the minimum, and follow range adds 0.2 per
		// intelligence point. Knockback resistance adds 0.008 per level and stays within 0..1: a
		// base of 0.1 at level 20 gives 0.26.
		this.setAttributeBase(Attributes.ARMOR_TOUGHNESS, this.rpgType().armorToughness() + Math.max(0, this.rpgLevel() - this.rpgType().minLevel()) * 0.2D);
		this.setAttributeBase(Attributes.MOVEMENT_SPEED, this.rpgDexterity() / 50.0D);
		this.setAttributeBase(Attributes.FOLLOW_RANGE, this.rpgType().followRange() + this.rpgIntelligence() * 0.2D);
		this.setAttributeBase(Attributes.KNOCKBACK_RESISTANCE, Mth.clamp(this.rpgType().knockbackResistance() + this.rpgLevel() * 0.008D, 0.0D, 1.0D));
		this.setAttributeBase(Attributes.ATTACK_KNOCKBACK, Math.min(3.0D, this.rpgStrength() / 30.0D));
		// A name given by a player or a command is kept. The generated name also counts as custom,
		// so once it is set, later calls leave the level label as it was.
		if (!this.hasCustomName()) {
			this.setCustomName(Component.translatable("entity.themod." + this.rpgType().id())
					.append(Component.literal(" [" + this.rpgType().rank() + "] LVL " + this.rpgLevel())));
			// Bosses show the label at all times; others show it only when looked at up close.
			this.setCustomNameVisible(this.rpgType().boss());
		}
		if (healToFull) {
			this.setHealth(this.getMaxHealth());
		} else if (this.getHealth() > this.getMaxHealth()) {
			this.setHealth(this.getMaxHealth());
		}
	}

	/**
	 * Attributes this entity does not have are skipped instead of failing.
	 */
	private void setAttributeBase(Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, double value) {
		AttributeInstance instance = this.getAttribute(attribute);
		if (instance != null) {
			instance.setBaseValue(value);
		}
	}

	/**
	 * A missing level falls back to the type minimum, and stored values are clamped to the type's
	 * range.
	 */
	public final int rpgLevel() {
		return Mth.clamp(NbtCompat.getInt(this.getPersistentData(), LEVEL_KEY, this.rpgType().minLevel()), this.rpgType().minLevel(), this.rpgType().maxLevel());
	}

	/**
	 * These getters return stored stats, or unscaled type-based values before initialization. They
	 * use the same scaling as initializeStatsAtLevel, so applyStats then yields the type's base
	 * attributes.
	 */
	public final int rpgStrength() {
		return NbtCompat.getInt(this.getPersistentData(), STRENGTH_KEY, (int) Math.round(this.rpgType().baseDamage() * 2.0D));
	}

	public final int rpgDexterity() {
		return NbtCompat.getInt(this.getPersistentData(), DEXTERITY_KEY, (int) Math.round(this.rpgType().baseSpeed() * 50.0D));
	}

	public final int rpgHealth() {
		return NbtCompat.getInt(this.getPersistentData(), HEALTH_KEY, (int) Math.round(this.rpgType().baseHealth()));
	}

	public final int rpgDefense() {
		return NbtCompat.getInt(this.getPersistentData(), DEFENSE_KEY, (int) Math.round(this.rpgType().baseArmor() * 2.0D));
	}

	public final int rpgStamina() {
		return NbtCompat.getInt(this.getPersistentData(), STAMINA_KEY, 10);
	}

	public final int rpgIntelligence() {
		return NbtCompat.getInt(this.getPersistentData(), INTELLIGENCE_KEY, this.rpgType().baseIntelligence());
	}

	/**
	 * A manager-set maximum wins, rounded and at least 1; otherwise the formula based on stats
	 * applies.
	 */
	public final int rpgMaxPower() {
		CompoundTag tag = this.getPersistentData();
		if (tag.contains(MANAGER_MAX_POWER_KEY)) {
			return Math.max(1, (int) Math.round(tag.getDouble(MANAGER_MAX_POWER_KEY)));
		}
		return this.computedMaxPower();
	}

	public final int rpgPower() {
		// Missing current power reads as full. The result is rounded and kept between 0 and the
		// maximum.
		return Mth.clamp((int) Math.round(NbtCompat.getDouble(this.getPersistentData(), CURRENT_POWER_KEY, this.rpgMaxPower())), 0, this.rpgMaxPower());
	}

	/**
	 * Copies a manager-set current power into this class's own key, clamped to 0..max. Without
	 * one, it only trims current power that exceeds a lowered maximum.
	 */
	public final void syncManagerPowerOverride() {
		CompoundTag tag = this.getPersistentData();
		int maximum = this.rpgMaxPower();
		if (tag.contains(MANAGER_POWER_KEY)) {
			tag.putDouble(CURRENT_POWER_KEY, Mth.clamp(tag.getDouble(MANAGER_POWER_KEY), 0.0D, maximum));
		} else if (this.rpgPower() > maximum) {
			tag.putDouble(CURRENT_POWER_KEY, maximum);
		}
	}

	private int computedMaxPower() {
		// Example: intelligence 6, stamina 17 and level 5 give 30 + 18 + 17 + 10 = 75; the result
		// is never below 30.
		return Math.max(30, 30 + this.rpgIntelligence() * 3 + this.rpgStamina() + this.rpgLevel() * 2);
	}

	public int experienceReward() {
		// Example: base health 20 at level 5 for a non-boss gives round(3.2) + 10 = 13. Bosses get
		// 5 per level instead of 2, and the floor is 4.
		return Math.max(4, (int) Math.round(this.rpgType().baseHealth() * 0.16D) + this.rpgLevel() * (this.rpgType().boss() ? 5 : 2));
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// Blends over 5 ticks and plays exactly one looping or held clip. Flying types in the air
		// fly, other airborne mobs hold the run clip, moving mobs run above 0.17 blocks per tick
		// horizontally and walk below that, and everything else idles.
		controllers.add(new AnimationController<>(this, "main", 5, state -> {
			if (this.rpgType().flying() && !this.onGround()) {
				return state.setAndContinue(RawAnimation.begin().thenLoop(this.animationName("fly")));
			}
			if (!this.onGround() && !this.rpgType().flying()) {
				return state.setAndContinue(RawAnimation.begin().thenPlayAndHold(this.animationName("run")));
			}
			if (state.isMoving()) {
				String movement = this.getDeltaMovement().horizontalDistance() > 0.17D ? "run" : "walk";
				return state.setAndContinue(RawAnimation.begin().thenLoop(this.animationName(movement)));
			}
			return state.setAndContinue(RawAnimation.begin().thenLoop(this.animationName("idle")));
		}));
		// Its default state is STOP, so it plays nothing until one of the keys below is triggered;
		// each triggered clip plays once.
		controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, state -> PlayState.STOP)
				.receiveTriggeredAnimations()
				.triggerableAnim(ATTACK_TRIGGER, RawAnimation.begin().thenPlay(this.animationName("attack")))
				.triggerableAnim(HURT_TRIGGER, RawAnimation.begin().thenPlay(this.animationName("hurt")))
				.triggerableAnim(DEATH_TRIGGER, RawAnimation.begin().thenPlay(this.animationName("death")))
				.triggerableAnim(SPECIAL_TRIGGER, RawAnimation.begin().thenPlay(this.animationName("special")))
				.triggerableAnim(SPAWN_TRIGGER, RawAnimation.begin().thenPlay(this.animationName("spawn"))));
	}

	private String animationName(String animation) {
		// Clip names are built from the type id, so each model's animation file must use the form
		// animation.<id>.<clip>.
		return "animation." + this.rpgType().id() + "." + animation;
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.animationCache;
	}

	@Override
	public boolean fireImmune() {
		// Either the type flag or the entity type's own setting makes the mob fire immune.
		return this.rpgType().fireImmune() || super.fireImmune();
	}

	@Override
	protected SoundEvent getAmbientSound() {
		// Ambient, hurt and death sounds are all looked up per type.
		return ModSounds.mobAmbient(this.rpgType());
	}

	@Override
	protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source) {
		return ModSounds.mobHurt(this.rpgType());
	}

	@Override
	protected SoundEvent getDeathSound() {
		return ModSounds.mobDeath(this.rpgType());
	}

	@Override
	public void tick() {
		super.tick();
		// Everything below runs only on the server; stats, power and ability effects are not
		// simulated on clients.
		if (this.level().isClientSide()) {
			return;
		}
		// Cheap after the first call, and it also covers mobs that were just loaded.
		this.ensureStatsInitialized();
		// Regeneration and passives run once per second. Their buffs last 40 ticks, so each
		// refresh overlaps the next.
		if (this.tickCount % 20 == 0) {
			this.regeneratePower();
			this.applyEnvironmentPassives();
		}
		// Runs every tick so gravity flags and vertical nudges stay current.
		this.updateFlightAndGhostMovement();
		LivingEntity target = this.getTarget();
		// Ranged mobs back away from targets that get too close
		if (target != null && target.isAlive() && this.rpgType().ranged() && this.distanceToSqr(target) < 12.0D) {
			// A squared distance below 12 is about 3.46 blocks. Each tick adds 0.045 of horizontal
			// velocity straight away from the target and leaves vertical motion alone.
			Vec3 away = this.position().subtract(target.position()).normalize().scale(0.045D);
			this.setDeltaMovement(this.getDeltaMovement().add(away.x, 0.0D, away.z));
		}
		// Specials reach a target within 4 blocks (the smallest area the abilities hit) in sight
		if (target != null && target.isAlive() && this.tickCount - this.lastSpecialTick >= this.rpgType().specialCooldown()
				&& this.distanceToSqr(target) <= 16.0D && this.hasLineOfSight(target) && this.consumePower(this.rpgType().specialCost())) {
			// The cooldown is measured from here. Power was already spent by consumePower in the
			// condition, which short-circuit evaluation only reaches after every earlier check
			// passes.
			this.lastSpecialTick = this.tickCount;
			this.triggerAnim(ACTION_CONTROLLER, SPECIAL_TRIGGER);
			this.playAbilitySound(ModSounds.mobSpecial(this.rpgType()), 1.0F);
			this.useSpecial(target);
		}
	}

	private void useSpecial(LivingEntity target) {
		// A type whose power has no case here still spends power and plays the special sound, but
		// no effect is applied.
		switch (this.rpgType().power()) {
			case FAIRY_PRISMATIC_BLESSING -> this.fairyPrismaticBlessing(target);
			case DEMON_INFERNAL_NOVA -> this.demonInfernalNova(target);
			case CELESTIAL_JUDGMENT_PULSE -> this.celestialPulse(target);
			case ELF_ARCANE_VOLLEY -> this.elfArcaneVolley(target);
			case GOBLIN_SMOKE_RAID -> this.goblinSmokeRaid(target);
			case WEREWOLF_PACK_HOWL -> this.werewolfHowl(target);
			case NECROMANCER_GRAVE_CALL -> this.necromancerSummon(target);
			case BLACK_KNIGHT_BULWARK_CHARGE -> this.blackKnightBulwarkCharge(target);
			case SPECTER_SOUL_PHASE -> this.specterSoulPhase(target);
			case PHOENIX_SOLAR_REBIRTH -> this.phoenixSolarRebirthStrike(target);
			case BANDIT_SHADOW_AMBUSH -> this.banditShadowAmbush(target);
			case VAMPIRE_MIST_STEP -> this.vampireMistStep(target);
			case CORRUPTED_ALCHEMIST_MUTAGEN -> this.alchemistMixture(target);
			case CRYSTAL_GOLEM_PRISM_LANCE -> this.crystalGolemPrismLance(target);
			case DJINN_DESERT_WHIRLWIND -> this.whirlwind(target);
			case GARGOYLE_STONE_DIVE -> this.gargoyleStoneDive(target);
			default -> {
			}
		}
	}

	private void regeneratePower() {
		CompoundTag tag = this.getPersistentData();
		// If current power was never stored, it starts from the manager value when there is one,
		// and otherwise at full.
		double current = NbtCompat.getDouble(tag, CURRENT_POWER_KEY, tag.contains(MANAGER_POWER_KEY) ? tag.getDouble(MANAGER_POWER_KEY) : this.rpgMaxPower());
		// Example: intelligence 20 restores 1 + 0.7 = 1.7 power per call, which is once per
		// second, capped at the maximum.
		double regen = 1.0D + this.rpgIntelligence() * 0.035D;
		tag.putDouble(CURRENT_POWER_KEY, Math.min(this.rpgMaxPower(), current + regen));
	}

	private boolean consumePower(int amount) {
		// Works on the rounded int power, so any fraction is dropped when spending: 12.7 stored
		// reads as 13, and spending 10 stores 3.0.
		int current = this.rpgPower();
		// Fails without spending anything when power is short.
		if (current < amount) {
			return false;
		}
		this.getPersistentData().putDouble(CURRENT_POWER_KEY, current - amount);
		return true;
	}

	/**
	 * Most buffs here use a 40-tick effect that is refreshed only when it is missing or has under
	 * 20 ticks left, so it stays active without resetting every second. Werewolf weakness by day
	 * is the exception and is reapplied on each call.
	 */
	private void applyEnvironmentPassives() {
		LivingEntity target = this.getTarget();
		switch (this.rpgType()) {
			case VAMPIRE -> {
				// Vampires burn in clear daylight under open sky. At night, while hurt, they heal
				// 1 + 0.08 per level, which is 1.8 at level 10.
				if (this.level().isDay() && !this.level().isRaining() && this.level().canSeeSky(this.blockPosition())) {
					this.igniteForSeconds(3.0F);
				} else if (this.level().isNight() && this.getHealth() < this.getMaxHealth()) {
					this.heal(1.0F + this.rpgLevel() * 0.08F);
				}
			}
			case ELF -> {
				// Leaves in the mob's own block or any of its six neighbours grant speed. In light
				// below 8 with no target, they also grant invisibility.
				if (this.nearLeaves()) {
					if (!this.hasEffect(MobEffects.MOVEMENT_SPEED) || this.getEffect(MobEffects.MOVEMENT_SPEED).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false));
					}
					if (this.level().getMaxLocalRawBrightness(this.blockPosition()) < 8 && target == null
							&& (!this.hasEffect(MobEffects.INVISIBILITY) || this.getEffect(MobEffects.INVISIBILITY).getDuration() < 20)) {
						this.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false));
					}
				}
			}
			case GOBLIN -> {
				int allies = 0;
				// The box includes this goblin, since it is alive, so a count of 2 means itself
				// plus one other goblin within 6 blocks.
				for (AbstractRpgMobEntity mob : this.nearbyRpgMobs(6.0D)) {
					if (mob.rpgType() == RpgMobType.GOBLIN) {
						allies++;
					}
				}
				if (allies >= 2) {
					if (!this.hasEffect(MobEffects.DAMAGE_BOOST) || this.getEffect(MobEffects.DAMAGE_BOOST).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 0, false, false));
					}
					if (!this.hasEffect(MobEffects.MOVEMENT_SPEED) || this.getEffect(MobEffects.MOVEMENT_SPEED).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false));
					}
				}
			}
			case WEREWOLF -> {
				// Night gives strength and speed, and day gives weakness.
				if (this.level().isNight()) {
					if (!this.hasEffect(MobEffects.DAMAGE_BOOST) || this.getEffect(MobEffects.DAMAGE_BOOST).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 40, 0, false, false));
					}
					if (!this.hasEffect(MobEffects.MOVEMENT_SPEED) || this.getEffect(MobEffects.MOVEMENT_SPEED).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false));
					}
				} else if (this.level().isDay()) {
					this.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false));
				}
				// Gives speed level 2 against a target below half health, using the same refresh
				// check as the other speed buffs.
				if (target != null && target.getHealth() < target.getMaxHealth() * 0.50F
						&& (!this.hasEffect(MobEffects.MOVEMENT_SPEED) || this.getEffect(MobEffects.MOVEMENT_SPEED).getDuration() < 20)) {
					this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 1, false, false));
				}
			}
			case CRYSTAL_GOLEM -> {
				// Above 66% health the golem gets resistance II, and between 33% and 66% it gets
				// resistance I; below a third, no resistance is renewed.
				if (this.getHealth() > this.getMaxHealth() * 0.66F) {
					if (!this.hasEffect(MobEffects.DAMAGE_RESISTANCE) || this.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 1, false, false));
					}
				} else if (this.getHealth() > this.getMaxHealth() * 0.33F && (!this.hasEffect(MobEffects.DAMAGE_RESISTANCE) || this.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration() < 20)) {
					this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 0, false, false));
				}
			}
			case GARGOYLE -> {
				// Without a target the gargoyle rests with resistance III and gravity on.
				// updateFlightAndGhostMovement leaves its gravity flag alone, so this setting
				// holds.
				if (target == null) {
					if (!this.hasEffect(MobEffects.DAMAGE_RESISTANCE) || this.getEffect(MobEffects.DAMAGE_RESISTANCE).getDuration() < 20) {
						this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 40, 2, false, false));
					}
					this.setNoGravity(false);
				}
			}
			default -> {
			}
		}
	}

	private void updateFlightAndGhostMovement() {
		// Flying types fly, except a gargoyle with no target, which stays grounded.
		boolean activeFlight = this.rpgType().flying() && !(this.rpgType() == RpgMobType.GARGOYLE && this.getTarget() == null);
		if (activeFlight) {
			this.setNoGravity(true);
			// Clearing fall distance means landing after flight deals no fall damage.
			this.fallDistance = 0.0F;
			LivingEntity target = this.getTarget();
			if (target != null) {
				// Aims 1.5 blocks above the target, or 3.5 for the phoenix. The nudge is 3.5% of
				// the gap per tick, capped at 0.18: a 6-block gap gives 0.21, which is clamped to
				// 0.18.
				double desiredY = target.getY() + (this.rpgType() == RpgMobType.PHOENIX ? 3.5D : 1.5D);
				double vertical = Mth.clamp((desiredY - this.getY()) * 0.035D, -0.18D, 0.18D);
				this.setDeltaMovement(this.getDeltaMovement().add(0.0D, vertical, 0.0D));
			} else if (this.tickCount % 40 < 20) {
				this.setDeltaMovement(this.getDeltaMovement().add(0.0D, 0.008D, 0.0D));
			} else {
				this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.008D, 0.0D));
			}
		} else if (this.rpgType() != RpgMobType.GARGOYLE) {
			this.setNoGravity(false);
		}
		// Specters pass through blocks. The flag is set every tick, so other types keep their
		// collision.
		this.noPhysics = this.rpgType() == RpgMobType.SPECTER;
	}

	@Override
	public boolean doHurtTarget(Entity entity) {
		// The extra effects run only when the vanilla attack landed.
		boolean hit = super.doHurtTarget(entity);
		if (!hit) {
			return false;
		}
		this.triggerAnim(ACTION_CONTROLLER, ATTACK_TRIGGER);
		// Pitch varies between 0.92 and 1.08.
		this.playSound(ModSounds.mobAttack(this.rpgType()), 1.0F, 0.92F + this.random.nextFloat() * 0.16F);
		if (entity instanceof LivingEntity target) {
			switch (this.rpgType()) {
				case VAMPIRE -> {
					target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0));
					// Vampire lifesteal is 20% of attack damage, at least 1.
					this.heal(Math.max(1.0F, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.20F));
				}
				case GOBLIN, BANDIT -> this.tryStealOffhand(target);
				case WEREWOLF -> target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
				case DEMON -> {
					target.igniteForSeconds(4.0F);
					// The marks live on the target, so hits from any demon-type mob add to the
					// same count. The third hit clears them and sets off a 3.5-block blast at 65%
					// of attack damage.
					int marks = NbtCompat.getInt(target.getPersistentData(), "themod_infernal_marks", 0) + 1;
					if (marks >= 3) {
						target.getPersistentData().putInt("themod_infernal_marks", 0);
						this.areaDamage(3.5D, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.65F, 0.65D);
						this.particles(ParticleTypes.FLAME, 36, 0.8D);
					} else {
						target.getPersistentData().putInt("themod_infernal_marks", marks);
					}
				}
				case CELESTIAL -> {
					// Adds half of attack damage only against demons, vampires and skeletons.
					if (target instanceof DemonEntity || target instanceof VampireEntity || target instanceof net.minecraft.world.entity.monster.Skeleton) {
						target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.50F);
					}
				}
				case SPECTER -> {
					target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
					target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));
				}
				case PHOENIX -> target.igniteForSeconds(4.0F);
				default -> {
				}
			}
		}
		return true;
	}

	@Override
	public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
		// At most one of the multipliers below applies, since each checks a different type.
		float adjusted = amount;
		Entity attacker = source.getEntity();
		// The attacker counts as in front when the direction to it is within about 78 degrees of
		// the look direction (dot product above 0.2); such hits deal 40%.
		if (this.rpgType() == RpgMobType.BLACK_KNIGHT && attacker != null && this.attackerInFront(attacker)) {
			adjusted *= 0.40F;
		}
		if (this.rpgType() == RpgMobType.CRYSTAL_GOLEM && source.is(DamageTypeTags.IS_PROJECTILE)) {
			adjusted *= 0.55F;
		}
		// A pickaxe in the attacker's main hand deals 160% to gargoyles.
		if (this.rpgType() == RpgMobType.GARGOYLE && attacker instanceof LivingEntity living && living.getMainHandItem().is(ItemTags.PICKAXES)) {
			adjusted *= 1.60F;
		}
		// A phoenix survives its first lethal hit once
		if (this.rpgType() == RpgMobType.PHOENIX && adjusted >= this.getHealth() && !NbtCompat.getBoolean(this.getPersistentData(), REVIVED_KEY, false)) {
			// The flag is saved in persistent data, so the revive happens only once per mob, even
			// across reloads. The hit is cancelled, and health is set to 65% of maximum.
			this.getPersistentData().putBoolean(REVIVED_KEY, true);
			this.setHealth(this.getMaxHealth() * 0.65F);
			this.particles(ParticleTypes.FLAME, 80, 1.2D);
			return false;
		}
		boolean hurt = super.hurt(source, adjusted);
		if (hurt) {
			this.triggerAnim(ACTION_CONTROLLER, HURT_TRIGGER);
			// After a landed projectile hit, a crystal golem deals 25% of the adjusted damage back
			// to the projectile's living owner.
			if (this.rpgType() == RpgMobType.CRYSTAL_GOLEM && source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof LivingEntity owner) {
				owner.hurt(this.damageSources().mobAttack(this), adjusted * 0.25F);
			}
		}
		return hurt;
	}

	@Override
	public void die(net.minecraft.world.damagesource.DamageSource source) {
		// These death effects run on the server only. The dying mob has no health left, so the
		// isAlive filter in nearbyRpgMobs leaves it out of the celestial heal.
		if (!this.level().isClientSide()) {
			if (this.rpgType() == RpgMobType.CELESTIAL) {
				for (AbstractRpgMobEntity ally : this.nearbyRpgMobs(8.0D)) {
					// Heals 5 + 0.3 per level to each RPG mob within 8 blocks, which is 8 at level
					// 10.
					ally.heal(5.0F + this.rpgLevel() * 0.3F);
				}
				this.particles(ParticleTypes.END_ROD, 50, 1.0D);
			}
			if (this.rpgType() == RpgMobType.CRYSTAL_GOLEM) {
				// The golem bursts for 65% of its attack damage within 4 blocks.
				this.areaDamage(4.0D, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.65F, 0.8D);
				this.particles(ParticleTypes.ENCHANT, 60, 1.2D);
			}
			this.triggerAnim(ACTION_CONTROLLER, DEATH_TRIGGER);
		}
		super.die(source);
	}

	/**
	 * The specials below are chosen by useSpecial. Those that deal damage scale it from the
	 * current attack damage attribute value.
	 */
	protected final void demonInfernalNova(LivingEntity target) {
		// Ignites the same enemies that the 4.5-block blast hits. The target gets wither even when
		// it is outside the blast.
		this.areaDamage(4.5D, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.80F, 1.1D);
		this.nearbyEnemies(4.5D).forEach(enemy -> enemy.igniteForSeconds(4.0F));
		target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0));
		this.particles(ParticleTypes.FLAME, 48, 1.0D);
	}

	protected final void fairyPrismaticBlessing(LivingEntity target) {
		// Heals 4 + 0.18 per intelligence point, which is 7.6 at intelligence 20.
		this.heal(4.0F + this.rpgIntelligence() * 0.18F);
		this.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1));
		this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
		target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 120, 0));
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0));
		this.particles(ParticleTypes.END_ROD, 38, 0.8D);
	}

	protected final void elfArcaneVolley(LivingEntity target) {
		// Three shots at 52% each add up to about 1.56 times attack damage when all of them land.
		this.tripleArcaneShot(target, 0.52F, MobEffects.MOVEMENT_SLOWDOWN);
		target.addEffect(new MobEffectInstance(MobEffects.GLOWING, 100, 0));
	}

	protected final void goblinSmokeRaid(LivingEntity target) {
		// The steal roll succeeds 24% of the time, but the speed, strength and smoke always
		// follow.
		this.tryStealOffhand(target);
		this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 1));
		this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 80, 0));
		this.smokeBurst();
	}

	protected final void blackKnightBulwarkCharge(LivingEntity target) {
		this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 1));
		this.chargeAndSlam(target, 1.0D, 1.2F);
	}

	protected final void specterSoulPhase(LivingEntity target) {
		this.setInvisible(true);
		this.rangedHit(target, 0.75F, MobEffects.MOVEMENT_SLOWDOWN, 100, 1);
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
		this.setInvisible(false);
	}

	protected final void phoenixSolarRebirthStrike(LivingEntity target) {
		// Deals 110% damage and 6 seconds of fire, and heals the phoenix 3 + 0.2 per level.
		this.rangedHit(target, 1.10F, MobEffects.WEAKNESS, 60, 0);
		target.igniteForSeconds(6.0F);
		this.heal(3.0F + this.rpgLevel() * 0.20F);
		this.particles(ParticleTypes.FLAME, 56, 1.2D);
	}

	protected final void banditShadowAmbush(LivingEntity target) {
		this.smokeBurst();
		// Smoke comes first, so the caster is already invisible when the 115% hit and the
		// blindness land.
		this.rangedHit(target, 1.15F, MobEffects.BLINDNESS, 40, 0);
	}

	protected final void vampireMistStep(LivingEntity target) {
		// Heals half of attack damage, at least 2.
		this.rangedHit(target, 0.90F, MobEffects.WITHER, 100, 1);
		this.heal(Math.max(2.0F, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.50F));
		this.particles(ParticleTypes.SMOKE, 32, 0.8D);
	}

	protected final void crystalGolemPrismLance(LivingEntity target) {
		// Deals 155% damage with slowness II, and the golem gains resistance II for 6 seconds.
		this.rangedHit(target, 1.55F, MobEffects.MOVEMENT_SLOWDOWN, 80, 1);
		this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 120, 1));
		this.particles(ParticleTypes.ENCHANT, 52, 1.0D);
	}

	protected final void gargoyleStoneDive(LivingEntity target) {
		this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 80, 2));
		// A stronger knockback of 1.4 with normal damage; the slowness is applied even if the
		// target is no longer in reach.
		this.chargeAndSlam(target, 1.4D, 1.0F);
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
	}

	protected final void celestialPulse(LivingEntity target) {
		// The caster is inside its own box, so it heals and cleanses itself as well. Each mob
		// heals 4 + 0.1 per intelligence point.
		for (AbstractRpgMobEntity ally : this.nearbyRpgMobs(9.0D)) {
			ally.heal(4.0F + this.rpgIntelligence() * 0.10F);
			ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 100, 0));
			ally.removeEffect(MobEffects.POISON);
			ally.removeEffect(MobEffects.WITHER);
			ally.removeEffect(MobEffects.WEAKNESS);
		}
		this.rangedHit(target, 0.80F, MobEffects.GLOWING, 100, 0);
		this.particles(ParticleTypes.END_ROD, 48, 1.0D);
	}

	protected final void werewolfHowl(LivingEntity target) {
		// The calling werewolf is counted too, so it buffs itself along with the pack.
		for (AbstractRpgMobEntity ally : this.nearbyRpgMobs(10.0D)) {
			if (ally.rpgType() == RpgMobType.WEREWOLF) {
				ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 160, 1));
				ally.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 1));
			}
		}
		target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 1));
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
		this.playAbilitySound(net.minecraft.sounds.SoundEvents.RAVAGER_ROAR, 0.8F);
	}

	protected final void necromancerSummon(LivingEntity target) {
		if (this.level() instanceof ServerLevel serverLevel) {
			// Counts every skeleton in a 12-block box, summoned or not, and tops up to three: one
			// existing gives two new ones, and three or more give none.
			int existing = serverLevel.getEntitiesOfClass(net.minecraft.world.entity.monster.Skeleton.class, this.getBoundingBox().inflate(12.0D)).size();
			int amount = Math.max(0, Math.min(3, 3 - existing));
			for (int i = 0; i < amount; i++) {
				net.minecraft.world.entity.monster.Skeleton skeleton = new net.minecraft.world.entity.monster.Skeleton(net.minecraft.world.entity.EntityType.SKELETON, this.level());
				// Random offsets of -2 to +2 on x and z, at the mob's own height.
				skeleton.setPos(this.getX() + this.random.nextInt(5) - 2.0D, this.getY(), this.getZ() + this.random.nextInt(5) - 2.0D);
				skeleton.setTarget(target);
				serverLevel.addFreshEntity(skeleton);
			}
			target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1));
			this.particles(ParticleTypes.SOUL, 40, 1.0D);
		}
	}

	protected final void alchemistMixture(LivingEntity target) {
		// Each of the three mixtures is equally likely.
		int mode = this.random.nextInt(3);
		if (mode == 0) {
			this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 160, 1));
			this.rangedHit(target, 0.60F, MobEffects.POISON, 100, 1);
		} else if (mode == 1) {
			this.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 160, 1));
			this.rangedHit(target, 0.55F, MobEffects.WEAKNESS, 120, 1);
		} else {
			this.areaDamage(4.0D, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.85F, 0.7D);
			this.nearbyEnemies(4.0D).forEach(enemy -> enemy.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0)));
		}
		this.particles(ParticleTypes.WITCH, 42, 1.0D);
	}

	protected final void whirlwind(LivingEntity target) {
		for (LivingEntity enemy : this.nearbyEnemies(6.0D)) {
			// Pulls each enemy toward the mob at 0.45 horizontally and lifts it by 0.75.
			Vec3 pull = this.position().subtract(enemy.position()).normalize().scale(0.45D);
			enemy.setDeltaMovement(enemy.getDeltaMovement().add(pull.x, 0.75D, pull.z));
			enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
		}
		// The damage lands on the target even when it is outside the 6-block pull box.
		target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.75F);
		this.particles(ParticleTypes.CLOUD, 46, 1.2D);
	}

	private void tripleArcaneShot(LivingEntity target, float damageMultiplier, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) {
		for (int i = 0; i < 3; i++) {
			// Clearing the hurt cooldown before each hit lets all three land in the same tick;
			// otherwise the target's invulnerability frames would absorb the later two.
			target.invulnerableTime = 0;
			target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier);
		}
		target.addEffect(new MobEffectInstance(effect, 80, 0));
		this.particles(ParticleTypes.CRIT, 30, 0.7D);
	}

	private void rangedHit(LivingEntity target, float damageMultiplier, net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect, int duration, int amplifier) {
		// Blocked sight cancels the damage, the effect and the particles.
		if (!this.hasLineOfSight(target)) {
			return;
		}
		target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier);
		target.addEffect(new MobEffectInstance(effect, duration, amplifier));
		this.particles(ParticleTypes.ENCHANT, 20, 0.6D);
	}

	private void chargeAndSlam(LivingEntity target, double knockback, float damageMultiplier) {
		// Launches the caster toward the target and slightly upward, then damages the target and
		// knocks it away from the caster.
		Vec3 direction = target.position().subtract(this.position()).normalize();
		this.setDeltaMovement(this.getDeltaMovement().add(direction.x * 0.85D, 0.24D, direction.z * 0.85D));
		target.hurt(this.damageSources().mobAttack(this), (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * damageMultiplier);
		target.knockback(knockback, this.getX() - target.getX(), this.getZ() - target.getZ());
		this.particles(ParticleTypes.CLOUD, 35, 0.9D);
	}

	private void areaDamage(double radius, float damage, double knockback) {
		// Reach comes from an inflated bounding box, so the area is a cube measured from the box
		// edges, not a sphere.
		for (LivingEntity enemy : this.nearbyEnemies(radius)) {
			enemy.hurt(this.damageSources().mobAttack(this), damage);
			enemy.knockback(knockback, this.getX() - enemy.getX(), this.getZ() - enemy.getZ());
		}
	}

	private List<LivingEntity> nearbyEnemies(double radius) {
		LivingEntity currentTarget = this.getTarget();
		// Enemies are players, NPCs or the current target. RPG mobs and GoblinEntity instances are
		// excluded even when one of them is the current target.
		return this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius), entity ->
				entity != this
						&& entity.isAlive()
						&& !(entity instanceof AbstractRpgMobEntity)
						&& !(entity instanceof BanditEntity.GoblinEntity)
						&& (entity instanceof Player || entity instanceof NpcEntity || entity == currentTarget));
	}

	private List<AbstractRpgMobEntity> nearbyRpgMobs(double radius) {
		return this.level().getEntitiesOfClass(AbstractRpgMobEntity.class, this.getBoundingBox().inflate(radius), Entity::isAlive);
	}

	private void tryStealOffhand(LivingEntity target) {
		// Affects players only, with a 24% chance per call. One item is removed from the off-hand
		// stack, and the mob does not receive it.
		if (target instanceof Player player && this.random.nextFloat() <= 0.24F) {
			ItemStack offhand = player.getOffhandItem();
			if (!offhand.isEmpty()) {
				offhand.shrink(1);
				this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 1));
				this.smokeBurst();
			}
		}
	}

	private boolean attackerInFront(Entity attacker) {
		Vec3 look = this.getLookAngle().normalize();
		Vec3 toAttacker = attacker.position().subtract(this.position()).normalize();
		return look.dot(toAttacker) > 0.20D;
	}

	private boolean nearLeaves() {
		// Checks the mob's own block, the blocks above and below, and the four horizontal
		// neighbours; diagonals are not checked.
		return this.level().getBlockState(this.blockPosition()).is(BlockTags.LEAVES)
				|| this.level().getBlockState(this.blockPosition().above()).is(BlockTags.LEAVES)
				|| this.level().getBlockState(this.blockPosition().below()).is(BlockTags.LEAVES)
				|| this.level().getBlockState(this.blockPosition().north()).is(BlockTags.LEAVES)
				|| this.level().getBlockState(this.blockPosition().south()).is(BlockTags.LEAVES)
				|| this.level().getBlockState(this.blockPosition().east()).is(BlockTags.LEAVES)
				|| this.level().getBlockState(this.blockPosition().west()).is(BlockTags.LEAVES);
	}

	private void smokeBurst() {
		this.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false));
		this.particles(ParticleTypes.LARGE_SMOKE, 28, 0.8D);
	}

	private void particles(net.minecraft.core.particles.ParticleOptions particle, int count, double spread) {
		if (this.level() instanceof ServerLevel serverLevel) {
			// Runs on the server only and sends particles to clients from about 55% of the body
			// height.
			serverLevel.sendParticles(particle, this.getX(), this.getY() + this.getBbHeight() * 0.55D, this.getZ(), count, spread, spread, spread, 0.04D);
		}
	}

	private void playAbilitySound(net.minecraft.sounds.SoundEvent sound, float pitch) {
		// A null player means every nearby client hears the sound.
		this.level().playSound(null, this.blockPosition(), sound, this.getSoundSource(), 1.0F, pitch);
	}

	private int randomBetween(int min, int max) {
		// Both ends are inclusive: 3..7 gives nextInt(5), so results run from 3 to 7. If max is
		// below min, the bound becomes 1 and min is returned.
		return min + this.random.nextInt(Math.max(1, max - min + 1));
	}
}
