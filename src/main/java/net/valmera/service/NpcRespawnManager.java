/*
 * Queues NPCs to reappear at their home bed after a five-minute delay and tracks which NPC holds
 * each bed. schedule snapshots the NPC's saved data without position, motion and rotation, queues
 * it and reserves the bed. When tick is called with the server, it recreates each due NPC from
 * that snapshot on its bed, or drops the entry if the bed is gone. Both collections are static and
 * shared across all dimensions, with beds keyed by dimension and foot position.
 */
package net.valmera.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.valmera.entity.NpcEntity;
import net.valmera.registry.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public final class NpcRespawnManager {
    /**
     * 20 ticks × 60 seconds × 5 = 6000 ticks, which is five minutes at 20 ticks per second.
     */
    public static final long RESPAWN_DELAY_TICKS = 20L * 60L * 5L;

    /**
     * Holds at most one entry per NPC UUID, because schedule removes any earlier entry before
     * adding.
     */
    private static final List<PendingRespawn> PENDING = new ArrayList<>();
    /**
     * Maps each canonical bed to the UUID holding it; reserving an already reserved bed replaces
     * the holder.
     */
    private static final Map<BedKey, UUID> RESERVED_BEDS = new HashMap<>();

    private NpcRespawnManager() {
    }

    public static void reserveBed(Level level, BlockPos bedPos, UUID npcUuid) {
        RESERVED_BEDS.put(new BedKey(level.dimension(), canonicalBedPos(level, bedPos)), npcUuid);
    }

    /**
     * Returns false for an unreserved bed and for one held by the given NPC itself.
     */
    public static boolean isBedReservedByOther(Level level, BlockPos bedPos, UUID npcUuid) {
        UUID reservedBy = RESERVED_BEDS.get(new BedKey(level.dimension(), canonicalBedPos(level, bedPos)));
        return reservedBy != null && !reservedBy.equals(npcUuid);
    }

    public static boolean isReservedBed(Level level, BlockPos bedPos) {
        return RESERVED_BEDS.containsKey(new BedKey(level.dimension(), canonicalBedPos(level, bedPos)));
    }

    public static void releaseBed(Level level, BlockPos bedPos) {
        RESERVED_BEDS.remove(new BedKey(level.dimension(), canonicalBedPos(level, bedPos)));
    }

    public static void schedule(NpcEntity npc) {
        // Only server-side NPCs with a home bed are queued; all others are ignored.
        if (!(npc.level() instanceof ServerLevel level) || npc.homePos() == null) {
            return;
        }

        CompoundTag entityData = new CompoundTag();
        npc.saveWithoutId(entityData);
        // Position, motion and rotation are stripped from the snapshot, and the spawn spot is set
        // separately on respawn.
        entityData.remove("Pos");
        entityData.remove("Motion");
        entityData.remove("Rotation");

        // Rescheduling the same NPC replaces its pending respawn and restarts the delay.
        PENDING.removeIf(entry -> entry.npcUuid.equals(npc.getUUID()));
        PENDING.add(new PendingRespawn(
            level.dimension(),
            canonicalBedPos(level, npc.homePos()),
            npc.getUUID(),
            level.getGameTime() + RESPAWN_DELAY_TICKS,
            entityData
        ));
        reserveBed(level, npc.homePos(), npc.getUUID());
    }

    public static void tick(MinecraftServer server) {
        Iterator<PendingRespawn> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            PendingRespawn pending = iterator.next();
            ServerLevel level = server.getLevel(pending.dimension);
            // The due time is checked against that level's own game time; entries for an unloaded
            // level or not yet due stay queued.
            if (level == null || level.getGameTime() < pending.respawnAt) {
                continue;
            }

            // If the bed was broken in the meantime, the reservation is released and this NPC is
            // not respawned.
            if (!level.getBlockState(pending.bedPos).is(BlockTags.BEDS)) {
                releaseBed(level, pending.bedPos);
                iterator.remove();
                continue;
            }

            NpcEntity npc = ModEntities.NPC.get().create(level);
            if (npc == null) {
                // A failed creation drops the entry but leaves the bed reserved.
                iterator.remove();
                continue;
            }

            // The UUID is set before and again after load, so the saved tag cannot leave the NPC
            // with a different one.
            npc.setUUID(pending.npcUuid);
            npc.load(pending.entityData.copy());
            npc.setUUID(pending.npcUuid);
            // The NPC is centred on the foot block, one block up, with zero yaw and pitch.
            npc.moveTo(pending.bedPos.getX() + 0.5, pending.bedPos.getY() + 1.0, pending.bedPos.getZ() + 0.5, 0.0F, 0.0F);
            // Health is reset to full, whatever value the snapshot saved.
            npc.setHealth(npc.getMaxHealth());
            npc.stopSleeping();
            level.addFreshEntity(npc);
            // The bed is claimed again for the respawned NPC, overwriting any holder set while it
            // was queued.
            reserveBed(level, pending.bedPos, pending.npcUuid);
            iterator.remove();
        }
    }

    // Beds are keyed by their foot half so both halves map to the same reservation.
    private static BlockPos canonicalBedPos(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.BEDS) || !state.hasProperty(BedBlock.PART) || !state.hasProperty(BedBlock.FACING)) {
            // A non-bed block keeps its own position, so a destroyed bed still matches its stored
            // key.
            return pos.immutable();
        }

        if (state.getValue(BedBlock.PART) == BedPart.HEAD) {
            // A head half steps one block against its facing to reach the foot, e.g. a head facing
            // north at z=10 maps to z=11.
            return pos.relative(state.getValue(BedBlock.FACING).getOpposite()).immutable();
        }
        return pos.immutable();
    }

    private record BedKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record PendingRespawn(
        ResourceKey<Level> dimension,
        BlockPos bedPos,
        UUID npcUuid,
        long respawnAt,
        CompoundTag entityData
    ) {
    }
}
