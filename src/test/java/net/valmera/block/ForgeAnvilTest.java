/*
 * Drives the forge anvil as a player would. placeForge puts the block down, lava buckets and empty
 * buckets move lava in and out, and shift-clicks work ForgeAnvilMenu. Each test uses its own x
 * (5600 or 5620) in the shared overworld. The tests check the lava and experience costs of an
 * upgrade, the refusals when either one is short, and what breaking the block drops.
 */
package net.valmera.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.valmera.HostTestSupport;
import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.valmera.forge.ForgeMaterial;
import net.valmera.forge.ForgeUpgradeSystem;
import net.valmera.menu.ForgeAnvilMenu;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ForgeAnvilTest extends HostTestSupport {
    /**
     * Menu index of hotbar slot 0. openWithSwordAndIngot shift-clicks 34 and 35 to move inventory
     * slots 0 and 1 into the forge.
     */
    private static final int HOTBAR_MENU_START = 34;

    /** A player standing at (x, 64, 0) who placed a forge at (x, 64, 3); its extension is at (x, 64, 2). */
    private static ForgeAnvilBlockEntity placeForge(ServerPlayer player, int x) {
        ServerLevel level = HOST.server.overworld();
        // Stone at y 63 gives the player ground to stand on.
        level.setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        // With yaw 0, the player faces south, toward z 3 where the forge goes.
        player.teleportTo(level, x + 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.FORGE_ANVIL_ITEM.get()));
        useMainHandOnTopOf(player, new BlockPos(x, 64, 3));
        return (ForgeAnvilBlockEntity) level.getBlockEntity(new BlockPos(x, 64, 3));
    }

    private static void pourLava(ServerPlayer player, BlockPos pos, int buckets) {
        for (int i = 0; i < buckets; i++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.LAVA_BUCKET));
            // Each lava bucket used on the block adds 1000 to the forge's lava, as the later
            // asserts show.
            useMainHandOnTopOf(player, pos);
        }
    }

    private static ForgeAnvilMenu open(ServerPlayer player, BlockPos pos) {
        // An empty hand makes the click open the menu instead of using an item.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        useMainHandOnTopOf(player, pos);
        HOST.tick(1);
        return assertInstanceOf(ForgeAnvilMenu.class, player.containerMenu);
    }

    /** Opens the forge with an empty hand and shift-clicks a sword and an ingot (hotbar slots 0 and 1) into it. */
    private static ForgeAnvilMenu openWithSwordAndIngot(ServerPlayer player, BlockPos pos) {
        ForgeAnvilMenu menu = open(player, pos);
        player.getInventory().setItem(0, new ItemStack(Items.IRON_SWORD));
        player.getInventory().setItem(1, new ItemStack(ModItems.ADAMANTITA_INGOT.get()));
        menu.clicked(HOTBAR_MENU_START, 0, ClickType.QUICK_MOVE, player);
        menu.clicked(HOTBAR_MENU_START + 1, 0, ClickType.QUICK_MOVE, player);
        HOST.tick(1);
        return menu;
    }

    @Test
    void anUpgradeThroughTheForgeGivesTheResultAndConsumesMaterialsLavaAndExperience() {
        ServerPlayer player = join(false);
        ForgeAnvilBlockEntity forge = placeForge(player, 5600);
        BlockPos pos = forge.getBlockPos();
        assertTrue(HOST.server.overworld().getBlockState(pos.north()).getValue(ForgeAnvilBlock.EXTENSION));
        pourLava(player, pos.north(), 2);
        // Two buckets give 2000 lava, and the empty bucket is handed back.
        assertEquals(2000, forge.getLavaAmount());
        assertTrue(player.getMainHandItem().is(Items.BUCKET));
        player.giveExperienceLevels(10);

        ForgeAnvilMenu menu = openWithSwordAndIngot(player, pos);
        // This sword with one adamantita ingot costs 375 lava and 7 levels.
        assertEquals(375, menu.getForgeCost());
        assertEquals(7, menu.getXpCost());
        // A shift-click on result slot 0 takes the upgraded sword.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);

        // 2000 - 375 = 1625 lava and 10 - 7 = 3 levels remain, and the sword and ingot are used
        // up.
        assertEquals(1625, forge.getLavaAmount());
        assertEquals(3, player.experienceLevel);
        assertTrue(forge.isEmpty());
        ItemStack result = player.getInventory().items.stream().filter(stack -> stack.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        // The result records one adamantita ingot and one operation, and it carries attribute
        // modifiers whose ids start with forge/.
        assertEquals(1, ForgeUpgradeSystem.getStoredMaterialCount(result, ForgeMaterial.ADAMANTITA));
        assertEquals(1, ForgeUpgradeSystem.getStoredOperations(result));
        assertTrue(result.getAttributeModifiers().modifiers().stream()
                .anyMatch(entry -> entry.modifier().id().getPath().startsWith("forge/")));
    }

    @Test
    void theForgeRefusesWithoutLavaOrExperienceGivesLavaBackAndDropsItsContentsWhenBroken() {
        ServerPlayer player = join(false);
        ForgeAnvilBlockEntity forge = placeForge(player, 5620);
        BlockPos pos = forge.getBlockPos();
        ForgeAnvilMenu menu = openWithSwordAndIngot(player, pos);
        // The forge holds no lava yet, so no result appears.
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "no result without enough lava");

        player.closeContainer();
        pourLava(player, pos, 1);
        menu = open(player, pos);
        // One bucket, 1000 lava, covers the 375 cost, so the result shows.
        assertTrue(menu.getSlot(0).getItem().is(Items.IRON_SWORD), "the result shows once the lava is there");
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        // This player has no levels, so taking the result fails and neither lava nor the sword is
        // used.
        assertEquals(1000, forge.getLavaAmount(), "without the experience levels nothing is taken");
        assertTrue(forge.getItem(ForgeAnvilBlockEntity.EQUIPMENT_SLOT).is(Items.IRON_SWORD));
        player.closeContainer();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        // An empty bucket on the forge takes 1000 back as a lava bucket, leaving 0.
        useMainHandOnTopOf(player, pos);
        assertTrue(player.getMainHandItem().is(Items.LAVA_BUCKET));
        assertEquals(0, forge.getLavaAmount());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BUCKET));
        useMainHandOnTopOf(player, pos);
        // With 0 lava, the bucket stays empty.
        assertTrue(player.getMainHandItem().is(Items.BUCKET), "an empty forge gives no lava");

        // Breaking the north extension also removes the main block at pos.
        assertTrue(player.gameMode.destroyBlock(pos.north()));
        ServerLevel level = HOST.server.overworld();
        assertTrue(level.getBlockState(pos).isAir(), "breaking the extension removes the main block");
        // Three item entities lie within one block of pos: the sword, the ingot and the forge
        // item.
        assertEquals(3, level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.0D)).size(), "the sword, the ingot and the forge itself");
    }
}
