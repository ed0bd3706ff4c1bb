/*
 * Tracks a per-player combat stamina pool and the dash, leap, shield parry and exhaustion
 * mechanics built on it, keeping all state as integer, long, double and boolean entries in each
 * player's persistent data tag. The server-side tick handler counts down timers, regenerates
 * stamina, applies or lifts the exhaustion effects and refreshes the shield-raise window that the
 * block handler later reads. Dash and leap requests and shield blocks spend stamina through shared
 * helpers that clamp the stored value and push a sync payload to the client. Interaction handlers
 * cancel player actions while the player is exhausted, and a parry arms a one-hit damage bonus
 * read by the damage handler.
 */
package net.valmera.rpg;

import net.valmera.network.PlayerStaminaSyncPayload;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerStaminaService {
	/**
	 * Shared instance wired to its own profile service; handlers elsewhere can use it instead of
	 * constructing one.
	 */
	public static final PlayerStaminaService INSTANCE = new PlayerStaminaService(new PlayerProfileService());

	/**
	 * Keys in the player's persistent data; copyOnClone carries over only some of them, and
	 * shield, parry, exhaustion and leap momentum vector entries are not copied.
	 */
	private static final String CURRENT_STAMINA_KEY = "combat_current_stamina";
	private static final String COOLDOWN_TICKS_KEY = "combat_stamina_cooldown";
	private static final String LEAP_FALL_IMMUNITY_TICKS_KEY = "combat_leap_fall_immunity_ticks";
	private static final String DASH_FALL_IMMUNITY_TICKS_KEY = "combat_dash_fall_immunity_ticks";
	private static final String LEAP_MOMENTUM_TICKS_KEY = "combat_leap_momentum_ticks";
	private static final String LEAP_MOMENTUM_X_KEY = "combat_leap_momentum_x";
	private static final String LEAP_MOMENTUM_Z_KEY = "combat_leap_momentum_z";
	private static final String STILL_TICKS_KEY = "combat_still_ticks";
	private static final String STAMINA_PASSIVE_REGEN_TICKS_KEY = "combat_stamina_passive_regen_ticks";
	private static final String STAMINA_REST_REGEN_TICKS_KEY = "combat_stamina_rest_regen_ticks";
	private static final String EXHAUSTED_UNTIL_TICK_KEY = "combat_exhausted_until_tick";
	private static final String SHIELD_RAISE_TICK_KEY = "combat_shield_raise_tick";
	private static final String SHIELD_BLOCKING_KEY = "combat_shield_blocking";
	private static final String PARRY_CRITICAL_UNTIL_TICK_KEY = "combat_parry_critical_until_tick";

	/**
	 * Tick-based timings assume one server tick per call of onPlayerTick; costs are in stamina
	 * points on the scale of getMaxStamina.
	 */
	private static final int BASE_MAX_STAMINA = 90;
	private static final int DASH_STAMINA_COST = 30;
	private static final int PARRY_STAMINA_DRAIN = 40;
	/**
	 * Dash and leap write the same cooldown counter, so either one blocks both for its cooldown.
	 */
	private static final int DASH_COOLDOWN_TICKS = 20;
	private static final int LEAP_COOLDOWN_TICKS = 20;
	private static final int DASH_FALL_IMMUNITY_TICKS = 20;
	private static final int LEAP_MOMENTUM_TICKS = 8;
	private static final int STILL_RECOVERY_DELAY_TICKS = 60;
	private static final int REGEN_INTERVAL_TICKS = 40;
	private static final int EXHAUSTED_LOCK_TICKS = 60;
	private static final int PARRY_WINDOW_TICKS = 10;
	private static final int PARRY_CRITICAL_TICKS = 20;
	private static final double DASH_SPEED = 1.15D;
	private static final double LEAP_VERTICAL_SPEED_LOW = 0.82D;
	private static final double LEAP_VERTICAL_SPEED_HIGH = 1.02D;
	private static final double LEAP_FORWARD_SPEED_LOW = 0.78D;
	private static final double LEAP_FORWARD_SPEED_HIGH = 1.08D;

	private final PlayerProfileService profileService;

	public PlayerStaminaService(PlayerProfileService profileService) {
		this.profileService = profileService;
	}

	/**
	 * Order matters here: timers tick down first, regeneration writes new stamina, the shield edge
	 * is recorded, then exhaustion is re-checked against the stored value before one sync at the
	 * end.
	 */
	public void onPlayerTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
			return;
		}

		PlayerProfileData profile = this.profileService.read(player);
		int maxStamina = getMaxStamina(profile);
		int currentStamina = getCurrentStamina(player, maxStamina);
		int cooldownTicks = getCooldownTicks(player);
		boolean changed = false;

		if (cooldownTicks > 0) {
			// The value passed to sync later is re-read from storage, so it reflects this
			// decrement.
			setCooldownTicks(player, cooldownTicks - 1);
		}

		int dashFallImmunityTicks = getCounter(player, DASH_FALL_IMMUNITY_TICKS_KEY);
		if (dashFallImmunityTicks > 0) {
			setCounter(player, DASH_FALL_IMMUNITY_TICKS_KEY, dashFallImmunityTicks - 1);
		}

		int leapFallImmunityTicks = getCounter(player, LEAP_FALL_IMMUNITY_TICKS_KEY);
		if (leapFallImmunityTicks > 0) {
			setCounter(player, LEAP_FALL_IMMUNITY_TICKS_KEY, leapFallImmunityTicks - 1);
		}

		maintainLeapMomentum(player);

		// Uses stamina as read at the start of the tick; while it stays at zero the lock is pushed
		// forward every tick, so it ends 60 ticks after stamina first rises above zero.
		boolean staminaExhausted = currentStamina <= 0;
		if (staminaExhausted) {
			markExhausted(player);
		}

		boolean exhausted = staminaExhausted || isExhaustionLocked(player);
		if (exhausted) {
			applyExhaustedState(player);
		} else {
			clearExhaustedState(player);
		}

		boolean still = isStandingStill(player);
		// Any movement, airborne tick or input resets the count to zero.
		int stillTicks = still ? getStillTicks(player) + 1 : 0;
		setStillTicks(player, stillTicks);

		// Passive regeneration: every 40 ticks add 2% of max, rounded up and at least 1; max 90
		// gives ceil(1.8) = 2 points.
		int staminaPassiveTicks = getCounter(player, STAMINA_PASSIVE_REGEN_TICKS_KEY) + 1;
		if (staminaPassiveTicks >= REGEN_INTERVAL_TICKS) {
			staminaPassiveTicks = 0;
			if (currentStamina < maxStamina) {
				setCurrentStamina(player, currentStamina + percent(maxStamina, 0.02D), maxStamina);
				changed = true;
			}
		}
		setCounter(player, STAMINA_PASSIVE_REGEN_TICKS_KEY, staminaPassiveTicks);

		// Rest regeneration only starts after 60 still ticks, then adds 5% of max every 40 ticks;
		// max 100 gives 5 points, so the first rest gain comes 100 ticks after stopping.
		if (!still) {
			setCounter(player, STAMINA_REST_REGEN_TICKS_KEY, 0);
		} else if (stillTicks >= STILL_RECOVERY_DELAY_TICKS) {
			int restTicks = getCounter(player, STAMINA_REST_REGEN_TICKS_KEY) + 1;
			if (restTicks >= REGEN_INTERVAL_TICKS) {
				restTicks = 0;
				if (currentStamina < maxStamina) {
					setCurrentStamina(player, currentStamina + percent(maxStamina, 0.05D), maxStamina);
					changed = true;
				}
			}
			setCounter(player, STAMINA_REST_REGEN_TICKS_KEY, restTicks);
		}

		// Only the zero-stamina case forces sprint off and interrupts item use such as a raised
		// shield; the lock alone does not.
		if (staminaExhausted) {
			player.setSprinting(false);
			if (player.isUsingItem()) {
				player.stopUsingItem();
			}
		}

		// Must run every tick so the rising edge of shield use is stamped with the tick it
		// happened on.
		updateShieldRaiseWindow(player);

		// Re-evaluate exhaustion when regeneration changed the stored stamina this tick
		int clampedStamina = getCurrentStamina(player, maxStamina);
		if (clampedStamina != currentStamina) {
			changed = true;
			staminaExhausted = clampedStamina <= 0;
			if (staminaExhausted) {
				markExhausted(player);
			}
			exhausted = staminaExhausted || isExhaustionLocked(player);
			if (exhausted) {
				applyExhaustedState(player);
			} else {
				clearExhaustedState(player);
			}
		}

		// Landing or standing on the ground without upward motion ends dash fall immunity; leap
		// immunity is left to its own countdown or to the next fall.
		if (player.onGround() && player.getDeltaMovement().y <= 0.0D) {
			setCounter(player, DASH_FALL_IMMUNITY_TICKS_KEY, 0);
		}

		if (changed) {
			// Cooldown is re-read so the client sees the value after this tick's decrement.
			sync(player, profile, getCooldownTicks(player));
		}
	}

	/**
	 * A fall during either immunity window is cancelled outright and both immunities are spent, so
	 * only the first landing is protected.
	 */
	public void onLivingFall(LivingFallEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}

		boolean leapImmune = getCounter(player, LEAP_FALL_IMMUNITY_TICKS_KEY) > 0;
		boolean dashImmune = getCounter(player, DASH_FALL_IMMUNITY_TICKS_KEY) > 0;
		if (!leapImmune && !dashImmune) {
			return;
		}

		if (leapImmune) {
			setCounter(player, LEAP_FALL_IMMUNITY_TICKS_KEY, 0);
		}
		if (dashImmune) {
			setCounter(player, DASH_FALL_IMMUNITY_TICKS_KEY, 0);
		}
		player.resetFallDistance();
		event.setCanceled(true);
	}

	public void onShieldBlock(LivingShieldBlockEvent event) {
		// Only reacts when the block was already going to happen, so the parry never turns an
		// unblocked hit into a block.
		if (!(event.getEntity() instanceof ServerPlayer defender) || !event.getOriginalBlock()) {
			return;
		}

		// Prefers the direct entity and falls back to the source's owning entity, so a projectile
		// fired by a living mob still counts that mob; either may be null.
		LivingEntity attacker = event.getDamageSource().getDirectEntity() instanceof LivingEntity livingAttacker
			? livingAttacker
			: event.getDamageSource().getEntity() instanceof LivingEntity fallbackAttacker
				? fallbackAttacker
				: null;

		// Outside the parry window a block costs stamina scaled by attacker strength, and nothing
		// else in the event changes.
		if (!isParryWindowActive(defender)) {
			drainBlockStamina(defender, attacker);
			return;
		}

		if (attacker != null) {
			// A successful parry gives the attacker mining fatigue at amplifier 2 for 255 ticks,
			// and player attackers also lose 40 stamina.
			attacker.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 255, 2, false, false, true));
		}
		if (attacker instanceof Player attackerPlayer) {
			drainStamina(attackerPlayer, PARRY_STAMINA_DRAIN);
		}

		event.setBlocked(true);
		// Blocks the full incoming damage and leaves the shield without durability loss.
		event.setBlockedDamage(event.getDamageContainer().getNewDamage());
		event.setShieldDamage(0.0F);
		markParryCritical(defender);
		defender.level().playSound(null, defender.blockPosition(), ModSounds.PARRY.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	/**
	 * Applies the parry bonus to the next hit by that player within the critical window, then
	 * clears it; 10 damage becomes 12.
	 */
	public void onLivingDamagePre(LivingDamageEvent.Pre event) {
		if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
			return;
		}

		if (!consumeParryCritical(attacker)) {
			return;
		}

		event.setNewDamage(event.getNewDamage() * 1.20F);
	}

	/**
	 * All four interaction handlers share isExhausted, so zero stamina or an active lock cancels
	 * attacks, item use, block use and entity use alike.
	 */
	public void onAttackEntity(AttackEntityEvent event) {
		if (isExhausted(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		if (!isExhausted(event.getEntity())) {
			return;
		}

		event.setCanceled(true);
	}

	public void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		if (!isExhausted(event.getEntity())) {
			return;
		}

		event.setCanceled(true);
	}

	public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		if (isExhausted(event.getEntity())) {
			event.setCanceled(true);
		}
	}

	public void onPlayerLoggedIn(ServerPlayer player) {
		// Sends the current values on login without changing stored stamina beyond what
		// getCurrentStamina clamps or initialises.
		sync(player, this.profileService.read(player), getCooldownTicks(player));
	}

	/**
	 * A new profile can change max stamina; re-storing the clamped value trims stamina that is
	 * above the new max, for example 95 stored with a new max of 90 becomes 90.
	 */
	public void onProfileChanged(ServerPlayer player, PlayerProfileData profile) {
		PlayerProfileAttributes.apply(player, profile);
		int maxStamina = getMaxStamina(profile);
		setCurrentStamina(player, getCurrentStamina(player, maxStamina), maxStamina);
		sync(player, profile, getCooldownTicks(player));
	}

	/**
	 * Copies a key only when the original has it, so the clone keeps its own default for absent
	 * entries.
	 */
	public void copyOnClone(Player original, Player clone) {
		copyInt(original, clone, CURRENT_STAMINA_KEY);
		copyInt(original, clone, COOLDOWN_TICKS_KEY);
		copyInt(original, clone, DASH_FALL_IMMUNITY_TICKS_KEY);
		copyInt(original, clone, LEAP_FALL_IMMUNITY_TICKS_KEY);
		copyInt(original, clone, LEAP_MOMENTUM_TICKS_KEY);
		copyInt(original, clone, STILL_TICKS_KEY);
		copyInt(original, clone, STAMINA_PASSIVE_REGEN_TICKS_KEY);
		copyInt(original, clone, STAMINA_REST_REGEN_TICKS_KEY);
	}

	/**
	 * Needs no cooldown, at least 30 stamina, active sprinting and horizontal speed of at least
	 * 0.12; a near-vertical look is rejected because it has no horizontal heading.
	 */
	public boolean tryDash(ServerPlayer player) {
		PlayerProfileData profile = this.profileService.read(player);
		int maxStamina = getMaxStamina(profile);
		if (getCooldownTicks(player) > 0 || getCurrentStamina(player, maxStamina) < DASH_STAMINA_COST) {
			return false;
		}

		if (!player.isSprinting() || player.getDeltaMovement().horizontalDistance() < 0.12D) {
			return false;
		}

		Vec3 look = player.getLookAngle();
		Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
		if (horizontal.lengthSqr() < 0.0001D) {
			return false;
		}

		horizontal = horizontal.normalize();
		Vec3 current = player.getDeltaMovement();
		// Replaces horizontal velocity with the look heading at speed 1.15, keeps upward motion
		// but drops any downward motion to zero.
		player.setDeltaMovement(horizontal.x * DASH_SPEED, Math.max(current.y, 0.0D), horizontal.z * DASH_SPEED);
		// Flags the velocity change so the server sends the new motion to the client.
		player.hurtMarked = true;
		player.resetFallDistance();
		setCounter(player, DASH_FALL_IMMUNITY_TICKS_KEY, DASH_FALL_IMMUNITY_TICKS);
		spendStamina(player, profile, maxStamina, DASH_STAMINA_COST, DASH_COOLDOWN_TICKS);
		player.level().playSound(null, player.blockPosition(), ModSounds.DASH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
		spawnTrailParticles(player, horizontal, 10);
		return true;
	}

	/**
	 * Uncharged leap, which resolves to the low tier costing 30 stamina.
	 */
	public boolean tryLeap(ServerPlayer player) {
		return tryLeap(player, 0);
	}

	public boolean tryLeap(ServerPlayer player, int chargeTicks) {
		PlayerProfileData profile = this.profileService.read(player);
		int maxStamina = getMaxStamina(profile);
		LeapCharge leapCharge = resolveLeapCharge(chargeTicks);
		int leapCost = leapCharge.cost();
		if (getCooldownTicks(player) > 0 || getCurrentStamina(player, maxStamina) < leapCost) {
			return false;
		}

		// Leap is only allowed from near standstill, at most 0.05 horizontal speed, which keeps it
		// distinct from the sprint dash.
		if (player.getDeltaMovement().horizontalDistance() > 0.05D) {
			return false;
		}

		Vec3 look = player.getLookAngle().normalize();
		LeapTuning leapTuning = resolveLeapTuning(leapCharge);
		Vec3 launch = resolveLeapLaunch(look, leapTuning, leapCharge);
		player.setDeltaMovement(launch.x, launch.y, launch.z);
		player.hurtMarked = true;
		player.resetFallDistance();
		setCounter(player, LEAP_FALL_IMMUNITY_TICKS_KEY, leapCharge.fallImmunityTicks());
		// Stores the launch's horizontal velocity so maintainLeapMomentum can restore it for the
		// next 8 airborne ticks.
		player.getPersistentData().putInt(LEAP_MOMENTUM_TICKS_KEY, LEAP_MOMENTUM_TICKS);
		player.getPersistentData().putDouble(LEAP_MOMENTUM_X_KEY, launch.x);
		player.getPersistentData().putDouble(LEAP_MOMENTUM_Z_KEY, launch.z);
		spendStamina(player, profile, maxStamina, leapCost, LEAP_COOLDOWN_TICKS);
		player.level().playSound(null, player.blockPosition(), SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1.0F, 1.0F);
		spawnLeapParticles(player, leapCharge);
		return true;
	}

	/**
	 * Spending also resets the still counter and the rest timer, so rest regeneration must wait
	 * the full 60 still ticks again.
	 */
	private void spendStamina(ServerPlayer player, PlayerProfileData profile, int maxStamina, int cost, int cooldownTicks) {
		setCurrentStamina(player, getCurrentStamina(player, maxStamina) - cost, maxStamina);
		setCooldownTicks(player, cooldownTicks);
		setStillTicks(player, 0);
		setCounter(player, STAMINA_REST_REGEN_TICKS_KEY, 0);
		sync(player, profile, cooldownTicks);
	}

	/**
	 * Unlike spendStamina this sets no cooldown; the sync is skipped for players that are not
	 * server players.
	 */
	private void drainStamina(Player player, int amount) {
		PlayerProfileData profile = this.profileService.read(player);
		int maxStamina = getMaxStamina(profile);
		setCurrentStamina(player, getCurrentStamina(player, maxStamina) - amount, maxStamina);
		setStillTicks(player, 0);
		setCounter(player, STAMINA_REST_REGEN_TICKS_KEY, 0);
		if (player instanceof ServerPlayer serverPlayer) {
			sync(serverPlayer, profile, getCooldownTicks(player));
		}
	}

	/**
	 * Cost is ceil(4 + 8 * attackerPower / defenderControl), at least 1; with all four defender
	 * stats at 10, control is 10, and a null attacker (power 8) gives ceil(10.4) = 11.
	 */
	private void drainBlockStamina(ServerPlayer defender, LivingEntity attacker) {
		PlayerProfileData profile = this.profileService.read(defender);
		double attackerPower = attackerPower(attacker);
		double defenderControl = Math.max(1.0D, profile.strength() * 0.35D + profile.defense() * 0.30D + profile.stamina() * 0.25D + profile.dexterity() * 0.10D);
		double ratio = attackerPower / defenderControl;
		int cost = Math.max(1, (int) Math.ceil(4.0D + ratio * 8.0D));
		drainStamina(defender, cost);
	}

	/**
	 * Power comes from profile stats for players, attack damage times 3 for mobs that have that
	 * attribute (damage 3 gives 9), else a quarter of max health, each floored at 1.
	 */
	private double attackerPower(LivingEntity attacker) {
		if (attacker == null) {
			return 8.0D;
		}

		if (attacker instanceof Player player) {
			PlayerProfileData profile = this.profileService.read(player);
			return Math.max(1.0D, profile.strength() * 0.55D + profile.dexterity() * 0.20D + profile.level() * 0.35D);
		}

		if (attacker.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
			return Math.max(1.0D, attacker.getAttributeValue(Attributes.ATTACK_DAMAGE) * 3.0D);
		}

		return Math.max(1.0D, attacker.getMaxHealth() * 0.25D);
	}

	private void sync(ServerPlayer player, PlayerProfileData profile, int cooldownTicks) {
		int maxStamina = getMaxStamina(profile);
		int currentStamina = getCurrentStamina(player, maxStamina);
		// The cooldown is floored at zero before it is sent.
		PacketDistributor.sendToPlayer(player, new PlayerStaminaSyncPayload(maxStamina, currentStamina, Math.max(0, cooldownTicks)));
	}

	private void spawnTrailParticles(ServerPlayer player, Vec3 direction, int count) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Puts four puffs behind the player, each 0.2475 blocks further back along the dash
		// heading, starting at the player's position 0.4 blocks up.
		Vec3 origin = player.position().add(0.0D, 0.4D, 0.0D);
		Vec3 backward = direction.scale(-0.45D);
		for (int i = 0; i < 4; i++) {
			Vec3 point = origin.add(backward.scale(i * 0.55D));
			level.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z, count, 0.12D, 0.10D, 0.12D, 0.01D);
		}
	}

	private void spawnLeapParticles(ServerPlayer player, LeapCharge leapCharge) {
		if (!(player.level() instanceof ServerLevel level)) {
			return;
		}

		// Spread and speed grow with charge force; the low tier gives spread 0.222, speed 0.0235
		// and 18 particles.
		level.sendParticles(
			ParticleTypes.CLOUD,
			player.getX(),
			player.getY() + 0.05D,
			player.getZ(),
			leapCharge.particleCount(),
			0.18D + leapCharge.force() * 0.12D,
			0.05D,
			0.18D + leapCharge.force() * 0.12D,
			0.02D + leapCharge.force() * 0.01D
		);
	}

	private LeapTuning resolveLeapTuning(LeapCharge leapCharge) {
		if (leapCharge.heightTier() >= 2) {
			return new LeapTuning(LEAP_VERTICAL_SPEED_HIGH, LEAP_FORWARD_SPEED_HIGH);
		}

		return new LeapTuning(LEAP_VERTICAL_SPEED_LOW, LEAP_FORWARD_SPEED_LOW);
	}

	/**
	 * Horizontal speed is fixed per tier whatever the pitch; only upward look adds lift, so
	 * looking up with y = 0.5 adds 0.06 to the low tier's 0.82 vertical speed; a straight up or
	 * down look launches purely vertically.
	 */
	private Vec3 resolveLeapLaunch(Vec3 look, LeapTuning leapTuning, LeapCharge leapCharge) {
		Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
		if (horizontal.lengthSqr() <= 0.0001D) {
			return new Vec3(0.0D, leapTuning.verticalSpeed(), 0.0D);
		}

		double pitchBoost = Math.max(0.0D, look.y) * 0.12D;

		double forwardSpeed = leapTuning.forwardSpeed();
		Vec3 forward = horizontal.normalize().scale(forwardSpeed);
		double verticalSpeed = leapTuning.verticalSpeed() + pitchBoost;
		return new Vec3(forward.x, verticalSpeed, forward.z);
	}

	/**
	 * A charge of 80 ticks or more selects the high tier (cost 55, force 0.75, 80 immunity ticks);
	 * anything less, including 0, selects the low tier (cost 30, force 0.35, 40 ticks).
	 */
	private LeapCharge resolveLeapCharge(int chargeTicks) {
		if (chargeTicks >= 80) {
			return new LeapCharge(2, 55, 0.75D, 80);
		}

		return new LeapCharge(1, 30, 0.35D, 40);
	}

	/**
	 * A stamina stat of 10 gives 100; negative stats are ignored, so the floor is 90.
	 */
	private int getMaxStamina(PlayerProfileData profile) {
		return BASE_MAX_STAMINA + Math.max(0, profile.stamina());
	}

	/**
	 * Inverse of dexterity with dexterity floored at 25, then clamped to 0.35 to 3.0; dexterity 50
	 * gives 2.0, 10 gives 3.0 and 400 gives 0.35.
	 */
	public static double magicCastTimeMultiplier(PlayerProfileData profile) {
		double dexterityMultiplier = 100.0D / Math.max(25.0D, profile.dexterity());
		return Math.max(0.35D, Math.min(3.0D, dexterityMultiplier));
	}

	/**
	 * Each intelligence point adds 1%, so 20 gives 1.2; negative intelligence counts as 0.
	 */
	public static double magicPowerMultiplier(PlayerProfileData profile) {
		return 1.0D + Math.max(0, profile.intelligence()) * 0.01D;
	}

	/**
	 * A missing entry starts the player at full stamina, and that value, or any out-of-range value
	 * clamped into 0 to max, is written back so storage stays in range.
	 */
	private int getCurrentStamina(Player player, int maxStamina) {
		int stored = player.getPersistentData().contains(CURRENT_STAMINA_KEY)
			? player.getPersistentData().getInt(CURRENT_STAMINA_KEY)
			: maxStamina;
		int clamped = Math.max(0, Math.min(maxStamina, stored));
		if (clamped != stored || !player.getPersistentData().contains(CURRENT_STAMINA_KEY)) {
			player.getPersistentData().putInt(CURRENT_STAMINA_KEY, clamped);
		}
		return clamped;
	}

	private void setCurrentStamina(Player player, int value, int maxStamina) {
		player.getPersistentData().putInt(CURRENT_STAMINA_KEY, Math.max(0, Math.min(maxStamina, value)));
	}

	/**
	 * Sets the lock to end 60 ticks after the current game time; isExhaustionLocked compares
	 * against the same clock.
	 */
	private void markExhausted(ServerPlayer player) {
		if (player.level() instanceof ServerLevel level) {
			player.getPersistentData().putLong(EXHAUSTED_UNTIL_TICK_KEY, level.getGameTime() + EXHAUSTED_LOCK_TICKS);
		}
	}

	private boolean isExhaustionLocked(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		return player.getPersistentData().getLong(EXHAUSTED_UNTIL_TICK_KEY) > level.getGameTime();
	}

	private int getCooldownTicks(Player player) {
		return Math.max(0, player.getPersistentData().getInt(COOLDOWN_TICKS_KEY));
	}

	private void setCooldownTicks(Player player, int value) {
		player.getPersistentData().putInt(COOLDOWN_TICKS_KEY, Math.max(0, value));
	}

	private int getStillTicks(Player player) {
		return Math.max(0, player.getPersistentData().getInt(STILL_TICKS_KEY));
	}

	private void setStillTicks(Player player, int value) {
		player.getPersistentData().putInt(STILL_TICKS_KEY, Math.max(0, value));
	}

	private int getCounter(Player player, String key) {
		return Math.max(0, player.getPersistentData().getInt(key));
	}

	private void setCounter(Player player, String key, int value) {
		player.getPersistentData().putInt(key, Math.max(0, value));
	}

	/**
	 * For 8 ticks after a leap, while airborne, restores the stored horizontal velocity whenever
	 * drag or collision has slowed it, keeping vertical motion; touching the ground ends the boost
	 * early.
	 */
	private void maintainLeapMomentum(ServerPlayer player) {
		int ticks = getCounter(player, LEAP_MOMENTUM_TICKS_KEY);
		if (ticks <= 0) {
			return;
		}

		if (player.onGround()) {
			setCounter(player, LEAP_MOMENTUM_TICKS_KEY, 0);
			return;
		}

		double storedX = player.getPersistentData().getDouble(LEAP_MOMENTUM_X_KEY);
		double storedZ = player.getPersistentData().getDouble(LEAP_MOMENTUM_Z_KEY);
		Vec3 current = player.getDeltaMovement();

		double currentHorizontal = Math.hypot(current.x, current.z);
		double storedHorizontal = Math.hypot(storedX, storedZ);
		if (storedHorizontal > 0.0001D && currentHorizontal < storedHorizontal) {
			player.setDeltaMovement(storedX, current.y, storedZ);
			player.hurtMarked = true;
		}

		setCounter(player, LEAP_MOMENTUM_TICKS_KEY, ticks - 1);
	}

	private void markShieldRaised(Player player) {
		if (player.level() instanceof ServerLevel level) {
			player.getPersistentData().putLong(SHIELD_RAISE_TICK_KEY, level.getGameTime());
		}
	}

	/**
	 * Stamps the tick only when shield use starts; holding the shield keeps the original stamp,
	 * and lowering it removes the stamp so the next raise opens a fresh window.
	 */
	private void updateShieldRaiseWindow(ServerPlayer player) {
		boolean blockingNow = player.isUsingItem() && player.getUseItem().is(Items.SHIELD);
		boolean blockingBefore = player.getPersistentData().getBoolean(SHIELD_BLOCKING_KEY);

		if (blockingNow && !blockingBefore) {
			markShieldRaised(player);
		} else if (!blockingNow) {
			player.getPersistentData().remove(SHIELD_RAISE_TICK_KEY);
		}

		player.getPersistentData().putBoolean(SHIELD_BLOCKING_KEY, blockingNow);
	}

	/**
	 * The window covers the raise tick and the 10 ticks after it; an absent stamp reads as 0, so
	 * elapsed equals the game time and the window is closed once the world is past tick 10.
	 */
	private boolean isParryWindowActive(Player player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		long raisedAt = player.getPersistentData().getLong(SHIELD_RAISE_TICK_KEY);
		long elapsed = level.getGameTime() - raisedAt;
		return elapsed >= 0L && elapsed <= PARRY_WINDOW_TICKS;
	}

	private void markParryCritical(ServerPlayer player) {
		if (player.level() instanceof ServerLevel level) {
			player.getPersistentData().putLong(PARRY_CRITICAL_UNTIL_TICK_KEY, level.getGameTime() + PARRY_CRITICAL_TICKS);
		}
	}

	private boolean consumeParryCritical(ServerPlayer player) {
		if (!(player.level() instanceof ServerLevel level)) {
			return false;
		}

		long until = player.getPersistentData().getLong(PARRY_CRITICAL_UNTIL_TICK_KEY);
		// The bonus is still valid on the until tick itself, covering 21 ticks from the parry.
		if (until < level.getGameTime()) {
			return false;
		}

		player.getPersistentData().remove(PARRY_CRITICAL_UNTIL_TICK_KEY);
		return true;
	}

	private boolean isStandingStill(Player player) {
		if (!player.onGround()) {
			return false;
		}

		// Movement input on either axis counts as moving even if velocity is still near zero.
		if (player.zza != 0.0F || player.xxa != 0.0F) {
			return false;
		}

		return player.getDeltaMovement().horizontalDistance() < 0.03D;
	}

	/**
	 * Reading stamina here can also initialise or clamp the stored value.
	 */
	private boolean isExhausted(Player player) {
		PlayerProfileData profile = this.profileService.read(player);
		return getCurrentStamina(player, getMaxStamina(profile)) <= 0
			|| player instanceof ServerPlayer serverPlayer && isExhaustionLocked(serverPlayer);
	}

	private void applyExhaustedState(ServerPlayer player) {
		// Effects last 40 ticks and are re-added every tick while exhausted, with particles hidden
		// and the icon shown.
		player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, false, true));
		player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0, false, false, true));
		player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, false, false, true));
	}

	private void clearExhaustedState(ServerPlayer player) {
		if (isExhaustionEffect(player.getEffect(MobEffects.BLINDNESS))) {
			player.removeEffect(MobEffects.BLINDNESS);
		}
		if (isExhaustionEffect(player.getEffect(MobEffects.WEAKNESS))) {
			player.removeEffect(MobEffects.WEAKNESS);
		}
		if (isExhaustionEffect(player.getEffect(MobEffects.MOVEMENT_SLOWDOWN))) {
			player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
		}
	}

	/**
	 * Matches only effects with the exact settings applyExhaustedState uses, so blindness,
	 * weakness or slowness from other sources with other flags, amplifiers or longer durations are
	 * left in place.
	 */
	private boolean isExhaustionEffect(MobEffectInstance instance) {
		return instance != null && instance.getAmplifier() == 0 && !instance.isAmbient()
			&& !instance.isVisible() && instance.showIcon() && instance.getDuration() <= 40;
	}

	/**
	 * Rounds up and never returns less than 1, so even a small max still regenerates.
	 */
	private int percent(int max, double ratio) {
		return Math.max(1, (int) Math.ceil(max * ratio));
	}

	private void copyInt(Player original, Player clone, String key) {
		if (original.getPersistentData().contains(key)) {
			clone.getPersistentData().putInt(key, original.getPersistentData().getInt(key));
		}
	}

	/**
	 * Charge tier drives launch tuning, cost, particle spread and fall immunity length; tier 2
	 * also gets 28 particles instead of 18.
	 */
	private record LeapCharge(int heightTier, int cost, double force, int fallImmunityTicks) {
		private int particleCount() {
			return switch (this.heightTier) {
				case 2 -> 28;
				default -> 18;
			};
		}
	}

	private record LeapTuning(double verticalSpeed, double forwardSpeed) {
	}
}
