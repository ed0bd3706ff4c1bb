/*
 * Renders the forge anvil block entity through GeckoLib with ForgeAnvilBlockModel and adds
 * ForgeAnvilLavaLayer, which draws a lava box at the lava bone.
 */
package net.valmera.Client.block;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import software.bernie.geckolib.renderer.GeoBlockRenderer;

public class ForgeAnvilBlockRenderer extends GeoBlockRenderer<ForgeAnvilBlockEntity> {
    public ForgeAnvilBlockRenderer(BlockEntityRendererProvider.Context context) {
        super(new ForgeAnvilBlockModel());
        addRenderLayer(new ForgeAnvilLavaLayer(this));
    }
}
