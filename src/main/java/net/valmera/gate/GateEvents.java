/*
 * Runs gate behaviour for every online player on each server tick, after GateAlertManager.tick. It
 * counts down a teleport cooldown stored in the player's persistent data. When an active gate is
 * within a few blocks, it applies a hidden confusion effect and draws a particle trail. When the
 * player's bounding box overlaps an active gate, it teleports the player. A touched gate sends the
 * player either to the gate named by its connection or to a stored dimension and position. Named
 * gates are found through a cache of dimension and UUID, with a scan of every loaded level as the
 * fallback.
 */
package net.valmera.gate;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.valmera.ModSounds;
import net.valmera.NbtCompat;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

public class GateEvents {
    private static final String TELEPORT_COOLDOWN_KEY = "themod_gate_teleport_cooldown";
    /**
     * Counted down by one per server tick in tickCooldown, so 40 ticks is two seconds at 20 ticks
     * per second.
     */
    private static final int TELEPORT_COOLDOWN_TICKS = 40;
    /**
     * Half-width of the cube searched by findGateByNameNear, so the cube is 1024 blocks on a side.
     */
    private static final double SEARCH_RADIUS = 512.0D;
    /**
     * Used both to size the search box and as the spherical distance limit in
     * findNearbyActiveGate.
     */
    private static final double GATE_AURA_RADIUS = 5.0D;
    // Caches the last known dimension and entity UUID for each gate name.
    private static final Map<String, GateReference> GATE_INDEX = new ConcurrentHashMap<>();

    /**
     * The cooldown is decremented before it is checked, so a cooldown of 1 left by the previous
     * tick already reads 0 here. The aura runs on every 10th player tick. The teleport check runs
     * on every 4th player tick, and only when the cooldown is 0.
     */
    @SuppressWarnings("null")
    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        GateAlertManager.tick(server);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            tickCooldown(player);

            // The 40-tick confusion effect is reapplied every 10 ticks, so it keeps running while
            // the player stays within range.
            if (player.tickCount % 10 == 0) {
                GateEntity nearbyGate = findNearbyActiveGate(player, GATE_AURA_RADIUS);
                if (nearbyGate != null) {
                    applyGateAura(player, nearbyGate);
                }
            }

            // Skipping while the cooldown is positive stops a player who lands next to the
            // destination gate from being sent straight back.
            if (gateCooldown(player) > 0 || player.tickCount % 4 != 0) {
                continue;
            }

            GateEntity gate = findTouchedGate(player);
            if (gate == null || !gate.isActive()) {
                continue;
            }
            // A gate with neither a connected name nor a stored destination does nothing when
            // touched.
            if (gate.getConnectedNameId().isBlank() && !gate.hasDestination()) {
                continue;
            }

            ServerLevel entryLevel = (ServerLevel) player.level();
            // The entry sound plays before the target is resolved, so it still plays when
            // resolution returns null and no teleport happens.
            entryLevel.playSound(null, gate.blockPosition(), ModSounds.GATE_TRANSPORT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);

            TeleportTarget target = resolveTeleportTarget(server, gate, entryLevel);
            if (target == null) {
                continue;
            }

            player.teleportTo(
                    target.level(),
                    target.position().x,
                    target.position().y,
                    target.position().z,
                    target.yaw(),
                    player.getXRot());
            player.setDeltaMovement(Vec3.ZERO);

            target.level().playSound(null, BlockPos.containing(target.position()), ModSounds.GATE_TRANSPORT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            // The cooldown starts only after a successful teleport, so a touch that fails to
            // resolve a target can be retried 4 ticks later.
            setGateCooldown(player, TELEPORT_COOLDOWN_TICKS);
        }
    }

    /**
     * A connected name takes precedence over a stored destination. If the named gate is missing or
     * inactive, the result is null rather than the stored destination. Null is also returned when
     * the dimension id does not parse or no level is loaded for it.
     */
    private static TeleportTarget resolveTeleportTarget(MinecraftServer server, GateEntity gate, ServerLevel fallbackLevel) {
        if (!gate.getConnectedNameId().isBlank()) {
            GateEntity destinationGate = findGateByName(server, gate.getConnectedNameId(), gate);
            if (destinationGate == null || !destinationGate.isActive()) {
                return null;
            }

            // fallbackLevel is used only when the destination gate's level is not a ServerLevel.
            ServerLevel targetLevel = destinationGate.level() instanceof ServerLevel serverLevel
                    ? serverLevel
                    : fallbackLevel;
            return new TeleportTarget(targetLevel, destinationGate.exitPosition(), destinationGate.getYRot());
        }

        if (!gate.hasDestination()) {
            return null;
        }

        ResourceLocation destinationId = ResourceLocation.tryParse(gate.getDestinationDimensionId());
        if (destinationId == null) {
            return null;
        }

        ResourceKey<Level> levelKey = ResourceKey.create(Registries.DIMENSION, destinationId);
        ServerLevel targetLevel = server.getLevel(levelKey);
        if (targetLevel == null) {
            return null;
        }

        return new TeleportTarget(targetLevel, gate.getDestinationPosition(), gate.getYRot());
    }

    /**
     * The box is a cube with sides of 2*radius, and the predicate trims it to a sphere. For
     * example, with radius 5, a gate offset by (4,0,4) lies in the box but has a squared distance
     * of 32 > 25, so it is excluded. Of the gates left, the closest one is returned.
     */
    private static GateEntity findNearbyActiveGate(ServerPlayer player, double radius) {
        Vec3 center = player.position();
        return player.level().getEntitiesOfClass(
                        GateEntity.class,
                        new AABB(center, center).inflate(radius),
                        gate -> gate.isAlive()
                                && gate.isActive()
                                && gate.distanceToSqr(player) <= radius * radius)
                .stream()
                .min(Comparator.comparingDouble(gate -> gate.distanceToSqr(player)))
                .orElse(null);
    }

    /**
     * MobEffectInstance gets ambient true, no particles and no icon. Callers reach this only on
     * ticks that are multiples of 10, so the %4 test passes on multiples of 20, and the trail is
     * drawn once every 20 ticks.
     */
    private static void applyGateAura(ServerPlayer player, GateEntity gate) {
        player.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 40, 0, true, false, false));
                if (!(player.level() instanceof ServerLevel level) || player.tickCount % 4 != 0) {
                        return;
                }

                // A gate rotated 90 degrees or more starts the trail 0.15 blocks above its
                // position. Otherwise the trail starts at half the gate size.
                Vec3 origin = gate.position().add(
                                0.0D,
                                gate.getGateRotation() >= 90.0f ? 0.15D : gate.getGateSize() * 0.5D,
                                0.0D);
                Vec3 target = player.getEyePosition().subtract(0.0D, 0.25D, 0.0D);
                Vec3 delta = target.subtract(origin);
                Vector3f color = particleColor(gate.getVariant());
                DustParticleOptions particle = new DustParticleOptions(color, 0.75f);

                // The trail uses about three particles per block, with a minimum of 4. A 2.5-block
                // gap gives ceil(7.5) = 8 steps. Starting at i = 1 skips the origin, and i = steps
                // lands exactly on the target.
                int steps = Math.max(4, (int) Math.ceil(delta.length() * 3.0D));
                for (int i = 1; i <= steps; i++) {
                        double progress = i / (double) steps;
                        Vec3 point = origin.add(delta.scale(progress));
                        // Passing the player as the first argument sends each particle only to
                        // that player. Each call sends one particle with a 0.015 spread and zero
                        // speed.
                        level.sendParticles(player, particle, false,
                                        point.x,
                                        point.y,
                                        point.z,
                                        1,
                                        0.015D,
                                        0.015D,
                                        0.015D,
                                        0.0D);
                }
    }

        /**
         * Gives RGB components in the 0 to 1 range. The switch covers all five variants, so there
         * is no default branch.
         */
        private static Vector3f particleColor(GateVariant variant) {
                return switch (variant) {
                        case BLUE -> new Vector3f(0.20f, 0.45f, 1.00f);
                        case GREEN -> new Vector3f(0.20f, 0.95f, 0.35f);
                        case RED -> new Vector3f(1.00f, 0.18f, 0.12f);
                        case PURPLE -> new Vector3f(0.72f, 0.24f, 1.00f);
                        case BLACK -> new Vector3f(0.20f, 0.20f, 0.24f);
                };
        }

    /**
     * The search box is the player's box grown by 1 block, and the intersects test then requires
     * real overlap. Gates with a blank name never count as touched. If several gates overlap,
     * whichever the level lists first is used.
     */
    private static GateEntity findTouchedGate(ServerPlayer player) {
        return player.level().getEntitiesOfClass(
                        GateEntity.class,
                        player.getBoundingBox().inflate(1.0D),
                        gate -> gate.isAlive()
                                && !gate.getNameId().isBlank()
                                && gate.getBoundingBox().intersects(player.getBoundingBox()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Searches only one level, around center, and neither reads nor updates GATE_INDEX.
     */
    public static GateEntity findGateByNameNear(ServerLevel level, Vec3 center, String nameId, GateEntity excluded) {
        if (nameId == null || nameId.isBlank()) {
            return null;
        }

        return level.getEntitiesOfClass(
                        GateEntity.class,
                        new AABB(center, center).inflate(SEARCH_RADIUS),
                        gate -> gate.isAlive() && gate != excluded && nameId.equals(gate.getNameId()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    public static GateEntity findGateByName(ServerLevel level, String nameId, GateEntity excluded) {
        if (level == null) {
            return null;
        }

        return findGateByName(level.getServer(), nameId, excluded);
    }

    /**
     * A cached hit must still exist in the cached dimension, be alive, not be the excluded gate,
     * and still carry this name. Otherwise the entry is dropped and every entity in every level is
     * scanned.
     */
    public static GateEntity findGateByName(MinecraftServer server, String nameId, GateEntity excluded) {
        if (server == null || nameId == null || nameId.isBlank()) {
            return null;
        }

        GateReference cached = GATE_INDEX.get(nameId);
        if (cached != null) {
            ServerLevel cachedLevel = server.getLevel(cached.dimension());
            if (cachedLevel != null) {
                Entity cachedEntity = cachedLevel.getEntity(cached.entityUuid());
                if (cachedEntity instanceof GateEntity gate
                        && gate.isAlive()
                        && gate != excluded
                        && nameId.equals(gate.getNameId())) {
                    return gate;
                }
            }

            // The two-argument remove deletes the entry only if it still maps to this stale
            // reference, so a newer reference put by another lookup is kept. An entry whose gate
            // is the excluded one is also dropped here, and the scan may then cache a different
            // gate with the same name.
            GATE_INDEX.remove(nameId, cached);
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof GateEntity gate
                        && gate.isAlive()
                        && gate != excluded
                        && nameId.equals(gate.getNameId())) {
                    // On a hit, the gate is cached so the next lookup needs only one getEntity
                    // call in one level.
                    GATE_INDEX.put(nameId, new GateReference(level.dimension(), gate.getUUID()));
                    return gate;
                }
            }
        }

        return null;
    }

    /**
     * Only positive values are decremented, so the stored value never drops below 0.
     */
    private static void tickCooldown(ServerPlayer player) {
        int cooldown = gateCooldown(player);
        if (cooldown > 0) {
            player.getPersistentData().putInt(TELEPORT_COOLDOWN_KEY, cooldown - 1);
        }
    }

    private static int gateCooldown(ServerPlayer player) {
        CompoundTag tag = player.getPersistentData();
        // 0 is passed as the default, which callers treat as no cooldown.
        return NbtCompat.getInt(tag, TELEPORT_COOLDOWN_KEY, 0);
    }

    private static void setGateCooldown(ServerPlayer player, int ticks) {
        // Negative input is clamped to 0.
        player.getPersistentData().putInt(TELEPORT_COOLDOWN_KEY, Math.max(0, ticks));
    }

    private record GateReference(ResourceKey<Level> dimension, UUID entityUuid) {
    }

    private record TeleportTarget(ServerLevel level, Vec3 position, float yaw) {
    }
}
