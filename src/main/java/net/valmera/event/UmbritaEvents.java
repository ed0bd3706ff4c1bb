/*
 * Makes placed umbrita blocks and deepslate umbrita ores show only at night. Placements by
 * entities are recorded per level in UmbritaSavedData as packed position → type code, and breaking
 * such a block removes its record. Every twenty game ticks each level's records are visited. At
 * night, deepslate at a recorded position becomes the recorded umbrita block; by day, that block
 * turns back into deepslate.
 */
package net.valmera.event;

import net.valmera.registry.ModBlocks;
import net.valmera.world.UmbritaSavedData;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "valmera")
public final class UmbritaEvents {
    private static final String SAVE_ID = "umbrita_blocks";
    private static final int CHECK_INTERVAL = 20;

    private UmbritaEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        for (ServerLevel level : event.getServer().getAllLevels()) {
            // Runs only on game times divisible by 20, such as 0, 20 and 40, and each level uses
            // its own clock.
            if (level.getGameTime() % CHECK_INTERVAL != 0) continue;
            UmbritaSavedData data = level.getDataStorage().computeIfAbsent(UmbritaSavedData.factory(), SAVE_ID);
            boolean night = level.isNight();
            // Iterates a copied array of keys, not the live map. A position holding anything other
            // than deepslate or the expected block is left as it is and stays recorded.
            for (long packed : data.entries().keySet().toLongArray()) {
                BlockPos pos = BlockPos.of(packed);
                byte type = data.entries().get(packed);
                BlockState current = level.getBlockState(pos);
                if (type == 1) {
                    if (night && current.is(Blocks.DEEPSLATE)) {
                        // Flag 3 notifies neighbours and sends the change to clients.
                        level.setBlock(pos, ModBlocks.UMBRITA_BLOCK.get().defaultBlockState(), 3);
                    } else if (!night && current.is(ModBlocks.UMBRITA_BLOCK.get())) {
                        level.setBlock(pos, Blocks.DEEPSLATE.defaultBlockState(), 3);
                    }
                } else if (type == 2) {
                    if (night && current.is(Blocks.DEEPSLATE)) {
                        level.setBlock(pos, ModBlocks.DEEPSLATE_UMBRITA_ORE.get().defaultBlockState(), 3);
                    } else if (!night && current.is(ModBlocks.DEEPSLATE_UMBRITA_ORE.get())) {
                        level.setBlock(pos, Blocks.DEEPSLATE.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        byte type = typeFor(event.getPlacedBlock());
        if (type == 0) return;
        UmbritaSavedData data = level.getDataStorage().computeIfAbsent(UmbritaSavedData.factory(), SAVE_ID);
        // Placing again at the same position overwrites the type; setDirty marks the data to be
        // saved with the level.
        data.entries().put(event.getPos().asLong(), type);
        data.setDirty();
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        byte type = typeFor(event.getState());
        if (type == 0) return;
        UmbritaSavedData data = level.getDataStorage().computeIfAbsent(UmbritaSavedData.factory(), SAVE_ID);
        data.entries().remove(event.getPos().asLong());
        data.setDirty();
    }

    /**
     * Type codes stored in the saved data: 1 for the umbrita block, 2 for the deepslate ore, and 0
     * for untracked blocks.
     */
    private static byte typeFor(BlockState state) {
        if (state.is(ModBlocks.UMBRITA_BLOCK.get())) return 1;
        if (state.is(ModBlocks.DEEPSLATE_UMBRITA_ORE.get())) return 2;
        return 0;
    }
}
