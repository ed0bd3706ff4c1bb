/*
 * Runs race powers for a server player: an active ability in each of slots 1 and 2, timed passive
 * effects, and a separate cooldown per slot. tryUseActiveAbility checks the profile and picks the
 * race for the slot. It then checks the slot's cooldown and sends the call through usePrimary or
 * useSecondary to applySelfBuff or a race routine such as vampireDrain. Only a true result starts
 * the cooldown. Cooldowns are tick counters in the player's persistent data, counted down by
 * tickCooldowns and read by isCoolingDown and cooldownSeconds, while applyRacialEffects renews
 * passives on a timer.
 */
package net.valmera.rpg;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public final class RaceAbilityHandler {
	/**
	 * The slot number is appended to form the persistent-data key, so each slot has its own
	 * counter whichever race fills it.
	 */
	private static final String COOLDOWN_KEY_PREFIX = "valmera_race_ability_cooldown_";

	private RaceAbilityHandler() {
	}

	/**
	 * Each rejection path sends an action-bar message and returns before any cooldown is touched.
	 */
	public static void tryUseActiveAbility(ServerPlayer player, PlayerProfileData data, int slot) {
		if (data == null || !data.isCreated()) {
			player.displayClientMessage(Component.literal("Crie seu perfil antes de usar habilidades raciais."), true);
			return;
		}

		// Any value other than 2 (0, 3, -1) falls back to slot 1, so cooldown keys here end only
		// in 1 or 2.
		int safeSlot = slot == 2 ? 2 : 1;
		PlayerRace race = resolveAbilityRace(data, safeSlot);
		if (!race.hasActiveAbilityOne() && safeSlot == 1) {
			player.displayClientMessage(Component.literal("Sua raça ainda não possui habilidade ativa nesse slot."), true);
			return;
		}
		// Only non-hybrids are checked for a second ability; a hybrid's slot 2 runs usePrimary on
		// its secondary race below.
		if (!race.hasActiveAbilityTwo() && safeSlot == 2 && !data.isHybrid()) {
			player.displayClientMessage(Component.literal("Sua raça ainda não possui segunda habilidade ativa."), true);
			return;
		}

		// The check uses the slot, not the race, so switching race does not clear a running
		// cooldown.
		if (isCoolingDown(player, safeSlot)) {
			player.displayClientMessage(Component.literal("Habilidade em recarga: " + cooldownSeconds(player, safeSlot) + "s."), true);
			return;
		}

		// Non-hybrids get their race's second ability on slot 2, while hybrids run usePrimary for
		// both slots, each with the race resolved for that slot.
		boolean used = safeSlot == 2 && !data.isHybrid()
			? useSecondary(player, data, race)
			: usePrimary(player, data, race);
		if (used) {
			// Values are ticks: 900 / 20 = 45 s for slot 2 and 500 / 20 = 25 s for slot 1. A false
			// result, such as vampireDrain finding no target, leaves the slot ready to retry.
			int cooldown = safeSlot == 2 ? 900 : 500;
			setCooldown(player, safeSlot, cooldown);
		}
	}

	/**
	 * Each call removes one tick from both slots, so with one call per player tick a 500-tick
	 * cooldown ends after 25 s.
	 */
	public static void tickCooldowns(ServerPlayer player) {
		tickSlot(player, 1);
		tickSlot(player, 2);
	}

	/**
	 * Hybrids get the passives of the base race and of both hybrid races, each applied in turn.
	 */
	public static void applyRacialEffects(ServerPlayer player, PlayerProfileData data) {
		if (data == null || !data.isCreated()) {
			return;
		}

		applyPassive(player, data.race());
		if (data.isHybrid()) {
			applyPassive(player, data.effectiveHybridPrimaryRace());
			applyPassive(player, data.effectiveHybridSecondaryRace());
		}
	}

	private static PlayerRace resolveAbilityRace(PlayerProfileData data, int slot) {
		if (data.isHybrid()) {
			// Slot 2 maps to the secondary hybrid race and every other slot to the primary one.
			return slot == 2 ? data.effectiveHybridSecondaryRace() : data.effectiveHybridPrimaryRace();
		}
		return data.race();
	}

	private static boolean usePrimary(ServerPlayer player, PlayerProfileData data, PlayerRace race) {
		return switch (race) {
			default -> applySelfBuff(player, MobEffects.LUCK, 160, 0, SoundEvents.EXPERIENCE_ORB_PICKUP, ParticleTypes.HAPPY_VILLAGER, "Adaptação Humana ativada.");
			case ELFOS -> applySelfBuff(player, MobEffects.NIGHT_VISION, 400, 0, SoundEvents.AMETHYST_BLOCK_CHIME, ParticleTypes.HAPPY_VILLAGER, "Sentidos élficos ativados.");
			case ANAO -> applySelfBuff(player, MobEffects.DAMAGE_RESISTANCE, 180, 2, SoundEvents.ANVIL_LAND, ParticleTypes.POOF, "Pele de Pedra ativada.");
			case VAMPIRO -> vampireDrain(player, false);
			case DEMONIO -> fireBurst(player, false);
			case CELESTIAL -> celestialHeal(player, false);
			case FADA -> fairyLift(player, false);
			case ORC -> applySelfBuff(player, MobEffects.DAMAGE_BOOST, 160, 2, SoundEvents.RAVAGER_ROAR, ParticleTypes.ANGRY_VILLAGER, "Grito de Batalha ativado.");
			case GOBLIN -> applySelfBuff(player, MobEffects.MOVEMENT_SPEED, 120, 2, SoundEvents.RABBIT_JUMP, ParticleTypes.CLOUD, "Evasão Instintiva ativada.");
			case HIBRIDO -> applySelfBuff(player, MobEffects.DAMAGE_RESISTANCE, 120, 0, SoundEvents.BEACON_ACTIVATE, ParticleTypes.ENCHANT, "Despertar Dual ativado.");
		};
	}

	/**
	 * Races without a case here, including any with no second ability, fall to Regeneration II for
	 * 8 s.
	 */
	private static boolean useSecondary(ServerPlayer player, PlayerProfileData data, PlayerRace race) {
		return switch (race) {
			case VAMPIRO -> vampireDrain(player, true);
			case DEMONIO -> abyssStep(player);
			case CELESTIAL -> celestialHeal(player, true);
			case ANAO -> applySelfBuff(player, MobEffects.DIG_SPEED, 400, 3, SoundEvents.ANVIL_USE, ParticleTypes.CRIT, "Mestre da Forja ativado.");
			case FADA -> fairyLift(player, true);
			case ELFOS -> applySelfBuff(player, MobEffects.INVISIBILITY, 180, 0, SoundEvents.GRASS_STEP, ParticleTypes.HAPPY_VILLAGER, "Camuflagem Natural ativada.");
			case ORC -> applySelfBuff(player, MobEffects.DAMAGE_RESISTANCE, 220, 2, SoundEvents.RAVAGER_STUNNED, ParticleTypes.ANGRY_VILLAGER, "Resistência Brutal ativada.");
			default -> applySelfBuff(player, MobEffects.REGENERATION, 160, 1, SoundEvents.BEACON_POWER_SELECT, ParticleTypes.ENCHANT, "Habilidade racial ativada.");
		};
	}

	/**
	 * Durations of 80 to 260 ticks outlast the 40-tick refresh in RpgGameplayEvents, so effects
	 * are renewed before they expire. The flags hide particles but keep the HUD icon.
	 */
	private static void applyPassive(ServerPlayer player, PlayerRace race) {
		switch (race) {
			case ELFOS -> player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 260, 0, false, false, true));
			case ANAO -> {
				if (player.hasEffect(MobEffects.POISON)) {
					player.removeEffect(MobEffects.POISON);
				}
			}
			case GOBLIN -> player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 0, false, false, true));
			case VAMPIRO -> applyVampirePassive(player);
			case DEMONIO -> {
				player.clearFire();
				player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 120, 0, false, false, true));
			}
			case CELESTIAL -> player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0, false, false, true));
			case FADA -> {
				player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, false, false, true));
				// Creative and spectator players are skipped, and the flag is set only when it is
				// off. onUpdateAbilities sends the new abilities to the client.
				if (!player.getAbilities().mayfly && !player.isCreative() && !player.isSpectator()) {
					player.getAbilities().mayfly = true;
					player.onUpdateAbilities();
				}
			}
			case ORC -> {
				// With 20 max health this triggers at 10 or less, giving Strength II for 6 s.
				if (player.getHealth() <= player.getMaxHealth() * 0.50F) {
					player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 120, 1, false, false, true));
				}
			}
			default -> {
			}
		}
	}

	private static void applyVampirePassive(ServerPlayer player) {
		boolean isNight = player.level().isNight();
		// With sea level 63, any Y below 53 counts as underground.
		boolean isUnderground = player.getY() < player.level().getSeaLevel() - 10;
		if (isNight || isUnderground) {
			player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, false, false, true));
			player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 0, false, false, true));
			// Returning here means night or depth fully prevents the sunlight burn below.
			return;
		}

		// Burning needs open sky at the player's block and no rain, and is renewed on each passive
		// refresh.
		if (player.level().canSeeSky(player.blockPosition()) && !player.level().isRaining()) {
			player.igniteForSeconds(2.0F);
		}
	}

	/**
	 * Damages every visible living entity around the caster and heals the caster per hit. The
	 * strong form widens the area and raises the damage and heal.
	 */
	private static boolean vampireDrain(ServerPlayer player, boolean strong) {
		int radius = strong ? 7 : 5;
		float damage = strong ? 7.0F : 4.0F;
		int hits = 0;
		// inflate grows the caster's bounding box into a cube, not a sphere. The filter excludes
		// the caster, dead entities and targets out of line of sight.
		for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius), target -> target != player && target.isAlive() && player.hasLineOfSight(target))) {
			entity.hurt(player.damageSources().playerAttack(player), damage);
			hits++;
			if (player.level() instanceof ServerLevel level) {
				level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, entity.getX(), entity.getY() + entity.getBbHeight() * 0.5D, entity.getZ(), 8, 0.25D, 0.25D, 0.25D, 0.01D);
			}
		}

		if (hits > 0) {
			// Heal is hits times 2 (or 3 when strong), capped at missing health; e.g. strong with
			// 3 hits gives 9, or 4 if only 4 health is missing.
			player.heal(Math.min(player.getMaxHealth() - player.getHealth(), hits * (strong ? 3.0F : 2.0F)));
			player.level().playSound(null, player.blockPosition(), SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1.0F, 0.65F);
			player.displayClientMessage(Component.literal("Sede de Sangue drenou " + hits + " alvo(s)."), true);
			return true;
		}

		player.displayClientMessage(Component.literal("Nenhum alvo válido para drenar."), true);
		// False makes tryUseActiveAbility skip setting a cooldown.
		return false;
	}

	/**
	 * Unlike vampireDrain there is no line-of-sight filter, and it returns true even with no
	 * targets, so the cooldown always starts.
	 */
	private static boolean fireBurst(ServerPlayer player, boolean strong) {
		int radius = strong ? 6 : 4;
		float damage = strong ? 8.0F : 5.0F;
		for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(radius), target -> target != player && target.isAlive())) {
			entity.igniteForSeconds(strong ? 8.0F : 5.0F);
			entity.hurt(player.damageSources().playerAttack(player), damage);
		}

		if (player.level() instanceof ServerLevel level) {
			// Particle spread scales with radius: 4 gives 0.88 and 6 gives 1.32 blocks.
			level.sendParticles(ParticleTypes.FLAME, player.getX(), player.getY() + 0.8D, player.getZ(), strong ? 80 : 45, radius * 0.22D, 0.55D, radius * 0.22D, 0.03D);
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0F, 0.8F);
		player.displayClientMessage(Component.literal(strong ? "Explosão infernal ativada." : "Aura Infernal ativada."), true);
		return true;
	}

	/**
	 * Walks along the look direction in 0.5-block steps up to 8 blocks and teleports to the last
	 * spot where the player's box fits. If the first step collides, the player stays in place.
	 */
	private static boolean abyssStep(ServerPlayer player) {
		Vec3 look = player.getLookAngle().normalize();
		Vec3 target = player.position();
		for (double distance = 0.5D; distance <= 8.0D; distance += 0.5D) {
			Vec3 offset = look.scale(distance);
			// Collision stops the walk, so the player cannot pass through a wall to open space
			// behind it.
			if (!player.level().noCollision(player, player.getBoundingBox().move(offset))) {
				break;
			}
			target = player.position().add(offset);
		}
		// Y is clamped to one block above the world's minimum build height so looking down cannot
		// move the player below the world.
		player.teleportTo(player.serverLevel(), target.x, Math.max(player.level().getMinBuildHeight() + 1, target.y), target.z, player.getYRot(), player.getXRot());
		player.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 160, 0, false, false, true));
		// blockPosition is read after the teleport, so the sound plays at the destination.
		player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 1.0F, 0.55F);
		return true;
	}

	private static boolean celestialHeal(ServerPlayer player, boolean strong) {
		int radius = strong ? 8 : 5;
		int amplifier = strong ? 2 : 1;
		// The filter does not exclude the caster, so the caster is buffed along with every other
		// living player in the box.
		for (Player nearby : player.level().getEntitiesOfClass(Player.class, player.getBoundingBox().inflate(radius), p -> p.isAlive())) {
			nearby.addEffect(new MobEffectInstance(MobEffects.REGENERATION, strong ? 180 : 120, amplifier, false, false, true));
			nearby.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, strong ? 160 : 100, strong ? 1 : 0, false, false, true));
		}

		if (player.level() instanceof ServerLevel level) {
			level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0D, player.getZ(), strong ? 70 : 35, radius * 0.22D, 0.65D, radius * 0.22D, 0.01D);
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.3F);
		player.displayClientMessage(Component.literal(strong ? "Purificação ativada." : "Luz Divina ativada."), true);
		return true;
	}

	private static boolean fairyLift(ServerPlayer player, boolean strong) {
		player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, strong ? 500 : 260, 0, false, false, true));
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, strong ? 240 : 160, strong ? 2 : 1, false, false, true));
		Vec3 movement = player.getDeltaMovement();
		// Only the vertical velocity is replaced, keeping horizontal momentum; hurtMarked makes
		// the server send the new motion to the client.
		player.setDeltaMovement(movement.x, strong ? 0.85D : 0.55D, movement.z);
		player.hurtMarked = true;
		if (player.level() instanceof ServerLevel level) {
			level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 0.6D, player.getZ(), strong ? 45 : 24, 0.45D, 0.45D, 0.45D, 0.01D);
		}
		player.level().playSound(null, player.blockPosition(), SoundEvents.ALLAY_ITEM_GIVEN, SoundSource.PLAYERS, 1.0F, 1.4F);
		player.displayClientMessage(Component.literal(strong ? "Encantamento Natural ativado." : "Pó de Fada ativado."), true);
		return true;
	}

	/**
	 * Always returns true, so every ability built on it starts its cooldown.
	 */
	private static boolean applySelfBuff(ServerPlayer player, Holder<MobEffect> effect, int duration, int amplifier, SoundEvent sound, ParticleOptions particle, String message) {
		player.addEffect(new MobEffectInstance(effect, duration, amplifier, false, false, true));
		player.level().playSound(null, player.blockPosition(), sound, SoundSource.PLAYERS, 1.0F, 1.0F);
		if (player.level() instanceof ServerLevel level) {
			level.sendParticles(particle, player.getX(), player.getY() + 0.6D, player.getZ(), 24, 0.35D, 0.35D, 0.35D, 0.01D);
		}
		player.displayClientMessage(Component.literal(message), true);
		return true;
	}

	private static boolean isCoolingDown(ServerPlayer player, int slot) {
		// A missing key reads as 0, so a player without stored data is never cooling down.
		return player.getPersistentData().getInt(COOLDOWN_KEY_PREFIX + slot) > 0;
	}

	private static int cooldownSeconds(ServerPlayer player, int slot) {
		// Ticks are rounded up to whole seconds with a floor of 1; e.g. 21 ticks gives 2 s and 1
		// tick gives 1 s.
		return Math.max(1, (int) Math.ceil(player.getPersistentData().getInt(COOLDOWN_KEY_PREFIX + slot) / 20.0D));
	}

	private static void setCooldown(ServerPlayer player, int slot, int ticks) {
		// Negative input is stored as 0.
		player.getPersistentData().putInt(COOLDOWN_KEY_PREFIX + slot, Math.max(0, ticks));
	}

	private static void tickSlot(ServerPlayer player, int slot) {
		String key = COOLDOWN_KEY_PREFIX + slot;
		int current = player.getPersistentData().getInt(key);
		// The counter stops at 0 and is only written while a cooldown is running.
		if (current > 0) {
			player.getPersistentData().putInt(key, current - 1);
		}
	}
}
