/*
 * Draws glove items through GeckoLib, using its own new path-driven glove model.
 */
package net.valmera.Client.item;

import net.valmera.item.FighterGloveItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class FighterGloveItemRenderer extends GeoItemRenderer<FighterGloveItem> {
    public FighterGloveItemRenderer() {
        super(new FighterGloveItemModel());
    }
}
