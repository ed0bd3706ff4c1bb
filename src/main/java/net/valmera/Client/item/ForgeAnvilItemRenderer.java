/*
 * Draws the forge anvil item through GeckoLib, using its own new anvil model.
 */
package net.valmera.Client.item;

import net.valmera.item.ForgeAnvilItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ForgeAnvilItemRenderer extends GeoItemRenderer<ForgeAnvilItem> {
    public ForgeAnvilItemRenderer() {
        super(new ForgeAnvilItemModel());
    }
}
