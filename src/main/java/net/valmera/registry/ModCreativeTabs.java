/*
 * Defines four creative inventory tabs for the mod and hands them to the game through one deferred
 * register keyed on the creative-tab registry and the "valmera" namespace. Each tab is given as a
 * supplier. Its builder, title, icon and contents are evaluated only when the registry asks for
 * them, after the item and block holders from ModItems and ModBlocks have been bound. Each
 * displayItems callback pushes entries in a fixed order, and players see the entries in that order
 * inside the tab. None of the tabs exists in the game until register is called with the mod event
 * bus.
 */
package net.valmera.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static registration state. The private constructor keeps it from being instantiated,
 * so all access goes through the static fields and register.
 */
public final class ModCreativeTabs {
    /**
     * The single register that every tab below is added to. The namespace here combines with the
     * path passed to each register call, so the first tab's full id becomes valmera:valmera_lore.
     * The field is private, so the only way to attach it to a bus is this class's register method.
     */
    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "valmera");

    /**
     * The tab's title text comes from the language entry itemGroup.valmera.lore. The icon is
     * itself a supplier, so the UNDEAD_SOUL ItemStack is created only when the icon is needed, not
     * while this static field is being initialized.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> LORE = TABS.register("valmera_lore",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.valmera.lore"))
                    .icon(() -> new ItemStack(ModItems.UNDEAD_SOUL.get()))
                    .displayItems((parameters, output) -> {
                        // Each accept call appends one entry after those already given. Moving a
                        // line here moves that item's position in the tab.
                        output.accept(ModItems.NPC_SPAWN_EGG.get());
                        output.accept(ModItems.UNDEAD_SOUL.get());
                        output.accept(ModItems.POINTS_REBIRTH.get());
                        output.accept(ModItems.CLASS_REBIRTH.get());
                        output.accept(ModItems.RACE_REBIRTH.get());
                        // Unlike its neighbours, this entry is read from ModBlocks. accept takes
                        // any ItemLike, so whatever that holder yields is passed on directly.
                        output.accept(ModBlocks.BLACKSMITH_HAMMER.get());
                        output.accept(ModItems.GOLD_COIN.get());
                        output.accept(ModItems.DIAMOND_COIN.get());
                        output.accept(ModItems.NETHERITE_COIN.get());
                        output.accept(ModItems.SCANNER.get());
                        output.accept(ModItems.ASTRAL_FRAGMENT.get());
                        output.accept(ModItems.DHARMA.get());
                        output.accept(ModItems.GOBLIN_CLUB.get());
                        // Six glove entries, kept in one run so they sit side by side in the tab.
                        output.accept(ModItems.LEATHER_GLOVES.get());
                        output.accept(ModItems.CHAINMAIL_GLOVES.get());
                        output.accept(ModItems.GOLD_GLOVES.get());
                        output.accept(ModItems.IRON_GLOVES.get());
                        output.accept(ModItems.DIAMOND_GLOVES.get());
                        output.accept(ModItems.NETHERITE_GLOVES.get());
                        // Sixteen umbrella entries follow, one per colour, in the same order as
                        // the vanilla DyeColor constants from white to black. A new colour variant
                        // keeps that sequence only if it is inserted at its matching place.
                        output.accept(ModItems.WHITE_UMBRELLA.get());
                        output.accept(ModItems.ORANGE_UMBRELLA.get());
                        output.accept(ModItems.MAGENTA_UMBRELLA.get());
                        output.accept(ModItems.LIGHT_BLUE_UMBRELLA.get());
                        output.accept(ModItems.YELLOW_UMBRELLA.get());
                        output.accept(ModItems.LIME_UMBRELLA.get());
                        output.accept(ModItems.PINK_UMBRELLA.get());
                        output.accept(ModItems.GRAY_UMBRELLA.get());
                        output.accept(ModItems.LIGHT_GRAY_UMBRELLA.get());
                        output.accept(ModItems.CYAN_UMBRELLA.get());
                        output.accept(ModItems.PURPLE_UMBRELLA.get());
                        output.accept(ModItems.BLUE_UMBRELLA.get());
                        output.accept(ModItems.BROWN_UMBRELLA.get());
                        output.accept(ModItems.GREEN_UMBRELLA.get());
                        output.accept(ModItems.RED_UMBRELLA.get());
                        output.accept(ModItems.BLACK_UMBRELLA.get());
                    })
                    .build());

    /**
     * Second tab, registered as valmera:valmera_items. Its icon is ABISSALITA_INGOT, which is also
     * the first entry of the list below, so the tab's icon matches its opening slot.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ITEMS = TABS.register("valmera_items",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.valmera.items"))
                    .icon(() -> new ItemStack(ModItems.ABISSALITA_INGOT.get()))
                    .displayItems((parameters, output) -> {
                        // The contents come in six blocks of twelve entries, one block per
                        // material, in the order ABISSALITA, AUROTIUM, IGNISIUM, ORICALCO,
                        // ADAMANTITA, UMBRITA. Each block lists ingot, nugget, raw form, the five
                        // tools from sword to hoe, then the four armour pieces from helmet to
                        // boots, giving 72 entries in total. Adding a material means copying one
                        // block and keeping that internal order.
                        output.accept(ModItems.ABISSALITA_INGOT.get());
                        output.accept(ModItems.ABISSALITA_NUGGET.get());
                        output.accept(ModItems.RAW_ABISSALITA.get());
                        output.accept(ModItems.ABISSALITA_SWORD.get());
                        output.accept(ModItems.ABISSALITA_PICKAXE.get());
                        output.accept(ModItems.ABISSALITA_AXE.get());
                        output.accept(ModItems.ABISSALITA_SHOVEL.get());
                        output.accept(ModItems.ABISSALITA_HOE.get());
                        output.accept(ModItems.ABISSALITA_HELMET.get());
                        output.accept(ModItems.ABISSALITA_CHESTPLATE.get());
                        output.accept(ModItems.ABISSALITA_LEGGINGS.get());
                        output.accept(ModItems.ABISSALITA_BOOTS.get());
                        // Start of the AUROTIUM block, following the same twelve-entry pattern as
                        // ABISSALITA above.
                        output.accept(ModItems.AUROTIUM_INGOT.get());
                        output.accept(ModItems.AUROTIUM_NUGGET.get());
                        output.accept(ModItems.RAW_AUROTIUM.get());
                        output.accept(ModItems.AUROTIUM_SWORD.get());
                        output.accept(ModItems.AUROTIUM_PICKAXE.get());
                        output.accept(ModItems.AUROTIUM_AXE.get());
                        output.accept(ModItems.AUROTIUM_SHOVEL.get());
                        output.accept(ModItems.AUROTIUM_HOE.get());
                        output.accept(ModItems.AUROTIUM_HELMET.get());
                        output.accept(ModItems.AUROTIUM_CHESTPLATE.get());
                        output.accept(ModItems.AUROTIUM_LEGGINGS.get());
                        output.accept(ModItems.AUROTIUM_BOOTS.get());
                        output.accept(ModItems.IGNISIUM_INGOT.get());
                        output.accept(ModItems.IGNISIUM_NUGGET.get());
                        output.accept(ModItems.RAW_IGNISIUM.get());
                        output.accept(ModItems.IGNISIUM_SWORD.get());
                        output.accept(ModItems.IGNISIUM_PICKAXE.get());
                        output.accept(ModItems.IGNISIUM_AXE.get());
                        output.accept(ModItems.IGNISIUM_SHOVEL.get());
                        output.accept(ModItems.IGNISIUM_HOE.get());
                        output.accept(ModItems.IGNISIUM_HELMET.get());
                        output.accept(ModItems.IGNISIUM_CHESTPLATE.get());
                        output.accept(ModItems.IGNISIUM_LEGGINGS.get());
                        output.accept(ModItems.IGNISIUM_BOOTS.get());
                        output.accept(ModItems.ORICALCO_INGOT.get());
                        output.accept(ModItems.ORICALCO_NUGGET.get());
                        output.accept(ModItems.RAW_ORICALCO.get());
                        output.accept(ModItems.ORICALCO_SWORD.get());
                        output.accept(ModItems.ORICALCO_PICKAXE.get());
                        output.accept(ModItems.ORICALCO_AXE.get());
                        output.accept(ModItems.ORICALCO_SHOVEL.get());
                        output.accept(ModItems.ORICALCO_HOE.get());
                        output.accept(ModItems.ORICALCO_HELMET.get());
                        output.accept(ModItems.ORICALCO_CHESTPLATE.get());
                        output.accept(ModItems.ORICALCO_LEGGINGS.get());
                        output.accept(ModItems.ORICALCO_BOOTS.get());
                        output.accept(ModItems.ADAMANTITA_INGOT.get());
                        output.accept(ModItems.ADAMANTITA_NUGGET.get());
                        output.accept(ModItems.RAW_ADAMANTITA.get());
                        output.accept(ModItems.ADAMANTITA_SWORD.get());
                        output.accept(ModItems.ADAMANTITA_PICKAXE.get());
                        output.accept(ModItems.ADAMANTITA_AXE.get());
                        output.accept(ModItems.ADAMANTITA_SHOVEL.get());
                        output.accept(ModItems.ADAMANTITA_HOE.get());
                        output.accept(ModItems.ADAMANTITA_HELMET.get());
                        output.accept(ModItems.ADAMANTITA_CHESTPLATE.get());
                        output.accept(ModItems.ADAMANTITA_LEGGINGS.get());
                        output.accept(ModItems.ADAMANTITA_BOOTS.get());
                        // UMBRITA is the last material block, and its boots close the tab.
                        output.accept(ModItems.UMBRITA_INGOT.get());
                        output.accept(ModItems.UMBRITA_NUGGET.get());
                        output.accept(ModItems.RAW_UMBRITA.get());
                        output.accept(ModItems.UMBRITA_SWORD.get());
                        output.accept(ModItems.UMBRITA_PICKAXE.get());
                        output.accept(ModItems.UMBRITA_AXE.get());
                        output.accept(ModItems.UMBRITA_SHOVEL.get());
                        output.accept(ModItems.UMBRITA_HOE.get());
                        output.accept(ModItems.UMBRITA_HELMET.get());
                        output.accept(ModItems.UMBRITA_CHESTPLATE.get());
                        output.accept(ModItems.UMBRITA_LEGGINGS.get());
                        output.accept(ModItems.UMBRITA_BOOTS.get());
                    })
                    .build());

    /**
     * Third tab, valmera:valmera_blocks. Every entry comes from a ModBlocks holder whose name ends
     * in _ITEM, and the icon uses the ABISSALITA one. By contrast, the lore tab reads
     * BLACKSMITH_HAMMER from ModBlocks without that suffix.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> BLOCKS = TABS.register("valmera_blocks",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.valmera.blocks"))
                    .icon(() -> new ItemStack(ModBlocks.ABISSALITA_BLOCK_ITEM.get()))
                    .displayItems((parameters, output) -> {
                        // Three standalone blocks lead the list. After them come pairs of storage
                        // block and deepslate ore, one pair per material, in the same six-material
                        // order the items tab uses.
                        output.accept(ModBlocks.FORGE_ANVIL_ITEM.get());
                        output.accept(ModBlocks.VAULT_ITEM.get());
                        output.accept(ModBlocks.NPC_BARRIER_ITEM.get());
                        output.accept(ModBlocks.ABISSALITA_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_ABISSALITA_ORE_ITEM.get());
                        output.accept(ModBlocks.AUROTIUM_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_AUROTIUM_ORE_ITEM.get());
                        output.accept(ModBlocks.IGNISIUM_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_IGNISIUM_ORE_ITEM.get());
                        output.accept(ModBlocks.ORICALCO_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_ORICALCO_ORE_ITEM.get());
                        output.accept(ModBlocks.ADAMANTITA_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_ADAMANTITA_ORE_ITEM.get());
                        output.accept(ModBlocks.UMBRITA_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_UMBRITA_ORE_ITEM.get());
                    })
                    .build());

    /**
     * Fourth tab, valmera:valmera_mobs, with the goblin spawn egg serving as both icon and first
     * entry.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOBS = TABS.register("valmera_mobs",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.valmera.mobs"))
                    .icon(() -> new ItemStack(ModItems.GOBLIN_SPAWN_EGG.get()))
                    .displayItems((parameters, output) -> {
                        // Seventeen spawn eggs, whose names match the sixteen MONSTER-category
                        // types in ModEntities plus DWARF. The NPC egg sits in the lore tab
                        // instead, and no egg named after GATE appears in any of the four tabs.
                        output.accept(ModItems.GOBLIN_SPAWN_EGG.get());
                        output.accept(ModItems.VAMPIRE_SPAWN_EGG.get());
                        output.accept(ModItems.DEMON_SPAWN_EGG.get());
                        output.accept(ModItems.CELESTIAL_SPAWN_EGG.get());
                        output.accept(ModItems.DWARF_SPAWN_EGG.get());
                        output.accept(ModItems.FAIRY_SPAWN_EGG.get());
                        output.accept(ModItems.WEREWOLF_SPAWN_EGG.get());
                        output.accept(ModItems.SPECTER_SPAWN_EGG.get());
                        output.accept(ModItems.PHOENIX_SPAWN_EGG.get());
                        output.accept(ModItems.NECROMANCER_SPAWN_EGG.get());
                        output.accept(ModItems.GARGOYLE_SPAWN_EGG.get());
                        output.accept(ModItems.ELF_SPAWN_EGG.get());
                        output.accept(ModItems.DJINN_SPAWN_EGG.get());
                        output.accept(ModItems.CRYSTAL_GOLEM_SPAWN_EGG.get());
                        output.accept(ModItems.CORRUPTED_ALCHEMIST_SPAWN_EGG.get());
                        output.accept(ModItems.BLACK_KNIGHT_SPAWN_EGG.get());
                        output.accept(ModItems.BANDIT_SPAWN_EGG.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }

    /**
     * Attaches the deferred register to the mod event bus so the four tabs are created when the
     * game fires its registration event. Call it once, during mod construction; none of the
     * holders above is bound before that event has run.
     */
    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
