/*
 * Keeps the Astral Forge upgrade state in one compound under the item's custom data, and rebuilds
 * the item's attribute modifiers, lore and glint from it. readSnapshot parses that compound into
 * counts, a catalyst, an operation count and the XP spent. createResult gets the cost from
 * ForgeUpgradeCalculator, adds one unit per material slot, rebuilds the modifiers and lore from
 * the full counts, and stores the item's earlier glint override. removeAllUpgrades strips all of
 * this, restores that glint and returns the stored materials and catalyst as refunds. getBonus and
 * totalEquippedBonus read doubles from the same compound.
 */
package net.valmera.forge;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;

/**
 * Estado persistente, calculos e resultado da Forja Astral.
 *
 * <p>Material novo sempre entra como nivel I. Um segundo material igual cria nivel II, e assim por diante,
 * com limite de quatro unidades por material.</p>
 */
public final class ForgeUpgradeSystem {

    static final int BASE_LAVA_COST = 250;
    /**
     * createResult enforces this limit per material: if any slot would take a material past four
     * stored units, the whole result is empty rather than partly applied.
     */
    static final int MAX_UNITS_PER_MATERIAL = 4;
    static final int[] SLOT_LAVA_COST = new int[] { 100, 125, 150, 175 };
    static final int[] SLOT_XP_COST = new int[] { 2, 3, 4, 5 };

    /**
     * All forge state lives under this one key in the item's custom data, so disassembly can drop
     * it with a single remove while keeping other custom data.
     */
    private static final String ROOT_KEY = "astralis_forge";
    private static final String MATERIALS_KEY = "materials";
    private static final String CATALYST_KEY = "catalyst";
    private static final String CATEGORY_KEY = "category";
    private static final String OPERATIONS_KEY = "operations";
    private static final String XP_SPENT_KEY = "xp_spent";
    /**
     * These record the glint override the item had before its first forge, so disassembly can
     * restore it; a present flag of false means the item had no override at all.
     */
    private static final String ORIGINAL_GLINT_PRESENT_KEY = "original_glint_present";
    private static final String ORIGINAL_GLINT_VALUE_KEY = "original_glint_value";
    /**
     * A modifier counts as forge-owned only if its id is in the valmera namespace and its path
     * starts with this prefix; such entries are dropped before each rebuild and on disassembly.
     */
    private static final String MODIFIER_PREFIX = "forge/";

    /**
     * getBonus reads a double stored under whatever key it is given, so a key with no entry in the
     * forge compound yields 0.
     */
    public static final String MAGNETISM = "magnetism";
    public static final String LOOT_CHANCE = "loot_chance";
    public static final String PROJECTILE_DAMAGE = "projectile_damage";
    public static final String CRITICAL_CHANCE = "critical_chance";
    public static final String GUARD_REDUCTION = "guard_reduction";
    public static final String DRAW_SPEED = "draw_speed";

    private ForgeUpgradeSystem() {
    }

    /**
     * Empty stacks and any item in the valmera namespace are rejected, so the mod's own items can
     * never be forge bases; otherwise the equipment category decides.
     */
    public static boolean isForgeBase(final ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        final String namespace = BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace();
        if ("valmera".equals(namespace)) {
            return false;
        }

        return ForgeEquipmentCategory.from(stack) != ForgeEquipmentCategory.UNSUPPORTED;
    }

    public static boolean isMaterial(final ItemStack stack) {
        return ForgeMaterial.from(stack) != null;
    }

    /**
     * An empty stack is accepted, so an empty catalyst slot counts as valid input.
     */
    public static boolean isCatalyst(final ItemStack stack) {
        return stack.isEmpty() || ForgeCatalyst.from(stack) != ForgeCatalyst.NONE;
    }

    /**
     * Only stored material units or a stored catalyst count as upgrades; an operation count or
     * spent XP alone does not.
     */
    public static boolean hasUpgrades(final ItemStack stack) {
        final ForgeSnapshot snapshot = readSnapshot(stack);
        return snapshot.totalMaterialUnits() > 0 || snapshot.catalyst() != ForgeCatalyst.NONE;
    }

    /**
     * With no forge compound this gives empty counts, catalyst NONE and zeros. Stored negatives
     * are clamped to 0, and materials at 0 are left out, so the map holds only positive counts.
     * Keys that match no ForgeMaterial are ignored because the loop walks the enum, not the tag.
     */
    public static ForgeSnapshot readSnapshot(final ItemStack stack) {
        final EnumMap<ForgeMaterial, Integer> counts = new EnumMap<>(ForgeMaterial.class);
        ForgeCatalyst catalyst = ForgeCatalyst.NONE;
        int operations = 0;
        int xpSpent = 0;

        final CompoundTag forge = getForgeData(stack);
        if (forge != null) {
            final CompoundTag materials = forge.getCompound(MATERIALS_KEY);
            for (final ForgeMaterial material : ForgeMaterial.values()) {
                final int count = Math.max(0, materials.getInt(material.serializedName()));
                if (count > 0) {
                    counts.put(material, count);
                }
            }

            catalyst = ForgeCatalyst.fromSerializedId(forge.getString(CATALYST_KEY));
            operations = Math.max(0, forge.getInt(OPERATIONS_KEY));
            xpSpent = Math.max(0, forge.getInt(XP_SPENT_KEY));
        }

        return new ForgeSnapshot(counts, catalyst, operations, xpSpent);
    }

    public static int getStoredMaterialCount(final ItemStack stack, final ForgeMaterial material) {
        return readSnapshot(stack).materialCounts().getOrDefault(material, 0);
    }

    /**
     * Counts distinct effect keys, not units: for example, three ADAMANTITA units on armor all map
     * to "adamantita_armor", so this returns 1.
     */
    public static int getStoredAttributeCount(final ItemStack stack) {
        final ForgeEquipmentCategory category = ForgeEquipmentCategory.from(stack);
        if (category == ForgeEquipmentCategory.UNSUPPORTED) {
            return 0;
        }
        return distinctEffects(readSnapshot(stack).materialCounts(), category).size();
    }

    public static int getStoredOperations(final ItemStack stack) {
        return readSnapshot(stack).operations();
    }

    public static ForgeCatalyst getStoredCatalyst(final ItemStack stack) {
        return readSnapshot(stack).catalyst();
    }

    /**
     * A recognised catalyst in the input slot overrides the stored one; an empty or unrecognised
     * input falls back to what the base already holds.
     */
    public static ForgeCatalyst getEffectiveCatalyst(final ItemStack base, final ItemStack catalystInput) {
        final ForgeCatalyst incoming = ForgeCatalyst.from(catalystInput);
        return incoming != ForgeCatalyst.NONE ? incoming : getStoredCatalyst(base);
    }

    /**
     * Inserting the catalyst the item already holds is not a change, so it is not consumed and
     * stays in its slot.
     */
    public static boolean catalystWillBeConsumed(final ItemStack base, final ItemStack catalystInput) {
        final ForgeCatalyst incoming = ForgeCatalyst.from(catalystInput);
        return incoming != ForgeCatalyst.NONE && incoming != getStoredCatalyst(base);
    }

    /**
     * When a different catalyst replaces a stored one, the old catalyst comes back as a stack. The
     * result is empty if nothing was stored or the input causes no change.
     */
    public static ItemStack getReplacedCatalystStack(final ItemStack base, final ItemStack catalystInput) {
        final ForgeCatalyst oldCatalyst = getStoredCatalyst(base);
        final ForgeCatalyst incoming = ForgeCatalyst.from(catalystInput);
        if (incoming != ForgeCatalyst.NONE && incoming != oldCatalyst && oldCatalyst != ForgeCatalyst.NONE) {
            return oldCatalyst.asStack();
        }
        return ItemStack.EMPTY;
    }

    public static double catalystMultiplier(final ItemStack catalystInput) {
        return ForgeCatalyst.from(catalystInput).multiplier();
    }

    /**
     * Unlike catalystMultiplier, this falls back to the stored catalyst, so the value matches what
     * createResult will apply.
     */
    public static double effectiveCatalystMultiplier(final ItemStack base, final ItemStack catalystInput) {
        return getEffectiveCatalyst(base, catalystInput).multiplier();
    }

    public static ForgeCost calculateCost(
        final ItemStack base,
        final List<ItemStack> materialSlots,
        final ItemStack catalystInput) {
        return ForgeUpgradeCalculator.calculateCost(base, materialSlots, catalystInput);
    }

    public static boolean canApplyChanges(
        final ItemStack base,
        final List<ItemStack> materialSlots,
        final ItemStack catalystInput) {
        return calculateCost(base, materialSlots, catalystInput).hasChanges();
    }

    /**
     * Returns an empty stack for an unsupported base or when the calculator reports no changes.
     * Each recognised material stack adds exactly one unit whatever its stack count, and
     * unrecognised stacks are skipped. Example: stored AUROTIUM 3 plus two AUROTIUM slots reaches
     * 4, then 5, so the result is empty.
     */
    public static ItemStack createResult(
        final ItemStack base,
        final List<ItemStack> materialStacks,
        final ItemStack catalystInput) {
        final ForgeEquipmentCategory category = ForgeEquipmentCategory.from(base);
        final ForgeCost cost = calculateCost(base, materialStacks, catalystInput);
        if (category == ForgeEquipmentCategory.UNSUPPORTED || !cost.hasChanges()) {
            return ItemStack.EMPTY;
        }

        final ForgeSnapshot current = readSnapshot(base);
        final EnumMap<ForgeMaterial, Integer> materialCounts = new EnumMap<>(current.materialCounts());

        for (final ItemStack material : materialStacks) {
            final ForgeMaterial resolved = ForgeMaterial.from(material);
            if (resolved == null) {
                continue;
            }
            final int next = materialCounts.getOrDefault(resolved, 0) + 1;
            if (next > MAX_UNITS_PER_MATERIAL) {
                return ItemStack.EMPTY;
            }
            materialCounts.put(resolved, next);
        }

        // One multiplier applies to every material, including units stored earlier, because the
        // effects are rebuilt from the total counts.
        final ForgeCatalyst catalyst = getEffectiveCatalyst(base, catalystInput);
        final double multiplier = catalyst.multiplier();
        // Working on a copy of count 1 leaves the input stack untouched and yields a single item.
        final ItemStack result = base.copy();
        result.setCount(1);

        // Other mods' custom data keys are kept, since only ROOT_KEY is replaced when the tag is
        // written back.
        final CompoundTag customData = result.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A fresh compound replaces the old one, so only the keys written in this call survive,
        // including anything applyMaterial puts there. That is why the glint keys are carried over
        // explicitly below.
        final CompoundTag forge = new CompoundTag();
        final CompoundTag materialTag = new CompoundTag();
        for (final Map.Entry<ForgeMaterial, Integer> entry : materialCounts.entrySet()) {
            materialTag.putInt(entry.getKey().serializedName(), entry.getValue());
        }

        forge.putString(CATEGORY_KEY, category.name().toLowerCase(Locale.ROOT));
        forge.put(MATERIALS_KEY, materialTag);
        forge.putString(CATALYST_KEY, catalyst.serializedId());
        forge.putInt(OPERATIONS_KEY, current.operations() + 1);
        // XP spent builds up across operations, adding this operation's cost to the stored total.
        forge.putInt(XP_SPENT_KEY, current.xpSpent() + cost.xpLevels());

        // The original glint is captured only on the first forge. Later forges must copy it
        // forward, because every result has its glint forced on, so reading the component again
        // would record true.
        final CompoundTag previousForge = getForgeData(base);
        if (previousForge != null && previousForge.contains(ORIGINAL_GLINT_PRESENT_KEY)) {
            forge.putBoolean(ORIGINAL_GLINT_PRESENT_KEY, previousForge.getBoolean(ORIGINAL_GLINT_PRESENT_KEY));
            forge.putBoolean(ORIGINAL_GLINT_VALUE_KEY, previousForge.getBoolean(ORIGINAL_GLINT_VALUE_KEY));
        } else {
            final Boolean originalGlint = base.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
            forge.putBoolean(ORIGINAL_GLINT_PRESENT_KEY, originalGlint != null);
            if (originalGlint != null) {
                forge.putBoolean(ORIGINAL_GLINT_VALUE_KEY, originalGlint);
            }
        }

        // Forge-owned modifiers are dropped before being re-added from the full counts, so
        // repeated forging does not stack duplicate modifiers; the item's other modifiers are
        // kept.
        final ItemAttributeModifiers existingModifiers =
            result.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        final ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        for (final ItemAttributeModifiers.Entry entry : existingModifiers.modifiers()) {
            final ResourceLocation id = entry.modifier().id();
            if ("valmera".equals(id.getNamespace()) && id.getPath().startsWith(MODIFIER_PREFIX)) {
                continue;
            }
            builder.add(entry.attribute(), entry.modifier(), entry.slot());
        }

        // Earlier forge lore lines are removed by text prefix and the other lore is kept. The
        // fresh forge header then goes after it.
        final List<Component> lore = getNonForgeLore(base);
        lore.add(Component.literal("Forja Astral • " + category.displayName()).withStyle(ChatFormatting.GOLD));
        lore.add(Component.literal(
                "Atributos distintos: "
                    + distinctEffects(materialCounts, category).size()
                    + " • Operações: "
                    + (current.operations() + 1))
            .withStyle(ChatFormatting.DARK_GRAY));

        // Walking the enum gives a fixed lore order. Each material with units adds its modifiers
        // and forge entries through applyMaterial and then gets one lore line.
        for (final ForgeMaterial material : ForgeMaterial.values()) {
            final int units = materialCounts.getOrDefault(material, 0);
            if (units <= 0) {
                continue;
            }

            ForgeUpgradePresentation.applyMaterial(builder, forge, category, material, units, multiplier);
            lore.add(Component.literal(
                    "• " + material.displayName()
                        + " Nv." + units
                        + ": "
                        + ForgeUpgradePresentation.describe(material, category, units, multiplier))
                .withStyle(ChatFormatting.GRAY));
        }

        if (catalyst != ForgeCatalyst.NONE) {
            lore.add(Component.literal(
                    "Catalisador: " + catalyst.displayName()
                        + " (x" + ForgeUpgradePresentation.format(multiplier) + ")")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        }

        customData.put(ROOT_KEY, forge);
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        result.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build().withTooltip(true));
        result.set(DataComponents.LORE, new ItemLore(lore));
        // Any forged item is always shown with glint, whatever its original override; the original
        // is kept in the forge compound.
        result.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        return result;
    }

    /**
     * Returns EMPTY, whose success() is false, when the item has no material units and no
     * catalyst; otherwise it returns a cleaned copy plus refunds.
     */
    public static DisassemblyResult removeAllUpgrades(final ItemStack stack) {
        final ForgeSnapshot snapshot = readSnapshot(stack);
        if (snapshot.totalMaterialUnits() <= 0 && snapshot.catalyst() == ForgeCatalyst.NONE) {
            return DisassemblyResult.EMPTY;
        }

        final ItemStack cleaned = stack.copy();
        cleaned.setCount(1);

        // If the forge compound was the only custom data, the component is removed entirely rather
        // than left as an empty tag.
        final CompoundTag customData = cleaned.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        customData.remove(ROOT_KEY);
        if (customData.isEmpty()) {
            cleaned.remove(DataComponents.CUSTOM_DATA);
        } else {
            cleaned.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        }

        final ItemAttributeModifiers existingModifiers =
            cleaned.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        final ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        for (final ItemAttributeModifiers.Entry entry : existingModifiers.modifiers()) {
            final ResourceLocation id = entry.modifier().id();
            if ("valmera".equals(id.getNamespace()) && id.getPath().startsWith(MODIFIER_PREFIX)) {
                continue;
            }
            builder.add(entry.attribute(), entry.modifier(), entry.slot());
        }
        // Only non-forge modifiers are rebuilt. The component is set even when none remain.
        cleaned.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build().withTooltip(true));

        // The same prefix matching as in createResult decides which lines go, and the lore
        // component is removed if nothing is left.
        final List<Component> preservedLore = getNonForgeLore(cleaned);
        if (preservedLore.isEmpty()) {
            cleaned.remove(DataComponents.LORE);
        } else {
            cleaned.set(DataComponents.LORE, new ItemLore(preservedLore));
        }

        // A stored flag of true restores the original override value. A false or missing flag
        // removes the override, since getBoolean yields false for a missing key.
        final CompoundTag previousForge = getForgeData(stack);
        if (previousForge != null && previousForge.getBoolean(ORIGINAL_GLINT_PRESENT_KEY)) {
            cleaned.set(
                DataComponents.ENCHANTMENT_GLINT_OVERRIDE,
                previousForge.getBoolean(ORIGINAL_GLINT_VALUE_KEY));
        } else {
            cleaned.remove(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        }

        // Every stored unit comes back as its material item, split into stacks that fit the item's
        // max size, plus the stored catalyst as one stack.
        final List<ItemStack> refunds = new ArrayList<>();
        for (final ForgeMaterial material : ForgeMaterial.values()) {
            appendRefundStacks(refunds, material.item(), snapshot.materialCounts().getOrDefault(material, 0));
        }

        if (snapshot.catalyst() != ForgeCatalyst.NONE) {
            refunds.add(snapshot.catalyst().asStack());
        }

        // The durability cost equals the total units, with a floor of 1, so a catalyst-only item
        // still costs 1. Example: 2 ORICALCO plus 3 IGNISIUM units cost 5.
        final int durabilityCost = Math.max(1, snapshot.totalMaterialUnits());
        return new DisassemblyResult(cleaned, refunds, durabilityCost, snapshot.totalMaterialUnits());
    }

    /**
     * Splits units into stacks of at most the item's default max size: 4 units with a max of 64
     * gives one stack of 4, and 0 units adds nothing.
     */
    private static void appendRefundStacks(final List<ItemStack> refunds, final Item item, final int units) {
        final int maxStackSize = item.getDefaultMaxStackSize();
        int remaining = units;
        while (remaining > 0) {
            final int amount = Math.min(maxStackSize, remaining);
            refunds.add(new ItemStack(item, amount));
            remaining -= amount;
        }
    }

    /**
     * Maps a material to one effect key for the category: armor first, then TOOL or ranged where
     * the material has such a variant, else the attack variant. Example: UMBRITA on a ranged item
     * that is neither armor nor TOOL gives "umbrita_attack". A material with no case adds no key.
     */
    private static Set<String> effectKeys(final ForgeMaterial material, final ForgeEquipmentCategory category) {
        final Set<String> keys = new HashSet<>();
        switch (material) {
            case ADAMANTITA:
                keys.add(category.isArmor() ? "adamantita_armor" : category.isRanged() ? "adamantita_ranged" : "adamantita_attack");
                break;
            case AUROTIUM:
                keys.add(category.isArmor() ? "aurotium_armor" : category == ForgeEquipmentCategory.TOOL ? "aurotium_tool" : category.isRanged() ? "aurotium_ranged" : "aurotium_attack");
                break;
            case UMBRITA:
                keys.add(category.isArmor() ? "umbrita_armor" : category == ForgeEquipmentCategory.TOOL ? "umbrita_tool" : "umbrita_attack");
                break;
            case ORICALCO:
                keys.add(category.isArmor() ? "oricalco_armor" : category.isRanged() ? "oricalco_ranged" : "oricalco_attack");
                break;
            case IGNISIUM:
                keys.add(category.isArmor() ? "ignisium_armor" : category == ForgeEquipmentCategory.TOOL ? "ignisium_tool" : "ignisium_attack");
                break;
            case ABISSALITA:
                keys.add(category.isArmor() ? "abissalita_armor" : category == ForgeEquipmentCategory.TOOL ? "abissalita_tool" : category == ForgeEquipmentCategory.SHIELD ? "abissalita_shield" : "abissalita_attack");
                break;
            default:
                break;
        }
        return keys;
    }

    /**
     * The union of effect keys over materials with positive counts; materials sharing a key count
     * once.
     */
    private static Set<String> distinctEffects(
        final Map<ForgeMaterial, Integer> counts,
        final ForgeEquipmentCategory category) {
        final Set<String> effects = new HashSet<>();
        for (final Map.Entry<ForgeMaterial, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > 0) {
                effects.addAll(effectKeys(entry.getKey(), category));
            }
        }
        return effects;
    }

    private static int countEffectUnits(
        final Map<ForgeMaterial, Integer> counts,
        final ForgeEquipmentCategory category,
        final Set<String> targetEffects) {
        int total = 0;
        for (final Map.Entry<ForgeMaterial, Integer> entry : counts.entrySet()) {
            final Set<String> effects = effectKeys(entry.getKey(), category);
            boolean matches = false;
            for (final String effect : effects) {
                if (targetEffects.contains(effect)) {
                    matches = true;
                    break;
                }
            }
            if (matches) {
                total += entry.getValue();
            }
        }
        return total;
    }

    /**
     * An empty stack, a missing forge compound or a missing key all give 0.0, since getDouble
     * returns 0 for absent keys.
     */
    public static double getBonus(final ItemStack stack, final String key) {
        if (stack.isEmpty()) {
            return 0.0D;
        }
        final CompoundTag forge = getForgeData(stack);
        return forge == null ? 0.0D : forge.getDouble(key);
    }

    /**
     * Sums the main hand, offhand and armor slots only; items elsewhere in the inventory add
     * nothing.
     */
    public static double totalEquippedBonus(final Player player, final String key) {
        double total = getBonus(player.getMainHandItem(), key)
            + getBonus(player.getOffhandItem(), key);
        for (final ItemStack armor : player.getArmorSlots()) {
            total += getBonus(armor, key);
        }
        return total;
    }

    /**
     * Always returns a new mutable list, even when there is no lore, so callers can append to it.
     */
    private static List<Component> getNonForgeLore(final ItemStack stack) {
        final ItemLore existingLore = stack.get(DataComponents.LORE);
        if (existingLore == null || existingLore.lines().isEmpty()) {
            return new ArrayList<>();
        }

        final List<Component> result = new ArrayList<>();
        for (final Component line : existingLore.lines()) {
            if (!isForgeLoreLine(line.getString())) {
                result.add(line);
            }
        }
        return result;
    }

    /**
     * These prefixes must match the text createResult writes exactly; if they drift apart, old
     * forge lines would pile up on each reforge and survive disassembly.
     */
    private static boolean isForgeLoreLine(final String text) {
        if (text.startsWith("Forja Astral •")
            || text.startsWith("Atributos distintos:")
            || text.startsWith("Catalisador:")) {
            return true;
        }

        for (final ForgeMaterial material : ForgeMaterial.values()) {
            if (text.startsWith("• " + material.displayName() + " Nv.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty stack, absent custom data or no ROOT_KEY entry. The compound comes
     * from copyTag, so changing it does not change the stack.
     */
    private static CompoundTag getForgeData(final ItemStack stack) {
        if (stack.isEmpty()) {
            return null;
        }
        final CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return null;
        }
        final CompoundTag root = customData.copyTag();
        if (!root.contains(ROOT_KEY)) {
            return null;
        }
        return root.getCompound(ROOT_KEY);
    }

    /**
     * Negative counts are treated as 0, so a bad entry cannot lower the total.
     */
    private static int totalMaterialUnits(final Map<ForgeMaterial, Integer> counts) {
        int total = 0;
        for (final int count : counts.values()) {
            total += Math.max(0, count);
        }
        return total;
    }

    public record ForgeSnapshot(
        Map<ForgeMaterial, Integer> materialCounts,
        ForgeCatalyst catalyst,
        int operations,
        int xpSpent) {

        public int totalMaterialUnits() {
            return ForgeUpgradeSystem.totalMaterialUnits(this.materialCounts);
        }
    }

    /**
     * hasChanges is true when at least one material is added or the catalyst changes, and EMPTY
     * reports no changes.
     */
    public record ForgeCost(
        int lava,
        int xpLevels,
        int addedMaterials,
        boolean catalystChanges,
        int resultingAttributeCount) {

        public static final ForgeCost EMPTY = new ForgeCost(0, 0, 0, false, 0);

        public boolean hasChanges() {
            return this.addedMaterials > 0 || this.catalystChanges;
        }
    }

    /**
     * success is judged only by whether the cleaned stack is non-empty, so EMPTY is the only
     * failing value built here.
     */
    public record DisassemblyResult(
        ItemStack cleanedStack,
        List<ItemStack> refunds,
        int durabilityCost,
        int returnedMaterialUnits) {

        public static final DisassemblyResult EMPTY =
            new DisassemblyResult(ItemStack.EMPTY, List.of(), 0, 0);

        public boolean success() {
            return !this.cleanedStack.isEmpty();
        }
    }
}
