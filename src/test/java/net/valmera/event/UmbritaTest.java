/*
 * Checks that placed umbrita blocks and umbrita ore are recorded in level saved data, keyed by
 * packed position. While tracked, they show as deepslate in the daytime and as their own block at
 * night. The test sets the day time and ticks the host for the swap to happen. Breaking a block
 * drops its entry, and the entries survive a save and load of the data.
 */
package net.valmera.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModBlocks;
import net.valmera.world.UmbritaSavedData;
import org.junit.jupiter.api.Test;

class UmbritaTest extends HostTestSupport {
    /**
     * computeIfAbsent returns the stored instance under "umbrita_blocks" when one exists, so each
     * call sees the same entries the game code updates.
     */
    private static UmbritaSavedData data(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(UmbritaSavedData.factory(), "umbrita_blocks");
    }

    private static void place(ServerPlayer player, ItemStack stack, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        useMainHandOnTopOf(player, pos);
    }

    @Test
    void placedUmbritaTurnsIntoDeepslateByDayAndBackAtNightUntilItIsBroken() {
        ServerLevel level = HOST.server.overworld();
        // The day time is kept so the finally block can restore it for other tests on the shared
        // level.
        long time = level.getDayTime();
        ServerPlayer player = join(false);
        player.teleportTo(level, 5800.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        BlockPos block = new BlockPos(5801, 64, 0);
        BlockPos ore = new BlockPos(5802, 64, 0);
        place(player, new ItemStack(ModBlocks.UMBRITA_BLOCK_ITEM.get()), block);
        place(player, new ItemStack(ModBlocks.DEEPSLATE_UMBRITA_ORE_ITEM.get()), ore);
        // Entries are keyed by BlockPos.asLong and map to a kind constant, one for the block and
        // one for the ore.
        assertEquals(UmbritaSavedData.UMBRITA_BLOCK, data(level).entries().get(block.asLong()));
        assertEquals(UmbritaSavedData.UMBRITA_ORE, data(level).entries().get(ore.asLong()));
        try {
            // Day time 1000 is morning and 14000 is night; the 20 ticks give the swap time to run.
            level.setDayTime(1000L);
            HOST.tick(20);
            assertTrue(level.getBlockState(block).is(Blocks.DEEPSLATE));
            assertTrue(level.getBlockState(ore).is(Blocks.DEEPSLATE));

            level.setDayTime(14000L);
            HOST.tick(20);
            assertTrue(level.getBlockState(block).is(ModBlocks.UMBRITA_BLOCK.get()));
            assertTrue(level.getBlockState(ore).is(ModBlocks.DEEPSLATE_UMBRITA_ORE.get()));

            // Breaking the block removes its entry. Deepslate then set by hand at that spot stays
            // deepslate through the night ticks.
            assertTrue(player.gameMode.destroyBlock(block));
            assertFalse(data(level).entries().containsKey(block.asLong()));
            level.setBlock(block, Blocks.DEEPSLATE.defaultBlockState(), 3);
            HOST.tick(20);
            assertTrue(level.getBlockState(block).is(Blocks.DEEPSLATE), "a broken block is no longer tracked");
        } finally {
            level.setDayTime(time);
        }

        // Round-trips the live data through a fresh CompoundTag. The ore entry is still there and
        // the broken block's entry stays gone.
        UmbritaSavedData reloaded = UmbritaSavedData.load(data(level).save(new CompoundTag(), level.registryAccess()), level.registryAccess());
        assertEquals(UmbritaSavedData.UMBRITA_ORE, reloaded.entries().get(ore.asLong()));
        assertFalse(reloaded.entries().containsKey(block.asLong()));
    }
}
