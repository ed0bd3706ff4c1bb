/*
 * Checks that posting a chunk load event for a chunk holding a structure start turns part of its
 * deepslate into a mod ore. An ancient city gives adamantita and a taiga village gives aurotium.
 * Each test first fills one chunk column with deepslate, then registers a bare Structure under the
 * vanilla id, attaches a StructureStart to the chunk and posts ChunkEvent.Load. Ore is counted in
 * a box wider than the filled column. With true as the event's third argument ore appears, and on
 * the later load with false it does not.
 */
package net.valmera.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModBlocks;
import org.junit.jupiter.api.Test;

class StructureOreTest extends HostTestSupport {
    /**
     * Chunk 400 covers block x 6400 to 6415, apart from the positions the other tests in this
     * package use.
     */
    private static final int CHUNK_X = 400;

    /**
     * The box reaches 5 blocks past the chunk on x and z and runs from y -70 to 6, so blocks
     * changed just outside the filled column are also counted. For chunk 400 that is x 6395 to
     * 6420, exclusive, over 26 × 26 × 77 positions.
     */
    private static int count(ServerLevel level, int chunkX, Block block) {
        int found = 0;
        for (int x = chunkX * 16 - 5; x < chunkX * 16 + 21; x++) {
            for (int z = -5; z < 21; z++) {
                for (int y = -70; y <= 6; y++) {
                    if (level.getBlockState(new BlockPos(x, y, z)).is(block)) {
                        found++;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Fills 16 × 16 × 69 blocks, with y running from -64 to 4 inclusive. Flag 2 sends the change
     * to clients without neighbour updates.
     */
    private static void fillWithDeepslate(ServerLevel level, int chunkX) {
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = -64; y <= 4; y++) {
                    level.setBlock(new BlockPos(chunkX * 16 + x, y, z), Blocks.DEEPSLATE.defaultBlockState(), 2);
                }
            }
        }
    }

    @Test
    void aChunkWithAnAncientCityStartGetsAdamantitaOreInItsDeepslate() {
        ServerLevel level = HOST.server.overworld();
        fillWithDeepslate(level, CHUNK_X);
        LevelChunk chunk = level.getChunk(CHUNK_X, 0);
        assertEquals(0, count(level, CHUNK_X, ModBlocks.DEEPSLATE_ADAMANTITA_ORE.get()), "no structure, no ore");

        // The structure registry is cast to MappedRegistry so that a Structure can be registered
        // under minecraft:ancient_city, which is the id the ore rule checks here.
        Structure city = ((MappedRegistry<Structure>) level.registryAccess().registryOrThrow(Registries.STRUCTURE))
                .register(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("ancient_city")), new Structure())
                .value();
        chunk.setStartForStructure(city, new StructureStart(city, chunk.getPos()));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level, true));

        int ores = count(level, CHUNK_X, ModBlocks.DEEPSLATE_ADAMANTITA_ORE.get());
        assertTrue(ores > 0);
        assertEquals(0, count(level, CHUNK_X, ModBlocks.DEEPSLATE_AUROTIUM_ORE.get()));
        int deepslate = count(level, CHUNK_X, Blocks.DEEPSLATE);
        // The filled column holds 16 × 16 × 69 = 17664 blocks. Ore plus deepslate in the wider box
        // must equal that exactly, so ore only replaced deepslate and nothing outside the column
        // changed.
        assertEquals(16 * 16 * 69, ores + deepslate, "only deepslate is replaced");

        // The refill overwrites the ore from the first load, so any ore counted afterwards comes
        // from the second event.
        fillWithDeepslate(level, CHUNK_X);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level, false));
        assertEquals(0, count(level, CHUNK_X, ModBlocks.DEEPSLATE_ADAMANTITA_ORE.get()), "a reload turns no placed deepslate into ore");
    }

    @Test
    void aChunkWithAVillageStartGetsAurotiumOre() {
        ServerLevel level = HOST.server.overworld();
        // Chunk 402 starts at x 6432, so its counting box begins at 6427, past the 6420 end of
        // chunk 400's box, and the two tests' blocks never overlap.
        int chunkX = CHUNK_X + 2;
        fillWithDeepslate(level, chunkX);
        LevelChunk chunk = level.getChunk(chunkX, 0);
        Structure village = ((MappedRegistry<Structure>) level.registryAccess().registryOrThrow(Registries.STRUCTURE))
                .register(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.withDefaultNamespace("village_taiga")), new Structure())
                .value();
        chunk.setStartForStructure(village, new StructureStart(village, chunk.getPos()));
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level, true));

        assertTrue(count(level, chunkX, ModBlocks.DEEPSLATE_AUROTIUM_ORE.get()) > 0, "a 1.21 village id brings aurotium");
    }
}
