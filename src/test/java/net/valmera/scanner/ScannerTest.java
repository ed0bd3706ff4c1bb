/*
 * Checks the scanner request. With the scanner item in either hand, a scan returns one sync
 * describing the player in view: name, type, race and maximum health rounded up. Without the item,
 * the sync carries no target and an empty name. A scan within 4 ticks of the previous one gets no
 * answer.
 */
package net.valmera.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.network.packet.scanner.ScannerScanRequestPacket;
import net.valmera.network.packet.scanner.ScannerTargetSyncPacket;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ScannerTest extends HostTestSupport {
    private static List<ScannerTargetSyncPacket> scan(ServerPlayer player) {
        send(player, new ScannerScanRequestPacket());
        return sent(player, ScannerTargetSyncPacket.class);
    }

    @Test
    void holdingTheScannerSyncsThePlayerLookedAt() {
        ServerPlayer scanner = join(false);
        ServerPlayer target = join(false);
        // Yaw 0 faces +z, so the target placed 5 blocks along z is straight ahead of the scanner.
        scanner.moveTo(3000.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        target.moveTo(3000.5D, 64.0D, 5.5D, 0.0F, 0.0F);
        scanner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCANNER.get()));
        HOST.tick(5);

        List<ScannerTargetSyncPacket> sent = scan(scanner);

        assertEquals(1, sent.size());
        ScannerTargetSyncPacket sync = sent.get(0);
        assertTrue(sync.hasTarget() && sync.showDetailedStats());
        assertEquals(target.getName().getString(), sync.name());
        assertEquals("minecraft:player", sync.typeId());
        assertEquals(Valmera.PROFILE_SERVICE.read(target).race().name(), sync.race());
        // Maximum health is rounded up to a whole number for the sync.
        assertEquals((int) Math.ceil(target.getMaxHealth()), sync.maxHealth());
    }

    @Test
    void withoutTheScannerNothingIsRevealedAndRequestsAreThrottled() {
        ServerPlayer player = join(false);
        ServerPlayer target = join(false);
        player.moveTo(3010.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        target.moveTo(3010.5D, 64.0D, 5.5D, 0.0F, 0.0F);
        HOST.tick(5);

        List<ScannerTargetSyncPacket> refused = scan(player);
        assertEquals(1, refused.size());
        assertFalse(refused.get(0).hasTarget());
        assertEquals("", refused.get(0).name());

        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.SCANNER.get()));
        // The scanner is now held, so the empty result can only come from the 4-tick limit, since
        // this scan follows the refused one at once.
        assertTrue(scan(player).isEmpty(), "a second scan within 4 ticks is dropped");
        HOST.tick(4);
        // After 4 ticks a scan is answered again, here with the scanner held in the off hand.
        assertTrue(scan(player).get(0).hasTarget(), "the scanner in the off hand works too");
    }
}
