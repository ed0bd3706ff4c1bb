/*
 * Registers a JEI plugin that reports an extra screen area for the forge anvil screen, so JEI can
 * keep its overlay clear of it. The area is a strip on the right side of the container that pads
 * the total width out to 440 pixels.
 */
package net.valmera.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;

import net.valmera.Client.screen.ForgeAnvilScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class AstralisJeiPlugin implements IModPlugin {
    /**
     * The id by which JEI tells this plugin apart from others.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("valmera", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(ForgeAnvilScreen.class, new IGuiContainerHandler<ForgeAnvilScreen>() {
            @Override
            public List<Rect2i> getGuiExtraAreas(ForgeAnvilScreen screen) {
                int left = screen.getGuiLeft();
                int top = screen.getGuiTop();
                int width = screen.getGuiWidth();
                int height = screen.getGuiHeight();
                // Example: a GUI width of 176 gives extraWidth 264, so the strip starts at left +
                // 176 with the same top and height. A width of 440 or more gives an empty list.
                int extraWidth = Math.max(0, 440 - width);
                if (extraWidth <= 0) {
                    return List.of();
                }
                return List.of(new Rect2i(left + width, top, extraWidth, height));
            }
        });
    }
}
