/*
 * Builds tooltip text for forge material upgrades and applies the matching stat bonuses to
 * equipment. Both public entry points first compute a strength as level times contribution, then
 * branch on material and category. describe turns that strength into a readable line.
 * applyMaterial writes vanilla attribute modifiers into the given builder, or adds custom doubles
 * to the given tag when no vanilla attribute fits. format and percent handle the number formatting
 * for describe.
 */
package net.valmera.forge;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Texto e aplicação dos bônus de material da forja. */
public final class ForgeUpgradePresentation {
    private ForgeUpgradePresentation() {
    }

    /**
     * Scales the strength by a fixed factor for each material and category. For example,
     * ABISSALITA armor at level 3 with contribution 1.0 gives 3 × 0.05 = 0.15, which percent shows
     * as "15%". Armor is tested before the other categories, so an armor category never reaches
     * the TOOL or ranged branches.
     */
    public static String describe(ForgeMaterial material, ForgeEquipmentCategory category, int level, double contribution) {
        double value = level * contribution;
        return switch (material) {
            case ABISSALITA -> category.isArmor() ? "+" + percent(value * 0.05) + " vida e +1 oxygen bonus"
                    : category == ForgeEquipmentCategory.TOOL ? "+" + percent(value * 0.10) + " mineração submersa"
                    : category == ForgeEquipmentCategory.SHIELD ? "+" + percent(value * 0.02) + " resistência a repulsão"
                    : "+" + percent(value * 0.02) + " velocidade de ataque";
            case AUROTIUM -> category.isArmor() ? "+" + percent(value * 0.05) + " sorte"
                    : category == ForgeEquipmentCategory.TOOL ? "+" + percent(value * 0.10) + " mineração"
                    : category.isRanged() ? "+" + percent(value * 0.05) + " velocidade de disparo"
                    : "+" + percent(value * 0.05) + " velocidade de ataque";
            case UMBRITA -> category.isArmor() ? "+" + percent(value * 0.10) + " velocidade agachado"
                    : category == ForgeEquipmentCategory.TOOL ? "+" + percent(value * 0.04) + " velocidade de ataque"
                    : "+" + percent(value * 0.05) + " chance crítica";
            // ADAMANTITA and most of ORICALCO and IGNISIUM describe flat amounts, so they use
            // format without a percent sign. For example, strength 2 on armor gives "+0.8
            // armadura".
            case ADAMANTITA -> category.isArmor() ? "+" + format(value * 0.4) + " armadura"
                    : category.isRanged() ? "+" + format(value * 0.5) + " dano de projétil"
                    : "+" + format(value * 0.7) + " dano de ataque e velocidade";
            case ORICALCO -> category.isArmor() ? "+" + format(value * 0.10) + " resistência da armadura"
                    : category.isRanged() ? "+" + percent(value * 0.05) + " velocidade de disparo"
                    : "+" + format(value * 0.25) + " dano de ataque";
            case IGNISIUM -> category.isArmor() ? "+" + percent(value * 0.10) + " resistência a fogo"
                    : category == ForgeEquipmentCategory.TOOL ? "funde minérios ao minerar"
                    : "+" + format(value * 0.35) + " dano de ataque";
        };
    }

    /**
     * Uses the same strength and factors as describe. The category decides the slot group for
     * every modifier and also picks the branch, so the caller must pass the category of the item
     * being built. Bonuses that go into the tag are only stored there; nothing in this method
     * reads them back.
     */
    public static void applyMaterial(ItemAttributeModifiers.Builder builder, CompoundTag tag,
                                     ForgeEquipmentCategory category, ForgeMaterial material,
                                     int level, double contribution) {
        double value = level * contribution;
        // Every vanilla modifier added below is bound to this one slot group.
        var slot = category.slotGroup();
        switch (material) {
            case ABISSALITA -> {
                if (category.isArmor()) {
                    add(builder, Attributes.MAX_HEALTH, "abissalita_health", value * 0.05, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, slot);
                    add(builder, Attributes.OXYGEN_BONUS, "abissalita_oxygen", value, AttributeModifier.Operation.ADD_VALUE, slot);
                } else if (category == ForgeEquipmentCategory.TOOL) {
                    add(builder, Attributes.SUBMERGED_MINING_SPEED, "abissalita_submerged_mining", value * 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, slot);
                } else if (category == ForgeEquipmentCategory.SHIELD) {
                    add(builder, Attributes.KNOCKBACK_RESISTANCE, "abissalita_knockback_resistance", value * 0.02, AttributeModifier.Operation.ADD_VALUE, slot);
                } else {
                    add(builder, Attributes.ATTACK_SPEED, "abissalita_attack_speed", value * 0.02, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, slot);
                }
            }
            // AUROTIUM has no final else, so categories that are not armor, TOOL or ranged get no
            // bonus here.
            case AUROTIUM -> {
                if (category.isArmor()) {
                    // Stored as a custom tag value because no vanilla attribute is used for it.
                    addCustom(tag, "loot_chance", value * 0.05);
                } else if (category == ForgeEquipmentCategory.TOOL) {
                    add(builder, Attributes.BLOCK_BREAK_SPEED, "aurotium_break_speed", value * 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, slot);
                } else if (category.isRanged()) {
                    addCustom(tag, "draw_speed", value * 0.05);
                }
            }
            case UMBRITA -> {
                if (category.isArmor()) {
                    add(builder, Attributes.SNEAKING_SPEED, "umbrita_sneak_speed", value * 0.10, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, slot);
                } else if (category == ForgeEquipmentCategory.TOOL) {
                    add(builder, Attributes.ATTACK_SPEED, "umbrita_attack_speed", value * 0.04, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, slot);
                } else {
                    addCustom(tag, "critical_chance", value * 0.05);
                }
            }
            // Strength 2 on a melee item adds 1.4 flat attack damage, matching the "+1.4" that
            // describe shows.
            case ADAMANTITA -> {
                if (category.isArmor()) {
                    add(builder, Attributes.ARMOR, "adamantita_armor", value * 0.4, AttributeModifier.Operation.ADD_VALUE, slot);
                } else if (category.isRanged()) {
                    addCustom(tag, "projectile_damage", value * 0.5);
                } else {
                    add(builder, Attributes.ATTACK_DAMAGE, "adamantita_damage", value * 0.7, AttributeModifier.Operation.ADD_VALUE, slot);
                }
            }
            case ORICALCO -> {
                if (category.isArmor()) {
                    add(builder, Attributes.ARMOR_TOUGHNESS, "oricalco_toughness", value * 0.10, AttributeModifier.Operation.ADD_VALUE, slot);
                } else if (category.isRanged()) {
                    addCustom(tag, "draw_speed", value * 0.05);
                } else {
                    add(builder, Attributes.ATTACK_DAMAGE, "oricalco_damage", value * 0.25, AttributeModifier.Operation.ADD_VALUE, slot);
                }
            }
            case IGNISIUM -> {
                if (category.isArmor()) {
                    addCustom(tag, "fire_resistance", value * 0.10);
                } else {
                    add(builder, Attributes.ATTACK_DAMAGE, "ignisium_damage", value * 0.35, AttributeModifier.Operation.ADD_VALUE, slot);
                }
            }
        }
    }

    /**
     * Each modifier id becomes "valmera:forge/<id>". The id is fixed for each material and
     * category branch, so it identifies where the bonus came from.
     */
    private static void add(ItemAttributeModifiers.Builder builder, Holder<Attribute> attribute, String id, double value,
                            AttributeModifier.Operation operation, EquipmentSlotGroup slot) {
        builder.add(attribute, new AttributeModifier(ResourceLocation.fromNamespaceAndPath("valmera", "forge/" + id), value, operation), slot);
    }

    /**
     * Adds to any value already under the key. CompoundTag.getDouble returns 0.0 for a missing
     * key, so the first write just stores the value. AUROTIUM and ORICALCO both add to
     * "draw_speed", so the two stack.
     */
    private static void addCustom(CompoundTag tag, String key, double value) {
        tag.putDouble(key, tag.getDouble(key) + value);
    }

    /** Inteiros sem casas decimais; demais valores com até duas casas, sem zeros à direita. */
    public static String format(double value) {
        // Values within 0.0001 of a whole number print as integers. For example,
        // 15.000000000000002 from 0.15 × 100 prints as "15".
        if (Math.abs(value - Math.rint(value)) < 0.0001) return Integer.toString((int) Math.rint(value));
        // Rounds to two decimals, then removes trailing zeros and a dangling dot. For example, 1.5
        // becomes "1.50" and then "1.5". 2.9999 misses the integer check but rounds to "3.00",
        // which becomes "3." and then "3".
        return String.format(Locale.ROOT, "%.2f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    public static String percent(double value) {
        // Takes a fraction, so 0.05 becomes "5%".
        return format(value * 100.0) + "%";
    }
}
