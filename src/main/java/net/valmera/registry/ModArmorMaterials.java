/*
 * Registers six armor materials in the game's built-in armor material registry when the class
 * loads. Each material is built from an ingot repair item, a durability multiplier, a total
 * defense value and an enchantability. register splits the defense across slots, picks a toughness
 * by name, and records the multiplier under the returned holder, which durability later looks up.
 */
package net.valmera.registry;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModArmorMaterials {
    /**
     * Declared before the holder constants because static fields initialize in textual order, so
     * the map already exists when each register call writes to it.
     */
    private static final Map<Holder<ArmorMaterial>, Integer> DURABILITY_MULTIPLIERS = new HashMap<>();
    public static final Holder<ArmorMaterial> ABISSALITA = register("abissalita", ModItems.ABISSALITA_INGOT, 2200, 8, 14);
    public static final Holder<ArmorMaterial> AUROTIUM = register("aurotium", ModItems.AUROTIUM_INGOT, 1800, 10, 20);
    public static final Holder<ArmorMaterial> IGNISIUM = register("ignisium", ModItems.IGNISIUM_INGOT, 2800, 12, 16);
    public static final Holder<ArmorMaterial> ORICALCO = register("oricalco", ModItems.ORICALCO_INGOT, 3500, 14, 14);
    public static final Holder<ArmorMaterial> ADAMANTITA = register("adamantita", ModItems.ADAMANTITA_INGOT, 6000, 18, 8);
    public static final Holder<ArmorMaterial> UMBRITA = register("umbrita", ModItems.UMBRITA_INGOT, 4500, 16, 18);

    private ModArmorMaterials() {
    }

    /**
     * Only holders created by register have an entry; any other holder gives null, which cannot
     * unbox to the int getDurability expects.
     */
    public static int durability(Holder<ArmorMaterial> material, ArmorItem.Type type) {
        return type.getDurability(DURABILITY_MULTIPLIERS.get(material));
    }

    private static Holder<ArmorMaterial> register(
            String name,
            DeferredHolder<Item, Item> repairItem,
            int durabilityMultiplier,
            int defenseTotal,
            int enchantability
    ) {
        // Boots take whatever is left of the total after the other pieces
        EnumMap<ArmorItem.Type, Integer> defense = Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
            // For ADAMANTITA (18): helmet round(2.7)=3, chestplate round(8.1)=8, leggings
            // round(5.4)=5, boots 18-3-8-5=2. The floor of 1 lets tiny totals exceed themselves: a
            // total of 2 gives 1+1+1+1=4.
            int helmet = Math.max(1, Math.round(defenseTotal * 0.15F));
            int chestplate = Math.max(1, Math.round(defenseTotal * 0.45F));
            int leggings = Math.max(1, Math.round(defenseTotal * 0.30F));
            int boots = Math.max(1, defenseTotal - helmet - chestplate - leggings);
            map.put(ArmorItem.Type.HELMET, helmet);
            map.put(ArmorItem.Type.CHESTPLATE, chestplate);
            map.put(ArmorItem.Type.LEGGINGS, leggings);
            map.put(ArmorItem.Type.BOOTS, boots);
            // BODY gets the chestplate value.
            map.put(ArmorItem.Type.BODY, chestplate);
        });

        // The same "valmera" id names both the material and its texture layer. The repair
        // ingredient is wrapped in a supplier, so the item is read only when needed. The final
        // 0.0F is knockback resistance.
        Holder<ArmorMaterial> material = Registry.registerForHolder(
                BuiltInRegistries.ARMOR_MATERIAL,
                ResourceLocation.fromNamespaceAndPath("valmera", name),
                new ArmorMaterial(
                        defense,
                        enchantability,
                        SoundEvents.ARMOR_EQUIP_DIAMOND,
                        () -> Ingredient.of(repairItem.get()),
                        List.of(new ArmorMaterial.Layer(
                                ResourceLocation.fromNamespaceAndPath("valmera", name)
                        )),
                        toughness(name),
                        0.0F
                )
        );
        // Keyed by the holder that register returns.
        DURABILITY_MULTIPLIERS.put(material, durabilityMultiplier);
        return material;
    }

    private static float toughness(String name) {
        // ABISSALITA and AUROTIUM fall through to the default of 2.0.
        return switch (name) {
            case "ignisium", "oricalco" -> 2.5F;
            case "umbrita" -> 3.0F;
            case "adamantita" -> 4.0F;
            default -> 2.0F;
        };
    }
}
