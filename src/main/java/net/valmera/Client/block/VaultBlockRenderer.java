/*
 * Draws vault block entities through GeckoLib using a VaultBlockModel, with no extra render
 * layers; the provider context goes unused.
 */
package net.valmera.Client.block;

import net.valmera.block.entity.VaultBlockEntity;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class VaultBlockRenderer extends GeoBlockRenderer<VaultBlockEntity> {
    public VaultBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(new VaultBlockModel());
    }
}
