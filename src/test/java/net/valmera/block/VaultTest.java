/*
 * Server-side tests of the vault block: a player places it, opens it, moves coin items between the
 * inventory and the vault's balance through numbered vault actions, and breaks it, while strangers
 * and non-operators are kept out. The helpers build each scene in order: standAt gives a player
 * solid ground, placeVault puts the block down, and vaultAction sends an action the way the
 * player's client would. Balances are read from the block entity in gold units and compared with
 * the coin items counted in the inventory.
 */
package net.valmera.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.valmera.HostTestSupport;
import net.valmera.block.entity.VaultBlockEntity;
import net.valmera.economy.CoinType;
import net.valmera.menu.VaultMenu;
import net.valmera.network.BindVaultPayload;
import net.valmera.network.ModNetwork;
import net.valmera.network.OpenVaultBindPayload;
import net.valmera.registry.ModBlocks;
import org.junit.jupiter.api.Test;

class VaultTest extends HostTestSupport {
    /**
     * Sets stone under the target column at y 63 and teleports the player onto its centre at y 64,
     * so each test stands its players on ground at its own x range (5500 and up) away from the
     * other tests.
     */
    private static ServerPlayer standAt(ServerPlayer player, ServerLevel level, int x, int z) {
        level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        player.teleportTo(level, x + 0.5D, 64.0D, z + 0.5D, 0.0F, 0.0F);
        return player;
    }

    /**
     * Puts a vault item in the main hand and uses it at pos, then empties the hand, so later uses
     * of the same helper on the vault act with a bare hand instead of placing a second block. The
     * cast assumes that the block entity found at pos is the vault's.
     */
    private static VaultBlockEntity placeVault(ServerPlayer owner, BlockPos pos) {
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.VAULT_ITEM.get()));
        useMainHandOnTopOf(owner, pos);
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return (VaultBlockEntity) owner.level().getBlockEntity(pos);
    }

    /**
     * Sends the action from inside asClient for this player; as the tests use the numbers, 0
     * deposits every coin, and 2 and 3 withdraw one diamond or one netherite coin.
     */
    private static void vaultAction(ServerPlayer player, int action) {
        asClient(player, () -> ModNetwork.sendVaultAction(action));
    }

    private static int coins(ServerPlayer player, CoinType type) {
        return player.getInventory().countItem(type.item());
    }

    @Test
    void theOwnerPlacesOpensDepositsWithdrawsAndBreaksTheVault() {
        ServerLevel level = HOST.server.overworld();
        ServerPlayer owner = standAt(join(false), level, 5500, 0);
        BlockPos pos = new BlockPos(5501, 64, 0);
        VaultBlockEntity vault = placeVault(owner, pos);
        assertTrue(level.getBlockState(pos).is(ModBlocks.VAULT.get()));
        assertEquals(owner.getGameProfile().getName(), vault.ownerDisplayName());

        useMainHandOnTopOf(owner, pos);
        assertTrue(vault.isOpen());
        // Using the placed vault marks it open at once, but the vault menu replaces the inventory
        // menu only after the opening delay; ten ticks are enough here.
        assertSame(owner.inventoryMenu, owner.containerMenu, "the menu waits for the open animation");
        HOST.tick(10);
        assertInstanceOf(VaultMenu.class, owner.containerMenu);
        assertTrue(told(owner).contains("[screen " + owner.containerMenu.containerId + "] Cofre de " + owner.getGameProfile().getName()));

        owner.getInventory().add(new ItemStack(CoinType.GOLD.item(), 3));
        owner.getInventory().add(new ItemStack(CoinType.DIAMOND.item(), 2));
        owner.getInventory().add(new ItemStack(CoinType.NETHERITE.item(), 1));
        // Action 0 deposits every coin carried: 3 gold, 2 diamond and 1 netherite make 123 units,
        // which with gold at 1 and diamond at 10 (from the withdrawal below) puts netherite at
        // 100.
        vaultAction(owner, 0);
        assertEquals(123, vault.getGoldUnits());
        assertEquals(0, coins(owner, CoinType.GOLD) + coins(owner, CoinType.DIAMOND) + coins(owner, CoinType.NETHERITE));
        // Action 2 takes one diamond coin out: 123 − 10 = 113 units, and the owner now holds one
        // diamond.
        vaultAction(owner, 2);
        assertEquals(113, vault.getGoldUnits());
        assertEquals(1, coins(owner, CoinType.DIAMOND));

        ServerPlayer stranger = standAt(join(false), level, 5502, 1);
        useMainHandOnTopOf(stranger, pos);
        assertTrue(told(stranger).contains("[action bar] Este cofre pertence a " + owner.getGameProfile().getName() + "."));
        // A stranger's use only shows the ownership message in the action bar, and the stranger's
        // break attempt fails, leaving the block in place.
        assertFalse(stranger.gameMode.destroyBlock(pos));
        assertTrue(level.getBlockState(pos).is(ModBlocks.VAULT.get()));

        // Closing the menu closes the vault; the owner then breaks it with 113 units still inside.
        owner.closeContainer();
        assertFalse(vault.isOpen());
        assertTrue(owner.gameMode.destroyBlock(pos));
        assertTrue(level.getBlockState(pos).isAir());
        // Breaking pays the balance back as coins: 113 = 100 + 10 + 3 gives one netherite, one
        // diamond (joining the one withdrawn earlier, hence 2) and three gold.
        assertEquals(1, coins(owner, CoinType.NETHERITE));
        assertEquals(2, coins(owner, CoinType.DIAMOND));
        assertEquals(3, coins(owner, CoinType.GOLD));
    }

    @Test
    void withdrawalsNeedBalanceAndAnOpenVaultAndAnOperatorCanRebindIt() {
        ServerLevel level = HOST.server.overworld();
        ServerPlayer owner = standAt(join(false), level, 5510, 0);
        BlockPos pos = new BlockPos(5511, 64, 0);
        VaultBlockEntity vault = placeVault(owner, pos);
        owner.getInventory().add(new ItemStack(CoinType.GOLD.item(), 5));

        // With no vault menu open, a deposit action leaves the balance at zero.
        vaultAction(owner, 0);
        assertEquals(0, vault.getGoldUnits(), "no vault menu is open");

        // Two uses back to back: the second arrives while the vault is still opening, and the
        // count of screen messages below shows that only one menu was opened.
        useMainHandOnTopOf(owner, pos);
        useMainHandOnTopOf(owner, pos);
        HOST.tick(10);
        assertInstanceOf(VaultMenu.class, owner.containerMenu);
        assertEquals(1, told(owner).stream().filter(line -> line.startsWith("[screen")).count(), "a second use while opening is ignored");
        vaultAction(owner, 0);
        // With 5 units after the deposit, withdrawing a netherite coin (100 units) fails with the
        // insufficient-balance message, and no netherite reaches the inventory.
        vaultAction(owner, 3);
        assertEquals(5, vault.getGoldUnits());
        assertTrue(told(owner).contains("[action bar] Saldo insuficiente para sacar moeda de Netherita."));
        assertEquals(0, coins(owner, CoinType.NETHERITE));

        ServerPlayer op = standAt(join(true), level, 5512, 1);
        // An operator who sneaks while using the vault is sent the bind payload, and the
        // BindVaultPayload sent back rebinds the vault to the given name.
        op.setShiftKeyDown(true);
        useMainHandOnTopOf(op, pos);
        assertNotNull(lastSent(op, OpenVaultBindPayload.class));
        send(op, new BindVaultPayload(pos, "Ninguem"));
        assertEquals("Ninguem", vault.ownerDisplayName());
        assertTrue(told(op).contains("Cofre vinculado a Ninguem."));
        // After the rebind, the former owner's action 1 leaves the balance at 5, even though that
        // player never closed the menu.
        vaultAction(owner, 1);
        assertEquals(5, vault.getGoldUnits(), "the former owner lost access");

        ServerPlayer player = standAt(join(false), level, 5513, 1);
        // A non-operator's bind request is ignored, and the owner stays as the operator set it.
        send(player, new BindVaultPayload(pos, player.getGameProfile().getName()));
        assertEquals("Ninguem", vault.ownerDisplayName(), "only operators bind vaults");
    }
}
