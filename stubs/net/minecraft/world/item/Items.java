// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * The vanilla items the mod names (plus three foods so cooks have something to sell, and a splash potion for the
 * potions a Cleric blesses and throws), registered as minecraft:<name>. Loaded by BuiltInRegistries on the first ITEM lookup.
 */
public final class Items {
    /**
     * Registers each item in the game's item registry under minecraft:<name> as its static field
     * is initialised, in field order.
     */
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties().food(food(4, 0.3F))));
    /**
     * Air, arrow, ender eye and splash potion are plain Item here, unlike the game's AirItem,
     * ArrowItem, EnderEyeItem and SplashPotionItem, so none carries those classes' own behaviour.
     */
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new BowItem(new Item.Properties().durability(384)));
    public static final Item BREAD = register("bread", new Item(new Item.Properties().food(food(5, 0.6F))));
    public static final Item BUCKET = register("bucket", new Item(new Item.Properties().stacksTo(16)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item(new Item.Properties().stacksTo(1)));
    public static final Item COOKED_BEEF = register("cooked_beef", new Item(new Item.Properties().food(food(8, 0.8F))));
    public static final Item ENDER_EYE = register("ender_eye", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON,
            new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON,
            new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item IRON_HOE = register("iron_hoe", new HoeItem(Tiers.IRON,
            new Item.Properties().attributes(DiggerItem.createAttributes(Tiers.IRON, -2.0F, -1.0F))));
    public static final Item LEATHER_HELMET = register("leather_helmet", leather(ArmorItem.Type.HELMET));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", leather(ArmorItem.Type.CHESTPLATE));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", leather(ArmorItem.Type.LEGGINGS));
    public static final Item LEATHER_BOOTS = register("leather_boots", leather(ArmorItem.Type.BOOTS));
    public static final Item NETHER_STAR = register("nether_star", new Item(new Item.Properties()
            .rarity(Rarity.UNCOMMON).component(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(new Item.Properties()
            .stacksTo(1).component(DataComponents.POTION_CONTENTS, PotionContents.EMPTY)));
    public static final Item TRIDENT = register("trident", new TridentItem(new Item.Properties()
            .rarity(Rarity.EPIC).durability(250).attributes(TridentItem.createAttributes())));

    private Items() {
    }

    private static Item leather(ArmorItem.Type type) {
        return new ArmorItem(ArmorMaterials.LEATHER, type, new Item.Properties().durability(type.getDurability(5)));
    }

    private static FoodProperties food(int nutrition, float saturationModifier) {
        return new FoodProperties.Builder().nutrition(nutrition).saturationModifier(saturationModifier).build();
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
