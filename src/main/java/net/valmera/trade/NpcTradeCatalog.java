/*
 * Builds the food list NPCs sell, with one Offer per registered item that has food properties.
 * Each offer is priced from nutrition and saturation and tagged with one of four buffs derived
 * from its id. allOffers rebuilds the catalog from the item registry on every call and sorts it by
 * id string, while fromCookOffer wraps one stack with its own price and stock. isValidOffer checks
 * an item, price and buff against that rebuilt catalog.
 */
package net.valmera.trade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Food catalog used by NPC trades. */
public final class NpcTradeCatalog {
    public static final int OFFERS_PER_PAGE = 6;

    private NpcTradeCatalog() {
    }

    public static List<Offer> allOffers() {
        return buildOffers();
    }

    public static List<Offer> fromCookOffer(ItemStack stack, int priceGold, int stock) {
        // Returns an empty list for null, empty or non-food stacks, or a non-positive price or
        // stock.
        if (stack == null || stack.isEmpty() || priceGold <= 0 || stock <= 0 || !isFood(stack)) {
            return List.of();
        }

        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return List.of(new Offer(itemId, Math.max(1, priceGold), buffIdFor(itemId), stock));
    }

    private static List<Offer> buildOffers() {
        List<Offer> offers = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item == Items.AIR) continue;
            ItemStack stack = item.getDefaultInstance();
            FoodProperties food = foodProperties(stack);
            if (food == null) continue;

            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            int price = priceForFood(food);
            // Stock -1 marks a catalog offer as unlimited.
            offers.add(new Offer(id, price, buffIdFor(id), -1));
        }
        // Sorting by id string gives a stable page order; the copy cannot be modified.
        offers.sort(Comparator.comparing(offer -> offer.itemId().toString()));
        return List.copyOf(offers);
    }

    public static boolean isFood(ItemStack stack) {
        return foodProperties(stack) != null;
    }

    public static int buffIdFor(ResourceLocation itemId) {
        // floorMod keeps the result in 0 to 3 even when the hash is negative.
        return Math.floorMod(itemId.toString().hashCode(), 4);
    }

    private static int priceForFood(FoodProperties food) {
        // Example: nutrition 4 and saturation 2.4 give ceil(8.8 / 3) = 3. Prices are clamped to 1
        // through 9.
        return Math.max(1, Math.min(9, (int) Math.ceil((food.nutrition() + food.saturation() * 2.0F) / 3.0F)));
    }

    private static FoodProperties foodProperties(ItemStack stack) {
        try {
            return stack.getFoodProperties(null);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static boolean isValidOffer(ResourceLocation itemId, int expectedPrice, int expectedBuff) {
        // Stock is not compared, so a cook offer matches whenever its price equals the computed
        // catalog price.
        return allOffers().stream().anyMatch(offer -> offer.itemId().equals(itemId)
                && offer.priceGold() == expectedPrice
                && offer.buffId() == expectedBuff);
    }

    public record Offer(ResourceLocation itemId, int priceGold, int buffId, int stock) {
        public Offer(ResourceLocation itemId, int priceGold, int buffId) {
            this(itemId, priceGold, buffId, -1);
        }

        public ItemStack createStack() {
            return new ItemStack(BuiltInRegistries.ITEM.get(itemId));
        }

        public boolean hasLimitedStock() {
            return stock >= 0;
        }

        public String stockText() {
            return stock < 0 ? "∞" : String.valueOf(stock);
        }

        public String buffName() {
            return switch (buffId) {
                case 0 -> "Regeneração";
                case 1 -> "Resistência";
                case 2 -> "Velocidade";
                // Buff id 3, and any value outside 0 to 3, maps here.
                default -> "Força";
            };
        }
    }
}
