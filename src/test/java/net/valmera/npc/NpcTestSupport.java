package net.valmera.npc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.valmera.HostTestSupport;
import net.valmera.entity.NpcEntity;
import org.junit.jupiter.api.AfterEach;

/** NPC tests: each player stands on its own spot far from the others, so NPCs of other tests are out of reach. */
public abstract class NpcTestSupport extends HostTestSupport {
    private static final AtomicInteger SPOTS = new AtomicInteger();
    private static final List<ServerPlayer> PLAYERS = new ArrayList<>();

    protected static ServerPlayer player(boolean operator) {
        ServerPlayer player = join(operator);
        player.moveTo(20_000.5D + SPOTS.incrementAndGet() * 1_000.0D, 64.0D, 0.5D, 0.0F, 0.0F);
        PLAYERS.add(player);
        return player;
    }

    /** The NPCs and creatures a test left around its players go, so later ticks of other tests do not move them. */
    @AfterEach
    void clearSpots() {
        for (ServerPlayer player : PLAYERS) {
            player.serverLevel().getEntities(player, player.getBoundingBox().inflate(64.0D), entity -> !(entity instanceof Player))
                    .forEach(Entity::discard);
        }
        PLAYERS.clear();
    }

    /** The operator types the line; returns the NPC it made (what the operator was told is dropped). */
    protected static NpcEntity spawn(ServerPlayer operator, String line) {
        HOST.command(operator, line);
        operator.connection.drainSent();
        return newestNpcNear(operator);
    }

    protected static NpcEntity newestNpcNear(ServerPlayer player) {
        return player.serverLevel().getEntitiesOfClass(NpcEntity.class, player.getBoundingBox().inflate(8.0D)).stream()
                .max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }

    /** What the player's client does: the payloads it sends from inside the call come from this player. */
    protected static void asClient(ServerPlayer player, Runnable clientCall) {
        NetworkRegistry.localPlayer = player;
        try {
            clientCall.run();
        } finally {
            NetworkRegistry.localPlayer = null;
        }
    }

    /** The payloads of one type sent to the player since the last drain (the rest is dropped). */
    protected static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return player.connection.drainSent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** A whole bed: the foot at pos, the head to its north. */
    protected static void placeBed(Level level, BlockPos foot) {
        level.setBlockAndUpdate(foot, Blocks.RED_BED.defaultBlockState());
        level.setBlockAndUpdate(foot.relative(Direction.NORTH), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
    }
}
