/*
 * Holds static aliases to item holders. Each constant copies the DeferredHolder reference from the
 * registry class's field of the same name when this class initialises, so no item is registered
 * here. Reading any constant first forces the registry class to initialise. Because the holder
 * rather than its item is copied, this class can load before registration; get() resolves the item
 * only when called.
 */
package net.valmera;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Top-level items namespace that delegates to the canonical
 * {@code net.valmera.registry.ModItems}.
 */
public final class ModItems {
    private ModItems() {}

    /**
     * The wildcard type accepts whatever Item subtype the registry field was declared with.
     * Callers still need get() to reach the Item once registration has run.
     */
    public static final DeferredHolder<Item, ? extends Item> SCANNER = net.valmera.registry.ModItems.SCANNER;
    public static final DeferredHolder<Item, ? extends Item> LEATHER_GLOVES = net.valmera.registry.ModItems.LEATHER_GLOVES;
    public static final DeferredHolder<Item, ? extends Item> CHAINMAIL_GLOVES = net.valmera.registry.ModItems.CHAINMAIL_GLOVES;
    public static final DeferredHolder<Item, ? extends Item> GOLD_GLOVES = net.valmera.registry.ModItems.GOLD_GLOVES;
    public static final DeferredHolder<Item, ? extends Item> IRON_GLOVES = net.valmera.registry.ModItems.IRON_GLOVES;
    public static final DeferredHolder<Item, ? extends Item> DIAMOND_GLOVES = net.valmera.registry.ModItems.DIAMOND_GLOVES;
    public static final DeferredHolder<Item, ? extends Item> NETHERITE_GLOVES = net.valmera.registry.ModItems.NETHERITE_GLOVES;
    /**
     * Sixteen umbrella holders, one per dye colour, listed in the vanilla dye order from white to
     * black.
     */
    public static final DeferredHolder<Item, ? extends Item> WHITE_UMBRELLA = net.valmera.registry.ModItems.WHITE_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> ORANGE_UMBRELLA = net.valmera.registry.ModItems.ORANGE_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> MAGENTA_UMBRELLA = net.valmera.registry.ModItems.MAGENTA_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> LIGHT_BLUE_UMBRELLA = net.valmera.registry.ModItems.LIGHT_BLUE_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> YELLOW_UMBRELLA = net.valmera.registry.ModItems.YELLOW_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> LIME_UMBRELLA = net.valmera.registry.ModItems.LIME_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> PINK_UMBRELLA = net.valmera.registry.ModItems.PINK_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> GRAY_UMBRELLA = net.valmera.registry.ModItems.GRAY_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> LIGHT_GRAY_UMBRELLA = net.valmera.registry.ModItems.LIGHT_GRAY_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> CYAN_UMBRELLA = net.valmera.registry.ModItems.CYAN_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> PURPLE_UMBRELLA = net.valmera.registry.ModItems.PURPLE_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> BLUE_UMBRELLA = net.valmera.registry.ModItems.BLUE_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> BROWN_UMBRELLA = net.valmera.registry.ModItems.BROWN_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> GREEN_UMBRELLA = net.valmera.registry.ModItems.GREEN_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> RED_UMBRELLA = net.valmera.registry.ModItems.RED_UMBRELLA;
    public static final DeferredHolder<Item, ? extends Item> BLACK_UMBRELLA = net.valmera.registry.ModItems.BLACK_UMBRELLA;
    /**
     * A single goblin weapon holder, followed by the three rebirth items and two material-style
     * items.
     */
    public static final DeferredHolder<Item, ? extends Item> GOBLIN_CLUB = net.valmera.registry.ModItems.GOBLIN_CLUB;
    /**
     * The three rebirth holders differ only by prefix; each refers to a separate registry entry.
     */
    public static final DeferredHolder<Item, ? extends Item> POINTS_REBIRTH = net.valmera.registry.ModItems.POINTS_REBIRTH;
    public static final DeferredHolder<Item, ? extends Item> RACE_REBIRTH = net.valmera.registry.ModItems.RACE_REBIRTH;
    public static final DeferredHolder<Item, ? extends Item> CLASS_REBIRTH = net.valmera.registry.ModItems.CLASS_REBIRTH;
    public static final DeferredHolder<Item, ? extends Item> UNDEAD_SOUL = net.valmera.registry.ModItems.UNDEAD_SOUL;
    /**
     * Adding an item here has no effect unless the registry class already declares a field with
     * that name.
     */
    public static final DeferredHolder<Item, ? extends Item> ASTRAL_FRAGMENT = net.valmera.registry.ModItems.ASTRAL_FRAGMENT;
}
