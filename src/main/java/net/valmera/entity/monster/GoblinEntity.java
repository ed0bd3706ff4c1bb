/*
 * Runs a hostile goblin mob with GeckoLib animations and randomly rolled, level-scaled stats.
 * ensureStatsInitialized rolls a level from 1 to 10 and six stats once, stores them in the
 * entity's persistent data, and then applyStats turns those stored numbers into attributes, a
 * visible name and full health. The stat getters read the persistent data again on each call, so
 * the rolled values outlive reloads. On the server, each tick keeps a club in the main hand and
 * sets sprinting from the same speed check that picks the run animation. Attack, hurt and death
 * fire one-shot animations on a second controller.
 */
package net.valmera.entity.monster;

import net.valmera.entity.NpcEntity;
import net.valmera.registry.ModItems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class GoblinEntity extends Monster implements GeoEntity {
    /**
     * These keys must match the animation names in the goblin's GeckoLib animation file; jump
     * plays once and holds its last frame, while idle, walk and run loop.
     */
    private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("animation.goblin.idle");
    private static final RawAnimation WALK_ANIMATION = RawAnimation.begin().thenLoop("animation.goblin.walk");
    private static final RawAnimation RUN_ANIMATION = RawAnimation.begin().thenLoop("animation.goblin.run");
    private static final RawAnimation JUMP_ANIMATION = RawAnimation.begin().thenPlayAndHold("animation.goblin.jump");
    private static final RawAnimation ATTACK_ANIMATION = RawAnimation.begin().thenPlay("animation.goblin.attack");
    private static final RawAnimation HURT_ANIMATION = RawAnimation.begin().thenPlay("animation.goblin.hurt");
    private static final RawAnimation DEATH_ANIMATION = RawAnimation.begin().thenPlay("animation.goblin.death");

    /**
     * GeckoLib keeps this entity's animation state here; it is returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public GoblinEntity(EntityType<? extends GoblinEntity> entityType, Level level) {
        super(entityType, level);
        // The vanilla XP field is zeroed; experienceReward computes a level-based amount
        // separately.
        this.xpReward = 0;
    }

    /**
     * Starting attribute values; applyStats later overwrites every one of them except attack
     * speed.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.18D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.ATTACK_SPEED, 4.0D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals conflict: staying afloat comes first, then melee chasing at
        // 1.3x speed, with strolling and looking around only when idle.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.30D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.95D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        // Retaliation outranks player targeting, and players outrank NPCs.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, NpcEntity.class, true,
                target -> target instanceof NpcEntity npc && !npc.isNpcIntangible() && !npc.isNpcImmortal() && !npc.isPeacefulProfile()));
    }

    public void ensureStatsInitialized() {
        CompoundTag persistentData = getPersistentData();
        // The flag makes the roll happen once; on later calls the stored stats are kept and only
        // the club and attributes are reapplied.
        if (!persistentData.getBoolean("goblin_initialized")) {
            RandomSource random = getRandom();
            int level = randomBetween(random, 1, 10);
            persistentData.putBoolean("goblin_initialized", true);
            persistentData.putInt("goblin_level", level);
            // Each stat has its own min and max, and rollStatForLevel narrows its upper end for
            // low levels.
            persistentData.putInt("goblin_strength", rollStatForLevel(random, 3, 12, level));
            persistentData.putInt("goblin_dexterity", rollStatForLevel(random, 12, 18, level));
            persistentData.putInt("goblin_health", rollStatForLevel(random, 25, 50, level));
            persistentData.putInt("goblin_defense", rollStatForLevel(random, 8, 18, level));
            persistentData.putInt("goblin_stamina", rollStatForLevel(random, 10, 18, level));
            persistentData.putInt("goblin_intelligence", rollStatForLevel(random, 2, 8, level));
        }

        // The club and attributes are applied on every call, including when stats were already
        // rolled.
        this.ensureClubEquipped();
        this.applyStats();
    }

    public void applyStats() {
        this.setCustomName(Component.literal("Goblin Rank E LVL: " + this.goblinLevel()));
        this.setCustomNameVisible(true);

        if (this.getAttribute(Attributes.MAX_HEALTH) != null) {
            // Health comes from goblinHealth, which is at least 20.
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.goblinHealth());
        }

        if (this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            // For example, strength 12 gives 2.5 + 9.0 = 11.5 attack damage.
            this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(2.5D + this.goblinStrength() * 0.75D);
        }

        if (this.getAttribute(Attributes.ARMOR) != null) {
            // For example, defense 18 gives 7.2 armor.
            this.getAttribute(Attributes.ARMOR).setBaseValue(this.goblinDefense() * 0.4D);
        }

        if (this.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            // For example, dexterity 18 gives 0.24 + 0.108 = 0.348 movement speed.
            this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.24D + this.goblinDexterity() * 0.006D);
        }

        if (this.getAttribute(Attributes.FOLLOW_RANGE) != null) {
            // For example, intelligence 8 gives 18 + 12 = 30 blocks of follow range.
            this.getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(18.0D + this.goblinIntelligence() * 1.5D);
        }

        // Refills health to the new maximum, so calling this on a hurt goblin heals it.
        this.setHealth(this.getMaxHealth());
    }

    public int experienceReward() {
        // Ranges from 8 at level 1 to 26 at level 10.
        return 6 + this.goblinLevel() * 2;
    }

    public int goblinLevel() {
        // The clamp turns a missing entry, read as 0, into level 1.
        return Mth.clamp(getPersistentData().getInt("goblin_level"), 1, 10);
    }

    public int goblinStrength() {
        return getPersistentData().getInt("goblin_strength");
    }

    public int goblinDexterity() {
        return getPersistentData().getInt("goblin_dexterity");
    }

    public int goblinHealth() {
        // An unrolled goblin reads 0, so the floor keeps max health at 20 or more.
        return Math.max(20, getPersistentData().getInt("goblin_health"));
    }

    public int goblinDefense() {
        return getPersistentData().getInt("goblin_defense");
    }

    public int goblinIntelligence() {
        return getPersistentData().getInt("goblin_intelligence");
    }

    public ItemStack createDroppedClubStack() {
        ItemStack stack = new ItemStack(ModItems.GOBLIN_CLUB.get());
        // For example, with a max damage of 200 and a roll of 45%, 90 durability remains, giving a
        // damage value of 110; Math.max keeps at least 1 remaining.
        int remainingDurabilityPercent = randomBetween(this.getRandom(), 1, 90);
        int remainingDurability = Math.max(1, stack.getMaxDamage() * remainingDurabilityPercent / 100);
        stack.setDamageValue(Math.max(0, stack.getMaxDamage() - remainingDurability));
        return stack;
    }

    public boolean shouldDropClub() {
        // True on roughly 4% of calls.
        return this.getRandom().nextFloat() < 0.04F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5-tick transition blends between states. Being airborne wins over everything, then
        // standing still, then run or walk, chosen by shouldUseRunAnimation.
        controllers.add(new AnimationController<>(this, "main", 5, state -> {
            if (!this.onGround()) {
                return state.setAndContinue(JUMP_ANIMATION);
            }

            if (!state.isMoving()) {
                return state.setAndContinue(IDLE_ANIMATION);
            }

            return state.setAndContinue(this.shouldUseRunAnimation() ? RUN_ANIMATION : WALK_ANIMATION);
        }));

        // This controller plays nothing by itself and only runs the named animations passed to
        // triggerAnim.
        controllers.add(new AnimationController<>(this, "actions", state -> PlayState.STOP)
                .receiveTriggeredAnimations()
                .triggerableAnim("attack", ATTACK_ANIMATION)
                .triggerableAnim("hurt", HURT_ANIMATION)
                .triggerableAnim("death", DEATH_ANIMATION));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.animationCache;
    }

    @Override
    public void tick() {
        super.tick();
        // Server-only, so equipment and sprint state are set where they are authoritative.
        if (!this.level().isClientSide()) {
            this.ensureClubEquipped();
            this.setSprinting(this.shouldUseRunAnimation());
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // The attack animation fires only when the superclass reports that the hit landed.
        boolean hit = super.doHurtTarget(target);
        if (hit) {
            triggerAnim("actions", "attack");
        }
        return hit;
    }

    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        // The hurt animation fires only when the damage was accepted.
        boolean hurt = super.hurt(damageSource, amount);
        if (hurt) {
            triggerAnim("actions", "hurt");
        }
        return hurt;
    }

    @Override
    public void die(DamageSource damageSource) {
        // The death animation is triggered before super.die runs its death handling.
        if (!this.level().isClientSide()) {
            triggerAnim("actions", "death");
        }
        super.die(damageSource);
    }

    private void ensureClubEquipped() {
        // Replaces the main-hand item with a fresh club whenever it is not one, so anything else
        // placed there is overwritten on the next tick.
        if (!this.getItemBySlot(EquipmentSlot.MAINHAND).is(ModItems.GOBLIN_CLUB.get())) {
            this.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.GOBLIN_CLUB.get()));
        }
        // A drop chance of 0 keeps the equipped club out of the normal equipment drops;
        // createDroppedClubStack and shouldDropClub build a separate drop.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    private boolean shouldUseRunAnimation() {
        if (!this.onGround()) {
            return false;
        }

        double horizontalSpeed = this.getDeltaMovement().horizontalDistance();
        // The threshold drops from 0.18 to 0.08 while the goblin has a target, so chasing shows
        // the run animation at lower speeds.
        return horizontalSpeed > 0.18D || (this.getTarget() != null && horizontalSpeed > 0.08D);
    }

    private static int randomBetween(RandomSource random, int min, int max) {
        // Inclusive on both ends: randomBetween(r, 1, 10) returns 1 to 10.
        return min + random.nextInt(max - min + 1);
    }

    // The upper bound grows linearly from min at level 1 to max at level 10.
    private static int rollStatForLevel(RandomSource random, int min, int max, int level) {
        // Level 1 or lower always gets the minimum.
        if (level <= 1) {
            return min;
        }
        // For example, min 3, max 12 and level 5 give 3 + floor(9 * 4/9) = 7, so the roll falls
        // between 3 and 7; level 10 allows the full 3 to 12.
        int levelMax = min + Mth.floor((max - min) * ((level - 1) / 9.0D));
        return randomBetween(random, min, Math.max(min, levelMax));
    }
}
