/*
 * Handlers for NeoForge server events that connect the saved player profile to gameplay: login,
 * respawn cloning, per-tick racial effects, damage scaling, NPC guard reactions, quest kill
 * tracking and the rebirth items. Most handlers read the profile through the injected
 * PlayerProfileService, then reapply attributes, tell the stamina service and sync the client in
 * that order. Racial logic is passed on to RaceAbilityHandler, and NPC and quest reactions are
 * passed on to their own services.
 */
package net.valmera.profile;

import net.valmera.Valmera;
import net.valmera.ModItems;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.abilities.race.RaceAbilityHandler;
import net.valmera.effect.ModEffects;
import net.valmera.entity.NpcBehaviorService;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.network.packet.profile.OpenRebirthScreenPacket;
import net.valmera.quest.NpcQuestService;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class PlayerProfileEvents {
    private final PlayerProfileService profileService;

    public PlayerProfileEvents(PlayerProfileService profileService) {
        this.profileService = profileService;
    }

    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Attributes are applied before the stamina service and the client sync run, so both see
        // the profile's current values.
        PlayerProfileData profile = profileService.read(player);
        PlayerProfileAttributes.apply(player, profile);
        Valmera.STAMINA_SERVICE.onPlayerLoggedIn(player);
        Valmera.PROFILE_SERVICE.syncToClient(player, profile);
    }

    public void onClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer originalPlayer) {
            // Race state held for the old entity is cleared before the profile and stamina are
            // copied to the new one.
            RaceAbilityHandler.cleanupPlayerState(originalPlayer);
        }
        profileService.copyOnClone(event.getOriginal(), event.getEntity());
        Valmera.STAMINA_SERVICE.copyOnClone(event.getOriginal(), event.getEntity());
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // The profile is read again from the new entity after the copy, then attributes and
        // stamina are rebuilt from it.
        PlayerProfileData profile = profileService.read(player);
        PlayerProfileAttributes.apply(player, profile);
        Valmera.STAMINA_SERVICE.onProfileChanged(player, profile);

        // Only a death respawn counts, not a return from the End. A created vampire gets SUNSCREEN
        // for 6000 ticks (five minutes at 20 ticks per second), at amplifier 0, not ambient, with
        // particles and icon shown.
        if (event.isWasDeath() && profile.isCreated() && profile.race() == PlayerRace.VAMPIRO) {
            player.addEffect(new MobEffectInstance(ModEffects.SUNSCREEN, 6000, 0, false, true, true));
        }
    }

    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerProfileData profile = profileService.read(player);
        RaceAbilityHandler.applyRacialEffects(player, profile);
        NpcBehaviorService.tickWarnings(player);
        // Collection progress refreshes every 40 ticks (two seconds) rather than every tick.
        // Racial effects and NPC warnings still run on every tick.
        if (player.tickCount % 40 == 0) {
            NpcQuestService.refreshCollectionProgress(player);
        }
    }

    public void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        if (event.getTarget() instanceof NpcEntity npc && npc.immortal()) {
            // an immortal NPC's hurt never reaches NpcBehaviorService.onHurt
            NpcBehaviorService.onPlayerAttack(npc, attacker);
        } else if (event.getTarget() instanceof LivingEntity target && !(target instanceof NpcEntity)) {
            // Hitting any living non-NPC target alerts every live guard whose position falls
            // within 24 blocks of the target's bounding box. Hits on mortal NPCs are left to their
            // own hurt handling.
            for (NpcEntity guard : attacker.serverLevel().getEntitiesOfClass(NpcEntity.class, target.getBoundingBox().inflate(24.0D),
                    candidate -> candidate.isAlive() && candidate.profession() == NpcProfession.GUARD)) {
                NpcBehaviorService.onPlayerAttack(guard, attacker);
            }
        }
    }

    public void onLivingDeath(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof ServerPlayer player) {
            NpcQuestService.onKill(player, event.getEntity());
        }
    }

    public void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Starts from the damage as already changed by earlier handlers, not from the raw amount.
        float damage = event.getNewDamage();
        PlayerProfileData defenderProfile = null;
        PlayerProfileData attackerProfile = null;

        if (event.getEntity() instanceof ServerPlayer defender) {
            defenderProfile = profileService.read(defender);
            // The defender's reduction is applied before the attacker's bonus. The two multiply,
            // so their order does not change the result before the race step.
            damage *= PlayerProfileAttributes.defenseDamageTakenMultiplier(defenderProfile);
        }

        Entity source = event.getSource().getEntity();
        if (source instanceof ServerPlayer attacker) {
            // Example of the bonus: level 1 gives 1.0, level 41 gives 1 + 40 × 0.0075 = 1.3, and
            // from level 135 on it stays at 2.0.
            attackerProfile = profileService.read(attacker);
            // Attacker bonus grows with level, capped at double damage
            damage *= 1.0F + Math.min(1.0F, Math.max(0, attackerProfile.level() - 1) * 0.0075F);
        }

        // The race step runs last and may receive a null profile for a side that is not a player.
        damage = RaceAbilityHandler.adjustDamage(event, damage, defenderProfile, attackerProfile);
        event.setNewDamage(damage);
    }

    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        RaceAbilityHandler.afterDamage(event);
    }

    public void onLivingChangeTarget(LivingChangeTargetEvent event) {
        RaceAbilityHandler.onLivingChangeTarget(event);
    }

    public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Race state is cleared here as well as on clone, so nothing kept for a player
            // outlives their session.
            RaceAbilityHandler.cleanupPlayerState(player);
        }
    }

    public void onArrowLoose(ArrowLooseEvent event) {
    }

    public void onLivingKnockBack(LivingKnockBackEvent event) {
    }

    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (stack.is(ModItems.POINTS_REBIRTH.get())) {
            // A points rebirth takes effect at once on the server. Attributes, stamina and the
            // client are updated from the returned profile before the item is used up.
            PlayerProfileData updated = profileService.rebirthPoints(player);
            PlayerProfileAttributes.apply(player, updated);
            Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
            profileService.syncToClient(player, updated);
            consumeOne(player, stack);
            // Canceling stops the item's normal right-click use.
            event.setCanceled(true);
            return;
        }

        if (stack.is(ModItems.RACE_REBIRTH.get())) {
            // A race or class rebirth only opens a client screen, and the item is not consumed
            // here.
            PacketDistributor.sendToPlayer(player, new OpenRebirthScreenPacket("race"));
            event.setCanceled(true);
            return;
        }

        if (stack.is(ModItems.CLASS_REBIRTH.get())) {
            PacketDistributor.sendToPlayer(player, new OpenRebirthScreenPacket("class"));
            event.setCanceled(true);
        }
    }

    private static void consumeOne(ServerPlayer player, ItemStack stack) {
        // Players in creative (instabuild) mode keep the item.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }
}
