/*
 * Sorts an item stack into the forge's equipment categories and gives each category a display name
 * and the slot group its bonuses apply to. The from method checks armour slot first and then a
 * fixed chain of item classes and spear detection, with UNSUPPORTED as the fallback. The isArmor,
 * isMelee and isRanged groupings decide which effect each material grants on an item.
 */
package net.valmera.forge;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

public enum ForgeEquipmentCategory {
    SWORD("Espada", EquipmentSlotGroup.MAINHAND),
    TOOL("Ferramenta", EquipmentSlotGroup.MAINHAND),
    MACE("Maça", EquipmentSlotGroup.MAINHAND),
    TRIDENT("Tridente", EquipmentSlotGroup.MAINHAND),
    SPEAR("Lança", EquipmentSlotGroup.MAINHAND),
    BOW("Arco", EquipmentSlotGroup.MAINHAND),
    CROSSBOW("Besta", EquipmentSlotGroup.MAINHAND),
    SHIELD("Escudo", EquipmentSlotGroup.HAND),
    HELMET("Capacete", EquipmentSlotGroup.HEAD),
    CHESTPLATE("Peitoral", EquipmentSlotGroup.CHEST),
    LEGGINGS("Calças", EquipmentSlotGroup.LEGS),
    BOOTS("Botas", EquipmentSlotGroup.FEET),
    UNSUPPORTED("Não suportado", EquipmentSlotGroup.MAINHAND);

    /**
     * Item tag "valmera:forge_spears"; items in it count as spears even when their id never
     * mentions a spear.
     */
    public static final TagKey<Item> SPEARS = TagKey.create(
            Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("valmera", "forge_spears")
    );

    private final String displayName;
    private final EquipmentSlotGroup slotGroup;

    ForgeEquipmentCategory(String displayName, EquipmentSlotGroup slotGroup) {
        this.displayName = displayName;
        this.slotGroup = slotGroup;
    }

    public String displayName() {
        return this.displayName;
    }

    public EquipmentSlotGroup slotGroup() {
        return this.slotGroup;
    }

    public boolean isArmor() {
        return this == HELMET || this == CHESTPLATE || this == LEGGINGS || this == BOOTS;
    }

    public boolean isMelee() {
        return this == SWORD || this == TOOL || this == MACE || this == TRIDENT || this == SPEAR;
    }

    public boolean isRanged() {
        // TRIDENT and SPEAR count as both melee and ranged, so rules keyed on isRanged apply to
        // them as well.
        return this == BOW || this == CROSSBOW || this == TRIDENT || this == SPEAR;
    }

    public static ForgeEquipmentCategory from(ItemStack stack) {
        if (stack.isEmpty()) {
            return UNSUPPORTED;
        }

        Item item = stack.getItem();

        if (item instanceof ArmorItem armorItem) {
            // Armour whose slot is not one of these four falls to UNSUPPORTED.
            return switch (armorItem.getEquipmentSlot()) {
                case HEAD -> HELMET;
                case CHEST -> CHESTPLATE;
                case LEGS -> LEGGINGS;
                case FEET -> BOOTS;
                default -> UNSUPPORTED;
            };
        }

        // Order matters here. Tridents are caught before the spear test, and the spear test runs
        // before the sword check, so a sword-class item that is tagged or named as a spear becomes
        // SPEAR.
        if (item instanceof TridentItem) {
            return TRIDENT;
        }

        if (stack.is(SPEARS) || looksLikeSpear(stack)) {
            return SPEAR;
        }

        if (item instanceof SwordItem) {
            return SWORD;
        }

        if (item instanceof MaceItem) {
            return MACE;
        }

        if (item instanceof BowItem) {
            return BOW;
        }

        if (item instanceof CrossbowItem) {
            return CROSSBOW;
        }

        if (item instanceof ShieldItem) {
            return SHIELD;
        }

        if (item instanceof DiggerItem) {
            return TOOL;
        }

        // UNSUPPORTED makes the upgrade calculator return an empty cost.
        return UNSUPPORTED;
    }

    private static boolean looksLikeSpear(ItemStack stack) {
        // Plain substring match on the registry path. For example, "iron_lance" and "wooden_spear"
        // both qualify, and so does any path that merely contains one of these words.
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        return path.contains("spear") || path.contains("lance") || path.contains("lanca");
    }
}
