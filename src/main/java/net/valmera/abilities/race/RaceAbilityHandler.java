/*
 * Gives players race-based passive bonuses, combat hooks and cooldown-gated active abilities. It
 * stores every timer and flag in entity persistent NBT, as absolute game-time longs or as
 * booleans. applyRacialEffects rebuilds every racial attribute modifier from the profile on each
 * call and sets inactive ones to zero so they are removed. It also keeps flight, the bat-form
 * avatar and summoned bats in step with the stored timers. adjustDamage, afterDamage and
 * onLivingChangeTarget are event hooks that share the same race resolution and NBT keys.
 * tryUseActiveAbility maps a requested slot to a race and ability, starts its cooldown and writes
 * expiry timestamps that the passive and damage code read later.
 */
package net.valmera.abilities.race;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import java.util.Locale;

import net.valmera.Valmera;
import net.valmera.NbtCompat;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.effect.ModEffects;
import net.valmera.entity.monster.DemonEntity;
import net.valmera.entity.monster.VampireEntity;
import net.valmera.item.UmbrellaItem;
import net.valmera.profile.PlayerProfileAttributes;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Holds only static constants and static methods; all per-player state lives in entity persistent
 * data, so nothing here has to be reset between players.
 */
public final class RaceAbilityHandler {
    /**
     * Modifier IDs live under valmera:race/ and setModifier finds modifiers by these IDs, so a
     * renamed ID leaves the old permanent modifier on players with nothing in this class removing
     * it.
     */
    private static final ResourceLocation VAMPIRE_ATTACK_ID = id("vampire_attack");
    private static final ResourceLocation VAMPIRE_SPEED_ID = id("vampire_speed");
    private static final ResourceLocation DEMON_ATTACK_ID = id("demon_attack");
    private static final ResourceLocation DEMON_KNOCKBACK_ID = id("demon_knockback");
    private static final ResourceLocation DWARF_ARMOR_ID = id("dwarf_armor");
    private static final ResourceLocation DWARF_TOUGHNESS_ID = id("dwarf_toughness");
    private static final ResourceLocation ORC_ATTACK_ID = id("orc_attack");
    private static final ResourceLocation GOBLIN_HEALTH_ID = id("goblin_health");
    private static final ResourceLocation GOBLIN_ARMOR_ID = id("goblin_armor");
    private static final ResourceLocation GOBLIN_SPEED_ID = id("goblin_speed");
    private static final ResourceLocation VAMPIRE_HEALTH_ID = id("vampire_health");
    private static final ResourceLocation VAMPIRE_SPEED_BONUS_ID = id("vampire_speed_bonus");
    private static final ResourceLocation VAMPIRE_DEFENSE_ID = id("vampire_defense");
    private static final ResourceLocation DEMON_HEALTH_ID = id("demon_health");
    private static final ResourceLocation DEMON_ATTACK_SPEED_ID = id("demon_attack_speed");
    private static final ResourceLocation DEMON_ARMOR_ID = id("demon_armor");
    private static final ResourceLocation CELESTIAL_HEALTH_ID = id("celestial_health");
    private static final ResourceLocation CELESTIAL_ARMOR_ID = id("celestial_armor");
    private static final ResourceLocation CELESTIAL_SPEED_ID = id("celestial_speed");
    private static final ResourceLocation DWARF_HEALTH_ID = id("dwarf_health");
    private static final ResourceLocation DWARF_SPEED_ID = id("dwarf_speed");
    private static final ResourceLocation DWARF_ARMOR_BONUS_ID = id("dwarf_armor_bonus");
    private static final ResourceLocation FAIRY_MANA_REGEN_ID = id("fairy_mana_regen");
    private static final ResourceLocation FAIRY_HEALTH_ID = id("fairy_health");
    private static final ResourceLocation FAIRY_SPEED_ID = id("fairy_speed");
    private static final ResourceLocation FAIRY_ARMOR_ID = id("fairy_armor");
    private static final ResourceLocation ELF_ENTITY_REACH_ID = id("elf_entity_reach");
    private static final ResourceLocation ELF_BLOCK_REACH_ID = id("elf_block_reach");
    private static final ResourceLocation ELF_HEALTH_ID = id("elf_health");
    private static final ResourceLocation ELF_SPEED_ID = id("elf_speed");
    private static final ResourceLocation BAT_FORM_SPEED_ID = id("bat_form_speed");
    private static final ResourceLocation DEMON_FURY_DAMAGE_ID = id("demon_fury_damage");
    private static final ResourceLocation DEMON_FURY_SPEED_ID = id("demon_fury_speed");
    private static final ResourceLocation DWARF_FURY_DAMAGE_ID = id("dwarf_fury_damage");
    private static final ResourceLocation ORC_HEALTH_ID = id("orc_health");
    private static final ResourceLocation ORC_SPEED_ID = id("orc_speed");
    private static final ResourceLocation ORC_ARMOR_ID = id("orc_armor");

    /**
     * These two dimensions exempt vampires from sun burning; isSunlessThemodDimension compares
     * them with the current level's dimension location.
     */
    private static final ResourceLocation DUNGEON_DIMENSION = ResourceLocation.fromNamespaceAndPath("valmera", "dungeon");
    private static final ResourceLocation VOID_DIMENSION = ResourceLocation.fromNamespaceAndPath("valmera", "void");
    /**
     * Absolute game-time deadline for bat form, stored in the player's persistent data. Bat form
     * counts as active while this value is greater than the current game time.
     */
    private static final String BAT_FORM_UNTIL = "themod_race_bat_form_until";
    /**
     * The demon and dwarf fury deadlines work like the bat-form one. The fury bonuses in
     * applyRacialEffects hold only while the deadline is in the future.
     */
    private static final String DEMON_FURY_UNTIL = "themod_race_demon_fury_until";
    private static final String DWARF_FURY_UNTIL = "themod_race_dwarf_fury_until";
    /**
     * Elf precise-shot deadline. Unlike the other deadlines, adjustDamage removes it as soon as
     * one arrow hit uses it.
     */
    private static final String ELF_PRECISE_SHOT_UNTIL = "themod_race_elf_precise_shot_until";
    /**
     * Stored on each bat the vampire distraction summons, not on the player. Bats without the key
     * read as 0, which cleanupSummonedBats skips.
     */
    private static final String SUMMONED_BAT_EXPIRES = "themod_race_summoned_bat_expires";
    /**
     * Runtime entity id of the player's bat-form avatar, read with -1 meaning none. The id alone
     * can point at an unrelated entity, so the owner tag below is checked before reuse.
     */
    private static final String BAT_AVATAR_ENTITY_ID = "themod_race_bat_avatar_entity_id";
    /**
     * Owner UUID string written on the avatar bat. It confirms that the entity found under the
     * stored id still belongs to this player.
     */
    private static final String BAT_AVATAR_OWNER = "themod_race_bat_avatar_owner";
    /**
     * Completed with an attacking player's UUID and stored on the celestial player. It holds the
     * game time until which that attacker is not treated as an ally.
     */
    private static final String CELESTIAL_HOSTILE_PLAYER_PREFIX = "themod_celestial_hostile_player_";
    /**
     * Completed with the celestial player's UUID and stored as true on an animal that player has
     * hit. No method in this class clears it.
     */
    private static final String CELESTIAL_HOSTILE_ANIMAL_PREFIX = "themod_celestial_hostile_animal_";
    /**
     * 20 * 60 * 10 = 12000 ticks, which is ten minutes at the standard 20 ticks per second.
     */
    private static final long CELESTIAL_PLAYER_ALLY_TIMEOUT = 20L * 60L * 10L;
    /**
     * Records that racial code switched mayfly on, so updateFlight only takes away flight that it
     * granted itself.
     */
    private static final String RACIAL_FLIGHT_GRANTED = "themod_racial_flight_granted";

    private RaceAbilityHandler() {
    }

    /**
     * Rebuilds all racial passives for one player. Every modifier variable starts at zero and only
     * the passive race's branch changes it, so each setModifier call below either writes the
     * active race's bonus or removes one left by a previous race. The tickCount modulo checks
     * spread out particles, cleansing and bat cleanup when the method runs often. Timed abilities
     * are read from persistent data against the level's game time.
     */
    public static void applyRacialEffects(ServerPlayer player, PlayerProfileData profile) {
        // A missing or not-yet-created profile counts as human. This value is used only in the
        // final reset check.
        PlayerRace selectedRace = profile != null && profile.isCreated() ? profile.race() : PlayerRace.HUMANO;
        // For a hybrid only the primary race gives passives, while the timed abilities below use
        // hasRace and so accept either race.
        PlayerRace passiveRace = passiveRace(profile);
        long gameTime = player.level().getGameTime();

        // Flat amounts (ADD_VALUE) and fractions of the base value (ADD_MULTIPLIED_BASE) stay zero
        // for races that are not active. For example, a fairy's -0.50 health on a base of 20
        // removes 10 max health.
        double vampireAttack = 0.0;
        double vampireSpeedBonus = 0.0;
        double demonAttack = 0.0;
        double demonKnockback = 0.0;
        double dwarfArmor = 0.0;
        double dwarfToughness = 0.0;
        double orcAttack = 0.0;
        double goblinHealth = 0.0;
        double goblinArmor = 0.0;
        double goblinSpeed = 0.0;
        double vampireHealth = 0.0;
        double vampireSpeed = 0.0;
        double vampireDefense = 0.0;
        double demonHealth = 0.0;
        double demonAttackSpeed = 0.0;
        double demonArmor = 0.0;
        double celestialHealth = 0.0;
        double celestialArmor = 0.0;
        double celestialSpeed = 0.0;
        double dwarfHealth = 0.0;
        double dwarfSpeed = 0.0;
        double dwarfArmorBonus = 0.0;
        double fairyHealth = 0.0;
        double fairySpeed = 0.0;
        double fairyArmor = 0.0;
        double elfHealth = 0.0;
        double elfSpeed = 0.0;
        double orcHealth = 0.0;
        double orcSpeed = 0.0;
        double orcArmor = 0.0;
        switch (passiveRace) {
            case VAMPIRO -> {
                vampireHealth = -0.20D;
                vampireSpeedBonus = 0.08D;
                vampireDefense = -0.10D;
                // Vampires are empowered at night or more than 10 blocks below sea level; with sea
                // level 63 that means below Y 53.
                boolean empowered = player.level().isNight() || player.getY() < player.level().getSeaLevel() - 10;
                if (empowered) {
                    vampireAttack = 2.0D;
                    vampireSpeed = 0.10D;
                    refreshEffect(player, MobEffects.REGENERATION, 100, 0);
                } else if (!isSunlessThemodDimension(player) && player.level().canSeeSky(player.blockPosition()) && !player.level().isRaining()) {
                    boolean protectedByUmbrella = UmbrellaItem.protectFromSun(player);
                    if (!player.hasEffect(ModEffects.SUNSCREEN) && !protectedByUmbrella) {
                        player.igniteForSeconds(4.0F);
                    }
                }

                // Food is held full, and poison and hunger are removed on every call, so vampire
                // hunger and these effects do not carry over from one call to the next.
                player.getFoodData().setFoodLevel(20);
                player.getFoodData().setSaturation(20.0F);
                player.getFoodData().setExhaustion(0.0F);
                player.removeEffect(MobEffects.POISON);
                player.removeEffect(MobEffects.HUNGER);
            }
            case DEMONIO -> {
                // Fire is cleared on every call, so burning does not last on a demon between
                // calls.
                player.clearFire();
                demonAttack = 3.0D;
                demonKnockback = 0.30D;
                demonHealth = -0.10D;
                demonAttackSpeed = 0.10D;
                demonArmor = 0.10D;
            }
            case CELESTIAL -> {
                celestialHealth = 0.10D;
                celestialArmor = 0.10D;
                celestialSpeed = 0.05D;
                // refreshEffect re-adds an effect only when it is missing, has 40 ticks or fewer
                // left, or has another amplifier. This keeps these effects close to continuous
                // without re-adding them on every call.
                refreshEffect(player, MobEffects.REGENERATION, 200, 0);
                refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 200, 0);
                refreshEffect(player, MobEffects.GLOWING, 60, 0);
                // Particles appear only on every fourth tickCount. sendParticles needs a
                // ServerLevel.
                if (player.tickCount % 4 == 0 && player.level() instanceof ServerLevel level) {
                    level.sendParticles(ParticleTypes.WAX_ON,
                        player.getX(), player.getY() + 1.0D, player.getZ(),
                        6, 0.5D, 0.9D, 0.5D, 0.015D);
                }
                // On every 40th tickCount the celestial cleanses itself, then heals every
                // celestial ally within 7 blocks by 1 health. isCelestialAlly counts the player
                // itself as an ally, so the player is healed too.
                if (player.tickCount % 40 == 0) {
                    removeCommonNegativeEffects(player);
                    healNearbyAllies(player, 1.0F, 7.0D);
                }
            }
            case ANAO -> {
                dwarfHealth = 0.15D;
                dwarfSpeed = -0.10D;
                dwarfArmorBonus = 0.20D;
                dwarfArmor = 4.0D;
                dwarfToughness = 2.0D;
                player.removeEffect(MobEffects.POISON);
            }
            case FADA -> {
                fairyHealth = -0.50D;
                fairySpeed = 0.15D;
                fairyArmor = -0.20D;
            }
            case ELFOS -> {
                elfHealth = -0.10D;
                elfSpeed = 0.10D;
                MobEffectInstance nightVision = player.getEffect(MobEffects.NIGHT_VISION);
                // Night vision is re-added when it is absent, has 200 ticks or fewer left, or has
                // another amplifier. Each new instance lasts 300 ticks, so more than 200 ticks
                // normally remain.
                if (nightVision == null || nightVision.endsWithin(200) || nightVision.getAmplifier() != 0) {
                    player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, false, false));
                }
            }
            case ORC -> {
                orcHealth = 0.10D;
                orcSpeed = -0.05D;
                orcArmor = 0.10D;
                // The attack bonus grows as health falls below half. At 6 of 20 health the percent
                // is 0.30, giving (0.50 - 0.30) * 20 = 4 attack; near zero health it reaches the
                // cap of 10. Taking the max with 1 avoids dividing by a zero max health.
                double maxHealth = Math.max(1.0D, player.getMaxHealth());
                double healthPercent = player.getHealth() / maxHealth;
                if (healthPercent < 0.50D) {
                    orcAttack = Math.min(10.0D, (0.50D - healthPercent) * 20.0D);
                }
            }
            default -> {
            }
        }

        // Goblin passives are set after the switch; inside the switch, goblins fall through the
        // empty default case.
        if (passiveRace == PlayerRace.GOBLIN) {
            goblinHealth = -0.20D;
            goblinArmor = -0.15D;
            goblinSpeed = 0.20D;
        }

        // Timed abilities accept either race of a hybrid. A leftover deadline from a race the
        // player no longer has is ignored because hasRace fails.
        boolean batForm = hasRace(profile, PlayerRace.VAMPIRO)
            && NbtCompat.getLong(player.getPersistentData(), BAT_FORM_UNTIL, 0L) > gameTime;
        boolean demonFury = hasRace(profile, PlayerRace.DEMONIO)
            && NbtCompat.getLong(player.getPersistentData(), DEMON_FURY_UNTIL, 0L) > gameTime;
        boolean dwarfFury = hasRace(profile, PlayerRace.ANAO)
            && NbtCompat.getLong(player.getPersistentData(), DWARF_FURY_UNTIL, 0L) > gameTime;

        // During dwarf fury, Resistance is topped up in 60-tick refreshes on top of the 400-tick
        // effect the ability adds.
        if (dwarfFury) {
            refreshEffect(player, MobEffects.DAMAGE_RESISTANCE, 60, 0);
        }

        // Every modifier is written on every call. Order does not matter because each one has its
        // own ID, and setModifier skips values that have not changed.
        setModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), VAMPIRE_ATTACK_ID, vampireAttack, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), VAMPIRE_SPEED_BONUS_ID, vampireSpeedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), DEMON_ATTACK_ID, demonAttack, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player.getAttribute(Attributes.KNOCKBACK_RESISTANCE), DEMON_KNOCKBACK_ID, demonKnockback, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player.getAttribute(Attributes.ARMOR), DWARF_ARMOR_ID, dwarfArmor, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player.getAttribute(Attributes.ARMOR_TOUGHNESS), DWARF_TOUGHNESS_ID, dwarfToughness, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), ORC_ATTACK_ID, orcAttack, AttributeModifier.Operation.ADD_VALUE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), GOBLIN_HEALTH_ID, goblinHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), GOBLIN_ARMOR_ID, goblinArmor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), GOBLIN_SPEED_ID, goblinSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), VAMPIRE_HEALTH_ID, vampireHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), VAMPIRE_SPEED_ID, vampireSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), VAMPIRE_DEFENSE_ID, vampireDefense, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), DEMON_HEALTH_ID, demonHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ATTACK_SPEED), DEMON_ATTACK_SPEED_ID, demonAttackSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), DEMON_ARMOR_ID, demonArmor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), CELESTIAL_HEALTH_ID, celestialHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), CELESTIAL_ARMOR_ID, celestialArmor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), CELESTIAL_SPEED_ID, celestialSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), DWARF_HEALTH_ID, dwarfHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), DWARF_SPEED_ID, dwarfSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), DWARF_ARMOR_BONUS_ID, dwarfArmorBonus, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Mana regen comes from the spellbook library's attribute registry. If the player lacks
        // that attribute, getAttribute gives null and setModifier does nothing.
        setModifier(player.getAttribute(AttributeRegistry.MANA_REGEN), FAIRY_MANA_REGEN_ID, passiveRace == PlayerRace.FADA ? 0.10D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), FAIRY_HEALTH_ID, fairyHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), FAIRY_SPEED_ID, fairySpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), FAIRY_ARMOR_ID, fairyArmor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE), ELF_ENTITY_REACH_ID, passiveRace == PlayerRace.ELFOS ? 0.10D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.BLOCK_INTERACTION_RANGE), ELF_BLOCK_REACH_ID, passiveRace == PlayerRace.ELFOS ? 0.10D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), ELF_HEALTH_ID, elfHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), ELF_SPEED_ID, elfSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // Bat form adds 35% of base speed, which stacks additively with the vampire speed
        // modifiers.
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), BAT_FORM_SPEED_ID, batForm ? 0.35D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), DEMON_FURY_DAMAGE_ID, demonFury ? 0.40D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ATTACK_SPEED), DEMON_FURY_SPEED_ID, demonFury ? 0.20D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), DWARF_FURY_DAMAGE_ID, dwarfFury ? 0.25D : 0.0D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MAX_HEALTH), ORC_HEALTH_ID, orcHealth, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), ORC_SPEED_ID, orcSpeed, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        setModifier(player.getAttribute(Attributes.ARMOR), ORC_ARMOR_ID, orcArmor, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        // Fairies always have racial flight; vampires have it only while bat form lasts.
        updateFlight(player, passiveRace == PlayerRace.FADA || batForm);
        PlayerProfileAttributes.syncFovReference(player);
        if (player.level() instanceof ServerLevel level) {
            // The avatar is kept next to the player while bat form lasts, and discarded on the
            // first call after it ends.
            if (batForm) {
                maintainBatAvatar(level, player);
            } else {
                removeBatAvatar(level, player);
            }
            // Expired distraction bats within 40 blocks are swept on every 20th tickCount.
            if (player.tickCount % 20 == 0) {
                cleanupSummonedBats(level, player);
            }
        }

        // A player without a created profile has any race-granted flight revoked, and the FOV
        // reference is synced again.
        if (selectedRace == PlayerRace.HUMANO && (profile == null || !profile.isCreated())) {
            updateFlight(player, false);
            PlayerProfileAttributes.syncFovReference(player);
        }
    }

    /**
     * Returns the adjusted damage for a pre-damage event; the caller supplies both profiles and
     * either may be null. Defender rules run before attacker rules, and their multipliers
     * compound. For example, 10 damage to a dwarf from an elf's precise arrow becomes 10 * 0.85 =
     * 8.5, then 8.5 * 1.5 = 12.75.
     */
    public static float adjustDamage(LivingDamageEvent.Pre event, float damage,
            PlayerProfileData defenderProfile, PlayerProfileData attackerProfile) {
        LivingEntity victim = event.getEntity();

        if (victim instanceof ServerPlayer defender && defenderProfile != null && defenderProfile.isCreated()) {
            PlayerRace defenderRace = passiveRace(defenderProfile);
            // A 10% dodge returns 0 at once and skips every other rule. An attacker's precise shot
            // therefore stays unused.
            if (defenderRace == PlayerRace.GOBLIN && defender.getRandom().nextDouble() < 0.10D) {
                spawnParticles(defender, ParticleTypes.CLOUD, 12, 0.35D);
                defender.level().playSound(null, defender.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.55F, 1.65F);
                defender.displayClientMessage(Component.literal("Esquiva Goblin!"), true);
                return 0.0F;
            }
            // Only damage that has a causing entity is cut by 15%, so falls and other damage
            // without an entity keep their full amount.
            if (defenderRace == PlayerRace.ANAO && event.getSource().getEntity() != null) {
                damage *= 0.85F;
            }
            // getEntity is the causing entity, so a demon set ablaze the shooter of a projectile
            // as well as a melee attacker.
            if (defenderRace == PlayerRace.DEMONIO && event.getSource().getEntity() instanceof LivingEntity attackerEntity) {
                attackerEntity.igniteForSeconds(4.0F);
            }
            // A player who hits a celestial stops being their ally for 12000 ticks, and the timer
            // restarts on each hit.
            if (defenderRace == PlayerRace.CELESTIAL && event.getSource().getEntity() instanceof ServerPlayer hostilePlayer) {
                markPlayerHostileToCelestial(defender, hostilePlayer);
            }
        }

        if (event.getSource().getEntity() instanceof ServerPlayer attacker && attackerProfile != null && attackerProfile.isCreated()) {
            PlayerRace attackerRace = passiveRace(attackerProfile);
            if (attackerRace == PlayerRace.DEMONIO) {
                victim.igniteForSeconds(4.0F);
            }
            // An animal hit by a celestial is tagged for good, so it may then target that player
            // and is no longer healed by them.
            if (attackerRace == PlayerRace.CELESTIAL && victim instanceof Animal animal) {
                markAnimalHostileToCelestial(attacker, animal);
            }
            if (attackerRace == PlayerRace.CELESTIAL && isDarkCreature(victim)) {
                damage *= 1.20F;
            }
            // The precise shot applies only before its deadline and only when the direct entity is
            // an arrow, so melee hits leave it in place. It is removed after one use.
            long preciseUntil = NbtCompat.getLong(attacker.getPersistentData(), ELF_PRECISE_SHOT_UNTIL, 0L);
            if (attackerRace == PlayerRace.ELFOS && preciseUntil > attacker.level().getGameTime()
                    && event.getSource().getDirectEntity() instanceof AbstractArrow) {
                damage *= 1.50F;
                attacker.getPersistentData().remove(ELF_PRECISE_SHOT_UNTIL);
                attacker.displayClientMessage(Component.literal("Flecha Precisa consumida."), true);
            }
        }

        // The result is clamped so it is never negative.
        return Math.max(0.0F, damage);
    }

    /**
     * Vampire lifesteal after damage lands: the attacker heals 2% of the final damage, so 25
     * damage heals 0.5. Hits of zero damage and target dummies give nothing. The attacker's
     * profile is read from the profile service.
     */
    public static void afterDamage(LivingDamageEvent.Post event) {
        if (event.getNewDamage() <= 0.0F || isExcludedLifestealTarget(event.getEntity())) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(attacker);
        if (profile == null || !profile.isCreated() || passiveRace(profile) != PlayerRace.VAMPIRO) {
            return;
        }
        attacker.heal(event.getNewDamage() * 0.02F);
    }

    /**
     * Stops an animal from targeting a celestial player unless that animal was tagged by being
     * hit. The target is cleared by setting it to null.
     */
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (!(event.getEntity() instanceof Animal animal) || !(target instanceof ServerPlayer celestial)) {
            return;
        }
        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(celestial);
        if (profile == null || !profile.isCreated() || passiveRace(profile) != PlayerRace.CELESTIAL) {
            return;
        }
        if (isCelestialAlly(celestial, animal)) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /**
     * Discards this player's bat avatar and forgets its id, but only when the player is in a
     * server level.
     */
    public static void cleanupPlayerState(ServerPlayer player) {
        if (player.level() instanceof ServerLevel level) {
            removeBatAvatar(level, player);
        }
    }

    /**
     * Entry point for active abilities; any slot other than 2 is treated as 1. For a hybrid the
     * slot picks which race acts, and the ability index is always 1. Otherwise the profile's
     * single race acts and the slot is the ability index. For example, a hybrid whose secondary
     * race is ANAO pressing slot 2 gets Dwarf Forge, while a pure dwarf pressing slot 2 gets Dwarf
     * Fury.
     */
    public static void tryUseActiveAbility(ServerPlayer player, PlayerProfileData profile, int requestedSlot) {
        if (profile == null || !profile.isCreated()) {
            player.displayClientMessage(Component.literal("Crie o personagem antes de usar habilidades raciais."), true);
            return;
        }
        int slot = requestedSlot == 2 ? 2 : 1;
        PlayerRace race = resolveActiveRace(profile, slot);
        int abilityIndex = profile.isHybrid() ? 1 : slot;
        // A resolved race of human or hybrid has no actives, so the player gets a message and
        // nothing else happens.
        if (race == PlayerRace.HUMANO || race == PlayerRace.HIBRIDO) {
            player.displayClientMessage(Component.literal("Esta linhagem não possui habilidade ativa."), true);
            return;
        }
        // Each race declares which of its two abilities exist, and requests for a missing one are
        // refused before any cooldown starts.
        if (abilityIndex == 1 && !race.hasActiveAbilityOne()) {
            player.displayClientMessage(Component.literal("Esta raça não possui habilidade ativa 1."), true);
            return;
        }
        if (abilityIndex == 2 && !race.hasActiveAbilityTwo()) {
            player.displayClientMessage(Component.literal("Esta raça não possui habilidade ativa 2."), true);
            return;
        }

        // Demon, celestial and goblin each map to one method whatever the index. The cooldown key
        // still includes the index.
        switch (race) {
            case VAMPIRO -> {
                if (abilityIndex == 1) {
                    useVampireDistraction(player, race, abilityIndex);
                } else {
                    useBatForm(player, race, abilityIndex);
                }
            }
            case DEMONIO -> useDemonFury(player, race, abilityIndex);
            case CELESTIAL -> useCelestialPurification(player, race, abilityIndex);
            case ANAO -> {
                if (abilityIndex == 1) {
                    useDwarfForge(player, race, abilityIndex);
                } else {
                    useDwarfFury(player, race, abilityIndex);
                }
            }
            case FADA -> {
                if (abilityIndex == 1) {
                    useFairyDust(player, race, abilityIndex);
                } else {
                    useNaturalEnchantment(player, race, abilityIndex);
                }
            }
            case ELFOS -> {
                if (abilityIndex == 1) {
                    usePreciseArrow(player, race, abilityIndex);
                } else {
                    useNaturalCamouflage(player, race, abilityIndex);
                }
            }
            case ORC -> {
                if (abilityIndex == 1) {
                    useBattleCry(player, race, abilityIndex);
                } else {
                    useBrutalResistance(player, race, abilityIndex);
                }
            }
            case GOBLIN -> useGoblinEvade(player, race, abilityIndex);
            default -> player.displayClientMessage(Component.literal("Habilidade racial indisponível."), true);
        }
    }


    /**
     * Dashes the player away from where they look. Looking along +x gives (-1, 0.18, 0), which is
     * normalised, scaled by 1.15 and lifted by 0.18, ending at about (-1.13, 0.38, 0). When the
     * player looks nearly straight up or down there is almost no horizontal part, so no dash
     * happens. hurtMarked makes the server send the new velocity to the client. Resistance
     * amplifier 4 lasts 20 ticks.
     */
    private static void useGoblinEvade(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 160)) {
            return;
        }
        Vec3 look = player.getLookAngle();
        Vec3 backward = new Vec3(-look.x, 0.18D, -look.z);
        if (backward.x * backward.x + backward.z * backward.z > 0.0001D) {
            backward = backward.normalize().scale(1.15D).add(0.0D, 0.18D, 0.0D);
            player.setDeltaMovement(backward);
            player.hurtMarked = true;
        }
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20, 4, false, false, true));
        spawnParticles(player, ParticleTypes.CLOUD, 18, 0.45D);
        play(player, SoundEvents.ENDERMAN_TELEPORT, 1.50F);
    }

    /**
     * The target is found before the cooldown starts, so a miss costs nothing. Six bats are placed
     * 60 degrees apart on a 1.5-block circle around the target, alternating 1.0 and 1.4 blocks
     * above its feet. Each bat is tagged to expire 100 ticks later, for cleanupSummonedBats.
     */
    private static void useVampireDistraction(ServerPlayer player, PlayerRace race, int ability) {
        LivingEntity target = findLookTarget(player, 14.0D);
        if (target == null) {
            player.displayClientMessage(Component.literal("Nenhum alvo encontrado para a Distração Vampírica."), true);
            return;
        }
        if (!beginCooldown(player, race, ability, 300)) {
            return;
        }
        target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0, false, true, true));
        if (player.level() instanceof ServerLevel level) {
            long expires = level.getGameTime() + 100L;
            for (int i = 0; i < 6; i++) {
                Bat bat = EntityType.BAT.create(level);
                if (bat == null) {
                    continue;
                }
                double angle = Math.PI * 2.0D * i / 6.0D;
                bat.moveTo(target.getX() + Math.cos(angle) * 1.5D, target.getY() + 1.0D + (i % 2) * 0.4D, target.getZ() + Math.sin(angle) * 1.5D, player.getYRot(), 0.0F);
                bat.getPersistentData().putLong(SUMMONED_BAT_EXPIRES, expires);
                level.addFreshEntity(bat);
            }
            level.sendParticles(ParticleTypes.SMOKE, target.getX(), target.getY() + 1.0D, target.getZ(), 24, 0.8D, 0.7D, 0.8D, 0.02D);
        }
        play(player, SoundEvents.BAT_TAKEOFF, 0.85F);
    }

    /**
     * Writes a 240-tick deadline that applyRacialEffects reads. It also starts flight and builds
     * the avatar at once, so the form takes effect before the next passive update.
     */
    private static void useBatForm(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 700)) {
            return;
        }
        int duration = 240;
        player.getPersistentData().putLong(BAT_FORM_UNTIL, player.level().getGameTime() + duration);
        player.addEffect(new MobEffectInstance(ModEffects.BAT_FORM, duration, 0, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, duration, 0, false, false, false));
        updateFlight(player, true);
        player.getAbilities().flying = true;
        player.onUpdateAbilities();
        if (player.level() instanceof ServerLevel level) {
            maintainBatAvatar(level, player);
        }
        spawnParticles(player, ParticleTypes.SMOKE, 30, 0.80D);
        play(player, SoundEvents.BAT_TAKEOFF, 0.65F);
    }

    /**
     * Only records a 400-tick deadline; applyRacialEffects gives the +40% damage and +20% attack
     * speed while it lasts.
     */
    private static void useDemonFury(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 800)) {
            return;
        }
        player.getPersistentData().putLong(DEMON_FURY_UNTIL, player.level().getGameTime() + 400L);
        spawnParticles(player, ParticleTypes.FLAME, 30, 0.70D);
        play(player, SoundEvents.BLAZE_SHOOT, 0.75F);
    }

    /**
     * Within 8 blocks, celestial allies are cleansed and healed by 4; allies are the player,
     * untagged animals, players not marked hostile and team allies. Dark creatures take 8
     * player-attack damage. The cooldown starts before the level check.
     */
    private static void useCelestialPurification(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 500)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(8.0D))) {
            if (isCelestialAlly(player, entity)) {
                removeCommonNegativeEffects(entity);
                entity.heal(4.0F);
                continue;
            }
            if (isDarkCreature(entity)) {
                entity.hurt(player.damageSources().playerAttack(player), 8.0F);
            }
        }
        level.sendParticles(ParticleTypes.END_ROD,
                player.getX(), player.getY() + 1.0D, player.getZ(),
                40, 3.0D, 1.5D, 3.0D, 0.02D);
        play(player, SoundEvents.TOTEM_USE, 1.15F);
    }

    /**
     * Repairs up to 300 durability on every stack in every slot the inventory reports, and adds up
     * the total restored for the message.
     */
    private static void useDwarfForge(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 900)) {
            return;
        }
        int repaired = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            repaired += repairStack(player.getInventory().getItem(slot));
        }
        player.displayClientMessage(Component.literal("Mestre da Forja reparou até 300 de durabilidade de cada item. Total restaurado: " + repaired + "."), true);
        spawnParticles(player, ParticleTypes.ENCHANT, 24, 0.60D);
        play(player, SoundEvents.ANVIL_USE, 1.15F);
    }

    private static void useDwarfFury(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 1000)) {
            return;
        }
        player.getPersistentData().putLong(DWARF_FURY_UNTIL, player.level().getGameTime() + 400L);
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0, false, true, true));
        spawnParticles(player, ParticleTypes.CRIT, 28, 0.65D);
        play(player, SoundEvents.RAVAGER_ROAR, 0.75F);
    }

    /**
     * Within 7 blocks, entities that are not the player or team allies are blinded for 120 ticks.
     * The player and team allies are healed by 5 and given Regeneration for 160 ticks.
     */
    private static void useFairyDust(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 400)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(7.0D))) {
            // isAlliedTo is a team check, so with no teams every other entity in range, players
            // included, is blinded.
            if (entity != player && !player.isAlliedTo(entity)) {
                entity.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 0, false, true, true));
            } else {
                entity.heal(5.0F);
                entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 160, 0, false, true, true));
            }
        }
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                player.getX(), player.getY() + 1.0D, player.getZ(),
                45, 3.0D, 1.2D, 3.0D, 0.05D);
        play(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.50F);
    }

    private static void useNaturalEnchantment(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 900)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer ally : level.getEntitiesOfClass(ServerPlayer.class, player.getBoundingBox().inflate(8.0D))) {
            if (ally == player || player.isAlliedTo(ally)) {
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 400, 0, false, true, true));
                ally.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 400, 0, false, true, true));
                ally.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 400, 0, false, true, true));
                ally.addEffect(new MobEffectInstance(MobEffects.LUCK, 400, 0, false, true, true));
            }
        }
        level.sendParticles(ParticleTypes.ENCHANT,
                player.getX(), player.getY() + 1.0D, player.getZ(),
                50, 3.5D, 1.5D, 3.5D, 0.15D);
        play(player, SoundEvents.PLAYER_LEVELUP, 1.35F);
    }

    /**
     * Opens a 600-tick window; the first arrow hit in adjustDamage uses it up.
     */
    private static void usePreciseArrow(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 300)) {
            return;
        }
        player.getPersistentData().putLong(ELF_PRECISE_SHOT_UNTIL, player.level().getGameTime() + 600L);
        player.displayClientMessage(Component.literal("A próxima flecha terá precisão élfica e dano aumentado."), true);
        spawnParticles(player, ParticleTypes.CRIT, 18, 0.45D);
        play(player, SoundEvents.ARROW_SHOOT, 1.45F);
    }

    private static void useNaturalCamouflage(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 700)) {
            return;
        }
        int duration = 400;
        player.addEffect(new MobEffectInstance(ModEffects.NATURAL_CAMOUFLAGE, duration, 0, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, duration, 0, false, false, false));
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 0, false, false, false));
        play(player, SoundEvents.GRASS_BREAK, 0.80F);
    }

    private static void useBattleCry(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 500)) {
            return;
        }
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        for (LivingEntity enemy : level.getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(9.0D))) {
            if (enemy == player || player.isAlliedTo(enemy)) {
                continue;
            }
            enemy.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 240, 1, false, true, true));
            enemy.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 240, 0, false, true, true));
        }
        level.sendParticles(ParticleTypes.POOF,
                player.getX(), player.getY() + 1.0D, player.getZ(),
                30, 3.0D, 1.0D, 3.0D, 0.04D);
        play(player, SoundEvents.RAVAGER_ROAR, 0.65F);
    }

    /**
     * Adds Resistance III (amplifier 2) for 200 ticks.
     */
    private static void useBrutalResistance(ServerPlayer player, PlayerRace race, int ability) {
        if (!beginCooldown(player, race, ability, 1100)) {
            return;
        }
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, true, true));
        spawnParticles(player, ParticleTypes.CRIT, 35, 0.75D);
        play(player, SoundEvents.RAVAGER_ROAR, 0.55F);
    }

    /**
     * Gate used by every active ability; the ready time is stored per race and ability index.
     * Remaining seconds round up: 21 ticks left gives (21 + 19) / 20 = 2 s, and one tick left
     * still shows 1 s. On success the next ready time is written at once, at least one tick ahead.
     */
    private static boolean beginCooldown(ServerPlayer player, PlayerRace race, int ability, int cooldownTicks) {
        String key = cooldownKey(race, ability);
        long now = player.level().getGameTime();
        long readyAt = NbtCompat.getLong(player.getPersistentData(), key, 0L);
        if (readyAt > now) {
            long seconds = Math.max(1L, (readyAt - now + 19L) / 20L);
            player.displayClientMessage(Component.literal("Habilidade em recarga: " + seconds + "s"), true);
            return false;
        }
        player.getPersistentData().putLong(key, now + Math.max(1, cooldownTicks));
        return true;
    }

    /**
     * Builds the key from the lower-cased enum name and the index, for example
     * themod_race_cooldown_anao_2.
     */
    private static String cooldownKey(PlayerRace race, int ability) {
        return "themod_race_cooldown_" + race.name().toLowerCase(Locale.ROOT) + "_" + ability;
    }

    /**
     * For hybrids, slot 2 selects the effective secondary race and any other slot the primary.
     */
    private static PlayerRace resolveActiveRace(PlayerProfileData profile, int slot) {
        if (profile.isHybrid()) {
            return slot == 2 ? profile.effectiveHybridSecondaryRace() : profile.effectiveHybridPrimaryRace();
        }
        return profile.race();
    }

    /**
     * True when the single race matches or, for a hybrid, when either effective race matches.
     * False when there is no created profile.
     */
    private static boolean hasRace(PlayerProfileData profile, PlayerRace race) {
        if (profile == null || !profile.isCreated()) {
            return false;
        }
        if (!profile.isHybrid()) {
            return profile.race() == race;
        }
        return profile.effectiveHybridPrimaryRace() == race || profile.effectiveHybridSecondaryRace() == race;
    }

    /**
     * Returns the race that gives passives: the primary race for hybrids, and human when there is
     * no created profile.
     */
    private static PlayerRace passiveRace(PlayerProfileData profile) {
        if (profile == null || !profile.isCreated()) {
            return PlayerRace.HUMANO;
        }
        return profile.isHybrid() ? profile.effectiveHybridPrimaryRace() : profile.race();
    }

    /**
     * Picks the living, non-allied entity in line of sight within range whose eyes lie closest to
     * the look direction. The score is the cosine of the angle and starts at 0.72, so anything
     * more than about 44 degrees off centre is ignored. A score within 0.02 of the current best
     * wins if the entity is nearer. The search box stretches along the look vector with 4 blocks
     * of padding.
     */
    private static LivingEntity findLookTarget(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        LivingEntity best = null;
        double bestScore = 0.72D;
        double bestDistance = range + 1.0D;
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().expandTowards(look.scale(range)).inflate(4.0D))) {
            if (entity == player || !entity.isAlive() || player.isAlliedTo(entity)) {
                continue;
            }
            Vec3 toTarget = entity.getEyePosition().subtract(eye);
            double distance = toTarget.length();
            // Entities at almost zero distance are skipped, since toTarget could not then be
            // normalised into a direction.
            if (distance <= 0.001D || distance > range || !player.hasLineOfSight(entity)) {
                continue;
            }
            double score = look.dot(toTarget.normalize());
            if (score > bestScore || (Math.abs(score - bestScore) < 0.02D && distance < bestDistance)) {
                best = entity;
                bestScore = score;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Stores the deadline as the current game time plus 12000, replacing any earlier one.
     */
    private static void markPlayerHostileToCelestial(ServerPlayer celestial, ServerPlayer attacker) {
        celestial.getPersistentData().putLong(CELESTIAL_HOSTILE_PLAYER_PREFIX + attacker.getUUID(), celestial.level().getGameTime() + CELESTIAL_PLAYER_ALLY_TIMEOUT);
    }

    private static void markAnimalHostileToCelestial(ServerPlayer celestial, Animal animal) {
        animal.getPersistentData().putBoolean(CELESTIAL_HOSTILE_ANIMAL_PREFIX + celestial.getUUID(), true);
    }

    /**
     * The player itself is always an ally. Animals are allies unless tagged by this player. Other
     * players are allies once their hostility deadline is at or before the current game time, or
     * if none was stored. Any other entity falls back to the team check.
     */
    private static boolean isCelestialAlly(ServerPlayer celestial, LivingEntity entity) {
        if (entity == celestial) {
            return true;
        }
        if (entity instanceof Animal animal) {
            return !NbtCompat.getBoolean(animal.getPersistentData(), CELESTIAL_HOSTILE_ANIMAL_PREFIX + celestial.getUUID(), false);
        }
        if (entity instanceof ServerPlayer otherPlayer) {
            long hostileUntil = NbtCompat.getLong(celestial.getPersistentData(), CELESTIAL_HOSTILE_PLAYER_PREFIX + otherPlayer.getUUID(), 0L);
            return hostileUntil <= celestial.level().getGameTime();
        }
        return celestial.isAlliedTo(entity);
    }

    /**
     * Only entities whose type path is exactly target_dummy, in a namespace containing "dummy",
     * are excluded; any other namespace still gives lifesteal.
     */
    private static boolean isExcludedLifestealTarget(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null || !"target_dummy".equals(id.getPath())) {
            return false;
        }
        return id.getNamespace().toLowerCase(Locale.ROOT).contains("dummy");
    }

    /**
     * Finds the avatar by the stored id and trusts it only if its owner tag matches this player's
     * UUID.
     */
    private static void maintainBatAvatar(ServerLevel level, ServerPlayer player) {
        int storedId = NbtCompat.getInt(player.getPersistentData(), BAT_AVATAR_ENTITY_ID, -1);
        Bat bat = null;
        if (storedId >= 0) {
            Entity existing = level.getEntity(storedId);
            if (existing instanceof Bat candidate
                    && player.getUUID().toString().equals(NbtCompat.getString(candidate.getPersistentData(), BAT_AVATAR_OWNER, ""))) {
                bat = candidate;
            }
        }

        // A new bat is made when none was found or it has died. It has no AI and no gravity, is
        // invulnerable and silent, and its id is saved for the next call.
        if (bat == null || !bat.isAlive()) {
            bat = EntityType.BAT.create(level);
            if (bat == null) {
                return;
            }
            bat.getPersistentData().putString(BAT_AVATAR_OWNER, player.getUUID().toString());
            bat.setNoAi(true);
            bat.setResting(false);
            bat.setNoGravity(true);
            bat.setInvulnerable(true);
            bat.setSilent(true);
            level.addFreshEntity(bat);
            player.getPersistentData().putInt(BAT_AVATAR_ENTITY_ID, bat.getId());
        }

        // Each call moves the bat 0.55 blocks above the player's feet with the player's rotation.
        // Its velocity is zeroed, and hurtMarked pushes the new state to clients.
        bat.moveTo(player.getX(), player.getY() + 0.55D, player.getZ(), player.getYRot(), player.getXRot());
        bat.setResting(false);
        bat.setDeltaMovement(Vec3.ZERO);
        bat.hurtMarked = true;
    }

    /**
     * The stored id is forgotten even when the bat was gone or belonged to someone else, so a
     * later maintain call starts fresh.
     */
    private static void removeBatAvatar(ServerLevel level, ServerPlayer player) {
        int storedId = NbtCompat.getInt(player.getPersistentData(), BAT_AVATAR_ENTITY_ID, -1);
        if (storedId >= 0) {
            Entity entity = level.getEntity(storedId);
            if (entity instanceof Bat bat && player.getUUID().toString().equals(NbtCompat.getString(bat.getPersistentData(), BAT_AVATAR_OWNER, ""))) {
                bat.discard();
            }
        }
        player.getPersistentData().remove(BAT_AVATAR_ENTITY_ID);
    }

    /**
     * Heals every celestial ally in the radius, the caster included.
     */
    private static void healNearbyAllies(ServerPlayer player, float amount, double radius) {
        for (LivingEntity ally : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius))) {
            if (isCelestialAlly(player, ally)) {
                ally.heal(amount);
            }
        }
    }

    /**
     * Returns the durability restored, at most 300 per stack. Damage 450 becomes 150 and returns
     * 300; damage 120 becomes 0 and returns 120. Empty, undamageable or undamaged stacks return 0.
     */
    private static int repairStack(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !stack.isDamageableItem() || stack.getDamageValue() <= 0) {
            return 0;
        }
        int repaired = Math.min(300, stack.getDamageValue());
        stack.setDamageValue(stack.getDamageValue() - repaired);
        return repaired;
    }

    /**
     * Used by both the celestial passive and purification, and removes each listed effect if
     * present.
     */
    private static void removeCommonNegativeEffects(LivingEntity entity) {
        entity.removeEffect(MobEffects.POISON);
        entity.removeEffect(MobEffects.WITHER);
        entity.removeEffect(MobEffects.BLINDNESS);
        entity.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        entity.removeEffect(MobEffects.WEAKNESS);
        entity.removeEffect(MobEffects.DIG_SLOWDOWN);
        entity.removeEffect(MobEffects.CONFUSION);
        entity.removeEffect(MobEffects.HUNGER);
        entity.removeEffect(MobEffects.LEVITATION);
        entity.removeEffect(MobEffects.DARKNESS);
    }

    /**
     * The mod's demon and vampire entities always count. Otherwise any registry path in any
     * namespace that contains one of these words counts, so zombie_horse and wither_skeleton both
     * match.
     */
    private static boolean isDarkCreature(LivingEntity entity) {
        if (entity instanceof DemonEntity || entity instanceof VampireEntity) {
            return true;
        }
        ResourceLocation typeId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (typeId == null) {
            return false;
        }
        String path = typeId.getPath().toLowerCase(Locale.ROOT);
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
                || path.contains("draugr")
                || path.contains("demon")
                || path.contains("vampire");
    }

    /**
     * Discards bats within 40 blocks whose stored expiry has passed. A value of 0 means the bat
     * was never tagged and is left alone.
     */
    private static void cleanupSummonedBats(ServerLevel level, ServerPlayer player) {
        long now = level.getGameTime();
        for (Bat bat : level.getEntitiesOfClass(Bat.class, player.getBoundingBox().inflate(40.0D))) {
            long expires = NbtCompat.getLong(bat.getPersistentData(), SUMMONED_BAT_EXPIRES, 0L);
            if (expires > 0L && expires <= now) {
                bat.discard();
            }
        }
    }

    /**
     * Particles are centred one block above the player's feet, with vertical spread at 70% of the
     * horizontal spread.
     */
    private static void spawnParticles(ServerPlayer player, ParticleOptions particle, int count, double spread) {
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(particle, player.getX(), player.getY() + 1.0D, player.getZ(), count, spread, spread * 0.70D, spread, 0.03D);
        }
    }

    /**
     * With a null player argument the sound goes to everyone nearby, the player included, at full
     * volume.
     */
    private static void play(ServerPlayer player, SoundEvent sound, float pitch) {
        player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, pitch);
    }

    /**
     * A null attribute instance is ignored. A zero amount removes the modifier. An identical
     * amount and operation is left untouched. Anything else adds or replaces the permanent
     * modifier under the same ID.
     */
    private static void setModifier(AttributeInstance instance, ResourceLocation modifierId, double amount, AttributeModifier.Operation operation) {
        if (instance == null) {
            return;
        }
        AttributeModifier current = instance.getModifier(modifierId);
        if (amount == 0.0D) {
            if (current != null) {
                instance.removeModifier(modifierId);
            }
            return;
        }
        if (current != null && Double.compare(current.amount(), amount) == 0 && current.operation() == operation) {
            return;
        }
        instance.addOrReplacePermanentModifier(new AttributeModifier(modifierId, amount, operation));
    }

    /**
     * Re-adds the effect only when it is missing, has 40 ticks or fewer left, or has another
     * amplifier, with particles and icon hidden.
     */
    private static void refreshEffect(ServerPlayer player, Holder<MobEffect> effect, int duration, int amplifier) {
        MobEffectInstance current = player.getEffect(effect);
        if (current == null || current.getDuration() <= 40 || current.getAmplifier() != amplifier) {
            player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false));
        }
    }

    /**
     * Granting sets mayfly and the granted flag. Revoking happens only when the flag is set. The
     * flag is always cleared, but creative and spectator players keep mayfly and flying.
     * onUpdateAbilities is sent only when mayfly actually changed.
     */
    private static void updateFlight(ServerPlayer player, boolean racialFlight) {
        boolean grantedByRace = NbtCompat.getBoolean(player.getPersistentData(), RACIAL_FLIGHT_GRANTED, false);
        boolean changed = false;
        if (racialFlight) {
            if (!player.getAbilities().mayfly) {
                player.getAbilities().mayfly = true;
                changed = true;
            }
            if (!grantedByRace) {
                player.getPersistentData().putBoolean(RACIAL_FLIGHT_GRANTED, true);
            }
        } else if (grantedByRace) {
            player.getPersistentData().remove(RACIAL_FLIGHT_GRANTED);
            if (!player.isCreative() && !player.isSpectator()) {
                player.getAbilities().mayfly = false;
                if (player.getAbilities().flying) {
                    player.getAbilities().flying = false;
                }
                changed = true;
            }
        }
        if (changed) {
            player.onUpdateAbilities();
        }
    }

    /**
     * True when the player is in either the dungeon or the void dimension defined above.
     */
    private static boolean isSunlessThemodDimension(ServerPlayer player) {
        ResourceLocation dimensionId = player.level().dimension().location();
        return DUNGEON_DIMENSION.equals(dimensionId) || VOID_DIMENSION.equals(dimensionId);
    }

    /**
     * Builds the namespaced ID valmera:race/<path> used for every racial modifier.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "race/" + path);
    }
}
