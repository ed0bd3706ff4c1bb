/*
 * Passes NeoForge gameplay events to the stamina service and to the race, NPC and quest code. Most
 * handlers just forward the event to PlayerStaminaService. Player ticks also drive NPC warnings
 * and race cooldowns and, every 40 ticks, reapply profile attributes and racial passives. Attacks
 * alert NPCs, kills are reported to quests, and stamina is copied when a player is cloned.
 */
package net.valmera.rpg;

import net.valmera.entity.NpcBehaviorService;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.quest.NpcQuestService;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class RpgGameplayEvents {
	private RpgGameplayEvents() {
	}

	@SubscribeEvent
	public static void onPlayerTick(PlayerTickEvent.Post event) {
		// Stamina runs before the side check, so it sees ticks from both client and server.
		PlayerStaminaService.INSTANCE.onPlayerTick(event);
		if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide()) {
			NpcBehaviorService.tickWarnings(player);
			RaceAbilityHandler.tickCooldowns(player);
			// Every 40 ticks (2 s) the profile is read again, so changes take effect within that
			// time. Racial passives last longer than this so they do not lapse between refreshes.
			if (player.tickCount % 40 == 0) {
				PlayerProfileData profile = PlayerProfileService.INSTANCE.read(player);
				PlayerProfileAttributes.apply(player, profile);
				RaceAbilityHandler.applyRacialEffects(player, profile);
				PlayerProfileAttributes.syncFovReference(player);
				NpcQuestService.refreshCollectionProgress(player);
			}
		}
	}

	@SubscribeEvent
	public static void onLivingFall(LivingFallEvent event) {
		PlayerStaminaService.INSTANCE.onLivingFall(event);
	}

	@SubscribeEvent
	public static void onShieldBlock(LivingShieldBlockEvent event) {
		PlayerStaminaService.INSTANCE.onShieldBlock(event);
	}

	@SubscribeEvent
	public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
		PlayerStaminaService.INSTANCE.onLivingDamagePre(event);
	}

	@SubscribeEvent
	public static void onAttackEntity(AttackEntityEvent event) {
		PlayerStaminaService.INSTANCE.onAttackEntity(event);
		if (event.getEntity() instanceof ServerPlayer attacker && !attacker.level().isClientSide()) {
			// Hitting an NPC alerts only that NPC, and the return keeps guards from being alerted
			// as well.
			if (event.getTarget() instanceof NpcEntity npc) {
				NpcBehaviorService.onPlayerAttack(npc, attacker);
				return;
			}

			if (event.getTarget() instanceof LivingEntity target) {
				// Any other living target alerts every living guard within a 24-block box around
				// the victim, not around the attacker.
				for (NpcEntity guard : attacker.serverLevel().getEntitiesOfClass(NpcEntity.class, target.getBoundingBox().inflate(24.0D), candidate -> candidate.isAlive() && candidate.profession() == NpcProfession.GUARD)) {
					NpcBehaviorService.onPlayerAttack(guard, attacker);
				}
			}
		}
	}

	@SubscribeEvent
	public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
		PlayerStaminaService.INSTANCE.onRightClickItem(event);
	}

	@SubscribeEvent
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		PlayerStaminaService.INSTANCE.onRightClickBlock(event);
	}

	@SubscribeEvent
	public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
		PlayerStaminaService.INSTANCE.onEntityInteract(event);
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		// Only kills whose source entity is a server player count toward quests.
		if (event.getSource().getEntity() instanceof ServerPlayer player) {
			NpcQuestService.onKill(player, event.getEntity());
		}
	}

	@SubscribeEvent
	public static void onPlayerClone(PlayerEvent.Clone event) {
		// Stamina moves from the old player entity to the new one, so it is kept when the player
		// is cloned.
		PlayerStaminaService.INSTANCE.copyOnClone(event.getOriginal(), event.getEntity());
	}
}
