package net.valmera.Client.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

public class ForgeAnvilLavaLayer extends GeoRenderLayer<ForgeAnvilBlockEntity> {
    public ForgeAnvilLavaLayer(GeoRenderer<ForgeAnvilBlockEntity> renderer) {
        super(renderer);
    }

    @Override
    public void render(PoseStack poseStack, ForgeAnvilBlockEntity animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
        GeoBone lava = bakedModel.getBone("lava").orElse(null);
        if (lava == null || animatable.getLavaAmount() <= 0) {
            return;
        }

        float fill = Math.max(0.01F, Math.min(1.0F, (float) animatable.getLavaAmount() / animatable.getLavaCapacity()));
        poseStack.pushPose();
        RenderUtil.translateAndRotateMatrixForBone(poseStack, lava);
        poseStack.translate(-0.25F, 0.25F, -0.25F);
        poseStack.scale(0.5F, 0.5F * fill, 0.5F);
        Minecraft.getInstance().getBlockRenderer().renderSingleBlock(
                Blocks.LAVA.defaultBlockState(),
                poseStack,
                bufferSource,
                packedLight,
                OverlayTexture.NO_OVERLAY
        );
        poseStack.popPose();
    }
}
