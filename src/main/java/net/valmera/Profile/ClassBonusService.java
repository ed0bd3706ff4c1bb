/*
 * Applies per-class combat bonuses to players and runs the summoning of allied undead, all driven
 * from game events. On each server player tick, the player's profile is read, attribute modifiers
 * are recomputed from class and held item, shield cooldowns are cleared for TANKER, and every 10
 * ticks that player's summons are maintained. Damage hooks scale melee damage by class, and scale
 * arrow damage by a tag written into the arrow's persistent data when it joined the level. Undead
 * kills yield soul items, and trySummonSoul turns them into mobs. Summon ownership and expiry live
 * in each mob's persistent data, which targeting, counting and maintenance all read back.
 */
package net.valmera.profile;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.Locale;
import java.util.UUID;

import net.valmera.Valmera;
import net.valmera.NbtCompat;
import net.valmera.abilities.playerclass.ClassWeaponTags;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.entity.monster.DemonEntity;
import net.valmera.entity.monster.VampireEntity;
import net.valmera.item.UndeadSoulItem;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ClassBonusService {
    /**
     * Used by trySummonSoul. The duration is 20 * 60 = 1200 ticks, one minute at the standard 20
     * ticks per second.
     */
    public static final int NECROMANCER_SUMMON_MANA_COST = 40;
    public static final int NECROMANCER_SUMMON_DURATION_TICKS = 20 * 60;
    public static final int NECROMANCER_MAX_SUMMONS = 4;

    /**
     * The projectile key holds "archer" or "hunter" from onEntityJoinLevel. The owner key holds
     * the summoner's UUID as a string. The expiry key holds an absolute game time in ticks.
     */
    private static final String PROJECTILE_BONUS_KEY = "themod_class_projectile_bonus";
    private static final String SUMMON_OWNER_KEY = "themod_necromancer_owner";
    private static final String SUMMON_EXPIRES_KEY = "themod_necromancer_expires";

    /**
     * Each modifier uses a fixed id under namespace "valmera" and path "class/...". Reusing the
     * same id every tick lets setOrRemove replace a modifier instead of stacking a new one.
     */
    private static final ResourceLocation ATTACK_DAMAGE_ID = id("attack_damage");
    private static final ResourceLocation ATTACK_SPEED_ID = id("attack_speed");
    private static final ResourceLocation MOVEMENT_SPEED_ID = id("movement_speed");
    private static final ResourceLocation ATTACK_KNOCKBACK_ID = id("attack_knockback");
    private static final ResourceLocation ARMOR_ID = id("armor");
    private static final ResourceLocation MAX_HEALTH_ID = id("max_health_from_armor");
    private static final ResourceLocation HOLY_POWER_ID = id("holy_power");
    private static final ResourceLocation NATURE_POWER_ID = id("nature_power");
    private static final ResourceLocation BLOOD_POWER_ID = id("blood_power");
    private static final ResourceLocation ENDER_POWER_ID = id("ender_power");
    private static final ResourceLocation WARLOCK_MANA_ID = id("warlock_mana");

    /**
     * Matches by substring of the lowercased registry path, so any type whose path contains one of
     * these words counts, including modded ones. For example, "zombie_villager" matches "zombie",
     * and both "wither" and "wither_skeleton" match "wither". A type with no registry key is never
     * undead.
     */
    private static boolean isUndead(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) return false;

        String path = id.getPath().toLowerCase(Locale.ROOT);

        return path.contains("zombie")
                || path.contains("skeleton")
                || path.contains("wither")
                || path.contains("phantom")
                || path.contains("drowned")
                || path.contains("husk")
                || path.contains("stray")
                || path.contains("zoglin")
                || path.contains("zombified")
                || path.contains("undead")
                || path.contains("lich")
                || path.contains("ghoul")
                || path.contains("wraith")
                || path.contains("revenant")
                || path.contains("draugr");
    }
    /**
     * Holds only static members and is never instantiated.
     */
    private ClassBonusService() {
    }

    /**
     * Only server players are handled. The modifier refresh runs every tick, so a weapon swap
     * takes effect on the next tick. Summon maintenance runs for every player, whatever their
     * class, when tickCount is a multiple of 10. Expiry is therefore checked at 10-tick
     * granularity: a summon expiring at tick 1005 is removed at the first check at or after 1005.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);

        applyHeldWeaponBonuses(player, profile);
        ClericPotionService.onPlayerTick(player, profile);

        if (profile.isCreated() && classOf(profile) == PlayerClassType.TANKER) {
            clearShieldCooldowns(player);
        }

        if (player.tickCount % 10 == 0) {
            maintainNecromancerSummons(player);
        }
    }

    /**
     * Every bonus starts at zero and is passed to setOrRemove unconditionally. Any bonus not
     * earned this tick therefore removes its modifier, whether the player changed weapon, changed
     * class or has no created profile.
     */
    private static void applyHeldWeaponBonuses(ServerPlayer player, PlayerProfileData profile) {
        PlayerClassType playerClass = profile != null && profile.isCreated()
                ? classOf(profile)
                : null;

        ItemStack held = preferredHeldItem(player);

        double damageBonus = 0.0D;
        double speedBonus = 0.0D;
        double movementBonus = 0.0D;
        double knockbackBonus = 0.0D;
        double armorBonus = 0.0D;
        double holyPower = 0.0D;
        double naturePower = 0.0D;
        double bloodPower = 0.0D;
        double enderPower = 0.0D;
        double warlockMana = 0.0D;

        // A null class means no created profile, so every bonus stays zero. Each case except
        // TANKER requires the preferred held item to match that class's weapon role. TANKER's
        // armor bonus applies regardless of what is held.
        if (playerClass != null) {
            switch (playerClass) {
                case GUERREIRO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.WARRIOR)) {
                        damageBonus = 0.15D;
                    }
                }
                case ASSASSINO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.ASSASSIN)) {
                        speedBonus = 0.15D;
                        movementBonus = 0.15D;
                    }
                }
                case BARBARO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.BARBARIAN)) {
                        damageBonus = 0.25D;
                        knockbackBonus = 0.25D;
                    }
                }
                case LUTADOR -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.FIGHTER)) {
                        damageBonus = 0.30D;
                        speedBonus = 0.30D;
                    }
                }
                case BARDO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.BARD)) {
                        speedBonus = 0.15D;
                        movementBonus = 0.15D;
                    }
                }
                case LADINO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.ROGUE)) {
                        speedBonus = 0.15D;
                    }
                }
                case CLERIGO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.CLERIC)) {
                        holyPower = 0.20D;
                    }
                }
                case DRUIDA -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.DRUID)) {
                        naturePower = 0.20D;
                    }
                }
                case BRUXO -> {
                    if (ClassWeaponTags.matches(held, ClassWeaponTags.Role.WARLOCK)) {
                        bloodPower = 0.25D;
                        enderPower = 0.25D;
                        warlockMana = 75.0D;
                    }
                }
                case TANKER -> armorBonus = 0.30D;
                default -> {
                }
            }
        }

        // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount), so a 0.15 attack damage
        // bonus multiplies total damage by 1.15. ADD_MULTIPLIED_BASE adds amount times the base
        // value. ADD_VALUE adds a flat amount.
        setOrRemove(player, Attributes.ATTACK_DAMAGE, ATTACK_DAMAGE_ID, damageBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setOrRemove(player, Attributes.ATTACK_SPEED, ATTACK_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        setOrRemove(player, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_ID, movementBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Runs right after the movement speed modifier is updated, so it sees this tick's movement
        // value.
        PlayerProfileAttributes.syncFovReference(player);
        setOrRemove(player, Attributes.ATTACK_KNOCKBACK, ATTACK_KNOCKBACK_ID, knockbackBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setOrRemove(player, Attributes.ARMOR, ARMOR_ID, armorBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        setOrRemove(player, AttributeRegistry.HOLY_SPELL_POWER, HOLY_POWER_ID, holyPower, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setOrRemove(player, AttributeRegistry.NATURE_SPELL_POWER, NATURE_POWER_ID, naturePower, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setOrRemove(player, AttributeRegistry.BLOOD_SPELL_POWER, BLOOD_POWER_ID, bloodPower, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setOrRemove(player, AttributeRegistry.ENDER_SPELL_POWER, ENDER_POWER_ID, enderPower, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // The warlock receives a flat +75 maximum mana, not a multiplier.
        setOrRemove(player, AttributeRegistry.MAX_MANA, WARLOCK_MANA_ID, warlockMana, AttributeModifier.Operation.ADD_VALUE);

        // Armor is read after the armor modifier was set above, so the 30% TANKER bonus is already
        // included. For example, base armor 20 becomes 26 after ×1.3, and floor(26) × 2 gives +52
        // max health. Any other class gets 0, which removes the modifier.
        double maxHealthBonus = playerClass == PlayerClassType.TANKER
                ? Math.max(0.0D, Math.floor(player.getAttributeValue(Attributes.ARMOR))) * 2.0D
                : 0.0D;

        setOrRemove(player, Attributes.MAX_HEALTH, MAX_HEALTH_ID, maxHealthBonus, AttributeModifier.Operation.ADD_VALUE);
        // Max health can drop, for instance when armor is removed or the class changes from
        // TANKER. Current health is then clamped to the new maximum.
        player.setHealth(Math.min(player.getHealth(), player.getMaxHealth()));
    }

    /**
     * Only fires for actual critical hits by an ASSASSINO holding an assassin weapon. The existing
     * multiplier is scaled rather than replaced, so the vanilla 1.5 becomes 1.725.
     */
    public static void onCriticalHit(CriticalHitEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !event.isCriticalHit()) {
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (!profile.isCreated() || classOf(profile) != PlayerClassType.ASSASSINO) {
            return;
        }

        if (ClassWeaponTags.matches(preferredHeldItem(player), ClassWeaponTags.Role.ASSASSIN)) {
            event.setDamageMultiplier(event.getDamageMultiplier() * 1.15F);
        }
    }

    /**
     * Damage takes one of three paths. Arrow hits get the projectile bonus. Hits whose direct
     * source is not the attacking player itself get no class bonus. Direct player melee gets the
     * class bonuses. On every path the cleric resistance reduction is applied last, so it scales
     * damage that has already been boosted.
     */
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        Entity directEntity = event.getSource().getDirectEntity();
        Entity sourceEntity = event.getSource().getEntity();

        if (directEntity instanceof AbstractArrow arrow) {
            applyProjectileDamage(event, arrow);
            applyClericDefensivePotionBonus(event);
            return;
        }

        if (!(sourceEntity instanceof ServerPlayer player) || directEntity != player) {
            applyClericDefensivePotionBonus(event);
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (!profile.isCreated()) {
            applyClericDefensivePotionBonus(event);
            return;
        }

        PlayerClassType playerClass = classOf(profile);
        ItemStack held = preferredHeldItem(player);
        LivingEntity target = event.getEntity();
        float damage = event.getNewDamage();

        // Undead get a flat +12.5 before the ×1.15, while other unholy targets get only the
        // multiplier. For example, 8 damage becomes (8 + 12.5) × 1.15 = 23.575 against a zombie,
        // but 9.2 against a non-undead demon.
        if (playerClass == PlayerClassType.PALADINO
                && ClassWeaponTags.matches(held, ClassWeaponTags.Role.PALADIN)
                && isUnholyTarget(target)) {
            if (isUndead(target)) {
                damage += 12.5F;
            }
            damage *= 1.15F;
        }

        // The boost grows with the fraction of health missing, clamped to the range 0–1.
        // Math.max(1, max) keeps the divisor from being zero. At 5 of 20 health, 0.75 is missing,
        // giving ×(1 + 0.75 × 0.25) = ×1.1875.
        if (playerClass == PlayerClassType.BARBARO
                && ClassWeaponTags.matches(held, ClassWeaponTags.Role.BARBARIAN)) {
            float missingHealth = 1.0F - (player.getHealth() / Math.max(1.0F, player.getMaxHealth()));
            damage *= 1.0F + Mth.clamp(missingHealth, 0.0F, 1.0F) * 0.25F;
        }

        // Each block checks a different class, so at most one of these melee bonuses applies per
        // hit.
        if (playerClass == PlayerClassType.CACADOR
                && ClassWeaponTags.matches(held, ClassWeaponTags.Role.HUNTER)
                && isHunterTarget(target)) {
            damage *= 1.15F;
        }

        // Uses the target's current facing, computed in isBehindTarget.
        if (playerClass == PlayerClassType.LADINO
                && ClassWeaponTags.matches(held, ClassWeaponTags.Role.ROGUE)
                && isBehindTarget(player, target)) {
            damage *= 1.25F;
        }

        event.setNewDamage(damage);
        applyClericDefensivePotionBonus(event);
    }

    /**
     * Untagged arrows keep their damage. "archer" boosts against any target, while "hunter" boosts
     * only when the target is a Mob.
     */
    private static void applyProjectileDamage(LivingDamageEvent.Pre event, AbstractArrow arrow) {
        String tag = NbtCompat.getString(arrow.getPersistentData(), PROJECTILE_BONUS_KEY, "");
        if (tag.isBlank()) {
            return;
        }

        float damage = event.getNewDamage();

        if ("archer".equals(tag)) {
            damage *= 1.15F;
        } else if ("hunter".equals(tag) && isHunterTarget(event.getEntity())) {
            damage *= 1.15F;
        }

        event.setNewDamage(damage);
    }

    /**
     * Runs on the server when an arrow enters the level. It uses the shooter's preferred held item
     * at that moment to choose the tag and the speed. ARQUEIRO is checked first, then CACADOR.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof AbstractArrow arrow)) {
            return;
        }

        if (!(arrow.getOwner() instanceof ServerPlayer player)) {
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (!profile.isCreated()) {
            return;
        }

        ItemStack weapon = preferredHeldItem(player);
        PlayerClassType playerClass = classOf(profile);

        double speedMultiplier = 1.0D;
        String tag = "";

        if (playerClass == PlayerClassType.ARQUEIRO
                && ClassWeaponTags.matches(weapon, ClassWeaponTags.Role.ARCHER)) {
            speedMultiplier = 1.15D;
            tag = "archer";
        } else if (playerClass == PlayerClassType.CACADOR
                && ClassWeaponTags.matches(weapon, ClassWeaponTags.Role.HUNTER)) {
            speedMultiplier = 1.10D;
            tag = "hunter";
        }

        // Only a tagged arrow is sped up and marked for the later damage bonus. Setting hasImpulse
        // flags the changed velocity for syncing to clients.
        if (!tag.isBlank()) {
            arrow.getPersistentData().putString(PROJECTILE_BONUS_KEY, tag);
            arrow.setDeltaMovement(arrow.getDeltaMovement().scale(speedMultiplier));
            arrow.hasImpulse = true;
        }
    }

    /**
     * Clears the new target in three cases: a summon aimed at its own owner, an undead mob aimed
     * at a NECROMANTE, and an Animal aimed at a DRUIDA. A null requested target means nothing is
     * being acquired, so it is ignored.
     */
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity requestedTarget = event.getNewAboutToBeSetTarget();

        if (!(event.getEntity() instanceof Mob mob) || requestedTarget == null) {
            return;
        }

        // This owner check runs before the player-only checks, so it holds for any owner entity,
        // not just players with a created profile.
        if (isOwnedSummon(mob) && isSummonOwner(mob, requestedTarget)) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }

        if (!(requestedTarget instanceof ServerPlayer player)) {
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);

        if (!profile.isCreated()) {
            return;
        }

        PlayerClassType playerClass = classOf(profile);

        if (playerClass == PlayerClassType.NECROMANTE && isUndead(mob)) {
            event.setNewAboutToBeSetTarget(null);
            return;
        }

        if (playerClass == PlayerClassType.DRUIDA && mob instanceof Animal) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /**
     * A soul is granted only when the killing hit came directly from the player, not from a
     * projectile. The player must be a NECROMANTE holding a necromancer weapon.
     */
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || !isUndead(victim)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer player) || event.getSource().getDirectEntity() != player) {
            return;
        }

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (!profile.isCreated() || classOf(profile) != PlayerClassType.NECROMANTE) {
            return;
        }

        if (!ClassWeaponTags.matches(preferredHeldItem(player), ClassWeaponTags.Role.NECROMANCER)) {
            return;
        }

        ItemStack soul = UndeadSoulItem.createSoul(victim);
        // If the inventory cannot take the soul, it is dropped at the player instead of lost. The
        // message is shown on the action bar (the true flag) with the victim's name.
        if (!player.getInventory().add(soul)) {
            player.drop(soul, false);
        }

        player.displayClientMessage(Component.literal("Alma coletada: " + victim.getName().getString()), true);
    }

    /**
     * The checks run in order: class, summon limit, mana, stored type, then a created undead Mob.
     * Mana is deducted only after addFreshEntity succeeds, so every earlier return leaves mana
     * unchanged. Returns true only when a mob was spawned.
     */
    public static boolean trySummonSoul(ServerPlayer player, ItemStack soul, Vec3 spawnPosition) {
        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        if (!profile.isCreated() || classOf(profile) != PlayerClassType.NECROMANTE) {
            player.sendSystemMessage(Component.literal("Apenas Necromantes podem invocar almas."));
            return false;
        }

        ServerLevel level = player.serverLevel();
        if (countOwnedSummons(level, player.getUUID()) >= NECROMANCER_MAX_SUMMONS) {
            player.sendSystemMessage(Component.literal("Limite de 4 mortos-vivos aliados atingido."));
            return false;
        }

        MagicData magicData = MagicData.getPlayerMagicData(player);
        if (magicData.getMana() < NECROMANCER_SUMMON_MANA_COST) {
            player.sendSystemMessage(Component.literal("Mana insuficiente. A invocação custa 40 de mana."));
            return false;
        }

        // A soul with no stored type, or with a type missing from the registry, is rejected before
        // anything is created.
        ResourceLocation entityId = UndeadSoulItem.getStoredEntityType(soul);
        if (entityId == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(entityId)) {
            player.sendSystemMessage(Component.literal("Esta alma não possui um morto-vivo válido."));
            return false;
        }

        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(entityId);
        Entity created = entityType.create(level);

        // The created entity must be a Mob that passes isUndead. Otherwise it is discarded before
        // returning.
        if (!(created instanceof Mob mob) || !isUndead(mob)) {
            if (created != null) {
                created.discard();
            }

            player.sendSystemMessage(Component.literal("A criatura armazenada não pode ser invocada como morto-vivo aliado."));
            return false;
        }

        // The summon faces the player's yaw with level pitch.
        mob.moveTo(spawnPosition.x, spawnPosition.y, spawnPosition.z, player.getYRot(), 0.0F);
        // These persistent-data entries are what isSummonOwnedBy, countOwnedSummons and
        // maintainNecromancerSummons later read.
        mob.getPersistentData().putString(SUMMON_OWNER_KEY, player.getUUID().toString());
        // Expiry is stored as absolute game time: summoning at game time 5000 gives 6200.
        mob.getPersistentData().putLong(SUMMON_EXPIRES_KEY, level.getGameTime() + NECROMANCER_SUMMON_DURATION_TICKS);
        // Prevents natural despawning, so the summon's lifetime is governed by the stored expiry.
        mob.setPersistenceRequired();
        mob.setCustomName(Component.literal("Aliado de " + player.getName().getString()));
        mob.setCustomNameVisible(false);

        if (!level.addFreshEntity(mob)) {
            return false;
        }

        magicData.setMana(magicData.getMana() - NECROMANCER_SUMMON_MANA_COST);
        return true;
    }

    /**
     * The preferred target is the mob the owner last hurt, or, if that is missing or dead, the mob
     * that last hurt the owner. Each summon owned by this player in the owner's level is either
     * removed or pointed at that target.
     */
    private static void maintainNecromancerSummons(ServerPlayer owner) {
        ServerLevel level = owner.serverLevel();
        long currentTick = level.getGameTime();
        LivingEntity preferredTarget = owner.getLastHurtMob();

        if (preferredTarget == null || !preferredTarget.isAlive()) {
            preferredTarget = owner.getLastHurtByMob();
        }

        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof Mob mob) || !isSummonOwnedBy(mob, owner.getUUID())) {
                continue;
            }

            // A missing expiry reads as 0, which is always at or below the current tick, so such a
            // summon is discarded. Summons are also discarded as soon as their owner is dead.
            long expiresAt = NbtCompat.getLong(mob.getPersistentData(), SUMMON_EXPIRES_KEY, 0L);
            if (expiresAt <= currentTick || !owner.isAlive()) {
                mob.discard();
                continue;
            }

            // Never points a summon at its owner or at another summon of the same owner. If no
            // usable target exists, a summon currently targeting the owner is cleared.
            if (preferredTarget != null
                    && preferredTarget.isAlive()
                    && preferredTarget != owner
                    && !isSummonOwnedBy(preferredTarget, owner.getUUID())) {
                mob.setTarget(preferredTarget);
            } else if (mob.getTarget() == owner) {
                mob.setTarget(null);
            }
        }
    }

    /**
     * Counts only living summons of this owner in the given level. This is the number
     * trySummonSoul compares against NECROMANCER_MAX_SUMMONS.
     */
    private static int countOwnedSummons(ServerLevel level, UUID ownerId) {
        int count = 0;

        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof Mob mob && isSummonOwnedBy(mob, ownerId) && mob.isAlive()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Called every tick for TANKER players. Cooldowns are keyed by item, so clearing one shield
     * stack clears every stack of that same item. The offhand is also checked explicitly.
     */
    private static void clearShieldCooldowns(ServerPlayer player) {
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (ClassWeaponTags.isShield(stack)) {
                player.getCooldowns().removeCooldown(stack.getItem());
            }
        }

        if (ClassWeaponTags.isShield(player.getOffhandItem())) {
            player.getCooldowns().removeCooldown(player.getOffhandItem().getItem());
        }
    }

    /**
     * Any Mob counts as a hunter target, which includes passive animals as well as hostile
     * monsters.
     */
    private static boolean isHunterTarget(LivingEntity target) {
        return target instanceof Mob && !(target instanceof ServerPlayer);
    }

    /**
     * A target is unholy if it is undead, a DemonEntity or VampireEntity, a player whose profile
     * race or hybrid races are DEMONIO or VAMPIRO, or an entity type whose registry path contains
     * "demon", "vampire" or "vampiro".
     */
    private static boolean isUnholyTarget(LivingEntity entity) {
        if (isUndead(entity)
                || entity instanceof DemonEntity
                || entity instanceof VampireEntity) {
            return true;
        }

        if (entity instanceof ServerPlayer player) {
            PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
            if (profile.isCreated() && isDemonicOrVampiric(profile)) {
                return true;
            }
        }

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) {
            return false;
        }

        String path = id.getPath().toLowerCase(Locale.ROOT);

        return path.contains("demon")
                || path.contains("vampire")
                || path.contains("vampiro");
    }

    /**
     * True if the base race, or either effective hybrid race when the profile is hybrid, is
     * DEMONIO or VAMPIRO.
     */
    private static boolean isDemonicOrVampiric(PlayerProfileData profile) {
        if (profile.race() == PlayerRace.DEMONIO || profile.race() == PlayerRace.VAMPIRO) {
            return true;
        }

        return profile.isHybrid()
                && (profile.effectiveHybridPrimaryRace() == PlayerRace.DEMONIO
                || profile.effectiveHybridPrimaryRace() == PlayerRace.VAMPIRO
                || profile.effectiveHybridSecondaryRace() == PlayerRace.DEMONIO
                || profile.effectiveHybridSecondaryRace() == PlayerRace.VAMPIRO);
    }

    /**
     * The threshold −0.45 requires more than about 117 degrees between the target's look vector
     * and the direction to the attacker. That places the attacker within roughly 63 degrees of
     * directly behind the target. If both stand at the same position, the normalized difference is
     * zero, the dot product is 0, and the result is false.
     */
    private static boolean isBehindTarget(ServerPlayer player, LivingEntity target) {
        Vec3 directionToPlayer = player.position().subtract(target.position()).normalize();
        Vec3 targetLook = target.getLookAngle().normalize();

        // The target faces away from the attacker when its look vector points opposite to the attacker
        return targetLook.dot(directionToPlayer) < -0.45D;
    }

    /**
     * Returns the main-hand item unless it is empty, then the offhand item, so an offhand weapon
     * counts only when the main hand is empty.
     */
    private static ItemStack preferredHeldItem(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        return main.isEmpty() ? player.getOffhandItem() : main;
    }

    /**
     * An unrecognized class name falls back to GUERREIRO, so such a profile receives warrior
     * bonuses.
     */
    private static PlayerClassType classOf(PlayerProfileData profile) {
        PlayerClassType type = PlayerClassType.fromName(profile.characterClass());
        return type == null ? PlayerClassType.GUERREIRO : type;
    }

    /**
     * Checks only that the owner key is present, without checking who the owner is.
     */
    private static boolean isOwnedSummon(Mob mob) {
        return mob.getPersistentData().contains(SUMMON_OWNER_KEY);
    }

    private static boolean isSummonOwner(Mob mob, LivingEntity possibleOwner) {
        return isSummonOwnedBy(mob, possibleOwner.getUUID());
    }

    /**
     * A null entity, a null UUID or a missing key all give false. Otherwise the stored string is
     * compared to the UUID's string form.
     */
    private static boolean isSummonOwnedBy(Entity entity, UUID ownerId) {
        if (entity == null || ownerId == null || !entity.getPersistentData().contains(SUMMON_OWNER_KEY)) {
            return false;
        }

        return ownerId.toString().equals(NbtCompat.getString(entity.getPersistentData(), SUMMON_OWNER_KEY, ""));
    }

    /**
     * Only multipliers below 1 are applied, so the potion service can reduce damage here but never
     * increase it. The multiplier is looked up for the entity being damaged.
     */
    private static void applyClericDefensivePotionBonus(LivingDamageEvent.Pre event) {
        double multiplier = ClericPotionService.blessedResistanceMultiplier(event.getEntity());
        if (multiplier < 1.0D) {
            event.setNewDamage((float) (event.getNewDamage() * multiplier));
        }
    }

    /**
     * An amount within 1e-6 of zero removes the modifier. An existing modifier with the same
     * amount and operation is left alone, so unchanged bonuses are not re-added every tick.
     * Otherwise the modifier is added or replaced as a permanent one. Players without the
     * attribute are skipped.
     */
    private static void setOrRemove(
            ServerPlayer player,
            Holder<Attribute> attribute,
            ResourceLocation id,
            double amount,
            AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        AttributeModifier current = instance.getModifier(id);

        if (Math.abs(amount) < 0.000001D) {
            if (current != null) {
                instance.removeModifier(id);
            }
            return;
        }

        if (current != null
                && Double.compare(current.amount(), amount) == 0
                && current.operation() == operation) {
            return;
        }

        instance.addOrReplacePermanentModifier(new AttributeModifier(id, amount, operation));
    }

    /**
     * Builds ids under namespace "valmera" with a "class/" path prefix, for example
     * "valmera:class/armor".
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "class/" + path);
    }
}
