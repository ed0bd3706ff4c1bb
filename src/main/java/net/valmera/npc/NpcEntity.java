/*
 * Implements a persistent, configurable NPC mob. Its behavior switches (immortal, intangible,
 * gravity, harmful, hostile, can walk) live in synced entity data and are re-applied every tick.
 * tick() counts down animation timers, pins sleeping NPCs in place and enforces the flags. It then
 * either runs the fleeing branch or, every 10 ticks or while asleep, the home/post routine that
 * walks to a bed and sleeps at night. Damage in hurt() can start a timed flee stored in persistent
 * NBT, which the flee goal and canAttack consult, and the goal and target selectors mix vanilla
 * goals with inner subclasses gated by the same flags.
 */
package net.valmera.npc;

import java.util.EnumSet;

import net.valmera.NbtCompat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Extends PathfinderMob for path navigation and goals, and implements GeoEntity so GeckoLib
 * animates its model through registerControllers and the instance cache below.
 */
public class NpcEntity extends PathfinderMob implements GeoEntity {
    /**
     * The main controller carries body animations; the quest alert controller is registered
     * separately, so its marker loops alongside any body animation.
     */
    private static final String MAIN_CONTROLLER = "main";
    private static final String QUEST_ALERT_CONTROLLER = "quest_alert";

    /**
     * Idle, walk and quest alert loop; attack, hurt and interact play once; death plays and holds
     * its last frame, so a dying NPC keeps its final pose.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.npc.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.npc.walk");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlay("animation.npc.attack");
    private static final RawAnimation HURT_ANIMATION = RawAnimation.begin().thenPlay("animation.npc.hurt");
    private static final RawAnimation DEATH_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.npc.death");
    private static final RawAnimation INTERACT_ANIMATION = RawAnimation.begin().thenPlay("animation.npc.interact");
    private static final RawAnimation QUEST_ALERT_ANIMATION = RawAnimation.begin().thenLoop("animation.quest_alert.idle");
    /**
     * Persistent-data keys: the first holds the game time at which fleeing ends, the second marks
     * that the NPC should walk back to its home or post once fleeing is over.
     */
    private static final String FLEE_UNTIL_KEY = "npc_flee_until";
    private static final String RETURN_HOME_AFTER_FLEE_KEY = "npc_return_home_after_flee";
    /**
     * Flee duration in game ticks: 8 * 50 = 400.
     */
    private static final int FLEE_TICKS = 8 * 50;
    /**
     * Cap on hit immunity after damage; hurt() sets the timer to this and tick() clamps it down to
     * this for mortal, tangible NPCs.
     */
    private static final int NPC_IFRAME_TIME = 20;

    /**
     * Appearance and behavior values are kept in synced entity data so server-side changes reach
     * clients; defaults are set in defineSynchedData.
     */
    private static final EntityDataAccessor<String> SKIN_URL_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> OCCUPATION_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> MODEL_RESOURCE_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> TEXTURE_RESOURCE_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> ANIMATION_RESOURCE_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Boolean> QUEST_NPC_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IMMORTAL_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> INTANGIBLE_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GRAVITY_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HARMFUL_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> HOSTILE_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> CAN_WALK_DATA =
            SynchedEntityData.defineId(NpcEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Per-instance GeckoLib animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The entity being fled from, held only in memory; when it is missing, getFleeAttacker falls
     * back to the last-hurt-by mob. Cleared by clearFleeing and by handleHomeBehavior.
     */
    private LivingEntity fleeAttacker;
    /**
     * Countdowns decremented once per tick; while positive, the main controller plays the hurt
     * animation (set to 12 by hurt) or the interact animation (set to 20 by
     * playInteractAnimation).
     */
    private int hurtAnimationTicks;
    private int interactAnimationTicks;

    /**
     * Gives no experience on death and is marked persistent. Door opening is switched on only when
     * navigation is ground-based, so paths may lead through doors for OpenDoorGoal to open.
     */
    public NpcEntity(EntityType<? extends NpcEntity> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 0;
        this.setPersistenceRequired();
        if (this.getNavigation() instanceof GroundPathNavigation groundNavigation) {
            groundNavigation.setCanOpenDoors(true);
        }
    }

    /**
     * Registers each synced value with its default: strings empty, flags false except gravity,
     * which starts true. CAN_WALK starts false, so a new NPC stays in place until
     * setCanNpcWalk(true) is called.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SKIN_URL_DATA, "");
        builder.define(OCCUPATION_DATA, "");
        builder.define(MODEL_RESOURCE_DATA, "");
        builder.define(TEXTURE_RESOURCE_DATA, "");
        builder.define(ANIMATION_RESOURCE_DATA, "");
        builder.define(QUEST_NPC_DATA, false);
        builder.define(IMMORTAL_DATA, false);
        builder.define(INTANGIBLE_DATA, false);
        builder.define(GRAVITY_DATA, true);
        builder.define(HARMFUL_DATA, false);
        builder.define(HOSTILE_DATA, false);
        builder.define(CAN_WALK_DATA, false);
    }

    public String getSkinUrl() {
        return this.entityData.get(SKIN_URL_DATA);
    }

    /**
     * Each string setter passes its value through NpcLimits.text with a per-field limit: 512 for
     * the skin URL, 64 for the occupation, 256 for each resource path.
     */
    public void setSkinUrl(String skinUrl) {
        this.entityData.set(SKIN_URL_DATA, net.valmera.npc.NpcLimits.text(skinUrl, 512));
    }

    public String getOccupation() {
        return this.entityData.get(OCCUPATION_DATA);
    }

    public void setOccupation(String occupation) {
        this.entityData.set(OCCUPATION_DATA, net.valmera.npc.NpcLimits.text(occupation, 64));
    }

    public String getModelResource() {
        return this.entityData.get(MODEL_RESOURCE_DATA);
    }

    public void setModelResource(String modelResource) {
        this.entityData.set(MODEL_RESOURCE_DATA, net.valmera.npc.NpcLimits.text(modelResource, 256));
    }

    public String getTextureResource() {
        return this.entityData.get(TEXTURE_RESOURCE_DATA);
    }

    public void setTextureResource(String textureResource) {
        this.entityData.set(TEXTURE_RESOURCE_DATA, net.valmera.npc.NpcLimits.text(textureResource, 256));
    }

    public String getAnimationResource() {
        return this.entityData.get(ANIMATION_RESOURCE_DATA);
    }

    public void setAnimationResource(String animationResource) {
        this.entityData.set(ANIMATION_RESOURCE_DATA, net.valmera.npc.NpcLimits.text(animationResource, 256));
    }

    public boolean isQuestNpc() {
        return this.entityData.get(QUEST_NPC_DATA);
    }

    public void setQuestNpc(boolean questNpc) {
        this.entityData.set(QUEST_NPC_DATA, questNpc);
    }

    public boolean isNpcImmortal() {
        return this.entityData.get(IMMORTAL_DATA);
    }

    public boolean isNpcIntangible() {
        return this.entityData.get(INTANGIBLE_DATA);
    }

    /**
     * Read by tick() each tick to drive setNoGravity and the clamping of vertical speed.
     */
    public boolean hasNpcGravity() {
        return this.entityData.get(GRAVITY_DATA);
    }

    public boolean isHarmfulNpc() {
        return this.entityData.get(HARMFUL_DATA);
    }

    public boolean isHostileNpc() {
        return this.entityData.get(HOSTILE_DATA);
    }

    public boolean canNpcWalk() {
        return this.entityData.get(CAN_WALK_DATA);
    }

    /**
     * Stores the immortal flag and clears vanilla invulnerability; immortality is enforced by
     * hurt() keeping health at one or above.
     */
    public void setNpcImmortal(boolean immortal) {
        this.entityData.set(IMMORTAL_DATA, immortal);
        this.setInvulnerable(false);
    }

    /**
     * Turning intangible drops the current target at once; tick() keeps clearing it while the flag
     * stays set.
     */
    public void setNpcIntangible(boolean intangible) {
        this.entityData.set(INTANGIBLE_DATA, intangible);
        if (intangible) {
            this.setTarget(null);
        }
    }

    /**
     * Applies the flag to vanilla no-gravity right away; tick() re-applies it each tick and zeroes
     * vertical speed while gravity is off.
     */
    public void setNpcGravity(boolean gravity) {
        this.entityData.set(GRAVITY_DATA, gravity);
        this.setNoGravity(!gravity);
    }

    /**
     * Making an NPC harmless drops its target immediately rather than waiting for tick().
     */
    public void setHarmfulNpc(boolean harmful) {
        this.entityData.set(HARMFUL_DATA, harmful);
        if (!harmful) {
            this.setTarget(null);
        }
    }

    /**
     * Turning hostility off drops only player and NPC targets, which canAttack ties to hostility;
     * a guard keeps a monster target.
     */
    public void setHostileNpc(boolean hostile) {
        this.entityData.set(HOSTILE_DATA, hostile);
        if (!hostile && (this.getTarget() instanceof Player || this.getTarget() instanceof NpcEntity)) {
            this.setTarget(null);
        }
    }

    /**
     * Disabling walking ends any flee, stops the path, drops the target and zeroes horizontal
     * speed. In both cases AI stays enabled, so look goals still run.
     */
    public void setCanNpcWalk(boolean canWalk) {
        this.entityData.set(CAN_WALK_DATA, canWalk);
        if (!canWalk) {
            this.clearFleeing();
            this.getNavigation().stop();
            this.setTarget(null);
            Vec3Movement.freezeHorizontal(this);
        }
        this.setNoAi(false);
    }

    /**
     * Reads home coordinates from the top level of persistent data and returns null unless all
     * three keys exist; getHomePos reads them from the themod_npc compound instead.
     */
    public BlockPos homePos() {
        CompoundTag data = this.getPersistentData();
        if (data.contains("home_x") && data.contains("home_y") && data.contains("home_z")) {
            return new BlockPos(data.getInt("home_x"), data.getInt("home_y"), data.getInt("home_z"));
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        // The animation countdowns tick down to zero and stop there.
        if (this.hurtAnimationTicks > 0) {
            this.hurtAnimationTicks--;
        }
        if (this.interactAnimationTicks > 0) {
            this.interactAnimationTicks--;
        }
        // While asleep, the path, target and horizontal motion are cleared, and head and body yaw,
        // both current and previous, are locked to body yaw so no turn is shown or interpolated in
        // bed.
        if (this.isSleeping()) {
            this.stopSleepingMovement();
            this.setYHeadRot(this.getYRot());
            this.yHeadRot = this.getYRot();
            this.yBodyRot = this.getYRot();
            this.yHeadRotO = this.getYRot();
            this.yBodyRotO = this.getYRot();
        }
        if (this.isNpcIntangible()) {
            this.setTarget(null);
        }
        // noPhysics is forced off every tick, so intangibility never makes the NPC pass through
        // blocks; it works through the damage, push and collision overrides below.
        this.noPhysics = false;
        // The gravity flag is re-applied every tick; with gravity off, any vertical speed above
        // 0.0001 is zeroed and hurtMarked makes the server send the corrected velocity.
        this.setNoGravity(!this.hasNpcGravity());
        if (!this.hasNpcGravity()) {
            Vec3 movement = this.getDeltaMovement();
            if (Math.abs(movement.y) > 0.0001D) {
                this.setDeltaMovement(movement.x, 0.0D, movement.z);
                this.hurtMarked = true;
            }
        }
        // Vanilla invulnerability is cleared every tick, and for mortal, tangible NPCs any
        // hit-immunity timer above NPC_IFRAME_TIME is cut down to it.
        this.setInvulnerable(false);
        if (!this.isNpcImmortal() && !this.isNpcIntangible()) {
            this.invulnerableTime = Math.min(this.invulnerableTime, NPC_IFRAME_TIME);
        }
        if (!this.canNpcWalk() && this.isFleeing()) {
            this.clearFleeing();
        }
        // Fleeing branch: the NPC wakes, stays targetless and returns early, so target clearing,
        // freezing and the home routine are skipped until the deadline passes. Monsters are still
        // drawn in.
        if (this.isFleeing()) {
            if (this.isSleeping()) {
                this.stopSleeping();
            }
            this.setTarget(null);
            if (!this.isNpcIntangible()) {
                this.attractNearbyMonsters();
            }
            return;
        }
        // Outside fleeing, a target is kept only when the NPC is harmful, tangible and able to
        // walk, the same conditions the attack and hurt-by goals check.
        if ((!this.isHarmfulNpc() || this.isNpcIntangible() || !this.canNpcWalk()) && this.getTarget() != null) {
            this.setTarget(null);
        }
        // Immobile NPCs lose their path and horizontal speed every tick, so pushes and knockback
        // do not slide them.
        if (!this.canNpcWalk()) {
            this.getNavigation().stop();
            Vec3Movement.freezeHorizontal(this);
        }
        if (!this.isNpcIntangible()) {
            this.attractNearbyMonsters();
        }
        // The home routine runs every 10 ticks, or every tick while asleep, so a sleeper is woken
        // as soon as night ends or another NPC holds its bed.
        if (this.tickCount % 10 == 0 || this.isSleeping()) {
            this.handleHomeBehavior();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Intangible NPCs refuse all damage and reset their immunity timer to zero.
        if (this.isNpcIntangible()) {
            this.invulnerableTime = 0;
            return false;
        }
        // The attacker is the living causing entity or a projectile's living owner. A harmless NPC
        // starts fleeing before damage is applied, even for hits that immortality then cancels.
        LivingEntity livingAttacker = this.getResponsibleAttacker(source);
        if (!this.isHarmfulNpc() && livingAttacker != null && this.shouldFleeFrom(livingAttacker)) {
            this.startFleeingFrom(livingAttacker);
        }
        if (this.isNpcImmortal()) {
            // Immortal NPCs take damage but never drop below one health point.
            float safeDamage = Math.min(Math.max(0.0F, amount), Math.max(0.0F, this.getHealth() - 1.0F));
            // Worked example: health 5 and amount 10 give min(10, 4) = 4, leaving 1 health; at 1
            // health the allowed damage is 0 and the hit is refused without calling super.hurt.
            if (safeDamage <= 0.0F) {
                return false;
            }
            boolean hurt = super.hurt(source, safeDamage);
            if (hurt) {
                // After a hit that lands, health stays at 1 or more, the immunity timer is set to
                // 20 and the hurt animation runs for 12 ticks.
                this.setHealth(Math.max(1.0F, this.getHealth()));
                this.invulnerableTime = NPC_IFRAME_TIME;
                this.hurtAnimationTicks = 12;
            }
            return hurt;
        }
        // Normal damage path; for an immobile NPC the horizontal part of any knockback applied by
        // super.hurt is removed at once.
        boolean hurt = super.hurt(source, amount);
        if (hurt) {
            if (!this.canNpcWalk()) {
                Vec3Movement.freezeHorizontal(this);
            }
            this.invulnerableTime = NPC_IFRAME_TIME;
            this.hurtAnimationTicks = 12;
        }
        return hurt;
    }

    /**
     * Shows the interact animation for 20 ticks; the main controller uses it only when death,
     * swing and hurt animations do not take precedence.
     */
    public void playInteractAnimation() {
        this.interactAnimationTicks = 20;
    }

    /**
     * Resolves who is to blame for damage: the causing entity if it is living, else the owner of a
     * projectile that hit directly, else null, as for fall damage.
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
     * Records a flee: the deadline becomes game time plus 400 (a hit at time 1000 flees until
     * 1400), and the return flag is set. The attacker is kept in memory and as last-hurt-by, the
     * target is dropped and a sleeper wakes. Each further hit pushes the deadline later.
     */
    private void startFleeingFrom(LivingEntity attacker) {
        if (attacker == this || attacker.isRemoved() || !this.shouldFleeFrom(attacker)) {
            return;
        }
        this.getPersistentData().putLong(FLEE_UNTIL_KEY, this.level().getGameTime() + FLEE_TICKS);
        this.getPersistentData().putBoolean(RETURN_HOME_AFTER_FLEE_KEY, true);
        this.fleeAttacker = attacker;
        this.setLastHurtByMob(attacker);
        this.setTarget(null);
        if (this.isSleeping()) {
            this.stopSleeping();
        }
    }

    /**
     * Only NPCs that can walk and are tangible flee; creative players (instabuild) are ignored,
     * and any other living attacker counts.
     */
    private boolean shouldFleeFrom(LivingEntity attacker) {
        if (!this.canNpcWalk() || this.isNpcIntangible()) {
            return false;
        }
        if (attacker instanceof Player player) {
            return !player.getAbilities().instabuild;
        }
        return true;
    }

    /**
     * Removes both persistent keys and all attacker references, drops the target and stops the
     * path; used when walking is disabled.
     */
    private void clearFleeing() {
        this.getPersistentData().remove(FLEE_UNTIL_KEY);
        this.getPersistentData().remove(RETURN_HOME_AFTER_FLEE_KEY);
        this.fleeAttacker = null;
        this.setLastHurtByMob(null);
        this.setTarget(null);
        this.getNavigation().stop();
    }

    /**
     * Fleeing lasts while walking is allowed and the stored deadline is later than the current
     * game time; a missing key reads as 0, which means not fleeing.
     */
    private boolean isFleeing() {
        return this.canNpcWalk() && NbtCompat.getLong(this.getPersistentData(), FLEE_UNTIL_KEY, 0L) > this.level().getGameTime();
    }

    /**
     * Prefers the remembered attacker while it is present and alive. Otherwise it adopts and
     * remembers a usable last-hurt-by mob, and returns null when neither qualifies.
     */
    private LivingEntity getFleeAttacker() {
        if (this.fleeAttacker != null && !this.fleeAttacker.isRemoved() && this.fleeAttacker.isAlive()) {
            return this.fleeAttacker;
        }
        LivingEntity lastAttacker = this.getLastHurtByMob();
        if (lastAttacker != null && !lastAttacker.isRemoved() && lastAttacker.isAlive()) {
            this.fleeAttacker = lastAttacker;
            return lastAttacker;
        }
        return null;
    }

    /**
     * Intangible NPCs are immune to every damage source, on top of vanilla immunities.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return this.isNpcIntangible() || super.isInvulnerableTo(source);
    }

    /**
     * Intangible NPCs cannot be pushed, and other entities do not collide with them.
     */
    @Override
    public boolean isPushable() {
        return !this.isNpcIntangible() && super.isPushable();
    }

    @Override
    public boolean canBeCollidedWith() {
        return !this.isNpcIntangible() && super.canBeCollidedWith();
    }

    @Override
    public boolean isPickable() {
        return super.isPickable();
    }


    /**
     * Decides allowed targets. A fleeing, immobile, harmless or intangible NPC attacks nothing,
     * and other NPCs are refused when they are this one, intangible or immortal. A hostile NPC may
     * attack other NPCs and players, and a guard may attack any Monster. Anything else is allowed
     * only when it is already the current target, such as a mob set by the hurt-by goal.
     */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (this.isFleeing()) {
            return false;
        }
        if (!this.canNpcWalk() || !this.isHarmfulNpc() || this.isNpcIntangible()) {
            return false;
        }
        if (target instanceof NpcEntity npc) {
            if (npc == this || npc.isNpcIntangible() || npc.isNpcImmortal()) {
                return false;
            }
            if (this.isHostileNpc()) {
                return super.canAttack(target);
            }
        }
        if (this.isGuardNpc() && target instanceof Monster) {
            return super.canAttack(target);
        }
        if (this.isHostileNpc() && target instanceof Player) {
            return super.canAttack(target);
        }
        return target == this.getTarget() && super.canAttack(target);
    }

    /**
     * Base stats: 20 health, 0.25 speed, 32-block follow range (which also bounds the
     * nearest-target searches), 4 attack damage, and no knockback, armor or knockback resistance.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.ATTACK_SPEED, 4.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0D)
                .add(Attributes.ARMOR, 0.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.0D)
                .add(Attributes.LUCK, 0.0D)
                .add(Attributes.SAFE_FALL_DISTANCE, 3.0D)
                .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    /**
     * Lower numbers win when goals compete for the same flags: fleeing (1) outranks melee (2) and
     * strolling (5), and sleeping shares slot 0 with floating. Target goals come in order:
     * retaliation, players for hostile NPCs, monsters for guards, then tangible, mortal NPCs for
     * hostile NPCs. Each requires line of sight, the true argument, and its predicate re-reads the
     * flags on every search.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new SleepInBedGoal());
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new FleeFromAttackerGoal());
        this.goalSelector.addGoal(2, new NpcMeleeAttackGoal());
        this.goalSelector.addGoal(3, new OpenDoorGoal(this, true));
        this.goalSelector.addGoal(5, new NpcRandomStrollGoal());
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new NpcHurtByTargetGoal());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this,
                Player.class,
                true,
                target -> this.isHarmfulNpc() && this.isHostileNpc()));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(
                this,
                Mob.class,
                true,
                target -> this.isHarmfulNpc() && this.isGuardNpc() && target instanceof Monster));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this,
                NpcEntity.class,
                true,
                target -> this.isHarmfulNpc() && this.isHostileNpc() && target instanceof NpcEntity npc && npc != this && !npc.isNpcIntangible() && !npc.isNpcImmortal()));
    }

    /**
     * The main controller blends over 5 ticks and picks the first match: stop while asleep, then
     * death, attack swing, hurt, interact, walk when moving, else idle. The quest alert controller
     * switches without blending and loops its marker only while the quest flag is set.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, MAIN_CONTROLLER, 5, state -> {
            if (this.isSleeping()) {
                return PlayState.STOP;
            }
            if (this.isDeadOrDying()) {
                return state.setAndContinue(DEATH_ANIMATION);
            }
            if (this.swinging) {
                return state.setAndContinue(ATTACK_ANIMATION);
            }
            if (this.hurtAnimationTicks > 0) {
                return state.setAndContinue(HURT_ANIMATION);
            }
            if (this.interactAnimationTicks > 0) {
                return state.setAndContinue(INTERACT_ANIMATION);
            }
            if (state.isMoving()) {
                return state.setAndContinue(WALK_ANIMATION);
            }
            return state.setAndContinue(IDLE_ANIMATION);
        }));
        controllers.add(new AnimationController<>(this, QUEST_ALERT_CONTROLLER, 0, state -> {
            if (!this.isQuestNpc()) {
                return PlayState.STOP;
            }
            return state.setAndContinue(QUEST_ALERT_ANIMATION);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    /**
     * Never removed for being far from players.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    /**
     * An NPC is a guard when its occupation parses to NpcProfession.GUARDA; this is checked on
     * every call, so changing the occupation switches guard behavior at once.
     */
    public boolean isGuardNpc() {
        return NpcProfession.parse(getOccupation()) == NpcProfession.GUARDA;
    }

    /**
     * Server-side routine that walks the NPC to its anchor and handles sleep; it is skipped while
     * immobile or fleeing. Distances are squared, so 6.25 is 2.5 blocks and 2500 is 50 blocks.
     */
    private void handleHomeBehavior() {
        if (this.level().isClientSide || !this.canNpcWalk() || this.isFleeing()) {
            return;
        }
        // Outside fleeing, the remembered attacker is forgotten, so a later flee starts again from
        // the last-hurt-by mob.
        this.fleeAttacker = null;
        // Guards return to their post, everyone else to their home bed.
        BlockPos home = this.isGuardNpc() ? getPostPos() : getHomePos();
        // Without an anchor nothing moves; a guard without a post is woken, while others without a
        // home keep their current sleep state.
        if (home == null) {
            if (this.isGuardNpc() && this.isSleeping()) {
                this.stopSleeping();
            }
            return;
        }

        // The anchor becomes the bed's head when it is a bed; the squared distance is measured to
        // that block's bottom center.
        BlockPos bedPos = getSleepingBedPos(home);
        double distance = this.distanceToSqr(bedPos.getX() + 0.5D, bedPos.getY(), bedPos.getZ() + 0.5D);
        // After a flee, the NPC stays awake and walks back at speed 1.1 until within 2.5 blocks;
        // then the flag is removed and normal behavior resumes.
        if (NbtCompat.getBoolean(this.getPersistentData(), RETURN_HOME_AFTER_FLEE_KEY, false)) {
            if (distance > 6.25D) {
                this.getNavigation().moveTo(bedPos.getX() + 0.5D, bedPos.getY(), bedPos.getZ() + 0.5D, 1.1D);
                if (this.isSleeping()) {
                    this.stopSleeping();
                }
                return;
            }
            this.getPersistentData().remove(RETURN_HOME_AFTER_FLEE_KEY);
        }
        // An awake guard holds its post: beyond 2.5 blocks it walks back at 1.05, and nothing else
        // is checked this run.
        if (this.isGuardNpc() && !this.isSleeping() && distance > 6.25D) {
            this.getNavigation().moveTo(bedPos.getX() + 0.5D, bedPos.getY(), bedPos.getZ() + 0.5D, 1.05D);
            return;
        }
        // Any NPC more than 50 blocks from its anchor wakes and heads back at 1.35.
        if (distance > 50.0D * 50.0D) {
            this.getNavigation().moveTo(bedPos.getX() + 0.5D, bedPos.getY(), bedPos.getZ() + 0.5D, 1.35D);
            if (this.isSleeping()) {
                this.stopSleeping();
            }
            return;
        }

        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Night is day-time 13000 to 23000 inclusive, taken modulo 24000; for example, 37500 gives
        // 13500, which is night.
        long dayTime = serverLevel.getDayTime() % 24000L;
        boolean night = dayTime >= 13000L && dayTime <= 23000L;
        boolean bedExists = this.level().getBlockState(bedPos).getBlock() instanceof BedBlock;

        // At night with a bed, the NPC first closes to within 2.5 blocks at speed 1.0. It then
        // sleeps if no other NPC holds the bed, or gets up if one does. By day or without a bed,
        // any sleeper wakes.
        if (night && bedExists) {
            if (distance > 2.5D * 2.5D) {
                this.getNavigation().moveTo(bedPos.getX() + 0.5D, bedPos.getY(), bedPos.getZ() + 0.5D, 1.0D);
                return;
            }
            if (!this.isSleeping() && !this.isBedOccupiedByOtherNpc(bedPos)) {
                this.startSleepingOnBed(bedPos);
            } else if (this.isSleeping() && this.isBedOccupiedByOtherNpc(bedPos)) {
                this.stopSleeping();
            }
        } else if (this.isSleeping()) {
            this.stopSleeping();
        }
    }

    // Resolves a bed block position to its head part; other positions are returned unchanged.
    private BlockPos getSleepingBedPos(BlockPos pos) {
        // BedBlock.FACING points from foot to head, so one step that way from the foot reaches the
        // head; a foot at (0, 64, 0) facing north gives the head at (0, 64, -1).
        BlockState state = this.level().getBlockState(pos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return pos;
        }
        Direction facing = state.getValue(BedBlock.FACING);
        if (state.getValue(BedBlock.PART) == BedPart.FOOT) {
            return pos.relative(facing);
        }
        return pos;
    }

    /**
     * The bed counts as taken when another sleeping NPC in the 5 by 5 by 5 box around the head
     * meets one of two tests. Its sleep position, resolved to a head (or its block position if it
     * has none), equals this head, or it lies within 1.5 blocks of the point 0.6875 above the
     * head's bottom center.
     */
    private boolean isBedOccupiedByOtherNpc(BlockPos bedPos) {
        BlockPos headPos = getSleepingBedPos(bedPos);
        AABB searchBox = new AABB(headPos).inflate(2.0D);
        for (NpcEntity npc : this.level().getEntitiesOfClass(NpcEntity.class, searchBox)) {
            if (npc == this || !npc.isSleeping()) {
                continue;
            }
            BlockPos otherSleepPos = npc.getSleepingPos()
                    .map(this::getSleepingBedPos)
                    .orElse(npc.blockPosition());
            if (otherSleepPos.equals(headPos)) {
                return true;
            }
            double distance = npc.distanceToSqr(headPos.getX() + 0.5D, headPos.getY() + 0.6875D, headPos.getZ() + 0.5D);
            if (distance < 1.5D * 1.5D) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops pathing and targeting before vanilla startSleeping at the head. When that block is a
     * bed, the NPC faces along it and is placed 0.6875 above its bottom center, the point the
     * occupancy check uses, and its horizontal motion is then cleared.
     */
    private void startSleepingOnBed(BlockPos bedPos) {
        BlockPos headPos = getSleepingBedPos(bedPos);
        this.getNavigation().stop();
        this.setTarget(null);
        this.startSleeping(headPos);
        BlockState state = this.level().getBlockState(headPos);
        if (!(state.getBlock() instanceof BedBlock)) {
            return;
        }
        Direction facing = state.getValue(BedBlock.FACING);
        this.setYRot(facing.toYRot());
        this.setYHeadRot(this.getYRot());
        this.yBodyRot = this.getYRot();
        Vec3 center = Vec3.atBottomCenterOf(headPos).add(0.0D, 0.6875D, 0.0D);
        this.setPos(center.x, center.y, center.z);
        this.stopSleepingMovement();
    }

    /**
     * Shared by tick, SleepInBedGoal and startSleepingOnBed: stops path and target and zeroes
     * horizontal speed above 0.0001, leaving vertical speed unchanged.
     */
    private void stopSleepingMovement() {
        this.getNavigation().stop();
        this.setTarget(null);
        Vec3 movement = this.getDeltaMovement();
        if (Math.abs(movement.x) > 0.0001D || Math.abs(movement.z) > 0.0001D) {
            this.setDeltaMovement(0.0D, movement.y, 0.0D);
            this.hurtMarked = true;
        }
    }

    // Makes idle monsters nearby target this NPC, at most 24 every 40 ticks.
    private void attractNearbyMonsters() {
        // Runs only on the server, on every 40th tick of this NPC, and not for removed, dying,
        // intangible or immortal NPCs. It searches 18 blocks around the bounding box and skips
        // monsters that already have a target or that canAttack rejects.
        if (this.level().isClientSide || this.tickCount % 40 != 0 || this.isRemoved() || this.isDeadOrDying() || this.isNpcIntangible() || this.isNpcImmortal()) {
            return;
        }
        int assigned = 0;
        for (Monster monster : this.level().getEntitiesOfClass(Monster.class, this.getBoundingBox().inflate(18.0D))) {
            if (monster.getTarget() != null || !monster.canAttack(this)) {
                continue;
            }
            monster.setTarget(this);
            // The pre-increment counts this assignment before the check, so the 24th assignment
            // ends the loop.
            if (++assigned >= 24) {
                break;
            }
        }
    }

    /**
     * Home anchor from the themod_npc compound of persistent data; null unless all three home
     * coordinates exist.
     */
    private BlockPos getHomePos() {
        CompoundTag root = NbtCompat.getCompound(this.getPersistentData(), "themod_npc");
        if (root.contains("home_x") && root.contains("home_y") && root.contains("home_z")) {
            return new BlockPos(NbtCompat.getInt(root, "home_x", 0), NbtCompat.getInt(root, "home_y", 0), NbtCompat.getInt(root, "home_z", 0));
        }
        return null;
    }

    /**
     * Same lookup for the guard post, using the post_ keys.
     */
    private BlockPos getPostPos() {
        CompoundTag root = NbtCompat.getCompound(this.getPersistentData(), "themod_npc");
        if (root.contains("post_x") && root.contains("post_y") && root.contains("post_z")) {
            return new BlockPos(NbtCompat.getInt(root, "post_x", 0), NbtCompat.getInt(root, "post_y", 0), NbtCompat.getInt(root, "post_z", 0));
        }
        return null;
    }

    /**
     * Retaliation targeting only for harmful, tangible NPCs that can walk; the same three checks
     * end it as soon as any flag changes.
     */
    private final class NpcHurtByTargetGoal extends HurtByTargetGoal {
        private NpcHurtByTargetGoal() {
            super(NpcEntity.this);
        }

        @Override
        public boolean canUse() {
            return NpcEntity.this.isHarmfulNpc()
                    && !NpcEntity.this.isNpcIntangible()
                    && NpcEntity.this.canNpcWalk()
                    && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return NpcEntity.this.isHarmfulNpc()
                    && !NpcEntity.this.isNpcIntangible()
                    && NpcEntity.this.canNpcWalk()
                    && super.canContinueToUse();
        }
    }

    /**
     * Melee at speed 1.0, where the true argument keeps chasing a target that is out of sight. It
     * runs only while the NPC can walk, is harmful, tangible and not fleeing, rechecked through
     * canContinueToUse.
     */
    private final class NpcMeleeAttackGoal extends MeleeAttackGoal {
        private NpcMeleeAttackGoal() {
            super(NpcEntity.this, 1.0D, true);
        }

        @Override
        public boolean canUse() {
            return NpcEntity.this.canNpcWalk()
                    && NpcEntity.this.isHarmfulNpc()
                    && !NpcEntity.this.isNpcIntangible()
                    && !NpcEntity.this.isFleeing()
                    && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return NpcEntity.this.canNpcWalk()
                    && NpcEntity.this.isHarmfulNpc()
                    && !NpcEntity.this.isNpcIntangible()
                    && !NpcEntity.this.isFleeing()
                    && super.canContinueToUse();
        }
    }

    /**
     * Wandering at speed 0.8, blocked while immobile, asleep or fleeing; guards wander only when
     * getHomePos finds no home.
     */
    private final class NpcRandomStrollGoal extends RandomStrollGoal {
        private NpcRandomStrollGoal() {
            super(NpcEntity.this, 0.8D);
        }

        @Override
        public boolean canUse() {
            return NpcEntity.this.canNpcWalk()
                    && !NpcEntity.this.isSleeping()
                    && !NpcEntity.this.isFleeing()
                    && (!NpcEntity.this.isGuardNpc() || NpcEntity.this.getHomePos() == null)
                    && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return NpcEntity.this.canNpcWalk()
                    && !NpcEntity.this.isSleeping()
                    && !NpcEntity.this.isFleeing()
                    && (!NpcEntity.this.isGuardNpc() || NpcEntity.this.getHomePos() == null)
                    && super.canContinueToUse();
        }
    }

    /**
     * Moves the NPC away from its attacker while the flee deadline lasts. It starts only when the
     * attacker is within 10 blocks. It ends when the attacker is gone, dead or at least 10 blocks
     * off, or when the deadline passes. Only the MOVE flag is claimed, so look goals keep running.
     */
    private final class FleeFromAttackerGoal extends Goal {
        /**
         * Squared thresholds: 100 is 10 blocks and 64 is 8 blocks; the flee point lies 12 blocks
         * away.
         */
        private static final double FLEE_SPEED = 1.45D;
        private static final double SAFE_DISTANCE_SQR = 10.0D * 10.0D;
        private static final double DANGER_DISTANCE_SQR = 8.0D * 8.0D;
        private static final double FLEE_DISTANCE = 12.0D;

        private LivingEntity attacker;
        private Vec3 fleeTarget;

        private FleeFromAttackerGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!NpcEntity.this.canNpcWalk() || !NpcEntity.this.isFleeing()) {
                return false;
            }
            LivingEntity lastAttacker = NpcEntity.this.getFleeAttacker();
            if (lastAttacker == null || lastAttacker.isRemoved() || !lastAttacker.isAlive()) {
                return false;
            }
            if (NpcEntity.this.distanceToSqr(lastAttacker) >= SAFE_DISTANCE_SQR) {
                return false;
            }
            this.attacker = lastAttacker;
            this.fleeTarget = this.createFleeTarget(lastAttacker);
            return this.fleeTarget != null;
        }

        @Override
        public boolean canContinueToUse() {
            return NpcEntity.this.isFleeing()
                    && this.attacker != null
                    && !this.attacker.isRemoved()
                    && this.attacker.isAlive()
                    && NpcEntity.this.distanceToSqr(this.attacker) < SAFE_DISTANCE_SQR;
        }

        @Override
        public void start() {
            // Wakes the NPC and drops its target before the first path is set.
            NpcEntity.this.stopSleeping();
            NpcEntity.this.setTarget(null);
            this.moveToFleeTarget();
        }

        @Override
        public void stop() {
            // Forgets the attacker and the path; the flee deadline itself stays in persistent
            // data.
            this.attacker = null;
            this.fleeTarget = null;
            NpcEntity.this.getNavigation().stop();
        }

        @Override
        public void tick() {
            // Re-paths to a fresh point when the last path is finished, when the attacker is
            // within 8 blocks, or every 20 ticks; at 10 blocks or more the NPC just halts.
            if (this.attacker == null) {
                return;
            }
            NpcEntity.this.stopSleeping();
            NpcEntity.this.setTarget(null);
            double distance = NpcEntity.this.distanceToSqr(this.attacker);
            if (distance >= SAFE_DISTANCE_SQR) {
                NpcEntity.this.getNavigation().stop();
                return;
            }
            boolean tooClose = distance < DANGER_DISTANCE_SQR;
            if (NpcEntity.this.getNavigation().isDone() || tooClose || NpcEntity.this.tickCount % 20 == 0) {
                this.fleeTarget = this.createFleeTarget(this.attacker);
                this.moveToFleeTarget();
            }
        }

        private void moveToFleeTarget() {
            if (this.fleeTarget != null) {
                NpcEntity.this.getNavigation().moveTo(this.fleeTarget.x, this.fleeTarget.y, this.fleeTarget.z, FLEE_SPEED);
            }
        }

        // Picks a point FLEE_DISTANCE blocks away from the attacker, in a random direction if both stand on the same spot.
        private Vec3 createFleeTarget(LivingEntity attacker) {
            // Direction runs from attacker to NPC: NPC at (10, 64, 10) and attacker at (7, 64, 6)
            // give (3, 0, 4), normalized to (0.6, 0, 0.8), so the target is (17.2, 64, 19.6). Only
            // x and z are used, so a height difference shortens the horizontal step.
            Vec3 direction = NpcEntity.this.position().subtract(attacker.position());
            // With less than 0.01 blocks between them, a random horizontal unit vector replaces
            // the direction, so normalizing never gets a zero vector.
            if (direction.lengthSqr() < 1.0E-4D) {
                double angle = NpcEntity.this.getRandom().nextDouble() * Math.PI * 2.0D;
                direction = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            }
            direction = direction.normalize();
            return NpcEntity.this.position().add(direction.x * FLEE_DISTANCE, 0.0D, direction.z * FLEE_DISTANCE);
        }
    }

    /**
     * Active for as long as the NPC sleeps, claiming move, look and jump so lower-priority goals
     * cannot move or turn it; each tick it clears horizontal motion.
     */
    private final class SleepInBedGoal extends Goal {
        private SleepInBedGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return NpcEntity.this.isSleeping();
        }

        @Override
        public boolean canContinueToUse() {
            return NpcEntity.this.isSleeping();
        }

        @Override
        public void start() {
            NpcEntity.this.stopSleepingMovement();
        }

        @Override
        public void tick() {
            NpcEntity.this.stopSleepingMovement();
        }
    }

    private static final class Vec3Movement {
        /**
         * Zeroes x and z speed when either exceeds 0.0001 and keeps y; hurtMarked makes the server
         * send the new velocity to clients.
         */
        private static void freezeHorizontal(NpcEntity npc) {
            Vec3 movement = npc.getDeltaMovement();
            if (Math.abs(movement.x) > 0.0001D || Math.abs(movement.z) > 0.0001D) {
                npc.setDeltaMovement(0.0D, movement.y, 0.0D);
                npc.hurtMarked = true;
            }
        }
    }
}
