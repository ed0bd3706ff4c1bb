/*
 * Adds one extra translated tooltip line to the tools and armour of six mod materials and to six
 * deepslate ore block items. The game calls onItemTooltip whenever it builds a tooltip for a
 * stack. The handler runs the stack through one long if/else-if chain, and on the first item that
 * matches it passes a fixed translation key to add, which appends the line to the event's tooltip
 * list. A stack that matches no branch leaves the tooltip untouched, and nothing is kept between
 * calls.
 */
package net.valmera.event;

import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * The annotation makes NeoForge register this class's static SubscribeEvent methods on the event
 * bus for the mod id "valmera", so no manual registration call is needed.
 */
@EventBusSubscriber(modid = "valmera")
public final class MaterialTooltipEvents {
    /**
     * Only static handlers live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private MaterialTooltipEvents() {
    }

    /**
     * Runs each time a tooltip is built for a stack, so one call can make up to sixty item
     * comparisons.
     */
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // An empty stack would match no branch anyway; returning here skips all sixty comparisons.
        if (stack.isEmpty()) return;

        // The branches are grouped by material in the order abissalita, aurotium, ignisium,
        // oricalco, umbrita, adamantita, each with nine pieces: sword, pickaxe, axe, shovel, hoe,
        // helmet, chestplate, leggings, boots. The six ore items follow. Because the chain is
        // else-if, at most one line is added. Example: an aurotium pickaxe fails the nine
        // abissalita checks and the aurotium sword check, then matches on the eleventh comparison
        // and gets tooltip.valmera.material.aurotium.pickaxe. Each key needs a language-file
        // entry, or the raw key is shown as text.
        if (stack.is(ModItems.ABISSALITA_SWORD.get())) add(event, "tooltip.valmera.material.abissalita.sword");
        else if (stack.is(ModItems.ABISSALITA_PICKAXE.get())) add(event, "tooltip.valmera.material.abissalita.pickaxe");
        else if (stack.is(ModItems.ABISSALITA_AXE.get())) add(event, "tooltip.valmera.material.abissalita.axe");
        else if (stack.is(ModItems.ABISSALITA_SHOVEL.get())) add(event, "tooltip.valmera.material.abissalita.shovel");
        else if (stack.is(ModItems.ABISSALITA_HOE.get())) add(event, "tooltip.valmera.material.abissalita.hoe");
        else if (stack.is(ModItems.ABISSALITA_HELMET.get())) add(event, "tooltip.valmera.material.abissalita.helmet");
        else if (stack.is(ModItems.ABISSALITA_CHESTPLATE.get())) add(event, "tooltip.valmera.material.abissalita.chestplate");
        else if (stack.is(ModItems.ABISSALITA_LEGGINGS.get())) add(event, "tooltip.valmera.material.abissalita.leggings");
        else if (stack.is(ModItems.ABISSALITA_BOOTS.get())) add(event, "tooltip.valmera.material.abissalita.boots");

        else if (stack.is(ModItems.AUROTIUM_SWORD.get())) add(event, "tooltip.valmera.material.aurotium.sword");
        else if (stack.is(ModItems.AUROTIUM_PICKAXE.get())) add(event, "tooltip.valmera.material.aurotium.pickaxe");
        else if (stack.is(ModItems.AUROTIUM_AXE.get())) add(event, "tooltip.valmera.material.aurotium.axe");
        else if (stack.is(ModItems.AUROTIUM_SHOVEL.get())) add(event, "tooltip.valmera.material.aurotium.shovel");
        else if (stack.is(ModItems.AUROTIUM_HOE.get())) add(event, "tooltip.valmera.material.aurotium.hoe");
        else if (stack.is(ModItems.AUROTIUM_HELMET.get())) add(event, "tooltip.valmera.material.aurotium.helmet");
        else if (stack.is(ModItems.AUROTIUM_CHESTPLATE.get())) add(event, "tooltip.valmera.material.aurotium.chestplate");
        else if (stack.is(ModItems.AUROTIUM_LEGGINGS.get())) add(event, "tooltip.valmera.material.aurotium.leggings");
        else if (stack.is(ModItems.AUROTIUM_BOOTS.get())) add(event, "tooltip.valmera.material.aurotium.boots");

        else if (stack.is(ModItems.IGNISIUM_SWORD.get())) add(event, "tooltip.valmera.material.ignisium.sword");
        else if (stack.is(ModItems.IGNISIUM_PICKAXE.get())) add(event, "tooltip.valmera.material.ignisium.pickaxe");
        else if (stack.is(ModItems.IGNISIUM_AXE.get())) add(event, "tooltip.valmera.material.ignisium.axe");
        else if (stack.is(ModItems.IGNISIUM_SHOVEL.get())) add(event, "tooltip.valmera.material.ignisium.shovel");
        else if (stack.is(ModItems.IGNISIUM_HOE.get())) add(event, "tooltip.valmera.material.ignisium.hoe");
        else if (stack.is(ModItems.IGNISIUM_HELMET.get())) add(event, "tooltip.valmera.material.ignisium.helmet");
        else if (stack.is(ModItems.IGNISIUM_CHESTPLATE.get())) add(event, "tooltip.valmera.material.ignisium.chestplate");
        else if (stack.is(ModItems.IGNISIUM_LEGGINGS.get())) add(event, "tooltip.valmera.material.ignisium.leggings");
        else if (stack.is(ModItems.IGNISIUM_BOOTS.get())) add(event, "tooltip.valmera.material.ignisium.boots");

        else if (stack.is(ModItems.ORICALCO_SWORD.get())) add(event, "tooltip.valmera.material.oricalco.sword");
        else if (stack.is(ModItems.ORICALCO_PICKAXE.get())) add(event, "tooltip.valmera.material.oricalco.pickaxe");
        else if (stack.is(ModItems.ORICALCO_AXE.get())) add(event, "tooltip.valmera.material.oricalco.axe");
        else if (stack.is(ModItems.ORICALCO_SHOVEL.get())) add(event, "tooltip.valmera.material.oricalco.shovel");
        else if (stack.is(ModItems.ORICALCO_HOE.get())) add(event, "tooltip.valmera.material.oricalco.hoe");
        else if (stack.is(ModItems.ORICALCO_HELMET.get())) add(event, "tooltip.valmera.material.oricalco.helmet");
        else if (stack.is(ModItems.ORICALCO_CHESTPLATE.get())) add(event, "tooltip.valmera.material.oricalco.chestplate");
        else if (stack.is(ModItems.ORICALCO_LEGGINGS.get())) add(event, "tooltip.valmera.material.oricalco.leggings");
        else if (stack.is(ModItems.ORICALCO_BOOTS.get())) add(event, "tooltip.valmera.material.oricalco.boots");

        else if (stack.is(ModItems.UMBRITA_SWORD.get())) add(event, "tooltip.valmera.material.umbrita.sword");
        else if (stack.is(ModItems.UMBRITA_PICKAXE.get())) add(event, "tooltip.valmera.material.umbrita.pickaxe");
        else if (stack.is(ModItems.UMBRITA_AXE.get())) add(event, "tooltip.valmera.material.umbrita.axe");
        else if (stack.is(ModItems.UMBRITA_SHOVEL.get())) add(event, "tooltip.valmera.material.umbrita.shovel");
        else if (stack.is(ModItems.UMBRITA_HOE.get())) add(event, "tooltip.valmera.material.umbrita.hoe");
        else if (stack.is(ModItems.UMBRITA_HELMET.get())) add(event, "tooltip.valmera.material.umbrita.helmet");
        else if (stack.is(ModItems.UMBRITA_CHESTPLATE.get())) add(event, "tooltip.valmera.material.umbrita.chestplate");
        else if (stack.is(ModItems.UMBRITA_LEGGINGS.get())) add(event, "tooltip.valmera.material.umbrita.leggings");
        else if (stack.is(ModItems.UMBRITA_BOOTS.get())) add(event, "tooltip.valmera.material.umbrita.boots");

        else if (stack.is(ModItems.ADAMANTITA_SWORD.get())) add(event, "tooltip.valmera.material.adamantita.sword");
        else if (stack.is(ModItems.ADAMANTITA_PICKAXE.get())) add(event, "tooltip.valmera.material.adamantita.pickaxe");
        else if (stack.is(ModItems.ADAMANTITA_AXE.get())) add(event, "tooltip.valmera.material.adamantita.axe");
        else if (stack.is(ModItems.ADAMANTITA_SHOVEL.get())) add(event, "tooltip.valmera.material.adamantita.shovel");
        else if (stack.is(ModItems.ADAMANTITA_HOE.get())) add(event, "tooltip.valmera.material.adamantita.hoe");
        else if (stack.is(ModItems.ADAMANTITA_HELMET.get())) add(event, "tooltip.valmera.material.adamantita.helmet");
        else if (stack.is(ModItems.ADAMANTITA_CHESTPLATE.get())) add(event, "tooltip.valmera.material.adamantita.chestplate");
        else if (stack.is(ModItems.ADAMANTITA_LEGGINGS.get())) add(event, "tooltip.valmera.material.adamantita.leggings");
        else if (stack.is(ModItems.ADAMANTITA_BOOTS.get())) add(event, "tooltip.valmera.material.adamantita.boots");

        else if (stack.is(ModBlocks.DEEPSLATE_ABISSALITA_ORE_ITEM.get())) add(event, "tooltip.valmera.deepslate_abissalita_ore");
        else if (stack.is(ModBlocks.DEEPSLATE_AUROTIUM_ORE_ITEM.get())) add(event, "tooltip.valmera.deepslate_aurotium_ore");
        else if (stack.is(ModBlocks.DEEPSLATE_IGNISIUM_ORE_ITEM.get())) add(event, "tooltip.valmera.deepslate_ignisium_ore");
        else if (stack.is(ModBlocks.DEEPSLATE_ORICALCO_ORE_ITEM.get())) add(event, "tooltip.valmera.deepslate_oricalco_ore");
        else if (stack.is(ModBlocks.DEEPSLATE_ADAMANTITA_ORE_ITEM.get())) add(event, "tooltip.valmera.deepslate_adamantita_ore");
        else if (stack.is(ModBlocks.DEEPSLATE_UMBRITA_ORE_ITEM.get())) add(event, "tooltip.valmera.deepslate_umbrita_ore");
    }

    /**
     * Wraps the key in a translatable component, so the text is resolved on the client from the
     * active language rather than stored here.
     */
    private static void add(ItemTooltipEvent event, String key) {
        // The line goes after whatever lines the tooltip list already holds when this listener
        // runs.
        event.getToolTip().add(Component.translatable(key));
    }
}
