/*
 * Adds deepslate aurotium ore to newly generated chunks where one of five vanilla village
 * structures starts. On a server chunk load, it confirms that the chunk is new and holds a valid
 * village start. It then seeds a random source from the world seed and chunk position and places
 * four ore clusters. Each cluster is a randomly thinned cube of radius 5, clipped to the chunk and
 * applied only to deepslate.
 */
package net.valmera.event;

import net.valmera.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

import java.util.Set;

@EventBusSubscriber(modid = "valmera")
public final class AurotiumVillageOreEvents {
    /**
     * Matched against full registry key strings such as minecraft:village_plains; village types
     * missing from this set get no ore.
     */
    private static final Set<String> VILLAGES = Set.of("minecraft:village_plains", "minecraft:village_desert",
            "minecraft:village_savanna", "minecraft:village_snowy", "minecraft:village_taiga");
    private static final int Y_MIN = -48;
    private static final int Y_MAX = 32;
    private static final int VEIN_COUNT = 4;

    private AurotiumVillageOreEvents() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        if (!event.isNewChunk() || !hasStructure(level, chunk, VILLAGES)) {
            return;
        }
        // Seeded per world and chunk so reloading a chunk picks the same vein positions
        RandomSource random = RandomSource.create(level.getSeed() ^ chunk.getPos().toLong());
        for (int vein = 0; vein < VEIN_COUNT; vein++) {
            int x = chunk.getPos().getMinBlockX() + random.nextInt(16);
            int z = chunk.getPos().getMinBlockZ() + random.nextInt(16);
            // Y_MAX - Y_MIN + 1 = 81 values, so centers fall in -48..32 inclusive.
            int y = Y_MIN + random.nextInt(Y_MAX - Y_MIN + 1);
            placeOreColumn(level, x, y, z, random, 5, ModBlocks.DEEPSLATE_AUROTIUM_ORE.get());
        }
    }

    private static boolean hasStructure(ServerLevel level, LevelChunk chunk, Set<String> structureIds) {
        for (Structure structure : chunk.getAllStarts().keySet()) {
            if (structureIds.contains(level.registryAccess().registryOrThrow(Registries.STRUCTURE).getKey(structure).toString())) {
                StructureStart start = chunk.getAllStarts().get(structure);
                if (start != null && start.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills a cube, not a column: radius 5 gives 11x11x11 = 1331 cells, and each is kept when
     * nextFloat is at most 0.65.
     */
    private static void placeOreColumn(ServerLevel level, int centerX, int centerY, int centerZ, RandomSource random, int radius, Block ore) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (random.nextFloat() > 0.65f) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(centerX + dx, centerY + dy, centerZ + dz);
                    // centerX and centerZ always lie inside the loading chunk, so this clips the
                    // cube to that chunk's 16x16 column.
                    if ((pos.getX() >> 4) != (centerX >> 4) || (pos.getZ() >> 4) != (centerZ >> 4)) {
                        continue;
                    }
                    // Ore placed by an earlier cluster is no longer deepslate, so overlapping
                    // clusters leave it as it is.
                    if (level.getBlockState(pos).is(Blocks.DEEPSLATE)) {
                        level.setBlock(pos, ore.defaultBlockState(), 2);
                    }
                }
            }
        }
    }
}
