/*
 * Prices a forge operation in lava and XP from the base item, up to one ingot per material slot,
 * and an optional catalyst. It starts from the item's stored snapshot and replays each added ingot
 * on a working copy of the material counts. Costs grow with units already present, with whether an
 * ingot reinforces an effect the item already has, and with the number of distinct effect keys,
 * plus catalyst and per-operation surcharges. Any rejected input, or input that changes nothing,
 * yields ForgeCost.EMPTY.
 */
package net.valmera.forge;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

final class ForgeUpgradeCalculator {
    private ForgeUpgradeCalculator() {
    }

    static ForgeUpgradeSystem.ForgeCost calculateCost(
            ItemStack base,
            List<ItemStack> materialSlots,
            ItemStack catalystInput
    ) {
        ForgeEquipmentCategory category = ForgeEquipmentCategory.from(base);

        if (category == ForgeEquipmentCategory.UNSUPPORTED) {
            return ForgeUpgradeSystem.ForgeCost.EMPTY;
        }

        ForgeUpgradeSystem.ForgeSnapshot snapshot = ForgeUpgradeSystem.readSnapshot(base);
        // A mutable copy of the counts, so later slots see earlier additions; two ingots of one
        // material in the same operation both count toward the cap.
        EnumMap<ForgeMaterial, Integer> working = new EnumMap<>(snapshot.materialCounts());
        Set<String> distinct = distinctEffects(working, category);

        int totalUnits = totalMaterialUnits(working);
        int xp = 0;
        int lava = 0;
        int addedMaterials = 0;

        // Slots beyond the length of the XP cost table are ignored.
        for (int slot = 0; slot < materialSlots.size() && slot < ForgeUpgradeSystem.SLOT_XP_COST.length; slot++) {
            ForgeMaterial material = ForgeMaterial.from(materialSlots.get(slot));

            if (material == null) {
                continue;
            }

            int currentCount = working.getOrDefault(material, 0);

            // A material already at four units, whether stored earlier or added from an earlier
            // slot, voids the whole operation, not just this slot.
            if (currentCount >= 4) {
                return ForgeUpgradeSystem.ForgeCost.EMPTY;
            }

            Set<String> materialEffects = effectKeys(material, category);
            // Counts units of every material, the same one included, that grant an effect this
            // material grants.
            int existingEffectUnits = countEffectUnits(working, category, materialEffects);
            boolean improvesExistingAttribute = existingEffectUnits > 0;

            xp += ForgeUpgradeSystem.SLOT_XP_COST[slot];
            xp += totalUnits / 2;
            // For example, a sword with two ORICALCO (attack_damage) that gains IGNISIUM (also
            // attack_damage) has 2 existing units, adding 2+2*2=6 XP and 2*40=80 lava. A new
            // effect on an item with one distinct effect instead adds 3+1=4 XP and 35 lava.
            xp += improvesExistingAttribute ? 2 + existingEffectUnits * 2 : 3 + distinct.size();

            lava += ForgeUpgradeSystem.SLOT_LAVA_COST[slot];
            // Both resources also grow with the units already present, including those added
            // earlier in this loop.
            lava += totalUnits * 35;
            lava += improvesExistingAttribute ? existingEffectUnits * 40 : distinct.size() * 35;

            working.put(material, currentCount + 1);
            distinct.addAll(materialEffects);
            totalUnits++;
            addedMaterials++;
        }

        ForgeCatalyst oldCatalyst = snapshot.catalyst();
        ForgeCatalyst incomingCatalyst = ForgeCatalyst.from(catalystInput);
        // Reinserting the catalyst already on the item, or inserting none, is not a change.
        boolean catalystChanges = incomingCatalyst != ForgeCatalyst.NONE && incomingCatalyst != oldCatalyst;

        if (catalystChanges) {
            xp += 2;
            xp += incomingCatalyst.xpSurcharge();
            // For example, NETHER_STAR over NONE adds 2+2+|1-0|*2=6 XP plus the distinct-effect
            // count, and 150 lava.
            xp += Math.abs(incomingCatalyst.tier() - oldCatalyst.tier()) * 2;
            xp += distinct.size();
            lava += incomingCatalyst.lavaSurcharge();
        }

        boolean hasChanges = addedMaterials > 0 || catalystChanges;

        if (!hasChanges) {
            return ForgeUpgradeSystem.ForgeCost.EMPTY;
        }

        // Base charge for any change, scaled by earlier operations and by the final
        // distinct-effect count. The first operation on a fresh item with one ingot ends at
        // SLOT_XP_COST[0]+5 XP and SLOT_LAVA_COST[0]+275 lava.
        xp += 1 + snapshot.operations() / 2;
        xp += distinct.size();
        lava += 250;
        lava += snapshot.operations() * 25;
        lava += distinct.size() * 25;

        return new ForgeUpgradeSystem.ForgeCost(
                lava,
                xp,
                addedMaterials,
                catalystChanges,
                distinct.size()
        );
    }

    private static Set<String> effectKeys(ForgeMaterial material, ForgeEquipmentCategory category) {
        Set<String> result = new HashSet<>();

        // Each material grants one effect key, chosen by category, and different materials can
        // share a key; on a sword, IGNISIUM, ORICALCO and ADAMANTITA all give attack_damage.
        switch (material) {
            case ABISSALITA -> result.add(
                    category.isArmor() ? "swim_speed"
                            : category == ForgeEquipmentCategory.TOOL ? "submerged_mining_speed"
                            : category == ForgeEquipmentCategory.SHIELD ? "knockback_resistance"
                            : "attack_speed"
            );

            case AUROTIUM -> result.add(
                    category.isArmor() ? "mining_speed"
                            : category == ForgeEquipmentCategory.TOOL ? "block_break_speed"
                            : category.isRanged() ? "draw_speed"
                            : "attack_speed"
            );

            case IGNISIUM -> result.add(
                    category.isArmor() ? "fire_resistance"
                            : category == ForgeEquipmentCategory.TOOL ? "burning"
                            : "attack_damage"
            );

            case ORICALCO -> result.add(
                    category.isArmor() ? "armor_toughness"
                            : category.isRanged() ? "draw_speed"
                            : "attack_damage"
            );

            case UMBRITA -> result.add(
                    category.isArmor() ? "movement_speed"
                            : category == ForgeEquipmentCategory.TOOL ? "attack_speed"
                            : "critical_chance"
            );

            case ADAMANTITA -> result.add(
                    category.isArmor() ? "armor"
                            : category.isRanged() ? "projectile_damage"
                            : "attack_damage"
            );
        }

        return result;
    }

    private static Set<String> distinctEffects(Map<ForgeMaterial, Integer> counts, ForgeEquipmentCategory category) {
        Set<String> effects = new HashSet<>();

        for (Map.Entry<ForgeMaterial, Integer> entry : counts.entrySet()) {
            // Only materials with a positive count add effects.
            if (entry.getValue() > 0) {
                effects.addAll(effectKeys(entry.getKey(), category));
            }
        }

        return effects;
    }

    private static int countEffectUnits(
            Map<ForgeMaterial, Integer> counts,
            ForgeEquipmentCategory category,
            Set<String> targetEffects
    ) {
        int units = 0;

        for (Map.Entry<ForgeMaterial, Integer> entry : counts.entrySet()) {
            Set<String> effects = effectKeys(entry.getKey(), category);
            boolean sharesEffect = false;

            for (String effect : effects) {
                if (targetEffects.contains(effect)) {
                    sharesEffect = true;
                    break;
                }
            }

            if (sharesEffect) {
                units += entry.getValue();
            }
        }

        return units;
    }

    private static int totalMaterialUnits(Map<ForgeMaterial, Integer> counts) {
        int total = 0;

        for (int count : counts.values()) {
            // Negative counts contribute zero.
            total += Math.max(0, count);
        }

        return total;
    }
}
