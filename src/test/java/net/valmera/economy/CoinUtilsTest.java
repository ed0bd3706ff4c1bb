/*
 * Checks CoinUtils' purse arithmetic for gold, diamond and netherite coins, which the totals here
 * price at 1, 10 and 100 gold. A payment succeeds only if the whole purse covers it, and it then
 * returns the change in the fewest coins. A refused payment or removal leaves the purse untouched.
 */
package net.valmera.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

class CoinUtilsTest extends HostTestSupport {
    private static List<Integer> purse(ServerPlayer player) {
        return List.of(CoinUtils.count(player, CoinType.GOLD), CoinUtils.count(player, CoinType.DIAMOND), CoinUtils.count(player, CoinType.NETHERITE));
    }

    @Test
    void payingTakesEveryCoinAndGivesTheChangeBackInTheFewestCoins() {
        ServerPlayer player = join(false);
        player.getInventory().add(new ItemStack(CoinType.GOLD.item(), 2));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(CoinType.NETHERITE.item()));
        // Two gold plus one netherite in the off hand: 2 + 100 = 102.
        assertEquals(102, CoinUtils.totalGoldValue(player));

        assertTrue(CoinUtils.payGoldValue(player, 15));
        // 102 - 15 = 87 comes back as 8 diamonds and 7 gold, and the off-hand netherite is spent.
        assertEquals(List.of(7, 8, 0), purse(player));
        assertTrue(player.getOffhandItem().isEmpty());

        assertTrue(CoinUtils.payGoldValue(player, 0));
        assertEquals(List.of(7, 8, 0), purse(player));
    }

    @Test
    void payingMoreThanThePurseHoldsIsRefusedAndTakesNothing() {
        ServerPlayer player = join(false);
        player.getInventory().add(new ItemStack(CoinType.DIAMOND.item(), 3));
        player.getInventory().add(new ItemStack(CoinType.GOLD.item(), 9));

        assertFalse(CoinUtils.payGoldValue(player, 40));
        // The purse is worth 9 + 3 × 10 = 39, short of 40.
        assertEquals(List.of(9, 3, 0), purse(player));
        assertFalse(CoinUtils.remove(player, CoinType.DIAMOND, 4));
        assertEquals(List.of(9, 3, 0), purse(player));

        CoinUtils.giveNormalized(player, 6500);
        assertEquals(65, CoinUtils.count(player, CoinType.NETHERITE), "more than a stack is split over stacks");
        // The 39 already held stays, so the total is 6500 + 39 = 6539.
        assertEquals(6539, CoinUtils.totalGoldValue(player));
    }
}
