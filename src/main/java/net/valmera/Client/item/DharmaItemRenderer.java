/*
 * GeckoLib item renderer for DharmaItem whose model is handed in by the caller instead of created
 * here.
 */
package net.valmera.Client.item;

import net.valmera.client.model.item.DharmaModel;
import net.valmera.item.DharmaItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class DharmaItemRenderer extends GeoItemRenderer<DharmaItem> {
    public DharmaItemRenderer(DharmaModel model) {
        super(model);
    }
}
