/*
 * Checks ForgeUpgradeSystem's pure rules without a world. It covers the lava and XP-level cost of
 * adding materials or a catalyst to a base item, the stored operation count and catalyst, and the
 * cases that give the EMPTY cost or an empty result. The helpers build the four-slot material
 * list.
 */
package net.valmera.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ForgeUpgradeCostTest extends HostTestSupport {
    private static ItemStack ingot(ForgeMaterial material) {
        return new ItemStack(material.item());
    }

    /** The four material slots (top, bottom, left, right) with the given stacks from the top. */
    private static List<ItemStack> slots(ItemStack... stacks) {
        List<ItemStack> slots = new ArrayList<>(List.of(stacks));
        slots.addAll(Collections.nCopies(4 - stacks.length, ItemStack.EMPTY));
        return slots;
    }

    /**
     * Every slot but the given index, 0 to 3, is EMPTY.
     */
    private static List<ItemStack> inSlot(int slot, ItemStack stack) {
        List<ItemStack> slots = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
        slots.set(slot, stack);
        return slots;
    }

    /**
     * Comparing one list shows both values in a failure message.
     */
    private static void assertCost(int lava, int xp, ForgeUpgradeSystem.ForgeCost cost) {
        assertEquals(List.of(lava, xp), List.of(cost.lava(), cost.xpLevels()));
    }

    @Test
    void eachMaterialSlotCostsMoreAndUpgradingAnExistingAttributeAndPastOperationsAddToTheCost() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ItemStack adamantita = ingot(ForgeMaterial.ADAMANTITA);
        // The same ingot costs 25 more lava and one more level for each later slot: 375 and 7 in
        // slot 0, up to 450 and 10 in slot 3.
        assertCost(375, 7, ForgeUpgradeSystem.calculateCost(sword, inSlot(0, adamantita), ItemStack.EMPTY));
        assertCost(400, 8, ForgeUpgradeSystem.calculateCost(sword, inSlot(1, adamantita), ItemStack.EMPTY));
        assertCost(425, 9, ForgeUpgradeSystem.calculateCost(sword, inSlot(2, adamantita), ItemStack.EMPTY));
        assertCost(450, 10, ForgeUpgradeSystem.calculateCost(sword, inSlot(3, adamantita), ItemStack.EMPTY));

        // Two ingots in slots 0 and 1 cost 575 lava and 14 levels, count as two added materials,
        // and give a single resulting attribute.
        ForgeUpgradeSystem.ForgeCost twice = ForgeUpgradeSystem.calculateCost(sword, slots(adamantita, adamantita), ItemStack.EMPTY);
        assertCost(575, 14, twice);
        assertEquals(2, twice.addedMaterials());
        assertEquals(1, twice.resultingAttributeCount());

        // The forged sword records one operation. An ignisium ingot in slot 0 then costs 475 and
        // 8, against 375 and 7 for adamantita on the plain sword.
        ItemStack forged = ForgeUpgradeSystem.createResult(sword, inSlot(0, adamantita), ItemStack.EMPTY);
        assertEquals(1, ForgeUpgradeSystem.getStoredOperations(forged));
        assertCost(475, 8, ForgeUpgradeSystem.calculateCost(forged, inSlot(0, ingot(ForgeMaterial.IGNISIUM)), ItemStack.EMPTY));

        // A catalyst with no materials still counts as a change and costs 400 lava and 7 levels.
        ForgeUpgradeSystem.ForgeCost catalyst = ForgeUpgradeSystem.calculateCost(sword, slots(), new ItemStack(Items.NETHER_STAR));
        assertCost(400, 7, catalyst);
        assertTrue(catalyst.catalystChanges() && catalyst.hasChanges());
        ItemStack starred = ForgeUpgradeSystem.createResult(sword, slots(), new ItemStack(Items.NETHER_STAR));
        assertEquals(ForgeCatalyst.NETHER_STAR, ForgeUpgradeSystem.getStoredCatalyst(starred));
        // A stack of the catalyst the item already stores is not consumed.
        assertFalse(ForgeUpgradeSystem.catalystWillBeConsumed(starred, new ItemStack(Items.NETHER_STAR)));
    }

    @Test
    void theForgeRefusesAFifthUnitUnsupportedBasesAndNoChange() {
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        ItemStack adamantita = ingot(ForgeMaterial.ADAMANTITA);
        // Four adamantita units are stored. A fifth unit then gives the EMPTY cost, and
        // createResult returns an empty stack.
        ItemStack maxed = ForgeUpgradeSystem.createResult(sword, slots(adamantita, adamantita, adamantita, adamantita), ItemStack.EMPTY);
        assertEquals(4, ForgeUpgradeSystem.getStoredMaterialCount(maxed, ForgeMaterial.ADAMANTITA));
        assertEquals(ForgeUpgradeSystem.ForgeCost.EMPTY, ForgeUpgradeSystem.calculateCost(maxed, inSlot(0, adamantita), ItemStack.EMPTY));
        assertTrue(ForgeUpgradeSystem.createResult(maxed, inSlot(0, adamantita), ItemStack.EMPTY).isEmpty());

        // Bread is not a base, the mod's own sword is refused by isForgeBase, and an apple in a
        // slot is not a material, so all give EMPTY.
        assertEquals(ForgeUpgradeSystem.ForgeCost.EMPTY, ForgeUpgradeSystem.calculateCost(new ItemStack(Items.BREAD), inSlot(0, adamantita), ItemStack.EMPTY));
        assertFalse(ForgeUpgradeSystem.isForgeBase(new ItemStack(ModItems.ADAMANTITA_SWORD.get())), "the mod's own gear is not forged");
        assertEquals(ForgeUpgradeSystem.ForgeCost.EMPTY, ForgeUpgradeSystem.calculateCost(sword, slots(new ItemStack(Items.APPLE)), ItemStack.EMPTY));
        ItemStack starred = ForgeUpgradeSystem.createResult(sword, slots(), new ItemStack(Items.NETHER_STAR));
        // Offering the stored catalyst again with no materials leaves nothing to apply.
        assertFalse(ForgeUpgradeSystem.canApplyChanges(starred, slots(), new ItemStack(Items.NETHER_STAR)), "the same catalyst again changes nothing");
    }
}
