/*
 * Lists the six forge materials, each tied to one mod ingot item. It maps a stack back to its
 * material by item identity and gives each material a lower-case name derived from its constant.
 */
package net.valmera.forge;

import java.util.Locale;

import net.valmera.registry.ModItems;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public enum ForgeMaterial {
    ABISSALITA("Abissalita", ModItems.ABISSALITA_INGOT.get()),
    AUROTIUM("Aurotium", ModItems.AUROTIUM_INGOT.get()),
    IGNISIUM("Ignisium", ModItems.IGNISIUM_INGOT.get()),
    ORICALCO("Oricalco", ModItems.ORICALCO_INGOT.get()),
    UMBRITA("Umbrita", ModItems.UMBRITA_INGOT.get()),
    ADAMANTITA("Adamantita", ModItems.ADAMANTITA_INGOT.get());

    private final String displayName;
    private final Item item;

    ForgeMaterial(String displayName, Item item) {
        this.displayName = displayName;
        this.item = item;
    }

    public String displayName() {
        return this.displayName;
    }

    public Item item() {
        return this.item;
    }

    public String serializedName() {
        // Uses the root locale so the result is the same on every system; for example, ADAMANTITA
        // gives "adamantita".
        return this.name().toLowerCase(Locale.ROOT);
    }

    public boolean matches(ItemStack stack) {
        return stack.is(this.item);
    }

    /**
     * Returns the first material whose ingot the stack holds, or null for empty or non-material
     * stacks, so callers must handle null.
     */
    public static ForgeMaterial from(ItemStack stack) {
        for (ForgeMaterial material : values()) {
            if (material.matches(stack)) {
                return material;
            }
        }

        return null;
    }
}
