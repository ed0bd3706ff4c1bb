/*
 * Checks the scanner item's HUD panel. An AI-less elf stands four blocks in front of the player,
 * and with no scanner held no panel shows. While the scanner is held, the panel shows the elf's
 * name, type, rounded-up health and a strength line, and it is gone a short time after the hand is
 * emptied.
 */
package net.valmera.client.renderer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.valmera.client.ClientTestSupport;
import net.valmera.entity.monster.ElfEntity;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ScannerHudTest extends ClientTestSupport {
    @Test
    void holdingTheScannerTheHudShowsTheStatsOfTheMobLookedAtUntilItIsPutAway() {
        ServerPlayer player = play(false);
        player.teleportTo(HOST.server.overworld(), 7500.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        ElfEntity elf = ModEntities.ELF.get().create(player.serverLevel());
        // Yaw 0 faces +z, so an elf 4 blocks along z is the mob looked at; no AI keeps it from
        // moving out of view.
        elf.moveTo(7500.5D, 64.0D, 4.5D, 0.0F, 0.0F);
        elf.setNoAi(true);
        player.serverLevel().addFreshEntity(elf);
        // The finally block discards the elf even when an assert fails, so it does not stay in the
        // shared world.
        try {
            tick(6);
            assertFalse(shown().stream().anyMatch(line -> line.startsWith("HP: ")), "no scanner, no panel");

            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCANNER.get()));
            tick(6);
            List<String> hud = shown();
            assertTrue(hud.contains(elf.getName().getString()), hud.toString());
            assertTrue(hud.contains("Tipo: valmera:elf"), hud.toString());
            // Both health values are rounded up, so for example 19.5 of 20 reads "HP: 20/20".
            assertTrue(hud.contains("HP: " + (int) Math.ceil(elf.getHealth()) + "/" + (int) Math.ceil(elf.getMaxHealth())), hud.toString());
            assertTrue(hud.stream().anyMatch(line -> line.startsWith("Força: ")), hud.toString());

            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            tick(12);
            assertFalse(shown().contains("Tipo: valmera:elf"), "the panel fades once the scanner is put away");
        } finally {
            elf.discard();
        }
    }
}
