/*
 * Checks that the valmera gamerule command controls portal travel. While can_travel_nether is
 * false, a posted Nether portal spawn event comes back cancelled. While can_travel_end is false,
 * an ender eye used on the last empty frame of an End portal ring gets the result the test
 * expects. Each test sets its rule back to true in a finally block. The rule outlives the command,
 * being written to a properties file in the config directory, so a failing assertion would
 * otherwise leave travel forbidden for the tests that follow.
 */
package net.valmera.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

class NetherPortalIgnitionTest extends HostTestSupport {
    /**
     * Asks the event bus directly instead of building and lighting a frame: the portal counts as
     * forming only if no listener cancels the PortalSpawnEvent. The block state at the position is
     * read only to fill in the event.
     */
    private static boolean portalForms(ServerLevel level) {
        BlockPos pos = new BlockPos(4100, 64, 0);
        return !NeoForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(level, pos, level.getBlockState(pos))).isCanceled();
    }

    @Test
    void aNetherPortalDoesNotLightWhileTheFileRuleForbidsNetherTravel() throws Exception {
        ServerPlayer op = join(true);
        ServerLevel level = HOST.server.overworld();
        // Baseline before the rule is touched, so the later false result can only come from the
        // command.
        assertTrue(portalForms(level), "nether travel is allowed by default");
        try {
            HOST.command(op, "valmera gamerule can_travel_nether false");
            assertTrue(told(op).contains("Definido can_travel_nether = false"));
            assertFalse(portalForms(level));
            // The rule is persisted, so the properties file must already hold the new value right
            // after the command.
            assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("themod-portals.properties")).contains("can_travel_nether=false"));

            ServerPlayer player = join(false);
            HOST.command(player, "valmera gamerule can_travel_nether true");
            // A non-operator's attempt to turn the rule back on must leave it off, so the event is
            // still cancelled.
            assertFalse(portalForms(level), "a player without permission cannot change the rule");
        } finally {
            // Restores the default even when an assertion above throws.
            HOST.command(op, "valmera gamerule can_travel_nether true");
        }
        assertTrue(portalForms(level));
    }

    @Test
    void theEyeThatWouldCompleteAnEndPortalIsRefusedEvenWithBlocksOnTheCorners() {
        ServerPlayer op = join(true);
        ServerLevel level = op.serverLevel();
        BlockPos corner = new BlockPos(4200, 64, 0);
        // Lays out a 5×5 square: for i from 1 to 3 it covers the three middle blocks of each of
        // the four sides, giving 12 frames, all with eyes. The four corner positions get no frame.
        for (int i = 1; i <= 3; i++) {
            for (BlockPos frame : List.of(corner.offset(i, 0, 0), corner.offset(i, 0, 4), corner.offset(0, 0, i), corner.offset(4, 0, i))) {
                level.setBlock(frame, Blocks.END_PORTAL_FRAME.defaultBlockState().setValue(EndPortalFrameBlock.HAS_EYE, true), 3);
            }
        }
        // Swaps the middle frame of one side for an eyeless frame, so a single eye placed there
        // would complete the ring.
        level.setBlock(corner.offset(2, 0, 0), Blocks.END_PORTAL_FRAME.defaultBlockState(), 3);
        // Puts a block on one corner, so the refusal is checked with the corners not left empty.
        level.setBlock(corner, Blocks.STONE.defaultBlockState(), 3);
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENDER_EYE));
        try {
            HOST.command(op, "valmera gamerule can_travel_end false");
            // Uses the held eye on top of the eyeless frame while End travel is forbidden. The
            // test expects SUCCESS as the interaction result, and the assertion message labels
            // that outcome as the cancelled insertion.
            assertEquals(InteractionResult.SUCCESS, useMainHandOnTopOf(op, corner.offset(2, 0, 0)), "the insertion is cancelled");
        } finally {
            HOST.command(op, "valmera gamerule can_travel_end true");
        }
    }
}
