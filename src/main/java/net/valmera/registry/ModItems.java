/*
 * Declares all items of the "valmera" namespace in one deferred item register and builds each one
 * through small private factory methods. Each public constant is a holder that stays unbound until
 * register hands the register to the mod event bus and the registry event runs its supplier. Each
 * metal group follows the same pattern: ingot, nugget and raw item, then a Tier that repairs with
 * that ingot, then five tools built from the tier and four armor pieces built from a material in
 * ModArmorMaterials. Field order matters, because each tier field reads its ingot holder and must
 * come after it, and every supplier runs only after class initialization has set all fields.
 */
package net.valmera.registry;

import net.valmera.item.DharmaItem;
import net.valmera.item.FighterGloveItem;
import net.valmera.item.NpcCatcherItem;
import net.valmera.item.NpcCoreItem;
import net.valmera.item.ScannerItem;
import net.valmera.item.UmbrellaItem;
import net.valmera.item.UndeadSoulItem;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds constants and factories only; the private constructor below keeps it from being
 * instantiated.
 */
public final class ModItems {
    /**
     * Every register call in this class goes through this one register, so each path string must
     * be unique within the "valmera" namespace or registration fails.
     */
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("valmera");

    /**
     * The two ints are the egg's base and spot colors. The entity holder is read inside the
     * supplier, so it is resolved when the item is built during registration, not when this class
     * loads.
     */
    public static final DeferredHolder<Item, SpawnEggItem> NPC_SPAWN_EGG = ITEMS.register("npc_spawn_egg",
            () -> new SpawnEggItem(ModEntities.NPC.get(), 0x111111, 0x7B1FA2, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> GOBLIN_SPAWN_EGG = ITEMS.register("goblin_spawn_egg",
            () -> new SpawnEggItem(ModEntities.GOBLIN.get(), 0x3F7D20, 0x8B5A2B, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> VAMPIRE_SPAWN_EGG = ITEMS.register("vampire_spawn_egg",
            () -> new SpawnEggItem(ModEntities.VAMPIRE.get(), 0x202020, 0xB8002E, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> DEMON_SPAWN_EGG = ITEMS.register("demon_spawn_egg",
            () -> new SpawnEggItem(ModEntities.DEMON.get(), 0x4B0000, 0xFF5A00, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> CELESTIAL_SPAWN_EGG = ITEMS.register("celestial_spawn_egg",
            () -> new SpawnEggItem(ModEntities.CELESTIAL.get(), 0xF6F1B5, 0x87CEFA, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> DWARF_SPAWN_EGG = ITEMS.register("dwarf_spawn_egg",
            () -> new SpawnEggItem(ModEntities.DWARF.get(), 0x8B5A2B, 0xC0C0C0, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> FAIRY_SPAWN_EGG = ITEMS.register("fairy_spawn_egg",
            () -> new SpawnEggItem(ModEntities.FAIRY.get(), 0xFFB7E8, 0xA7F3FF, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> BANDIT_SPAWN_EGG = ITEMS.register("bandit_spawn_egg",
            () -> new SpawnEggItem(ModEntities.BANDIT.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    /**
     * This egg and the nine below it reuse the bandit egg's color pair, so they are told apart
     * only by their model and name.
     */
    public static final DeferredHolder<Item, SpawnEggItem> BLACK_KNIGHT_SPAWN_EGG = ITEMS.register("black_knight_spawn_egg",
            () -> new SpawnEggItem(ModEntities.BLACK_KNIGHT.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> CORRUPTED_ALCHEMIST_SPAWN_EGG = ITEMS.register("corrupted_alchemist_spawn_egg",
            () -> new SpawnEggItem(ModEntities.CORRUPTED_ALCHEMIST.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> CRYSTAL_GOLEM_SPAWN_EGG = ITEMS.register("crystal_golem_spawn_egg",
            () -> new SpawnEggItem(ModEntities.CRYSTAL_GOLEM.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> DJINN_SPAWN_EGG = ITEMS.register("djinn_spawn_egg",
            () -> new SpawnEggItem(ModEntities.DJINN.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> ELF_SPAWN_EGG = ITEMS.register("elf_spawn_egg",
            () -> new SpawnEggItem(ModEntities.ELF.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> GARGOYLE_SPAWN_EGG = ITEMS.register("gargoyle_spawn_egg",
            () -> new SpawnEggItem(ModEntities.GARGOYLE.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> NECROMANCER_SPAWN_EGG = ITEMS.register("necromancer_spawn_egg",
            () -> new SpawnEggItem(ModEntities.NECROMANCER.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> PHOENIX_SPAWN_EGG = ITEMS.register("phoenix_spawn_egg",
            () -> new SpawnEggItem(ModEntities.PHOENIX.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> SPECTER_SPAWN_EGG = ITEMS.register("specter_spawn_egg",
            () -> new SpawnEggItem(ModEntities.SPECTER.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> WEREWOLF_SPAWN_EGG = ITEMS.register("werewolf_spawn_egg",
            () -> new SpawnEggItem(ModEntities.WEREWOLF.get(), 0x4B3A2A, 0xA78B5D, new Item.Properties()));

    /**
     * The three coins differ only in properties: all stack to 64, diamond adds uncommon rarity,
     * and netherite adds rare rarity and fire resistance.
     */
    public static final DeferredHolder<Item, Item> GOLD_COIN = ITEMS.register("gold_coin", () -> new Item(new Item.Properties().stacksTo(64)));
    public static final DeferredHolder<Item, Item> DIAMOND_COIN = ITEMS.register("diamond_coin", () -> new Item(new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON)));
    public static final DeferredHolder<Item, Item> NETHERITE_COIN = ITEMS.register("netherite_coin", () -> new Item(new Item.Properties().stacksTo(64).rarity(Rarity.RARE).fireResistant()));

    /**
     * Material items come from materialItem, so the rarity and fire-resistance arguments are the
     * only differences between metals.
     */
    public static final DeferredHolder<Item, Item> ABISSALITA_INGOT = ITEMS.register("abissalita_ingot", () -> materialItem(Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> ABISSALITA_NUGGET = ITEMS.register("abissalita_nugget", () -> materialItem(Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> RAW_ABISSALITA = ITEMS.register("raw_abissalita", () -> materialItem(Rarity.UNCOMMON, false));
    /**
     * Must stay below ABISSALITA_INGOT: the initializer reads that field, and moving it above
     * would be an illegal forward reference. Arguments map to uses, mining speed, attack damage
     * bonus and enchantability.
     */
    private static final Tier ABISSALITA_TIER = tier(ABISSALITA_INGOT, 2200, 8.0F, 3.0F, 14);
    /**
     * The sword adds the tier's 3.0 bonus to the given 4, giving a +7 modifier, or 8 damage over
     * the player's base 1. Attack speed becomes 4 - 2.4 = 1.6.
     */
    public static final DeferredHolder<Item, Item> ABISSALITA_SWORD = ITEMS.register("abissalita_sword", () -> sword(ABISSALITA_TIER, 4, -2.4F, Rarity.UNCOMMON, false));
    /**
     * Uses abissalitaPickaxe instead of pickaxe, so this pickaxe alone also raises submerged
     * mining speed while held.
     */
    public static final DeferredHolder<Item, Item> ABISSALITA_PICKAXE = ITEMS.register("abissalita_pickaxe", () -> abissalitaPickaxe(ABISSALITA_TIER, 1.0F, -2.8F, Rarity.UNCOMMON, false));
    /**
     * Damage modifier is 5.0 + 3.0 = 8, shown as 9 with the base; speed 4 - 3.0 = 1.0.
     */
    public static final DeferredHolder<Item, Item> ABISSALITA_AXE = ITEMS.register("abissalita_axe", () -> axe(ABISSALITA_TIER, 5.0F, -3.0F, Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> ABISSALITA_SHOVEL = ITEMS.register("abissalita_shovel", () -> shovel(ABISSALITA_TIER, 1.5F, -3.0F, Rarity.UNCOMMON, false));
    /**
     * Hoes also go through DiggerItem.createAttributes, so the tier bonus still applies: 0.0 + 3.0
     * gives +3 damage, and speed 4 - 1.0 = 3.0.
     */
    public static final DeferredHolder<Item, Item> ABISSALITA_HOE = ITEMS.register("abissalita_hoe", () -> hoe(ABISSALITA_TIER, 0.0F, -1.0F, Rarity.UNCOMMON, false));
    /**
     * All four slots share one material holder; armor sets its own durability from the material
     * and slot and is rare for every metal.
     */
    public static final DeferredHolder<Item, ArmorItem> ABISSALITA_HELMET = ITEMS.register("abissalita_helmet", () -> armor(ModArmorMaterials.ABISSALITA, ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, ArmorItem> ABISSALITA_CHESTPLATE = ITEMS.register("abissalita_chestplate", () -> armor(ModArmorMaterials.ABISSALITA, ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, ArmorItem> ABISSALITA_LEGGINGS = ITEMS.register("abissalita_leggings", () -> armor(ModArmorMaterials.ABISSALITA, ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, ArmorItem> ABISSALITA_BOOTS = ITEMS.register("abissalita_boots", () -> armor(ModArmorMaterials.ABISSALITA, ArmorItem.Type.BOOTS));

    public static final DeferredHolder<Item, Item> AUROTIUM_INGOT = ITEMS.register("aurotium_ingot", () -> materialItem(Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> AUROTIUM_NUGGET = ITEMS.register("aurotium_nugget", () -> materialItem(Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> RAW_AUROTIUM = ITEMS.register("raw_aurotium", () -> materialItem(Rarity.UNCOMMON, false));
    /**
     * Fewer uses than abissalita (1800) but faster mining (9.0), a higher bonus (4.0) and the
     * highest enchantability here (20).
     */
    private static final Tier AUROTIUM_TIER = tier(AUROTIUM_INGOT, 1800, 9.0F, 4.0F, 20);
    /**
     * Damage 3 + 4.0 = +7 (8 shown), and the faster speed of 4 - 2.2 = 1.8.
     */
    public static final DeferredHolder<Item, Item> AUROTIUM_SWORD = ITEMS.register("aurotium_sword", () -> sword(AUROTIUM_TIER, 3, -2.2F, Rarity.UNCOMMON, false));
    /**
     * The only pickaxe built by aurotiumPickaxe, which adds mining efficiency on top of the tier's
     * mining speed.
     */
    public static final DeferredHolder<Item, Item> AUROTIUM_PICKAXE = ITEMS.register("aurotium_pickaxe", () -> aurotiumPickaxe(AUROTIUM_TIER, 1.0F, -2.6F, Rarity.UNCOMMON, false));
    /**
     * Damage 4.0 + 4.0 = +8 (9 shown), speed 4 - 2.9 = 1.1.
     */
    public static final DeferredHolder<Item, Item> AUROTIUM_AXE = ITEMS.register("aurotium_axe", () -> axe(AUROTIUM_TIER, 4.0F, -2.9F, Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> AUROTIUM_SHOVEL = ITEMS.register("aurotium_shovel", () -> shovel(AUROTIUM_TIER, 1.5F, -2.8F, Rarity.UNCOMMON, false));
    /**
     * Damage 0.0 + 4.0 = +4, speed 4 - 0.5 = 3.5.
     */
    public static final DeferredHolder<Item, Item> AUROTIUM_HOE = ITEMS.register("aurotium_hoe", () -> hoe(AUROTIUM_TIER, 0.0F, -0.5F, Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, ArmorItem> AUROTIUM_HELMET = ITEMS.register("aurotium_helmet", () -> armor(ModArmorMaterials.AUROTIUM, ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, ArmorItem> AUROTIUM_CHESTPLATE = ITEMS.register("aurotium_chestplate", () -> armor(ModArmorMaterials.AUROTIUM, ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, ArmorItem> AUROTIUM_LEGGINGS = ITEMS.register("aurotium_leggings", () -> armor(ModArmorMaterials.AUROTIUM, ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, ArmorItem> AUROTIUM_BOOTS = ITEMS.register("aurotium_boots", () -> armor(ModArmorMaterials.AUROTIUM, ArmorItem.Type.BOOTS));

    /**
     * Ignisium is the only metal that passes true for fire resistance, so its raw, nugget, ingot
     * and tools have fire resistance set.
     */
    public static final DeferredHolder<Item, Item> IGNISIUM_INGOT = ITEMS.register("ignisium_ingot", () -> materialItem(Rarity.RARE, true));
    public static final DeferredHolder<Item, Item> IGNISIUM_NUGGET = ITEMS.register("ignisium_nugget", () -> materialItem(Rarity.RARE, true));
    public static final DeferredHolder<Item, Item> RAW_IGNISIUM = ITEMS.register("raw_ignisium", () -> materialItem(Rarity.RARE, true));
    /**
     * 2800 uses and a 4.5 damage bonus, with mining speed 8.5.
     */
    private static final Tier IGNISIUM_TIER = tier(IGNISIUM_INGOT, 2800, 8.5F, 4.5F, 16);
    /**
     * Damage 5 + 4.5 = +9.5 (10.5 shown), speed 1.6; the true flag makes the sword fire resistant
     * as well.
     */
    public static final DeferredHolder<Item, Item> IGNISIUM_SWORD = ITEMS.register("ignisium_sword", () -> sword(IGNISIUM_TIER, 5, -2.4F, Rarity.RARE, true));
    public static final DeferredHolder<Item, Item> IGNISIUM_PICKAXE = ITEMS.register("ignisium_pickaxe", () -> pickaxe(IGNISIUM_TIER, 1.0F, -2.8F, Rarity.RARE, true));
    public static final DeferredHolder<Item, Item> IGNISIUM_AXE = ITEMS.register("ignisium_axe", () -> axe(IGNISIUM_TIER, 5.0F, -3.0F, Rarity.RARE, true));
    public static final DeferredHolder<Item, Item> IGNISIUM_SHOVEL = ITEMS.register("ignisium_shovel", () -> shovel(IGNISIUM_TIER, 1.5F, -3.0F, Rarity.RARE, true));
    public static final DeferredHolder<Item, Item> IGNISIUM_HOE = ITEMS.register("ignisium_hoe", () -> hoe(IGNISIUM_TIER, 0.0F, -1.0F, Rarity.RARE, true));
    public static final DeferredHolder<Item, ArmorItem> IGNISIUM_HELMET = ITEMS.register("ignisium_helmet", () -> armor(ModArmorMaterials.IGNISIUM, ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, ArmorItem> IGNISIUM_CHESTPLATE = ITEMS.register("ignisium_chestplate", () -> armor(ModArmorMaterials.IGNISIUM, ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, ArmorItem> IGNISIUM_LEGGINGS = ITEMS.register("ignisium_leggings", () -> armor(ModArmorMaterials.IGNISIUM, ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, ArmorItem> IGNISIUM_BOOTS = ITEMS.register("ignisium_boots", () -> armor(ModArmorMaterials.IGNISIUM, ArmorItem.Type.BOOTS));

    /**
     * Oricalco materials are rare but, unlike ignisium, not fire resistant.
     */
    public static final DeferredHolder<Item, Item> ORICALCO_INGOT = ITEMS.register("oricalco_ingot", () -> materialItem(Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ORICALCO_NUGGET = ITEMS.register("oricalco_nugget", () -> materialItem(Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> RAW_ORICALCO = ITEMS.register("raw_oricalco", () -> materialItem(Rarity.RARE, false));
    /**
     * 3500 uses; speed, bonus and enchantability match the abissalita values apart from the 4.0
     * bonus.
     */
    private static final Tier ORICALCO_TIER = tier(ORICALCO_INGOT, 3500, 8.0F, 4.0F, 14);
    public static final DeferredHolder<Item, Item> ORICALCO_SWORD = ITEMS.register("oricalco_sword", () -> sword(ORICALCO_TIER, 4, -2.4F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ORICALCO_PICKAXE = ITEMS.register("oricalco_pickaxe", () -> pickaxe(ORICALCO_TIER, 1.0F, -2.8F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ORICALCO_AXE = ITEMS.register("oricalco_axe", () -> axe(ORICALCO_TIER, 4.0F, -3.0F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ORICALCO_SHOVEL = ITEMS.register("oricalco_shovel", () -> shovel(ORICALCO_TIER, 1.5F, -3.0F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ORICALCO_HOE = ITEMS.register("oricalco_hoe", () -> hoe(ORICALCO_TIER, 0.0F, -1.0F, Rarity.RARE, false));
    public static final DeferredHolder<Item, ArmorItem> ORICALCO_HELMET = ITEMS.register("oricalco_helmet", () -> armor(ModArmorMaterials.ORICALCO, ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, ArmorItem> ORICALCO_CHESTPLATE = ITEMS.register("oricalco_chestplate", () -> armor(ModArmorMaterials.ORICALCO, ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, ArmorItem> ORICALCO_LEGGINGS = ITEMS.register("oricalco_leggings", () -> armor(ModArmorMaterials.ORICALCO, ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, ArmorItem> ORICALCO_BOOTS = ITEMS.register("oricalco_boots", () -> armor(ModArmorMaterials.ORICALCO, ArmorItem.Type.BOOTS));

    /**
     * Adamantita materials follow the same rare, non-fire-resistant pattern.
     */
    public static final DeferredHolder<Item, Item> ADAMANTITA_INGOT = ITEMS.register("adamantita_ingot", () -> materialItem(Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ADAMANTITA_NUGGET = ITEMS.register("adamantita_nugget", () -> materialItem(Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> RAW_ADAMANTITA = ITEMS.register("raw_adamantita", () -> materialItem(Rarity.RARE, false));
    /**
     * The largest uses (6000), mining speed (12.0) and bonus (5.0) of any tier here, offset by the
     * lowest enchantability (8).
     */
    private static final Tier ADAMANTITA_TIER = tier(ADAMANTITA_INGOT, 6000, 12.0F, 5.0F, 8);
    /**
     * Damage 6 + 5.0 = +11 (12 shown); speed 4 - 2.6 = 1.4, slower than the other swords.
     */
    public static final DeferredHolder<Item, Item> ADAMANTITA_SWORD = ITEMS.register("adamantita_sword", () -> sword(ADAMANTITA_TIER, 6, -2.6F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ADAMANTITA_PICKAXE = ITEMS.register("adamantita_pickaxe", () -> pickaxe(ADAMANTITA_TIER, 1.0F, -2.9F, Rarity.RARE, false));
    /**
     * Damage 5.0 + 5.0 = +10 (11 shown); speed 4 - 3.1 = 0.9.
     */
    public static final DeferredHolder<Item, Item> ADAMANTITA_AXE = ITEMS.register("adamantita_axe", () -> axe(ADAMANTITA_TIER, 5.0F, -3.1F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> ADAMANTITA_SHOVEL = ITEMS.register("adamantita_shovel", () -> shovel(ADAMANTITA_TIER, 1.5F, -3.0F, Rarity.RARE, false));
    /**
     * Damage +5 from the tier alone; speed 4 - 1.2 = 2.8.
     */
    public static final DeferredHolder<Item, Item> ADAMANTITA_HOE = ITEMS.register("adamantita_hoe", () -> hoe(ADAMANTITA_TIER, 0.0F, -1.2F, Rarity.RARE, false));
    public static final DeferredHolder<Item, ArmorItem> ADAMANTITA_HELMET = ITEMS.register("adamantita_helmet", () -> armor(ModArmorMaterials.ADAMANTITA, ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, ArmorItem> ADAMANTITA_CHESTPLATE = ITEMS.register("adamantita_chestplate", () -> armor(ModArmorMaterials.ADAMANTITA, ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, ArmorItem> ADAMANTITA_LEGGINGS = ITEMS.register("adamantita_leggings", () -> armor(ModArmorMaterials.ADAMANTITA, ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, ArmorItem> ADAMANTITA_BOOTS = ITEMS.register("adamantita_boots", () -> armor(ModArmorMaterials.ADAMANTITA, ArmorItem.Type.BOOTS));

    public static final DeferredHolder<Item, Item> UMBRITA_INGOT = ITEMS.register("umbrita_ingot", () -> materialItem(Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> UMBRITA_NUGGET = ITEMS.register("umbrita_nugget", () -> materialItem(Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> RAW_UMBRITA = ITEMS.register("raw_umbrita", () -> materialItem(Rarity.RARE, false));
    /**
     * 4500 uses with enchantability 18; other values as oricalco.
     */
    private static final Tier UMBRITA_TIER = tier(UMBRITA_INGOT, 4500, 8.0F, 4.0F, 18);
    /**
     * Damage 5 + 4.0 = +9 (10 shown), and the fastest sword speed here, 4 - 2.0 = 2.0.
     */
    public static final DeferredHolder<Item, Item> UMBRITA_SWORD = ITEMS.register("umbrita_sword", () -> sword(UMBRITA_TIER, 5, -2.0F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> UMBRITA_PICKAXE = ITEMS.register("umbrita_pickaxe", () -> pickaxe(UMBRITA_TIER, 1.0F, -2.5F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> UMBRITA_AXE = ITEMS.register("umbrita_axe", () -> axe(UMBRITA_TIER, 4.0F, -2.8F, Rarity.RARE, false));
    public static final DeferredHolder<Item, Item> UMBRITA_SHOVEL = ITEMS.register("umbrita_shovel", () -> shovel(UMBRITA_TIER, 1.5F, -2.7F, Rarity.RARE, false));
    /**
     * Damage +4, speed 4 - 0.4 = 3.6.
     */
    public static final DeferredHolder<Item, Item> UMBRITA_HOE = ITEMS.register("umbrita_hoe", () -> hoe(UMBRITA_TIER, 0.0F, -0.4F, Rarity.RARE, false));
    public static final DeferredHolder<Item, ArmorItem> UMBRITA_HELMET = ITEMS.register("umbrita_helmet", () -> armor(ModArmorMaterials.UMBRITA, ArmorItem.Type.HELMET));
    public static final DeferredHolder<Item, ArmorItem> UMBRITA_CHESTPLATE = ITEMS.register("umbrita_chestplate", () -> armor(ModArmorMaterials.UMBRITA, ArmorItem.Type.CHESTPLATE));
    public static final DeferredHolder<Item, ArmorItem> UMBRITA_LEGGINGS = ITEMS.register("umbrita_leggings", () -> armor(ModArmorMaterials.UMBRITA, ArmorItem.Type.LEGGINGS));
    public static final DeferredHolder<Item, ArmorItem> UMBRITA_BOOTS = ITEMS.register("umbrita_boots", () -> armor(ModArmorMaterials.UMBRITA, ArmorItem.Type.BOOTS));

    /**
     * This overload gives the lambda the full registry name, "valmera:scanner", which is passed to
     * the item's constructor.
     */
    public static final DeferredHolder<Item, Item> SCANNER = ITEMS.register("scanner", id -> new ScannerItem(id));
    public static final DeferredHolder<Item, Item> NPC_CATCHER = ITEMS.register("npc_catcher", NpcCatcherItem::new);
    public static final DeferredHolder<Item, Item> NPC_CORE = ITEMS.register("npc_core", NpcCoreItem::new);
    /**
     * Routed through goblinClub, which sets attribute modifiers directly instead of using a tier.
     */
    public static final DeferredHolder<Item, Item> GOBLIN_CLUB = ITEMS.register("goblin_club", ModItems::goblinClub);
    public static final DeferredHolder<Item, Item> DHARMA = ITEMS.register("dharma", DharmaItem::new);
    /**
     * The three rebirth items are plain items that stack to 16 and are rare; they add no behavior
     * of their own.
     */
    public static final DeferredHolder<Item, Item> POINTS_REBIRTH = ITEMS.register("points_rebirth", () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, Item> CLASS_REBIRTH = ITEMS.register("class_rebirth", () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, Item> RACE_REBIRTH = ITEMS.register("race_rebirth", () -> new Item(new Item.Properties().stacksTo(16).rarity(Rarity.RARE)));
    public static final DeferredHolder<Item, UndeadSoulItem> UNDEAD_SOUL = ITEMS.register("undead_soul", UndeadSoulItem::new);
    public static final DeferredHolder<Item, Item> ASTRAL_FRAGMENT = ITEMS.register("astral_fragment", () -> new Item(new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON)));

    /**
     * The first argument is turned into a "valmera" id for the glove and repeats the registry
     * path; keep the two strings equal when adding or renaming gloves.
     */
    public static final DeferredHolder<Item, Item> LEATHER_GLOVES = ITEMS.register("leather_gloves", () -> gloves("leather_gloves", 2.0, -1.35, 0.1, Rarity.COMMON, false));
    public static final DeferredHolder<Item, Item> CHAINMAIL_GLOVES = ITEMS.register("chainmail_gloves", () -> gloves("chainmail_gloves", 3.0, -1.30, 0.12, Rarity.COMMON, false));
    public static final DeferredHolder<Item, Item> GOLD_GLOVES = ITEMS.register("gold_gloves", () -> gloves("gold_gloves", 3.0, -1.25, 0.10, Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> IRON_GLOVES = ITEMS.register("iron_gloves", () -> gloves("iron_gloves", 5.0, -1.45, 0.20, Rarity.COMMON, false));
    public static final DeferredHolder<Item, Item> DIAMOND_GLOVES = ITEMS.register("diamond_gloves", () -> gloves("diamond_gloves", 7.0, -1.55, 0.25, Rarity.UNCOMMON, false));
    public static final DeferredHolder<Item, Item> NETHERITE_GLOVES = ITEMS.register("netherite_gloves", () -> gloves("netherite_gloves", 9.0, -1.65, 0.35, Rarity.RARE, true));

    /**
     * Each umbrella receives its registry id and a color string equal to the path prefix before
     * "_umbrella".
     */
    public static final DeferredHolder<Item, Item> WHITE_UMBRELLA = ITEMS.register("white_umbrella", id -> umbrella(id, "white"));
    public static final DeferredHolder<Item, Item> ORANGE_UMBRELLA = ITEMS.register("orange_umbrella", id -> umbrella(id, "orange"));
    public static final DeferredHolder<Item, Item> MAGENTA_UMBRELLA = ITEMS.register("magenta_umbrella", id -> umbrella(id, "magenta"));
    public static final DeferredHolder<Item, Item> LIGHT_BLUE_UMBRELLA = ITEMS.register("light_blue_umbrella", id -> umbrella(id, "light_blue"));
    public static final DeferredHolder<Item, Item> YELLOW_UMBRELLA = ITEMS.register("yellow_umbrella", id -> umbrella(id, "yellow"));
    public static final DeferredHolder<Item, Item> LIME_UMBRELLA = ITEMS.register("lime_umbrella", id -> umbrella(id, "lime"));
    public static final DeferredHolder<Item, Item> PINK_UMBRELLA = ITEMS.register("pink_umbrella", id -> umbrella(id, "pink"));
    public static final DeferredHolder<Item, Item> GRAY_UMBRELLA = ITEMS.register("gray_umbrella", id -> umbrella(id, "gray"));
    public static final DeferredHolder<Item, Item> LIGHT_GRAY_UMBRELLA = ITEMS.register("light_gray_umbrella", id -> umbrella(id, "light_gray"));
    public static final DeferredHolder<Item, Item> CYAN_UMBRELLA = ITEMS.register("cyan_umbrella", id -> umbrella(id, "cyan"));
    public static final DeferredHolder<Item, Item> PURPLE_UMBRELLA = ITEMS.register("purple_umbrella", id -> umbrella(id, "purple"));
    public static final DeferredHolder<Item, Item> BLUE_UMBRELLA = ITEMS.register("blue_umbrella", id -> umbrella(id, "blue"));
    public static final DeferredHolder<Item, Item> BROWN_UMBRELLA = ITEMS.register("brown_umbrella", id -> umbrella(id, "brown"));
    public static final DeferredHolder<Item, Item> GREEN_UMBRELLA = ITEMS.register("green_umbrella", id -> umbrella(id, "green"));
    public static final DeferredHolder<Item, Item> RED_UMBRELLA = ITEMS.register("red_umbrella", id -> umbrella(id, "red"));
    public static final DeferredHolder<Item, Item> BLACK_UMBRELLA = ITEMS.register("black_umbrella", id -> umbrella(id, "black"));

    private ModItems() {
    }

    /**
     * The repair ingredient is wrapped in a supplier because the ingot holder is still unbound
     * when this runs during class initialization; calling get() here would throw.
     * INCORRECT_FOR_DIAMOND_TOOL gives every tier the same drop rules as diamond tools.
     */
    private static Tier tier(DeferredHolder<Item, Item> repairItem, int uses, float speed, float damage, int enchantability) {
        return new SimpleTier(BlockTags.INCORRECT_FOR_DIAMOND_TOOL, uses, speed, damage, enchantability, () -> Ingredient.of(repairItem.get()));
    }

    /**
     * Stack size is fixed at 64 for all metal materials; only rarity and fire resistance vary.
     */
    private static Item materialItem(Rarity rarity, boolean fireResistant) {
        Item.Properties properties = new Item.Properties().stacksTo(64).rarity(rarity);
        if (fireResistant) {
            properties = properties.fireResistant();
        }
        return new Item(properties);
    }

    /**
     * Stack size is fixed at 1 and rarity at rare for every piece. Durability comes from
     * ModArmorMaterials.durability, so changing a material's durability there changes all four
     * slots built here.
     */
    private static ArmorItem armor(Holder<ArmorMaterial> material, ArmorItem.Type type) {
        Item.Properties properties = new Item.Properties().stacksTo(1).rarity(Rarity.RARE).durability(ModArmorMaterials.durability(material, type));
        return new ArmorItem(material, type, properties);
    }

    /**
     * SwordItem.createAttributes adds the tier's damage bonus to attackDamage and uses attackSpeed
     * as a modifier on the player's base 4.0; the result is stored in the properties before the
     * SwordItem is built.
     */
    private static Item sword(Tier tier, int attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = new Item.Properties()
                .rarity(rarity)
                .attributes(SwordItem.createAttributes(tier, attackDamage, attackSpeed));
        if (fireResistant) {
            properties = properties.fireResistant();
        }
        return new SwordItem(tier, properties);
    }

    /**
     * Shares toolProperties with the other diggers, so a pickaxe differs from an axe, shovel or
     * hoe only by the item class it creates.
     */
    private static Item pickaxe(Tier tier, float attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = toolProperties(rarity, fireResistant)
                .attributes(DiggerItem.createAttributes(tier, attackDamage, attackSpeed));
        return new PickaxeItem(tier, properties);
    }

    /**
     * Starts from the standard digger modifiers, then appends a main-hand modifier that adds 0.75
     * to submerged mining speed. The modifier id must stay unique so it does not replace another
     * modifier on that attribute.
     */
    private static Item abissalitaPickaxe(Tier tier, float attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = toolProperties(rarity, fireResistant)
                .attributes(DiggerItem.createAttributes(tier, attackDamage, attackSpeed)
                        .withModifierAdded(
                                Attributes.SUBMERGED_MINING_SPEED,
                                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("valmera", "abissalita_submerged_mining_speed"), 0.75, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND
                        ));
        return new PickaxeItem(tier, properties);
    }

    /**
     * Same pattern as abissalitaPickaxe, but adds 2.0 to mining efficiency. That flat bonus is
     * added to the tier's 9.0 mining speed when a matching block is mined.
     */
    private static Item aurotiumPickaxe(Tier tier, float attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = toolProperties(rarity, fireResistant)
                .attributes(DiggerItem.createAttributes(tier, attackDamage, attackSpeed)
                        .withModifierAdded(
                                Attributes.MINING_EFFICIENCY,
                                new AttributeModifier(ResourceLocation.fromNamespaceAndPath("valmera", "aurotium_mining_efficiency"), 2.0, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND
                        ));
        return new PickaxeItem(tier, properties);
    }

    /**
     * The axe, shovel and hoe factories differ only in the class they create; tool actions like
     * stripping, path making and tilling come from those vanilla classes.
     */
    private static Item axe(Tier tier, float attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = toolProperties(rarity, fireResistant)
                .attributes(DiggerItem.createAttributes(tier, attackDamage, attackSpeed));
        return new AxeItem(tier, properties);
    }

    private static Item shovel(Tier tier, float attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = toolProperties(rarity, fireResistant)
                .attributes(DiggerItem.createAttributes(tier, attackDamage, attackSpeed));
        return new ShovelItem(tier, properties);
    }

    private static Item hoe(Tier tier, float attackDamage, float attackSpeed, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = toolProperties(rarity, fireResistant)
                .attributes(DiggerItem.createAttributes(tier, attackDamage, attackSpeed));
        return new HoeItem(tier, properties);
    }

    /**
     * Sets no stack size or durability; tiered items get their durability from the tier's uses.
     */
    private static Item.Properties toolProperties(Rarity rarity, boolean fireResistant) {
        Item.Properties properties = new Item.Properties().rarity(rarity);
        if (fireResistant) {
            properties = properties.fireResistant();
        }
        return properties;
    }

    /**
     * Builds a FighterGloveItem from a "valmera" id made from the given path plus the three
     * numbers, passed unchanged in the same order.
     */
    private static Item gloves(String id, double attackDamage, double attackSpeed, double knockback, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = new Item.Properties().rarity(rarity);
        if (fireResistant) {
            properties = properties.fireResistant();
        }
        return new FighterGloveItem(ResourceLocation.fromNamespaceAndPath("valmera", id), attackDamage, attackSpeed, knockback);
    }

    /**
     * A plain Item with three main-hand modifiers: +8 attack damage (9 shown with the base 1),
     * -3.2 attack speed (0.8 hits per second from the base 4.0) and +1 knockback. The 100
     * durability is independent of any tier, and withTooltip(true) keeps the modifiers listed in
     * the item's tooltip.
     */
    private static Item goblinClub() {
        return new Item(new Item.Properties()
                .stacksTo(1)
                .durability(100)
                .rarity(Rarity.UNCOMMON)
                .component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(
                        Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("valmera", "goblin_club_damage"), 8.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_SPEED,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("valmera", "goblin_club_speed"), -3.2, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .add(
                        Attributes.ATTACK_KNOCKBACK,
                        new AttributeModifier(ResourceLocation.fromNamespaceAndPath("valmera", "goblin_club_knockback"), 1.0, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND
                )
                .build()
                .withTooltip(true)));
    }

    /**
     * Passes the registry id and color unchanged to UmbrellaItem.
     */
    private static Item umbrella(ResourceLocation id, String color) {
        return new UmbrellaItem(id, color);
    }

    /**
     * Must be called once with the mod's event bus during mod construction; until the registry
     * event runs, reading any holder above throws.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
