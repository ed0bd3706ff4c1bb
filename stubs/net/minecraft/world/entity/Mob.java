// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity;

import java.util.Arrays;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A mob with AI: each tick (unless NoAI) its target goals, then its goals run, then navigation, move and look controls.
 * Goals are registered in the constructor (registerGoals) on the server side, as in the game.
 */
public abstract class Mob extends LivingEntity {
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;

    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected PathNavigation navigation;
    private LivingEntity target;
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean leftHanded;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.navigation = createNavigation(level);
        Arrays.fill(handDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        Arrays.fill(armorDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0D).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() { return navigation; }

    public LookControl getLookControl() { return lookControl; }

    public MoveControl getMoveControl() { return moveControl; }

    public LivingEntity getTarget() { return target; }

    // Posts LivingChangeTargetEvent; listeners may change the new target or cancel.
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }

    public boolean isAggressive() { return aggressive; }

    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public boolean isLeftHanded() { return leftHanded; }

    public void setLeftHanded(boolean leftHanded) { this.leftHanded = leftHanded; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    public int getMaxHeadXRot() { return 40; }

    public int getHeadRotSpeed() { return 10; }

    /**
     * Only handedness is rolled here (a 5% chance of left-handed); the game's finalizeSpawn also
     * adds a random spawn bonus to follow range, which this stub skips.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnGroupData) {
        setLeftHanded(random.nextFloat() < 0.05F);
        return spawnGroupData;
    }

    // ---- AI
    @Override
    public void aiStep() {
        if (!noAi) super.aiStep();
    }

    @Override
    protected final void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
    }

    protected void customServerAiStep() {
    }

    public boolean isWithinMeleeAttackRange(LivingEntity entity) {
        double reach = Math.sqrt(2.04D) - 0.6D;
        return getBoundingBox().inflate(reach, 0.0D, reach).intersects(entity.getBoundingBox());
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        AttributeInstance damageAttribute = getAttribute(Attributes.ATTACK_DAMAGE);
        float damage = damageAttribute == null ? 0.0F : (float) damageAttribute.getValue();
        DamageSource source = damageSources().mobAttack(this);
        boolean hit = target.hurt(source, damage);
        if (hit) {
            AttributeInstance knockbackAttribute = getAttribute(Attributes.ATTACK_KNOCKBACK);
            float knockback = knockbackAttribute == null ? 0.0F : (float) knockbackAttribute.getValue();
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
                setDeltaMovement(getDeltaMovement().multiply(0.6D, 1.0D, 0.6D));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    // ---- interaction
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- sounds (nothing is played)
    protected SoundEvent getAmbientSound() { return null; }

    /**
     * Unlike the game, where LivingEntity gives the generic hurt sound, this stub returns null, so
     * no hurt sound exists.
     */
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return null; }

    /**
     * Unlike the game, where LivingEntity gives the generic death sound, this stub returns null.
     */
    @Override
    protected SoundEvent getDeathSound() { return null; }

    // ---- equipment
    @Override
    public Iterable<ItemStack> getArmorSlots() { return armorItems; }

    @Override
    public Iterable<ItemStack> getHandSlots() { return handItems; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
            // The game keeps a body-armor stack on Mob for this slot type; here it always reads as
            // empty.
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
            // Body-armor stacks are dropped without being stored here, unlike the game.
            case ANIMAL_ARMOR -> { }
        }
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> { }
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> 0.0F;
        };
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            // Drops the stack as it stands; in the game a stack whose chance is 1 or less comes
            // out randomly damaged, and only a chance above 1 keeps it intact.
            if (!stack.isEmpty() && (recentlyHit || chance > 1.0F) && random.nextFloat() < chance) {
                spawnAtLocation(stack);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    protected int getExperienceReward(ServerLevel level, Entity killer) {
        return xpReward;
    }

    // ---- saving
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Always written as false, because this stub has no loot pick-up flag; the game saves the
        // mob's actual setting, and readAdditionalSaveData here never reads it back.
        tag.putBoolean("CanPickUpLoot", false);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.put("ArmorItems", saveItems(armorItems));
        tag.put("HandItems", saveItems(handItems));
        tag.put("ArmorDropChances", saveFloats(armorDropChances));
        tag.put("HandDropChances", saveFloats(handDropChances));
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), armorItems);
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), handItems);
        loadFloats(tag.getList("ArmorDropChances", Tag.TAG_FLOAT), armorDropChances);
        loadFloats(tag.getList("HandDropChances", Tag.TAG_FLOAT), handDropChances);
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }

    private ListTag saveItems(NonNullList<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) list.add(stack.isEmpty() ? new CompoundTag() : stack.save(registryAccess()));
        return list;
    }

    private void loadItems(ListTag list, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size() && i < list.size(); i++) {
            items.set(i, ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
        }
    }

    private static ListTag saveFloats(float[] values) {
        ListTag list = new ListTag();
        for (float v : values) list.add(FloatTag.valueOf(v));
        return list;
    }

    private static void loadFloats(ListTag list, float[] values) {
        for (int i = 0; i < values.length && i < list.size(); i++) {
            if (list.get(i) instanceof NumericTag n) values[i] = n.getAsNumber().floatValue();
        }
    }
}
