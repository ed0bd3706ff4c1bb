package net.valmera.npc;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.valmera.HostTestSupport;
import net.valmera.entity.NpcEntity;

/** NPC tests: their players join apart (HostTestSupport.joinApart), so NPCs of other tests are out of reach. */
public abstract class NpcTestSupport extends HostTestSupport {
    /** The operator types the line; returns the NPC it made (what the operator was told is dropped). */
    protected static NpcEntity spawn(ServerPlayer operator, String line) {
        HOST.command(operator, line);
        operator.connection.drainSent();
        return newestNpcNear(operator);
    }

    protected static NpcEntity newestNpcNear(ServerPlayer player) {
        // Entity ids grow as entities are created, so the highest id within 8 blocks is the NPC
        // just spawned.
        return player.serverLevel().getEntitiesOfClass(NpcEntity.class, player.getBoundingBox().inflate(8.0D)).stream()
                .max(Comparator.comparingInt(Entity::getId)).orElseThrow();
    }

    /** A whole bed: the foot at pos, the head to its north. */
    protected static void placeBed(Level level, BlockPos foot) {
        // The default state is the foot half. The head half needs PART set to HEAD, or the bed is
        // left incomplete.
        level.setBlockAndUpdate(foot, Blocks.RED_BED.defaultBlockState());
        level.setBlockAndUpdate(foot.relative(Direction.NORTH), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
    }
}
