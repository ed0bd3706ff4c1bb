/*
 * Re-exposes the item and mob creative-tab holders from the registry package's class of the same
 * simple name, so code in this package can use them without qualifying that class.
 */
package net.valmera;

import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModCreativeTabs {
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ITEMS = net.valmera.registry.ModCreativeTabs.ITEMS;
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOBS = net.valmera.registry.ModCreativeTabs.MOBS;

    private ModCreativeTabs() {
    }
}
