/*
 * Lists the catalysts the forge accepts, each with a display name, an item, a tier, a multiplier
 * and lava and XP surcharges. NONE stands for an empty catalyst slot and is matched by an empty
 * stack. Catalysts convert to and from item stacks and to and from a registry-id string, where
 * NONE is written as an empty string.
 */
package net.valmera.forge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public enum ForgeCatalyst {
    NONE("Nenhum", Items.AIR, 0, 1.00D, 0, 0),
    NETHER_STAR("Nether Star", Items.NETHER_STAR, 1, 1.25D, 150, 2);

    private final String displayName;
    private final Item item;
    private final int tier;
    private final double multiplier;
    private final int lavaSurcharge;
    private final int xpSurcharge;

    ForgeCatalyst(String displayName, Item item, int tier, double multiplier, int lavaSurcharge, int xpSurcharge) {
        this.displayName = displayName;
        this.item = item;
        this.tier = tier;
        this.multiplier = multiplier;
        this.lavaSurcharge = lavaSurcharge;
        this.xpSurcharge = xpSurcharge;
    }

    public String displayName() {
        return this.displayName;
    }

    public Item item() {
        return this.item;
    }

    public int tier() {
        return this.tier;
    }

    public double multiplier() {
        return this.multiplier;
    }

    public int lavaSurcharge() {
        return this.lavaSurcharge;
    }

    public int xpSurcharge() {
        return this.xpSurcharge;
    }

    public boolean matches(ItemStack stack) {
        // NONE matches only an empty stack, because its item is air; every other catalyst matches
        // by item.
        return this == NONE ? stack.isEmpty() : stack.is(this.item);
    }

    public ItemStack asStack() {
        // NONE yields the shared empty stack; the others yield a fresh one-item stack.
        return this == NONE ? ItemStack.EMPTY : new ItemStack(this.item);
    }

    public String serializedId() {
        if (this == NONE) {
            return "";
        }

        return BuiltInRegistries.ITEM.getKey(this.item).toString();
    }

    /**
     * NONE is skipped in the loop, so a non-empty stack of an unrecognised item falls through to
     * NONE instead of being compared against air.
     */
    public static ForgeCatalyst from(ItemStack stack) {
        if (stack.isEmpty()) {
            return NONE;
        }

        for (ForgeCatalyst catalyst : values()) {
            if (catalyst != NONE && catalyst.matches(stack)) {
                return catalyst;
            }
        }

        return NONE;
    }

    /**
     * Reverses serializedId. Blank, unparsable or unregistered ids all give NONE, and the empty
     * string written for NONE reads back as NONE.
     */
    public static ForgeCatalyst fromSerializedId(String id) {
        if (id == null || id.isBlank()) {
            return NONE;
        }

        ResourceLocation location = ResourceLocation.tryParse(id);

        if (location == null) {
            return NONE;
        }

        Item item = BuiltInRegistries.ITEM.get(location);

        for (ForgeCatalyst catalyst : values()) {
            if (catalyst.item == item) {
                return catalyst;
            }
        }

        return NONE;
    }
}
