/*
 * Keeps an in-memory registry of named gate locations, keyed by normalized name, with optional
 * one-way links between them. It teleports players to a gate's stored block position. The cooldown
 * is stored in persistent data as an absolute game-time deadline, not as a counter. The insertion
 * order of the map decides the order of list output.
 */
package net.valmera.gate;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GateService {
    /**
     * A single shared registry. The private constructor prevents other instances.
     */
    public static final GateService INSTANCE = new GateService();
    private static final String GATE_COOLDOWN_KEY = "valmera_gate_cooldown";
    private static final int TELEPORT_COOLDOWN_TICKS = 60;
    private final Map<String, GateData> gates = new LinkedHashMap<>();

    private GateService() {
    }

    /**
     * Overwrites any gate with the same normalized id, and its outgoing link is reset to blank.
     * Links from other gates that point to this id stay in place.
     */
    public GateData setGate(ServerPlayer player, String name, GateVariant variant) {
        String id = normalize(name);
        GateData data = new GateData(id, player.level().dimension(), player.blockPosition().immutable(), variant, "");
        this.gates.put(id, data);
        return data;
    }

    public boolean removeGate(String name) {
        String id = normalize(name);
        boolean removed = this.gates.remove(id) != null;
        if (removed) {
            // The removed gate's own link goes with its entry. Any other gate that linked to it
            // gets a blank link, so no link points to a missing id.
            this.gates.replaceAll((key, gate) -> gate.connectedGate().equals(id) ? gate.withConnection("") : gate);
        }
        return removed;
    }

    /**
     * Both gates must already exist. The link is one-way and replaces any previous target of the
     * source.
     */
    public boolean connect(String from, String to) {
        String source = normalize(from);
        String target = normalize(to);
        GateData sourceGate = this.gates.get(source);
        if (sourceGate == null || !this.gates.containsKey(target)) {
            return false;
        }
        this.gates.put(source, sourceGate.withConnection(target));
        return true;
    }

    public boolean connectTwoWay(String from, String to) {
        // The reverse link is attempted only if the forward one succeeded. The forward link
        // already requires both gates to exist, so the reverse link then succeeds too.
        return connect(from, to) && connect(to, from);
    }

    public boolean teleport(ServerPlayer player, String name) {
        GateData gate = this.gates.get(normalize(name));
        if (gate == null) {
            return false;
        }
        // Returns true while cooling down, so callers see the request as handled even though the
        // player did not move.
        if (isCoolingDown(player)) {
            player.displayClientMessage(Component.literal("Gate em recarga: " + cooldownSeconds(player) + "s."), true);
            return true;
        }
        ServerLevel targetLevel = player.getServer().getLevel(gate.dimension());
        if (targetLevel == null) {
            return false;
        }

        // The x and z offsets of +0.5 centre the player on the block. The y offset of +0.1 lifts
        // the player slightly above the floor.
        BlockPos safe = safeArrival(targetLevel, gate.pos());
        player.teleportTo(targetLevel, safe.getX() + 0.5D, safe.getY() + 0.1D, safe.getZ() + 0.5D, player.getYRot(),
                player.getXRot());
        // The deadline is read from the level the player is in after teleporting.
        player.getPersistentData().putLong(GATE_COOLDOWN_KEY, player.serverLevel().getGameTime() + TELEPORT_COOLDOWN_TICKS);
        player.displayClientMessage(Component.literal("Gate: " + gate.name()), true);
        return true;
    }

    public boolean teleportConnected(ServerPlayer player, String name) {
        GateData gate = this.gates.get(normalize(name));
        if (gate == null || gate.connectedGate().isBlank()) {
            return false;
        }
        return teleport(player, gate.connectedGate());
    }

    /**
     * Only gates in the player's dimension count. Distance is measured between block positions,
     * and an empty Optional means no gate is within range.
     */
    public Optional<GateData> nearest(ServerPlayer player, double radius) {
        return this.gates.values().stream()
                .filter(gate -> gate.dimension().equals(player.level().dimension()))
                .filter(gate -> gate.pos().distSqr(player.blockPosition()) <= radius * radius)
                .min(Comparator.comparingDouble(gate -> gate.pos().distSqr(player.blockPosition())));
    }

    /**
     * Builds one line per gate, for example "spawn [blue] minecraft:overworld 10 64 -20 -> sem
     * conexão".
     */
    public String list() {
        if (this.gates.isEmpty()) {
            return "Nenhum gate registrado.";
        }
        return this.gates.values().stream()
                .map(gate -> String.format(Locale.ROOT, "%s [%s] %s %d %d %d -> %s",
                        gate.name(),
                        gate.variant().name().toLowerCase(Locale.ROOT),
                        gate.dimension().location(),
                        gate.pos().getX(), gate.pos().getY(), gate.pos().getZ(),
                        gate.connectedGate().isBlank() ? "sem conexão" : gate.connectedGate()))
                .collect(Collectors.joining("\n"));
    }

    public void sendList(ServerPlayer player) {
        for (String line : list().split("\n")) {
            player.displayClientMessage(Component.literal(line), false);
        }
    }

    /**
     * Clamps the start height into [minBuildHeight+1, maxBuildHeight-2]. It then climbs up to 10
     * blocks, looking for two passable blocks above a solid one. If none is found, it returns the
     * original origin, not the clamped position.
     */
    private static BlockPos safeArrival(ServerLevel level, BlockPos origin) {
        BlockPos.MutableBlockPos mutable = origin.mutable();
        int min = level.getMinBuildHeight() + 1;
        int max = level.getMaxBuildHeight() - 2;
        if (mutable.getY() < min) {
            mutable.setY(min);
        }
        if (mutable.getY() > max) {
            mutable.setY(max);
        }

        // The loop also stops on reaching max, so the position at max itself is never tested.
        for (int dy = 0; dy < 10 && mutable.getY() < max; dy++) {
            if (isSafe(level, mutable)) {
                return mutable.immutable();
            }
            mutable.move(0, 1, 0);
        }
        return origin;
    }

    private static boolean isSafe(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                && !level.getBlockState(pos.below()).getCollisionShape(level, pos.below()).isEmpty();
    }

    private static boolean isCoolingDown(ServerPlayer player) {
        return cooldownTicks(player) > 0;
    }

    private static long cooldownTicks(ServerPlayer player) {
        // A missing key reads as 0, which gives a deadline in the past and a result of 0 once
        // clamped.
        return Math.max(0L, player.getPersistentData().getLong(GATE_COOLDOWN_KEY) - player.serverLevel().getGameTime());
    }

    private static long cooldownSeconds(ServerPlayer player) {
        // Rounds up to whole seconds, with a minimum of 1. For example, 21 ticks gives 2 s and 5
        // ticks gives 1 s.
        return Math.max(1L, (long) Math.ceil(cooldownTicks(player) / 20.0D));
    }

    private static String normalize(String name) {
        // Null or blank names map to "gate". Otherwise the name is trimmed, lowercased and has
        // spaces replaced, so " My Gate " becomes "my_gate".
        return name == null || name.isBlank() ? "gate" : name.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }
}
