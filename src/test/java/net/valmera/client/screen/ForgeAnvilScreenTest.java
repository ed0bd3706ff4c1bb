/*
 * Drives the forge anvil end to end: places it, fills it with a lava bucket, opens its screen and
 * shift-clicks a sword and an adamantite ingot into it. It checks the lava and XP costs drawn, the
 * upgraded result and the screen area reported to the JEI plugin. Taking the result is then
 * checked on the server: the levels spent, the material stored in the sword, the lava line back at
 * zero and the empty result slot.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.valmera.Client.screen.ForgeAnvilScreen;
import net.valmera.client.ClientTestSupport;
import net.valmera.compat.jei.AstralisJeiPlugin;
import net.valmera.forge.ForgeMaterial;
import net.valmera.forge.ForgeUpgradeSystem;
import net.valmera.menu.ForgeAnvilMenu;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ForgeAnvilScreenTest extends ClientTestSupport {
    private static void useOnTopOf(ServerPlayer player, BlockPos pos) {
        // Clicks the top face of pos with the hit point at that face; into an empty pos a held
        // block is placed, and once the anvil stands there, later calls use it. The tick lets the
        // outcome reach the client.
        BlockHitResult hit = new BlockHitResult(Vec3.atBottomCenterOf(pos.above()), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        tick(1);
    }

    /** Clicks the middle of a slot of the open container screen, with shift held if asked. */
    private static void clickSlot(ForgeAnvilScreen screen, Slot slot, boolean shift) {
        // Shift is held only around the click itself and released before the tick.
        if (shift) {
            MC.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
        // Slot x and y are relative to the screen's top-left, and +8 aims at the middle of the
        // 16-pixel slot.
        MC.mouseClick(screen.getGuiLeft() + slot.x + 8, screen.getGuiTop() + slot.y + 8, 0);
        if (shift) {
            MC.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
        tick(1);
    }

    @Test
    void theForgeScreenShowsCostsAndResultAndItsMaterialPanelIsKeptClearOfJei() {
        ServerPlayer player = play(false);
        ServerLevel level = HOST.server.overworld();
        level.setBlock(new BlockPos(7300, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        player.teleportTo(level, 7300.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        BlockPos pos = new BlockPos(7300, 64, 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.FORGE_ANVIL_ITEM.get()));
        useOnTopOf(player, pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LAVA_BUCKET));
        useOnTopOf(player, pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Ten levels before opening; the 7-level cost below leaves 3 once the result is taken.
        player.giveExperienceLevels(10);
        useOnTopOf(player, pos);
        ForgeAnvilScreen screen = assertInstanceOf(ForgeAnvilScreen.class, MC.screen);
        ForgeAnvilMenu menu = screen.getMenu();
        // The lava line reads 0 mB with nothing in, 375 mB with sword and ingot, and 0 again after
        // taking the result, so it tracks the pending upgrade's cost rather than the tank.
        assertTrue(shown().contains("Lava: 0 mB"), shown().toString());

        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        player.getInventory().setItem(1, new ItemStack(ModItems.ADAMANTITA_INGOT.get()));
        // The hotbar is the last 9 menu slots, so inventory positions 0 and 1 map to hotbar and
        // hotbar + 1; shift-clicking moves them into the anvil.
        int hotbar = menu.slots.size() - 9;
        clickSlot(screen, menu.getSlot(hotbar), true);
        clickSlot(screen, menu.getSlot(hotbar + 1), true);
        List<String> drawn = shown();
        assertTrue(drawn.contains("Lava: 375 mB"), drawn.toString());
        assertTrue(drawn.contains("XP: 7 níveis"), drawn.toString());
        // Menu slot 0 is the result slot.
        assertTrue(menu.getSlot(0).getItem().is(Items.IRON_SWORD), "the result slot shows the upgraded sword");

        // Clicks a fixed point 238 across and 18 down from the screen's top-left; a line starting
        // with "Categoria: " must then be drawn.
        MC.mouseClick(screen.getGuiLeft() + 238, screen.getGuiTop() + 18, 0);
        assertTrue(shown().stream().anyMatch(line -> line.startsWith("Categoria: ")), shown().toString());

        List<IGuiContainerHandler<ForgeAnvilScreen>> handlers = new ArrayList<>();
        // An anonymous registration collects the handler the JEI plugin registers and checks it
        // targets ForgeAnvilScreen; handlers.get(0) relies on one having been added.
        new AstralisJeiPlugin().registerGuiHandlers(new IGuiHandlerRegistration() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
                assertEquals(ForgeAnvilScreen.class, guiClass);
                handlers.add((IGuiContainerHandler<ForgeAnvilScreen>) guiHandler);
            }
        });
        List<Rect2i> areas = handlers.get(0).getGuiExtraAreas(screen);
        assertEquals(1, areas.size());
        Rect2i area = areas.get(0);
        // The single extra area starts 256 right of the screen's left edge, at its top, and is 184
        // wide and 256 tall, so JEI keeps its overlays out of that region beside the main screen.
        assertEquals(screen.getGuiLeft() + 256, area.getX());
        assertEquals(screen.getGuiTop(), area.getY());
        assertEquals(184, area.getWidth());
        assertEquals(256, area.getHeight());

        // Shift-clicking the result takes it into the inventory: 10 - 7 = 3 levels remain, the
        // sword stores one adamantite, and with no inputs left the lava line returns to 0 mB.
        clickSlot(screen, menu.getSlot(0), true);
        assertEquals(3, player.experienceLevel);
        ItemStack result = player.getInventory().items.stream().filter(stack -> stack.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        assertEquals(1, ForgeUpgradeSystem.getStoredMaterialCount(result, ForgeMaterial.ADAMANTITA));
        assertTrue(shown().contains("Lava: 0 mB"), shown().toString());
        assertFalse(menu.getSlot(0).hasItem());
    }
}
