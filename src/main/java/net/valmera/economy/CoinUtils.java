/*
 * Counts, takes and hands out coins in a player's main inventory and offhand; armor slots are
 * never scanned. A payment converts every coin kind into gold units and removes all coins. The
 * change is then given back split into the largest coins first. give drops whatever the inventory
 * refuses. remove checks the count before shrinking stacks, so it takes either the full amount or
 * nothing.
 */
package net.valmera.economy;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CoinUtils {
    private CoinUtils() {
    }

    public static int count(Player player, CoinType type) {
        int total = 0;
        Inventory inventory = player.getInventory();
        for (ItemStack stack : inventory.items) {
            if (type.matches(stack)) {
                total += stack.getCount();
            }
        }
        for (ItemStack stack : inventory.offhand) {
            if (type.matches(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public static boolean remove(Player player, CoinType type, int amount) {
        if (amount <= 0) {
            return true;
        }
        // The total is checked first, so a shortfall leaves the inventory untouched instead of
        // partly emptied.
        if (count(player, type) < amount) {
            return false;
        }

        int remaining = amount;
        remaining = removeFromList(player.getInventory().items, type, remaining);
        if (remaining > 0) {
            remaining = removeFromList(player.getInventory().offhand, type, remaining);
        }
        // The stacks were shrunk in place, so the inventory is marked changed afterwards.
        player.getInventory().setChanged();
        return remaining == 0;
    }

    public static int totalGoldValue(Player player) {
        int value = 0;
        for (CoinType type : CoinType.values()) {
            // Example: 3 netherite, 2 diamond and 5 gold coins give 300 + 20 + 5 = 325 units.
            value += count(player, type) * type.goldValue();
        }
        return value;
    }

    public static boolean payGoldValue(Player player, int goldValue) {
        if (goldValue <= 0) {
            return true;
        }
        int total = totalGoldValue(player);
        if (total < goldValue) {
            return false;
        }

        // Takes every coin and hands the change back in the fewest coins possible.
        removeAllAndGetGoldValue(player);
        // The change comes from the total measured before removal, so it includes every coin the
        // player held.
        giveNormalized(player, total - goldValue);
        return true;
    }

    public static void giveNormalized(Player player, int goldUnits) {
        if (goldUnits <= 0) {
            return;
        }

        // The split is greedy from the largest coin down. For 278 units: 2 netherite leaves 78,
        // then 7 diamond, then 8 gold.
        int netherite = goldUnits / CoinType.NETHERITE.goldValue();
        goldUnits %= CoinType.NETHERITE.goldValue();
        int diamond = goldUnits / CoinType.DIAMOND.goldValue();
        int gold = goldUnits % CoinType.DIAMOND.goldValue();

        give(player, CoinType.NETHERITE, netherite);
        give(player, CoinType.DIAMOND, diamond);
        give(player, CoinType.GOLD, gold);
    }

    public static int removeAllAndGetGoldValue(Player player) {
        int value = 0;
        for (CoinType type : CoinType.values()) {
            int count = count(player, type);
            // Only coin kinds whose removal succeeded add to the returned value.
            if (count > 0 && remove(player, type, count)) {
                value += count * type.goldValue();
            }
        }
        return value;
    }

    public static void give(Player player, CoinType type, int count) {
        int remaining = count;
        while (remaining > 0) {
            // Large counts are split into stacks no bigger than the item's default max stack size.
            // A stack that addItem reports as not added is dropped at the player instead.
            int amount = Math.min(type.item().getDefaultMaxStackSize(), remaining);
            ItemStack stack = new ItemStack(type.item(), amount);
            if (!player.addItem(stack)) {
                player.drop(stack, false);
            }
            remaining -= amount;
        }
    }

    /**
     * Shrinks matching stacks in list order until the amount is met and returns what is still
     * owed. remove passes that remainder on to the offhand.
     */
    private static int removeFromList(List<ItemStack> stacks, CoinType type, int remaining) {
        for (ItemStack stack : stacks) {
            if (remaining <= 0) {
                break;
            }
            if (!type.matches(stack)) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
        }
        return remaining;
    }
}
