/*
 * Places vaults through the normal item-use path and then drives their screens. The owner opens
 * the vault screen to deposit and withdraw coins. A sneaking operator opens the owner screen to
 * bind the vault to another name. The vaults sit at x 7200 and 7210, so each test works at its own
 * spot. Every server-side change is followed by a tick before it is checked.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.valmera.Client.screen.VaultOwnerScreen;
import net.valmera.Client.screen.VaultScreen;
import net.valmera.block.entity.VaultBlockEntity;
import net.valmera.client.ClientTestSupport;
import net.valmera.economy.CoinType;
import net.valmera.registry.ModBlocks;
import org.junit.jupiter.api.Test;

class VaultScreensTest extends ClientTestSupport {
    /** The player, standing at (x, 64, 0), right-clicks the top of the block at pos with what the main hand holds. */
    private static void useOnTopOf(ServerPlayer player, BlockPos pos) {
        // The hit lands on the top face of pos, at the bottom centre of the block above it, the
        // way a click on the upper side would.
        BlockHitResult hit = new BlockHitResult(Vec3.atBottomCenterOf(pos.above()), Direction.UP, pos, false);
        player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        tick(1);
    }

    /** The player places a vault next to where it stands (x, 64, 0); the vault is at (x + 1, 64, 0). */
    private static VaultBlockEntity placeVault(ServerPlayer owner, int x) {
        ServerLevel level = HOST.server.overworld();
        // A stone block is laid at y 63 under the player's standing spot before the player is
        // moved there.
        level.setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        owner.teleportTo(level, x + 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        BlockPos pos = new BlockPos(x + 1, 64, 0);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.VAULT_ITEM.get()));
        useOnTopOf(owner, pos);
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (VaultBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void theOwnerDepositsAndWithdrawsCoinsByClickingTheVaultScreen() {
        ServerPlayer owner = play(false);
        VaultBlockEntity vault = placeVault(owner, 7200);
        useOnTopOf(owner, vault.getBlockPos());
        tick(10);
        VaultScreen screen = assertInstanceOf(VaultScreen.class, MC.screen);
        assertTrue(shown().contains("Cofre de " + owner.getGameProfile().getName()), shown().toString());
        // A new vault shows zero for all three coin kinds on its balance line.
        assertTrue(shown().contains("0 N  |  0 D  |  0 O"), shown().toString());

        owner.getInventory().add(new ItemStack(CoinType.GOLD.item(), 3));
        owner.getInventory().add(new ItemStack(CoinType.DIAMOND.item(), 2));
        MC.render();
        MC.clickWidget("Depositar todas");
        tick(1);
        // 3 gold and 2 diamond coins become 23 gold units, so a diamond coin counts as 10 units;
        // the balance line then splits that total back into 2 diamond and 3 gold.
        assertEquals(23, vault.getGoldUnits());
        assertEquals(0, owner.getInventory().countItem(CoinType.GOLD.item()));
        assertTrue(shown().contains("0 N  |  2 D  |  3 O"), shown().toString());

        MC.clickWidget("Sacar diamante");
        tick(1);
        // Withdrawing one diamond coin takes 10 units, from 23 down to 13.
        assertEquals(13, vault.getGoldUnits());
        assertEquals(1, owner.getInventory().countItem(CoinType.DIAMOND.item()));
        MC.render();
        MC.clickWidget("Sacar netherita");
        tick(1);
        // 13 units are not enough for a netherite coin, so the balance stays the same and the same
        // screen stays open.
        assertEquals(13, vault.getGoldUnits(), "not enough for a netherite coin");
        assertSame(screen, MC.screen);
    }

    @Test
    void anOperatorSneakUsingAVaultBindsItToTheNameTypedAndABlankNameIsRefused() {
        ServerPlayer owner = play(false);
        VaultBlockEntity vault = placeVault(owner, 7210);
        ServerPlayer op = play(true);
        op.teleportTo(HOST.server.overworld(), 7210.5D, 64.0D, 1.5D, 0.0F, 0.0F);
        op.setShiftKeyDown(true);
        useOnTopOf(op, vault.getBlockPos());
        // A sneaking operator's use opens the owner screen instead of the vault itself.
        assertInstanceOf(VaultOwnerScreen.class, MC.screen);
        assertTrue(shown().contains("Nome do jogador"), shown().toString());

        MC.clickWidget("Vincular");
        tick(1);
        // Clicking with a blank name leaves the screen open and the owner unchanged.
        assertInstanceOf(VaultOwnerScreen.class, MC.screen, "a blank name binds nothing");
        assertEquals(owner.getGameProfile().getName(), vault.ownerDisplayName());

        MC.typeInto(assertInstanceOf(EditBox.class, MC.findWidget("Nome do jogador")), "Ninguem", true);
        MC.render();
        MC.clickWidget("Vincular");
        tick(1);
        // A non-blank name binds the vault and closes the screen, even though no player of that
        // name has joined.
        assertNull(MC.screen);
        assertEquals("Ninguem", vault.ownerDisplayName());
    }
}
