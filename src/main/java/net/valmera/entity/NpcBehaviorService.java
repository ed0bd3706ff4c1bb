/*
 * Drives NPC behavior each tick and reacts when an NPC is hurt. tick throttles periodic jobs
 * through isDue, which staggers them by entity id. NPCs with stats disabled are frozen and only
 * look around and sleep. The others also get guard buffs, guard posts, noon meals near a cook,
 * eating from inventory and random patrol walks. When a player hurts an NPC, nearby guards
 * escalate through a per-player warning count kept in a static map, and at three warnings they
 * attack. Warnings lapse after 6000 ticks, through trim or tickWarnings.
 */
package net.valmera.entity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.valmera.network.ModNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.Vec3;

public final class NpcBehaviorService {
    /**
     * 20 ticks × 60 × 5 = 6000 ticks, five minutes at 20 ticks per second.
     */
    private static final long WARNING_RESET_TICKS = 20L * 60L * 5L;
    /**
     * Shared by all NPCs and keyed by player UUID. Entries leave only through resetWarnings or
     * tickWarnings.
     */
    private static final Map<UUID, WarningState> WARNING_STATES = new HashMap<>();

    /**
     * Intervals are in ticks and are passed to isDue.
     */
    private static final int GUARD_EFFECT_INTERVAL = 100;
    private static final int LOOK_INTERVAL = 20;
    private static final int HOME_UPDATE_INTERVAL = 20;
    private static final int HOME_SEARCH_INTERVAL = 200;
    private static final int GUARD_POST_INTERVAL = 5;
    private static final int FOOD_CHECK_INTERVAL = 20;
    private static final int NOON_SEARCH_INTERVAL = 40;

    private NpcBehaviorService() {
    }

    public static void tick(NpcEntity npc) {
        // NPCs with stats disabled lose any target and stop moving horizontally, while vertical
        // velocity is kept so gravity still applies.
        if (!npc.statsEnabled()) {
            npc.setTarget(null);
            npc.getNavigation().stop();
            npc.setDeltaMovement(0.0D, npc.getDeltaMovement().y, 0.0D);
            if (isDue(npc, LOOK_INTERVAL)) {
                handleLookAtNearestPlayer(npc);
            }
            if (isDue(npc, HOME_UPDATE_INTERVAL)) {
                handleSleepAndHome(npc);
            }
            return;
        }

        // Only non-peaceful guards may keep a target; any other NPC drops one at once.
        if ((!npc.isGuardRole() || npc.isPeacefulProfile()) && npc.getTarget() != null) {
            npc.setTarget(null);
            npc.getNavigation().stop();
        }

        if (isDue(npc, GUARD_EFFECT_INTERVAL)) {
            handleGuardEffects(npc);
        }
        if (isDue(npc, LOOK_INTERVAL)) {
            handleLookAtNearestPlayer(npc);
        }
        if (isDue(npc, HOME_UPDATE_INTERVAL)) {
            handleSleepAndHome(npc);
            handleInventoryFood(npc);
        }
        if (isDue(npc, GUARD_POST_INTERVAL)) {
            handleGuardPost(npc);
        }
        if (isDue(npc, 10)) {
            handleNoonMeal(npc);
        }

        // The lock is checked after the periodic jobs, so they still run, but any movement they
        // started is cancelled here.
        if (npc.isDialogueLocked()) {
            npc.getNavigation().stop();
            npc.setDeltaMovement(0.0D, npc.getDeltaMovement().y, 0.0D);
            return;
        }

        // Guards with a post are excluded from wandering because handleGuardPost moves them.
        if (!npc.canWalk() && npc.getTarget() == null && !npc.isSleeping()) {
            npc.getNavigation().stop();
            npc.setDeltaMovement(0.0D, npc.getDeltaMovement().y, 0.0D);
        } else if (npc.canWalk() && npc.getTarget() == null && !npc.isSleeping() && !npc.hasValidHomeBed()
                && ("patrol".equals(npc.aiProfile()) || "guard".equals(npc.aiProfile()))
                && (!npc.isGuardRole() || npc.postPos() == null)) {
            // Every 60 ticks a random spot within patrolRadius horizontally and 4 blocks
            // vertically is picked. getPos returns null when nothing is found.
            if (npc.patrolRadius() > 0 && isDue(npc, 60)) {
                Vec3 target = DefaultRandomPos.getPos(npc, npc.patrolRadius(), 4);
                if (target != null) {
                    npc.getNavigation().moveTo(target.x, target.y, target.z, 0.6D);
                }
            }
        }
    }

    // Offsets by entity id so NPCs don't all run their periodic work on the same tick.
    private static boolean isDue(NpcEntity npc, int interval) {
        // Example: interval 20, tickCount 37 and id 3 give floorMod(40, 20) = 0, so the job runs.
        // floorMod keeps the value non-negative, and intervals of 1 or less always run.
        return interval <= 1 || Math.floorMod(npc.tickCount + npc.getId(), interval) == 0;
    }

    public static void onHurt(NpcEntity npc, DamageSource source) {
        if (!npc.statsEnabled()) {
            return;
        }
        Entity entityAttacker = source.getEntity();
        if (!(entityAttacker instanceof LivingEntity attacker)) {
            return;
        }
        // Creative and spectator players never provoke a response.
        if (attacker instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }

        // The hurt NPC fights back only if it is a non-peaceful guard; otherwise it clears its
        // target.
        if (npc.isGuardRole() && !npc.isPeacefulProfile()) {
            npc.setTarget(attacker);
            npc.getNavigation().moveTo(attacker, 1.15D);
        } else {
            npc.setTarget(null);
        }

        // The search radius is at least 4 blocks and may include the hurt NPC itself. Guards of
        // another faction join only if either side is neutral.
        double range = Math.max(4.0D, npc.alertRange());
        List<NpcEntity> guards = npc.level().getEntitiesOfClass(NpcEntity.class,
                npc.getBoundingBox().inflate(range),
                candidate -> candidate.isAlive()
                        && candidate.isGuardRole()
                        && candidate.statsEnabled()
                        && !candidate.intangible()
                        && !candidate.isPeacefulProfile()
                        && sameFactionOrNeutral(npc, candidate));

        // The warning count is raised once per hit, through the first guard. The other guards
        // reuse the stored count, which that first handleWarning call has just put in the map.
        // Non-player attackers are targeted directly, with no warnings.
        boolean counted = false;
        for (NpcEntity guard : guards) {
            if (attacker instanceof Player player) {
                if (player instanceof ServerPlayer serverPlayer) {
                    if (!counted) {
                        handleWarning(guard, serverPlayer);
                        counted = true;
                    } else {
                        alertGuard(guard, serverPlayer, WARNING_STATES.get(serverPlayer.getUUID()).count);
                    }
                }
            } else {
                guard.setTarget(attacker);
                guard.getNavigation().moveTo(attacker, 1.0D);
            }
        }
    }

    public static void onPlayerAttack(NpcEntity guard, ServerPlayer attacker) {
        if (guard == null || attacker == null || !guard.isAlive() || !guard.isGuardRole()) {
            return;
        }
        handleWarning(guard, attacker);
    }

    private static void handleWarning(NpcEntity guard, ServerPlayer player) {
        // The entry is created on the first warning. trim clears a stale count before the
        // increment, which is capped at 3.
        WarningState state = WARNING_STATES.computeIfAbsent(player.getUUID(), ignored -> new WarningState());
        long now = guard.level().getGameTime();
        // Example: last warning at 1000 and now 8000 gives 7000 > 6000, so the count resets and
        // this warning becomes 1.
        state.trim(now);
        state.lastWarningTick = now;
        state.count = Math.min(3, state.count + 1);
        alertGuard(guard, player, state.count);
    }

    private static void alertGuard(NpcEntity guard, ServerPlayer player, int count) {
        guard.getNavigation().stop();
        guard.getLookControl().setLookAt(player, 8.0F, 8.0F);
        // The warning packet is sent only within 5 blocks, which is a squared distance of 25.
        if (guard.distanceToSqr(player) <= 5.0D * 5.0D) {
            ModNetwork.sendGuardWarning(player, guard.getUUID(), guard.getId(), guard.getName().getString(), count);
        }

        // Counts 1 and 2 only halt the guard and turn it to face the player; the third makes it
        // attack.
        if (count >= 3) {
            guard.setTarget(player);
            guard.getNavigation().moveTo(player, 1.0D);
        }
    }

    private static boolean sameFactionOrNeutral(NpcEntity attacked, NpcEntity guard) {
        // Neutral on either side counts as allied; otherwise the faction strings must be equal.
        return guard.faction().equals("neutral")
                || attacked.faction().equals("neutral")
                || guard.faction().equals(attacked.faction());
    }

    public static void resetWarnings(UUID playerUuid) {
        WARNING_STATES.remove(playerUuid);
    }

    public static void tickWarnings(ServerPlayer player) {
        WarningState state = WARNING_STATES.get(player.getUUID());
        if (state == null) {
            return;
        }
        // This uses the player's level time, while warnings store the guard's level time.
        if (player.serverLevel().getGameTime() - state.lastWarningTick > WARNING_RESET_TICKS) {
            WARNING_STATES.remove(player.getUUID());
        }
    }

    private static final class WarningState {
        private int count;
        private long lastWarningTick;

        private void trim(long now) {
            // A lastWarningTick of 0 marks a state with no warning yet, which is never reset here.
            if (lastWarningTick > 0L && now - lastWarningTick > WARNING_RESET_TICKS) {
                count = 0;
            }
        }
    }

    private static void handleLookAtNearestPlayer(NpcEntity npc) {
        if (npc.getTarget() != null || npc.isSleeping()) {
            return;
        }
        // Stationary NPCs notice players from farther away (4.5 blocks) than walkers (2.5).
        double range = npc.canWalk() ? 2.5D : 4.5D;
        Player nearest = npc.level().getNearestPlayer(npc, range);
        if (nearest == null || nearest.isSpectator()) {
            return;
        }
        // Walkers without quests look only when looksAtPlayers is set. Stationary NPCs and quest
        // givers also halt their navigation to face the player.
        if (npc.canWalk() && npc.quests().isEmpty() && !npc.looksAtPlayers()) {
            return;
        }
        if (!npc.canWalk() || !npc.quests().isEmpty()) {
            npc.getNavigation().stop();
        }
        npc.getLookControl().setLookAt(nearest, 4.0F, 4.0F);
    }

    private static void handleGuardEffects(NpcEntity npc) {
        if (!npc.isGuardRole()) {
            return;
        }
        // Each buff lasts 220 ticks and is refreshed every 100, so level III regeneration and
        // resistance never lapse. Both flags are false, so the effect is neither ambient nor shows
        // particles.
        npc.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 220, 2, false, false));
        npc.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 220, 2, false, false));
    }

    private static void handleSleepAndHome(NpcEntity npc) {
        BlockPos home = canonicalBedPos(npc);
        // Guards with a post never sleep.
        if (npc.isGuardRole() && npc.postPos() != null) {
            if (npc.isSleeping()) {
                npc.stopSleeping();
            }
            return;
        }
        // The bed search covers 16 blocks and runs only on server levels. Because 200 is a
        // multiple of the caller's 20-tick interval, it runs every 200 ticks.
        if (home == null && npc.level() instanceof ServerLevel && isDue(npc, HOME_SEARCH_INTERVAL)
                && npc.assignHomeBed(16).success()) {
            home = canonicalBedPos(npc);
        }

        // A missing bed or an active target wakes the NPC.
        if (home == null || npc.getTarget() != null) {
            if (npc.isSleeping()) {
                npc.stopSleeping();
            }
            return;
        }

        if (npc.level().isNight()) {
            double targetX = (double) home.getX() + 0.5D;
            double targetY = home.getY();
            double targetZ = (double) home.getZ() + 0.5D;
            // Distance is measured to half a block above the bed's center. Beyond 1.5 blocks the
            // NPC walks there; otherwise it snaps onto the bed and sleeps.
            if (npc.distanceToSqr(targetX, targetY + 0.5D, targetZ) > 1.5D * 1.5D) {
                npc.getNavigation().moveTo(targetX, targetY, targetZ, 1.05D);
            } else if (!npc.isSleeping()) {
                npc.getNavigation().stop();
                npc.setPos(targetX, targetY, targetZ);
                npc.setDeltaMovement(0.0D, 0.0D, 0.0D);
                npc.setSleepingPos(home);
                npc.startSleeping(home);
            }
        } else if (npc.isSleeping()) {
            npc.stopSleeping();
        }
    }

    /**
     * When homePos is a bed's head, this returns the foot block, one step opposite FACING. Non-bed
     * and foot positions come back unchanged.
     */
    private static BlockPos canonicalBedPos(NpcEntity npc) {
        BlockPos home = npc.homePos();
        if (home == null) {
            return null;
        }

        BlockState state = npc.level().getBlockState(home);
        if (!state.is(BlockTags.BEDS) || !state.hasProperty(BedBlock.PART) || !state.hasProperty(BedBlock.FACING)) {
            return home;
        }
        if (state.getValue(BedBlock.PART) != BedPart.HEAD) {
            return home;
        }

        Direction foot = state.getValue(BedBlock.FACING).getOpposite();
        return home.relative(foot);
    }

    private static void handleGuardPost(NpcEntity npc) {
        BlockPos post = npc.postPos();
        if (!npc.isGuardRole() || post == null || npc.getTarget() != null || npc.isSleeping()) {
            return;
        }

        double targetX = (double) post.getX() + 0.5D;
        double targetY = post.getY();
        double targetZ = (double) post.getZ() + 0.5D;
        double distance = npc.distanceToSqr(targetX, targetY, targetZ);
        // Within 1.5 blocks of the post's center the guard stops and stands still, keeping its
        // vertical motion.
        if (distance > 1.5D * 1.5D) {
            npc.getNavigation().moveTo(targetX, targetY, targetZ, 1.0D);
        } else {
            npc.getNavigation().stop();
            npc.setSprinting(false);
            npc.setDeltaMovement(0.0D, npc.getDeltaMovement().y, 0.0D);
        }
    }

    private static void handleNoonMeal(NpcEntity npc) {
        // Day time wraps at 24000, and the 5800–6800 window surrounds noon at 6000.
        long timeOfDay = Math.floorMod(npc.level().getDayTime(), 24000L);
        if (!npc.isHungry() || npc.getTarget() != null || timeOfDay < 5800L || timeOfDay > 6800L) {
            return;
        }

        // A stored game time throttles each NPC, so a hungry NPC searches for a cook at most once
        // every 40 ticks.
        if (npc.level().getGameTime() - npc.lastNoonSearch() < NOON_SEARCH_INTERVAL) {
            return;
        }
        npc.setLastNoonSearch(npc.level().getGameTime());

        // Finds the nearest living cook within 32 blocks, other than the NPC itself.
        NpcEntity cook = npc.level().getEntitiesOfClass(NpcEntity.class, npc.getBoundingBox().inflate(32.0D),
                        candidate -> candidate != npc
                                && candidate.isAlive()
                                && candidate.profession() == NpcProfession.COOK)
                .stream()
                .min(Comparator.comparingDouble(npc::distanceToSqr))
                .orElse(null);
        if (cook == null) {
            return;
        }

        // Within 2.5 blocks the NPC eats without using any item; otherwise it walks toward the
        // cook and tries again on a later check.
        if (npc.distanceToSqr(cook) <= 2.5D * 2.5D) {
            npc.feedForTwelveHours();
            npc.level().playSound(null, npc.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8F, 1.0F);
        } else {
            npc.getNavigation().moveTo(cook, 0.9D);
        }
    }

    private static void handleInventoryFood(NpcEntity npc) {
        // A game-time throttle of its own, on top of the caller's tick interval.
        if (npc.level().getGameTime() - npc.lastFoodCheck() < FOOD_CHECK_INTERVAL) {
            return;
        }
        npc.setLastFoodCheck(npc.level().getGameTime());
        // The NPC eats only when missing at least 8 health. For example, with max health 20 it
        // eats at 12 or below.
        if (npc.getHealth() > npc.getMaxHealth() - 8.0F) {
            return;
        }
        // Non-guards won't eat while they have a target, but guards may eat mid-fight.
        if (npc.getTarget() != null && !npc.isGuardRole()) {
            return;
        }

        // Consumes one item from the first food stack found and heals a flat 8, whatever that
        // food's own values are.
        for (ItemStack stack : npc.mainInventory()) {
            if (stack.isEmpty()) {
                continue;
            }
            FoodProperties food = stack.getFoodProperties(npc);
            if (food == null) {
                continue;
            }
            stack.shrink(1);
            npc.heal(8.0F);
            npc.feedForTwelveHours();
            npc.level().playSound(null, npc.blockPosition(), SoundEvents.GENERIC_EAT, SoundSource.NEUTRAL, 0.8F, 1.0F);
            return;
        }
    }
}
