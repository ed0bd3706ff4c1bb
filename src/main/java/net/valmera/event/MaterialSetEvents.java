/*
 * Grants bonuses to players wearing all four pieces of one of six armor sets, and adds a few tool
 * and XP perks. On every server-side player tick, applySetEffects checks each set with
 * isWearingFullSet, then calls set once per bonus to add or remove a percentage attribute
 * modifier, and re-applies status effects while a set is worn. The damage, block-drop and XP
 * handlers check sets and tools for themselves at the moment their event fires rather than reading
 * anything stored by the tick. The only shared mutable state is LAST_POSITIONS, which the umbrita
 * branch reads and overwrites each tick to tell whether the player stood still.
 */
package net.valmera.event;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.valmera.registry.ModItems;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "valmera")
public final class MaterialSetEvents {
    /**
     * Each bonus has its own modifier id under the "valmera" namespace and the "armor/" path
     * prefix, so bonuses on the same attribute from different sets, such as the three
     * movement-speed ones, are added and removed independently.
     */
    private static final ResourceLocation ABISSALITA_MAX_MANA_ID = id("abissalita_max_mana");
    private static final ResourceLocation ABISSALITA_MAX_HEALTH_ID = id("abissalita_max_health");
    private static final ResourceLocation ABISSALITA_SWIM_SPEED_ID = id("abissalita_swim_speed");
    private static final ResourceLocation ABISSALITA_MOVE_SPEED_ID = id("abissalita_move_speed");
    private static final ResourceLocation ABISSALITA_ICE_RESIST_ID = id("abissalita_ice_resist");
    private static final ResourceLocation ABISSALITA_LIGHTNING_RESIST_ID = id("abissalita_lightning_resist");

    private static final ResourceLocation AUROTIUM_MAX_MANA_ID = id("aurotium_max_mana");
    private static final ResourceLocation AUROTIUM_XP_ID = id("aurotium_xp");
    private static final ResourceLocation AUROTIUM_MANA_REGEN_ID = id("aurotium_mana_regen");
    private static final ResourceLocation AUROTIUM_MINING_ID = id("aurotium_mining");
    private static final ResourceLocation AUROTIUM_MAGIC_POWER_ID = id("aurotium_magic_power");
    private static final ResourceLocation AUROTIUM_DURABILITY_ID = id("aurotium_durability");

    private static final ResourceLocation IGNISIUM_FIRE_DAMAGE_ID = id("ignisium_fire_damage");
    private static final ResourceLocation IGNISIUM_FIRE_RESIST_ID = id("ignisium_fire_resist");
    private static final ResourceLocation IGNISIUM_MELEE_DAMAGE_ID = id("ignisium_melee_damage");
    private static final ResourceLocation IGNISIUM_SPEED_ID = id("ignisium_speed");

    private static final ResourceLocation ORICALCO_MAX_MANA_ID = id("oricalco_max_mana");
    private static final ResourceLocation ORICALCO_MAGIC_POWER_ID = id("oricalco_magic_power");
    private static final ResourceLocation ORICALCO_MANA_REGEN_ID = id("oricalco_mana_regen");
    private static final ResourceLocation ORICALCO_CAST_SPEED_ID = id("oricalco_cast_speed");
    private static final ResourceLocation ORICALCO_MAGIC_RESIST_ID = id("oricalco_magic_resist");
    private static final ResourceLocation ORICALCO_MANA_COST_ID = id("oricalco_mana_cost");

    private static final ResourceLocation UMBRITA_CRIT_ID = id("umbrita_crit");
    private static final ResourceLocation UMBRITA_EVASION_ID = id("umbrita_evasion");
    private static final ResourceLocation UMBRITA_SPEED_ID = id("umbrita_speed");
    private static final ResourceLocation UMBRITA_SNEAK_SPEED_ID = id("umbrita_sneak_speed");

    private static final ResourceLocation ADAMANTITA_PHYSICAL_ID = id("adamantita_physical");
    private static final ResourceLocation ADAMANTITA_MAX_HEALTH_ID = id("adamantita_max_health");
    private static final ResourceLocation ADAMANTITA_ARMOR_ID = id("adamantita_armor");
    private static final ResourceLocation ADAMANTITA_KNOCKBACK_ID = id("adamantita_knockback");
    private static final ResourceLocation ADAMANTITA_MELEE_ID = id("adamantita_melee");

    /**
     * Maps a player's UUID to the position recorded on that player's previous server tick spent
     * wearing the umbrita set; entries are only written by the umbrita branch of applySetEffects.
     */
    private static final Map<UUID, Vec3> LAST_POSITIONS = new HashMap<>();

    private MaterialSetEvents() {
    }

    /**
     * Client-side ticks are skipped, so modifiers and effects change only on the server, once per
     * player per tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }

        applySetEffects(player);
    }

    /**
     * Runs before damage is applied; the defender check and the attacker checks are independent,
     * so one hit between two players can be scaled by both. The attacker comes from
     * getSource().getEntity(), which for a projectile is its shooter, so the attacker bonuses also
     * apply to ranged hits.
     */
    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity() instanceof Player target
                && event.getSource().is(DamageTypeTags.IS_PROJECTILE)
                && isWearingFullSet(
                        target,
                        ModItems.ADAMANTITA_HELMET.get(),
                        ModItems.ADAMANTITA_CHESTPLATE.get(),
                        ModItems.ADAMANTITA_LEGGINGS.get(),
                        ModItems.ADAMANTITA_BOOTS.get()
                )) {
            // Projectile damage to a full adamantita wearer is cut by a quarter, e.g. 8 becomes 6.
            event.setNewDamage((float) (event.getNewDamage() * 0.75));
        }

        // Hits with no player behind them, such as mob attacks, falls or environmental damage, get
        // no attacker bonuses.
        if (!(event.getSource().getEntity() instanceof Player player)) {
            return;
        }

        boolean ignisium = isWearingFullSet(
                player,
                ModItems.IGNISIUM_HELMET.get(),
                ModItems.IGNISIUM_CHESTPLATE.get(),
                ModItems.IGNISIUM_LEGGINGS.get(),
                ModItems.IGNISIUM_BOOTS.get()
        );
        boolean umbrita = isWearingFullSet(
                player,
                ModItems.UMBRITA_HELMET.get(),
                ModItems.UMBRITA_CHESTPLATE.get(),
                ModItems.UMBRITA_LEGGINGS.get(),
                ModItems.UMBRITA_BOOTS.get()
        );
        if (ignisium) {
            event.getEntity().igniteForSeconds(4);
            if (event.getEntity() instanceof Mob mob && mob.distanceTo(player) <= 6) {
                mob.igniteForSeconds(4);
            }
        }

        // At night a full umbrita attacker deals 15% more, e.g. 10 becomes 11.5; getNewDamage
        // already includes any adamantita cut made above.
        if (umbrita && player.level().isNight()) {
            event.setNewDamage((float) (event.getNewDamage() * 1.15));
        }
    }

    /**
     * Only blocks broken by a player count; any other breaker leaves the drops untouched.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player)) {
            return;
        }

        ItemStack tool = event.getTool();
        if (tool.is(ModItems.IGNISIUM_PICKAXE.get())
                || tool.is(ModItems.IGNISIUM_SHOVEL.get())
                || tool.is(ModItems.IGNISIUM_AXE.get())) {
            // Each dropped item entity is looked up separately against the level's smelting
            // recipes; drops with no smelting recipe stay as they are.
            for (ItemEntity drop : event.getDrops()) {
                ItemStack stack = drop.getItem();
                Optional<RecipeHolder<SmeltingRecipe>> recipe = event.getLevel()
                        .getRecipeManager()
                        .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), event.getLevel());
                // The recipe result is copied with the dropped stack's count, so a drop of 3
                // smeltable items becomes 3 of the result rather than the recipe's own output
                // count, and the recipe's result stack itself is not modified.
                recipe.ifPresent(holder -> drop.setItem(holder.value().getResultItem(event.getLevel().registryAccess()).copyWithCount(stack.getCount())));
            }
        }
    }

    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        Player player = event.getEntity();
        if (isWearingFullSet(
                player,
                ModItems.AUROTIUM_HELMET.get(),
                ModItems.AUROTIUM_CHESTPLATE.get(),
                ModItems.AUROTIUM_LEGGINGS.get(),
                ModItems.AUROTIUM_BOOTS.get()
        )) {
            // Full aurotium raises each XP change by 25%, rounded to the nearest whole point: 3
            // becomes 3.75 and rounds to 4, while 1 becomes 1.25 and rounds back to 1, so
            // single-point gains get no bonus.
            event.setAmount((int) Math.round(event.getAmount() * 1.25));
        }
    }

    /**
     * All six set flags are computed first, and every bonus is passed to set on each tick whether
     * its set is worn or not, so taking off a piece removes its modifiers on the next tick.
     * Amounts are fractions of the attribute's base value: with a base max health of 20,
     * abissalita's 0.05 adds 1 and adamantita's 0.15 adds 3.
     */
    private static void applySetEffects(Player player) {
        boolean abissalita = isWearingFullSet(
                player,
                ModItems.ABISSALITA_HELMET.get(),
                ModItems.ABISSALITA_CHESTPLATE.get(),
                ModItems.ABISSALITA_LEGGINGS.get(),
                ModItems.ABISSALITA_BOOTS.get()
        );
        boolean aurotium = isWearingFullSet(
                player,
                ModItems.AUROTIUM_HELMET.get(),
                ModItems.AUROTIUM_CHESTPLATE.get(),
                ModItems.AUROTIUM_LEGGINGS.get(),
                ModItems.AUROTIUM_BOOTS.get()
        );
        boolean ignisium = isWearingFullSet(
                player,
                ModItems.IGNISIUM_HELMET.get(),
                ModItems.IGNISIUM_CHESTPLATE.get(),
                ModItems.IGNISIUM_LEGGINGS.get(),
                ModItems.IGNISIUM_BOOTS.get()
        );
        boolean oricalco = isWearingFullSet(
                player,
                ModItems.ORICALCO_HELMET.get(),
                ModItems.ORICALCO_CHESTPLATE.get(),
                ModItems.ORICALCO_LEGGINGS.get(),
                ModItems.ORICALCO_BOOTS.get()
        );
        boolean umbrita = isWearingFullSet(
                player,
                ModItems.UMBRITA_HELMET.get(),
                ModItems.UMBRITA_CHESTPLATE.get(),
                ModItems.UMBRITA_LEGGINGS.get(),
                ModItems.UMBRITA_BOOTS.get()
        );
        boolean adamantita = isWearingFullSet(
                player,
                ModItems.ADAMANTITA_HELMET.get(),
                ModItems.ADAMANTITA_CHESTPLATE.get(),
                ModItems.ADAMANTITA_LEGGINGS.get(),
                ModItems.ADAMANTITA_BOOTS.get()
        );

        set(player, AttributeRegistry.MAX_MANA, ABISSALITA_MAX_MANA_ID, abissalita ? 0.05 : 0.0);
        set(player, Attributes.MAX_HEALTH, ABISSALITA_MAX_HEALTH_ID, abissalita ? 0.05 : 0.0);
        set(player, NeoForgeMod.SWIM_SPEED, ABISSALITA_SWIM_SPEED_ID, abissalita ? 0.10 : 0.0);
        set(player, Attributes.MOVEMENT_SPEED, ABISSALITA_MOVE_SPEED_ID, abissalita ? 0.10 : 0.0);

        set(player, AttributeRegistry.MAX_MANA, AUROTIUM_MAX_MANA_ID, aurotium ? 0.05 : 0.0);
        set(player, Attributes.LUCK, AUROTIUM_XP_ID, aurotium ? 0.15 : 0.0);
        set(player, AttributeRegistry.MANA_REGEN, AUROTIUM_MANA_REGEN_ID, aurotium ? 0.10 : 0.0);
        set(player, Attributes.MINING_EFFICIENCY, AUROTIUM_MINING_ID, aurotium ? 0.10 : 0.0);
        set(player, AttributeRegistry.SPELL_POWER, AUROTIUM_MAGIC_POWER_ID, aurotium ? 0.15 : 0.0);
        set(player, Attributes.ATTACK_SPEED, AUROTIUM_DURABILITY_ID, aurotium ? 0.05 : 0.0);

        set(player, AttributeRegistry.FIRE_SPELL_POWER, IGNISIUM_FIRE_DAMAGE_ID, ignisium ? 0.15 : 0.0);
        set(player, Attributes.ARMOR, IGNISIUM_FIRE_RESIST_ID, ignisium ? 0.10 : 0.0);
        set(player, Attributes.ATTACK_DAMAGE, IGNISIUM_MELEE_DAMAGE_ID, ignisium ? 0.05 : 0.0);
        set(player, Attributes.MOVEMENT_SPEED, IGNISIUM_SPEED_ID, ignisium ? 0.10 : 0.0);

        set(player, AttributeRegistry.MAX_MANA, ORICALCO_MAX_MANA_ID, oricalco ? 0.05 : 0.0);
        set(player, AttributeRegistry.SPELL_POWER, ORICALCO_MAGIC_POWER_ID, oricalco ? 0.05 : 0.0);
        set(player, AttributeRegistry.MANA_REGEN, ORICALCO_MANA_REGEN_ID, oricalco ? 0.10 : 0.0);
        set(player, AttributeRegistry.CASTING_MOVESPEED, ORICALCO_CAST_SPEED_ID, oricalco ? 0.10 : 0.0);
        set(player, AttributeRegistry.SPELL_RESIST, ORICALCO_MAGIC_RESIST_ID, oricalco ? 0.15 : 0.0);
        set(player, AttributeRegistry.CAST_TIME_REDUCTION, ORICALCO_MANA_COST_ID, oricalco ? 0.10 : 0.0);

        set(player, AttributeRegistry.FIRE_SPELL_POWER, UMBRITA_CRIT_ID, umbrita ? 0.05 : 0.0);
        set(player, Attributes.LUCK, UMBRITA_EVASION_ID, umbrita ? 0.05 : 0.0);
        set(player, Attributes.MOVEMENT_SPEED, UMBRITA_SPEED_ID, umbrita ? 0.10 : 0.0);
        set(player, Attributes.SNEAKING_SPEED, UMBRITA_SNEAK_SPEED_ID, umbrita ? 0.10 : 0.0);

        set(player, Attributes.ATTACK_DAMAGE, ADAMANTITA_PHYSICAL_ID, adamantita ? 0.05 : 0.0);
        set(player, Attributes.MAX_HEALTH, ADAMANTITA_MAX_HEALTH_ID, adamantita ? 0.15 : 0.0);
        set(player, Attributes.ARMOR, ADAMANTITA_ARMOR_ID, adamantita ? 0.10 : 0.0);
        set(player, Attributes.KNOCKBACK_RESISTANCE, ADAMANTITA_KNOCKBACK_ID, adamantita ? 0.75 : 0.0);
        set(player, Attributes.ATTACK_SPEED, ADAMANTITA_MELEE_ID, adamantita ? 0.10 : 0.0);

        // Effects last 220 ticks but are refreshed every tick while the set is worn, so they hold
        // steady and run out up to 220 ticks after the set comes off; the trailing flags hide the
        // particles and keep the icon shown.
        if (abissalita) {
            player.addEffect(new MobEffectInstance(MobEffects.WATER_BREATHING, 220, 0, false, false, true));
            player.addEffect(new MobEffectInstance(MobEffects.DOLPHINS_GRACE, 220, 0, false, false, true));
        }
        if (aurotium) {
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 220, 0, false, false, true));
            // Regeneration is only added when absent, so a running instance keeps counting down
            // instead of being reset to 220 ticks on every tick; the oricalco branch uses the same
            // guard.
            if (!player.hasEffect(MobEffects.REGENERATION)) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 220, 0, false, false, true));
            }
        }
        if (ignisium) {
            player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 220, 0, false, false, true));
        }
        if (oricalco) {
            if (!player.hasEffect(MobEffects.REGENERATION)) {
                player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 220, 0, false, false, true));
            }
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 220, 0, false, false, true));
        }
        if (umbrita) {
            if (player.level().isNight()) {
                // Amplifier 1 gives Speed II, refreshed on each tick while it is night.
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 220, 1, false, false, true));
            }
            // put returns the position stored on the previous tick and records the current one in
            // the same step, so the next tick compares against this one.
            Vec3 last = LAST_POSITIONS.put(player.getUUID(), player.position());
            // A squared distance under 0.0025 means the player moved less than 0.05 blocks since
            // the last recorded tick; the 60-tick invisibility is renewed for as long as they stay
            // still. On the first worn tick there is no earlier entry, so nothing is applied.
            if (last != null && last.distanceToSqr(player.position()) < 0.0025) {
                player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 60, 0, false, false, true));
            }
        }
        if (adamantita) {
            // Amplifier 1 gives Resistance II, where the oricalco branch gives level I.
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 220, 1, false, false, true));
        }
    }

    /**
     * Keeps one ADD_MULTIPLIED_BASE modifier per id in line with the wanted amount: a near-zero
     * amount removes it, an unchanged amount returns early, and anything else adds or replaces it.
     * A player without the attribute is skipped.
     */
    private static void set(Player player, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier current = instance.getModifier(id);
        // Amounts within 1e-06 of zero count as off, which is how the callers' 0.0 removes a
        // bonus.
        if (Math.abs(amount) < 1e-06) {
            if (current != null) {
                instance.removeModifier(id);
            }
            return;
        }

        // The exact equality check stops the modifier from being replaced on every tick when
        // nothing changed.
        if (current != null && Double.compare(current.amount(), amount) == 0) {
            return;
        }

        // Permanent modifiers are saved with the player, so a bonus stays until a later tick finds
        // the set missing and removes it.
        instance.addOrReplacePermanentModifier(new AttributeModifier(
                id,
                amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE
        ));
    }

    /**
     * Each slot must hold exactly the given item; an empty or different item in any one slot fails
     * the check.
     */
    private static boolean isWearingFullSet(Player player, Item helmet, Item chestplate, Item leggings, Item boots) {
        return player.getItemBySlot(EquipmentSlot.HEAD).is(helmet)
                && player.getItemBySlot(EquipmentSlot.CHEST).is(chestplate)
                && player.getItemBySlot(EquipmentSlot.LEGS).is(leggings)
                && player.getItemBySlot(EquipmentSlot.FEET).is(boots);
    }

    /**
     * Builds ids such as valmera:armor/umbrita_speed.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "armor/" + path);
    }
}
