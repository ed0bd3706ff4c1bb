/*
 * Fixed set of coin kinds, each pairing a display label with its worth in gold units and a
 * registered item. CoinUtils uses goldValue to convert counts and matches to find coins.
 */
package net.valmera.economy;

import net.valmera.registry.ModItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum CoinType {
    /**
     * Worth is counted in gold units, so one diamond coin equals 10 gold and one netherite coin
     * equals 100.
     */
    GOLD("Ouro", 1),
    DIAMOND("Diamante", 10),
    NETHERITE("Netherita", 100);

    private final String displayName;
    private final int goldValue;

    CoinType(String displayName, int goldValue) {
        this.displayName = displayName;
        this.goldValue = goldValue;
    }

    public String displayName() {
        return displayName;
    }

    public int goldValue() {
        return goldValue;
    }

    public Item item() {
        return switch (this) {
            case GOLD -> ModItems.GOLD_COIN.get();
            case DIAMOND -> ModItems.DIAMOND_COIN.get();
            case NETHERITE -> ModItems.NETHERITE_COIN.get();
        };
    }

    public boolean matches(ItemStack stack) {
        return stack.is(item());
    }
}
