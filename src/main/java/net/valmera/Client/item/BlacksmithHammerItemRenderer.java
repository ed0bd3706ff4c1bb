/*
 * Draws the blacksmith hammer item through GeckoLib, using its own new model instance.
 */
package net.valmera.Client.item;

import net.valmera.item.BlacksmithHammerItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class BlacksmithHammerItemRenderer extends GeoItemRenderer<BlacksmithHammerItem> {
    public BlacksmithHammerItemRenderer() {
        super(new BlacksmithHammerItemModel());
    }
}
