/*
 * Exercises the dash and leap abilities that a player triggers by packet, and the stamina sync
 * that reports each result. A dash needs sprinting, enough stamina and no active cooldown. A leap
 * needs the player to be standing still, and its height and cost depend on the charge sent. The
 * helpers set the movement state the server reads before each dash packet is handled.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.valmera.CombatTestSupport;
import net.valmera.network.ModNetwork;
import net.valmera.network.packet.profile.PlayerStaminaSyncPacket;
import net.valmera.network.packet.profile.UseStaminaAbilityPacket;
import org.junit.jupiter.api.Test;

class StaminaAbilityTest extends CombatTestSupport {
    /** The player sprints east, as the client reports it. */
    private static void sprintEast(ServerPlayer player) {
        // In Minecraft, a yaw of -90 faces +x, so the expected launch runs along x with z near
        // zero.
        player.setYRot(-90.0F);
        player.setSprinting(true);
        player.setDeltaMovement(0.3D, 0.0D, 0.0D);
    }

    private static void dash(ServerPlayer player) {
        // The second packet field is 0 here; the leap calls below pass 80, which the test's own
        // comment counts as a 4 s charge.
        send(player, new UseStaminaAbilityPacket(UseStaminaAbilityPacket.ACTION_DASH, 0));
    }

    @Test
    void aSprintingDashSpendsStaminaAndLaunchesThePlayer() {
        ServerPlayer player = joinApart(false);
        sprintEast(player);

        dash(player);

        Vec3 motion = player.getDeltaMovement();
        // A starting speed of 0.3 along x ends at 1.15 after the dash. The sync shows 60 stamina
        // left, 30 below the 90 the other tests start from, and a 20-tick cooldown.
        assertEquals(1.15D, motion.x, 1.0E-6);
        assertEquals(0.0D, motion.z, 1.0E-6);
        assertTrue(player.hurtMarked);
        PlayerStaminaSyncPacket sync = lastSent(player, PlayerStaminaSyncPacket.class);
        assertEquals(60, sync.currentStamina());
        assertEquals(20, sync.cooldownTicks());
    }

    @Test
    void dashesAndLeapsAreRefusedWhenTheyCannotBePaidOrDoNotFit() {
        ServerPlayer player = joinApart(false);
        sprintEast(player);
        dash(player);
        sprintEast(player);
        dash(player);
        // The speed still equals the 0.3 set by sprintEast, so the second dash inside the 20-tick
        // cooldown had no effect.
        assertEquals(0.3D, player.getDeltaMovement().x, 1.0E-6, "refused during the cooldown");

        for (int more = 0; more < 2; more++) {
            // Each 21-tick wait outlasts the 20-tick cooldown. Two more dashes at 30 each drain
            // the remaining 60, and the assert below allows for what was regained while waiting.
            HOST.tick(21);
            sprintEast(player);
            dash(player);
        }
        int left = lastSent(player, PlayerStaminaSyncPacket.class).currentStamina();
        assertTrue(left < 30, "left " + left);
        // The cooldown has passed again, so the refusal that follows can only come from having
        // less stamina than a dash costs.
        HOST.tick(21);
        sprintEast(player);
        dash(player);
        assertEquals(0.3D, player.getDeltaMovement().x, 1.0E-6, "refused without stamina");

        ServerPlayer walker = joinApart(false);
        walker.setDeltaMovement(0.3D, 0.0D, 0.0D);
        dash(walker);
        assertEquals(0.3D, walker.getDeltaMovement().x, 1.0E-6, "refused when not sprinting");
        send(walker, new UseStaminaAbilityPacket(UseStaminaAbilityPacket.ACTION_LEAP, 80));
        // The walker still has a horizontal speed of 0.3, so the leap is refused and its vertical
        // speed stays at zero.
        assertEquals(0.0D, walker.getDeltaMovement().y, 1.0E-6, "no leap while moving");

        // a leap charged for 4 s costs 55 and flies higher; the older client's leap is always the low one
        ServerPlayer jumper = joinApart(false);
        send(jumper, new UseStaminaAbilityPacket(UseStaminaAbilityPacket.ACTION_LEAP, 80));
        assertEquals(1.02D, jumper.getDeltaMovement().y, 1.0E-6);
        assertEquals(90 - 55, lastSent(jumper, PlayerStaminaSyncPacket.class).currentStamina());
        ServerPlayer oldClient = joinApart(false);
        // This goes through the client send path, passing only the action and no charge. The
        // result is the low 0.82 leap costing 30, against the 1.02 leap costing 55 when a charge
        // of 80 is sent.
        asClient(oldClient, () -> ModNetwork.sendUseStaminaAbility(UseStaminaAbilityPacket.ACTION_LEAP));
        assertEquals(0.82D, oldClient.getDeltaMovement().y, 1.0E-6);
        assertEquals(90 - 30, lastSent(oldClient, PlayerStaminaSyncPacket.class).currentStamina());
    }

    @Test
    void aDashSparesTheFallThatFollowsIt() {
        ServerPlayer player = joinApart(false);
        sprintEast(player);
        dash(player);

        // The first fall returns false and costs no health because a dash preceded it. The
        // identical second fall returns true, so a single fall uses up the protection.
        assertFalse(player.causeFallDamage(12.0F, 1.0F, player.damageSources().fall()));
        assertEquals(player.getMaxHealth(), player.getHealth(), 1.0E-6);
        assertTrue(player.causeFallDamage(12.0F, 1.0F, player.damageSources().fall()));
    }
}
