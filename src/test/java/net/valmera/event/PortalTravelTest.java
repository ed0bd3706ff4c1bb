/*
 * Checks that a player teleported from the overworld into the Nether or the End stays in the
 * overworld while the matching portal rule is off. For the Nether, the test also checks that
 * portal blocks within a cube around the player become air, a portal further away survives, and a
 * client payload is sent. It then checks that travel works once the command sets the rule to true.
 * A blocked trip also gives three seconds of immunity to fire and fall damage. The boolean passed
 * to join differs between the two tests, and with false the rule command leaves the rule
 * unchanged.
 */
package net.valmera.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.valmera.AstralisPortalRules;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

class PortalTravelTest extends HostTestSupport {
    @Test
    void travelToTheNetherIsCancelledAndThePortalDestroyedUntilAnOperatorAllowsIt() {
        ServerPlayer player = join(true);
        ServerLevel overworld = HOST.server.overworld();
        player.teleportTo(HOST.server.overworld(), 4000.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        BlockPos portal = new BlockPos(4001, 64, 0);
        // The player stands in block (4000, 64, 0), so this frame is 2 below and 6 along z, inside
        // a cube reaching 6 blocks each way; farPortal is 10 along x and falls outside it.
        BlockPos frame = new BlockPos(4000, 62, 6);
        BlockPos farPortal = new BlockPos(4010, 64, 0);
        overworld.setBlock(portal, Blocks.NETHER_PORTAL.defaultBlockState(), 3);
        overworld.setBlock(frame, Blocks.END_PORTAL_FRAME.defaultBlockState(), 3);
        overworld.setBlock(farPortal, Blocks.NETHER_PORTAL.defaultBlockState(), 3);
        // Discards the packets sent so far, so the payload check below reflects the blocked trip.
        player.connection.drainSent();

        player.teleportTo(HOST.server.getLevel(Level.NETHER), 0.5D, 70.0D, 0.5D, 0.0F, 0.0F);

        // The teleport is cancelled rather than redirected, so the player keeps the overworld
        // dimension.
        assertEquals(Level.OVERWORLD, player.level().dimension());
        assertTrue(overworld.getBlockState(portal).isAir());
        assertTrue(overworld.getBlockState(frame).isAir());
        assertTrue(overworld.getBlockState(farPortal).is(Blocks.NETHER_PORTAL), "only the 13x13x13 cube around the player is cleared");
        assertTrue(told(player).contains("payload valmera:portal_block"));

        try {
            HOST.command(player, "astralisrp gamerule donetherportal true");
            player.teleportTo(HOST.server.getLevel(Level.NETHER), 0.5D, 70.0D, 0.5D, 0.0F, 0.0F);
            assertEquals(Level.NETHER, player.level().dimension());
        } finally {
            HOST.command(player, "astralisrp gamerule donetherportal false");
        }
        assertFalse(AstralisPortalRules.doNetherPortal);
    }

    @Test
    void aBlockedTravelGivesThreeSecondsOfFireAndFallImmunityAndOnlyOperatorsChangeTheRule() {
        ServerPlayer player = join(false);
        player.teleportTo(HOST.server.overworld(), 4020.5D, 64.0D, 0.5D, 0.0F, 0.0F);

        player.teleportTo(HOST.server.getLevel(Level.END), 0.5D, 70.0D, 0.5D, 0.0F, 0.0F);
        assertEquals(Level.OVERWORLD, player.level().dimension(), "End travel is blocked as well");
        float health = player.getHealth();
        assertFalse(player.hurt(player.damageSources().inFire(), 4.0F));
        assertFalse(player.hurt(player.damageSources().fall(), 4.0F));
        assertEquals(health, player.getHealth());
        assertTrue(player.hurt(player.damageSources().magic(), 1.0F), "other damage still applies");

        // Sixty ticks is three seconds at twenty ticks per second, and one more tick makes sure
        // the immunity has run out.
        HOST.tick(61);
        assertTrue(player.hurt(player.damageSources().inFire(), 1.0F), "the immunity ends after 60 ticks");

        // This player was joined with false, so the command leaves the static End rule false.
        HOST.command(player, "astralisrp gamerule doendportal true");
        assertFalse(AstralisPortalRules.doEndPortal);
    }
}
