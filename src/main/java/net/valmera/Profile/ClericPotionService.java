/*
 * Doubles the duration of potion effects that come from a cleric, and adds attribute bonuses on
 * top of some of them. For cleric players, every carried potion is tagged as blessed once a
 * second. Drinking a blessed potion re-applies its effects with twice the duration. So does being
 * hit by a thrown potion or lingering cloud that traces back to a cleric. Each re-applied effect
 * also has its level and expiry recorded in the target's persistent data. Each onPlayerTick call
 * reads those records and turns strength, speed, haste and health boost into attribute modifiers;
 * resistance is only exposed through query methods for callers.
 */
package net.valmera.profile;

import net.valmera.Valmera;
import net.valmera.NbtCompat;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public final class ClericPotionService {
    /**
     * Boolean flag kept in a potion stack's custom data. It travels with the item, so a blessed
     * potion is still enhanced when a non-cleric drinks or throws it.
     */
    private static final String BLESSED_POTION_KEY = "themod_cleric_blessed_potion";
    /**
     * Flag in a thrown potion's or effect cloud's persistent data, read back in onMobEffectAdded
     * to recognise a blessed source.
     */
    private static final String BLESSED_PROJECTILE_KEY = "themod_cleric_blessed_projectile";
    /**
     * Set on the target only while enhanceAppliedEffect re-adds an effect, so the Added event that
     * call raises is ignored rather than doubled again.
     */
    private static final String REAPPLY_GUARD_KEY = "themod_cleric_effect_guard";
    /**
     * Game time up to which a cleric's own player entity counts as a blessed effect source, set
     * 100 ticks after a throw.
     */
    private static final String RECENT_THROW_UNTIL_KEY = "themod_cleric_recent_potion_until";
    /**
     * Each UNTIL/LEVEL pair holds the absolute game-time expiry and the 1-based level of one
     * blessed effect; activeLevel deletes both once expired.
     */
    private static final String STRENGTH_UNTIL = "themod_cleric_strength_until";
    private static final String STRENGTH_LEVEL = "themod_cleric_strength_level";
    private static final String SPEED_UNTIL = "themod_cleric_speed_until";
    private static final String SPEED_LEVEL = "themod_cleric_speed_level";
    private static final String HASTE_UNTIL = "themod_cleric_haste_until";
    private static final String HASTE_LEVEL = "themod_cleric_haste_level";
    private static final String HEALTH_UNTIL = "themod_cleric_health_until";
    private static final String HEALTH_LEVEL = "themod_cleric_health_level";
    private static final String RESISTANCE_UNTIL = "themod_cleric_resistance_until";
    private static final String RESISTANCE_LEVEL = "themod_cleric_resistance_level";

    /**
     * Fixed modifier ids, so each bonus replaces its previous value rather than stacking a second
     * modifier.
     */
    private static final ResourceLocation STRENGTH_ID = id("strength");
    private static final ResourceLocation SPEED_ID = id("speed");
    private static final ResourceLocation HASTE_ID = id("haste");
    private static final ResourceLocation HEALTH_ID = id("health_boost");

    private ClericPotionService() {
    }

    public static void onPlayerTick(ServerPlayer player, PlayerProfileData profile) {
        // Blessing runs once every 20 ticks, and only for players whose created profile resolves
        // to CLERIGO.
        if (player.tickCount % 20 == 0 && profile != null && profile.isCreated()
                && PlayerClassType.fromName(profile.characterClass()) == PlayerClassType.CLERIGO) {
            blessCarriedPotions(player);
        }

        // Runs on every call for any player, since non-clerics can also carry blessed effects; it
        // is also what removes bonuses whose records have expired.
        applyBlessedAttributeBonuses(player);
    }

    private static void blessCarriedPotions(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isPotion(stack)) {
                markBlessed(stack);
            }
        }

        // markBlessed skips stacks already tagged, so a stack reached both here and in the slot
        // loop is changed only once.
        if (isPotion(player.getOffhandItem())) {
            markBlessed(player.getOffhandItem());
        }
    }

    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        ItemStack used = event.getItem();
        if (!isPotion(used) || !isBlessed(used)) {
            return;
        }

        PotionContents contents = used.get(DataComponents.POTION_CONTENTS);
        if (contents == null) {
            return;
        }

        // Each effect type listed in the potion that the entity has right now is re-applied with
        // doubled duration. Effects the entity no longer has are skipped.
        for (MobEffectInstance baseEffect : contents.getAllEffects()) {
            MobEffectInstance current = event.getEntity().getEffect(baseEffect.getEffect());
            if (current != null) {
                enhanceAppliedEffect(event.getEntity(), current);
            }
        }
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Entity tagging happens only on the server side.
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getEntity() instanceof ThrownPotion potion) {
            Entity owner = potion.getOwner();
            // A thrown potion is blessed if its item carries the flag or its thrower is a cleric.
            // The thrower also gets a window: thrown at game time 1000, it lasts through 1100.
            if (isBlessed(potion.getItem()) || isCleric(owner)) {
                potion.getPersistentData().putBoolean(BLESSED_PROJECTILE_KEY, true);
                if (owner instanceof ServerPlayer player) {
                    player.getPersistentData().putLong(RECENT_THROW_UNTIL_KEY, player.level().getGameTime() + 100L);
                }
            }
        } else if (event.getEntity() instanceof AreaEffectCloud cloud) {
            // Clouds are judged only by their owner, not by the item they came from.
            if (isCleric(cloud.getOwner())) {
                cloud.getPersistentData().putBoolean(BLESSED_PROJECTILE_KEY, true);
            }
        }
    }

    public static void onMobEffectAdded(MobEffectEvent.Added event) {
        LivingEntity target = event.getEntity();
        MobEffectInstance instance = event.getEffectInstance();
        // Returns early for effects added by enhanceAppliedEffect itself, which sets the guard
        // flag while it runs.
        if (instance == null || NbtCompat.getBoolean(target.getPersistentData(), REAPPLY_GUARD_KEY, false)) {
            return;
        }

        // Checks run in order: a tagged source entity, then a projectile with a cleric owner, then
        // a cleric player inside the recent-throw window, then a cloud with a cleric owner. The
        // first match wins.
        Entity source = event.getEffectSource();
        boolean blessedSource = source != null && NbtCompat.getBoolean(source.getPersistentData(), BLESSED_PROJECTILE_KEY, false);
        if (!blessedSource && source instanceof Projectile projectile) {
            blessedSource = isCleric(projectile.getOwner());
        }
        if (!blessedSource && source instanceof ServerPlayer player) {
            long until = NbtCompat.getLong(player.getPersistentData(), RECENT_THROW_UNTIL_KEY, 0L);
            // The window is inclusive: with until at 1100, a check at 1100 still counts and one at
            // 1101 does not.
            blessedSource = isCleric(player) && until >= player.level().getGameTime();
        }
        if (!blessedSource && source instanceof AreaEffectCloud cloud) {
            blessedSource = isCleric(cloud.getOwner());
        }

        if (!blessedSource) {
            return;
        }

        enhanceAppliedEffect(target, instance);
    }

    private static void enhanceAppliedEffect(LivingEntity target, MobEffectInstance original) {
        // max keeps the original when doubling would not lengthen it. A 1800-tick effect becomes
        // 3600, a negative duration such as -1 stays -1, and an int overflow falls back to the
        // original.
        int doubledDuration = Math.max(original.getDuration(), original.getDuration() * 2);
        MobEffectInstance enhanced = new MobEffectInstance(
                original.getEffect(),
                doubledDuration,
                original.getAmplifier(),
                original.isAmbient(),
                original.isVisible(),
                original.showIcon()
        );

        // The guard makes the Added event raised by addEffect return early in onMobEffectAdded.
        // The finally block removes it even if addEffect throws, so later effects on this entity
        // are not skipped.
        target.getPersistentData().putBoolean(REAPPLY_GUARD_KEY, true);
        try {
            target.addEffect(enhanced);
        } finally {
            target.getPersistentData().remove(REAPPLY_GUARD_KEY);
        }
        // Merges the enhanced instance into the one the caller passed in, so an event still
        // holding original sees the longer duration too.
        original.update(enhanced);

        // Records use the enhanced duration, so bonuses last exactly as long as the doubled
        // effect.
        markPotency(target, enhanced);
    }

    private static void markPotency(LivingEntity target, MobEffectInstance effect) {
        // Expiry is absolute game time: at tick 5000, a 3600-tick effect is recorded until 8600.
        long until = target.level().getGameTime() + effect.getDuration();
        // Levels are 1-based: Strength II has amplifier 1 and is stored as 2.
        int level = effect.getAmplifier() + 1;
        Holder<MobEffect> type = effect.getEffect();

        // Effects other than these five are still doubled but get no record.
        if (type.equals(MobEffects.DAMAGE_BOOST)) {
            target.getPersistentData().putLong(STRENGTH_UNTIL, until);
            target.getPersistentData().putInt(STRENGTH_LEVEL, level);
        } else if (type.equals(MobEffects.MOVEMENT_SPEED)) {
            target.getPersistentData().putLong(SPEED_UNTIL, until);
            target.getPersistentData().putInt(SPEED_LEVEL, level);
        } else if (type.equals(MobEffects.DIG_SPEED)) {
            target.getPersistentData().putLong(HASTE_UNTIL, until);
            target.getPersistentData().putInt(HASTE_LEVEL, level);
        } else if (type.equals(MobEffects.HEALTH_BOOST)) {
            target.getPersistentData().putLong(HEALTH_UNTIL, until);
            target.getPersistentData().putInt(HEALTH_LEVEL, level);
        } else if (type.equals(MobEffects.DAMAGE_RESISTANCE)) {
            target.getPersistentData().putLong(RESISTANCE_UNTIL, until);
            target.getPersistentData().putInt(RESISTANCE_LEVEL, level);
        }
    }

    private static void applyBlessedAttributeBonuses(ServerPlayer player) {
        long now = player.level().getGameTime();
        // Expired or missing records give 0, which setOrRemove turns into removing the modifier.
        int strengthLevel = activeLevel(player, STRENGTH_UNTIL, STRENGTH_LEVEL, now);
        int speedLevel = activeLevel(player, SPEED_UNTIL, SPEED_LEVEL, now);
        int hasteLevel = activeLevel(player, HASTE_UNTIL, HASTE_LEVEL, now);
        int healthLevel = activeLevel(player, HEALTH_UNTIL, HEALTH_LEVEL, now);

        // Per level this gives +0.6 flat attack damage, +4% of total movement speed, +2% of total
        // attack speed and +0.8 max health; for example, blessed Speed II gives +8% speed.
        setOrRemove(player, Attributes.ATTACK_DAMAGE, STRENGTH_ID, strengthLevel * 0.60D, AttributeModifier.Operation.ADD_VALUE);
        setOrRemove(player, Attributes.MOVEMENT_SPEED, SPEED_ID, speedLevel * 0.04D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setOrRemove(player, Attributes.ATTACK_SPEED, HASTE_ID, hasteLevel * 0.02D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setOrRemove(player, Attributes.MAX_HEALTH, HEALTH_ID, healthLevel * 0.80D, AttributeModifier.Operation.ADD_VALUE);
        // Current health is clamped after max health may have dropped, for example when a health
        // boost record expires.
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
    }

    public static double blessedResistanceMultiplier(LivingEntity entity) {
        long now = entity.level().getGameTime();
        int level = activeLevel(entity, RESISTANCE_UNTIL, RESISTANCE_LEVEL, now);
        if (level <= 0) {
            return 1.0D;
        }
        // Each level cuts damage by 4%, with a floor of 0.20: level 1 gives 0.96, level 5 gives
        // 0.80, and level 20 or more gives 0.20.
        return Math.max(0.20D, 1.0D - (level * 0.04D));
    }

    public static boolean hasBlessedStrength(LivingEntity entity) {
        return activeLevel(entity, STRENGTH_UNTIL, STRENGTH_LEVEL, entity.level().getGameTime()) > 0;
    }

    public static boolean hasBlessedResistance(LivingEntity entity) {
        // Any active level of 1 or more yields at most 0.96, so this is true exactly when a
        // blessed resistance record is active.
        return blessedResistanceMultiplier(entity) < 1.0D;
    }

    private static int activeLevel(LivingEntity entity, String untilKey, String levelKey, long now) {
        long until = NbtCompat.getLong(entity.getPersistentData(), untilKey, 0L);
        // A missing key reads as 0 and counts as expired. Clearing both keys here stops stale
        // records from staying in persistent data.
        if (until <= now) {
            entity.getPersistentData().remove(untilKey);
            entity.getPersistentData().remove(levelKey);
            return 0;
        }
        // Stored levels below zero are treated as no effect.
        return Math.max(0, NbtCompat.getInt(entity.getPersistentData(), levelKey, 0));
    }

    private static boolean isCleric(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        // Only a created profile whose class name resolves to CLERIGO counts; any entity that is
        // not a server player is rejected above.
        return profile.isCreated()
                && PlayerClassType.fromName(profile.characterClass()) == PlayerClassType.CLERIGO;
    }

    private static boolean isPotion(ItemStack stack) {
        // Any non-empty stack carrying a potion contents component qualifies, whatever its item
        // kind.
        return stack != null && !stack.isEmpty() && stack.has(DataComponents.POTION_CONTENTS);
    }

    private static boolean isBlessed(ItemStack stack) {
        if (!isPotion(stack)) {
            return false;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && NbtCompat.getBoolean(data.copyTag(), BLESSED_POTION_KEY, false);
    }

    private static void markBlessed(ItemStack stack) {
        if (isBlessed(stack)) {
            return;
        }
        CustomData existing = stack.get(DataComponents.CUSTOM_DATA);
        // Custom data is rebuilt from a copy and set back as a new component, which keeps any
        // other keys the stack already had.
        CompoundTag tag = existing == null ? new CompoundTag() : existing.copyTag();
        tag.putBoolean(BLESSED_POTION_KEY, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    private static void setOrRemove(ServerPlayer player, Holder<Attribute> attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier current = instance.getModifier(id);
        // Amounts within 1e-6 of zero remove the modifier, so a level of 0 leaves no zero-valued
        // modifier behind.
        if (Math.abs(amount) < 0.000001D) {
            if (current != null) {
                instance.removeModifier(id);
            }
            return;
        }

        // Skips re-adding when amount and operation are unchanged, which is the usual case since
        // this runs on every player tick.
        if (current != null && Double.compare(current.amount(), amount) == 0 && current.operation() == operation) {
            return;
        }

        instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, operation));
    }

    private static ResourceLocation id(String path) {
        // Ids land under the valmera namespace, for example valmera:class/cleric_potion/strength.
        return ResourceLocation.fromNamespaceAndPath("valmera", "class/cleric_potion/" + path);
    }
}
