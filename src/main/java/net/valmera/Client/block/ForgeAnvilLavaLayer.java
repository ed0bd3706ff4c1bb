/*
 * Draws a lava-textured box at the anvil's lava bone as an extra render layer. render moves into
 * the bone's space and shrinks a unit cube to half size, with its height also scaled by the fill
 * ratio. It then emits the six faces through face, which writes four vertices each into the solid
 * block sheet buffer using the lava block's particle sprite.
 */
package net.valmera.Client.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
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
        // Nothing is drawn when the bone is missing or the lava amount is zero or less; otherwise
        // the height has a floor of 0.01 of full.
        if (lava == null || animatable.getLavaAmount() <= 0) {
            return;
        }

        float fill = Math.max(0.01F, Math.min(1.0F, (float) animatable.getLavaAmount() / animatable.getLavaCapacity()));
        poseStack.pushPose();
        RenderUtil.translateAndRotateMatrixForBone(poseStack, lava);
        // The translation comes before the scale, so unit corners land at x and z from -0.25 to
        // 0.25, centred on the bone, and y from 0.25 up to 0.25 + 0.5 × fill; e.g. half full
        // reaches y 0.5.
        poseStack.translate(-0.25F, 0.25F, -0.25F);
        poseStack.scale(0.5F, 0.5F * fill, 0.5F);
        TextureAtlasSprite sprite = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper().getParticleIcon(Blocks.LAVA.defaultBlockState());
        // Uses the block atlas sheet, the atlas that the lava sprite's UVs refer to.
        VertexConsumer consumer = bufferSource.getBuffer(Sheets.solidBlockSheet());
        PoseStack.Pose pose = poseStack.last();
        // Each call passes the face normal, then four x,y,z corners; this one is the top face at y
        // = 1.
        face(consumer, pose, sprite, packedLight, 0, 1, 0, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0);
        face(consumer, pose, sprite, packedLight, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1);
        face(consumer, pose, sprite, packedLight, 0, 0, -1, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0);
        face(consumer, pose, sprite, packedLight, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1);
        face(consumer, pose, sprite, packedLight, -1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0);
        face(consumer, pose, sprite, packedLight, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1);
        poseStack.popPose();
    }

    /**
     * corners must hold 12 values, four x,y,z triples in winding order. Vertex i takes UV corner
     * i, running U0V0, U0V1, U1V1, U1V0 around the sprite, with white colour, no overlay and the
     * given light.
     */
    private static void face(VertexConsumer consumer, PoseStack.Pose pose, TextureAtlasSprite sprite, int light, float nx, float ny, float nz, float... corners) {
        float[] u = {sprite.getU0(), sprite.getU0(), sprite.getU1(), sprite.getU1()};
        float[] v = {sprite.getV0(), sprite.getV1(), sprite.getV1(), sprite.getV0()};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]).setColor(255, 255, 255, 255).setUv(u[i], v[i]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        }
    }
}
