/*
 * Draws the vault item through GeckoLib with its own new model.
 */
package net.valmera.Client.item;

import net.valmera.item.VaultItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class VaultItemRenderer extends GeoItemRenderer<VaultItem> {
    public VaultItemRenderer() {
        super(new VaultItemModel());
    }
}
