/*
 * Client-side look of The Void. The constructor turns off clouds and the vanilla sky, the
 * overrides darken the fog, turn off thick fog and remove sunrise colours, and renderSky draws its
 * own skybox by mapping one texture onto all six faces of a cube around the camera.
 */
package net.valmera.world;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class VoidDimensionEffects extends DimensionSpecialEffects {

    private static final ResourceLocation VOID_SKY = ResourceLocation.fromNamespaceAndPath("valmera", "textures/environment/void_sky.png");

    public VoidDimensionEffects() {
        // A NaN cloud height turns clouds off, and SkyType NONE leaves the sky to renderSky.
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, true, true);
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 color, float daylight) {
        // Dark void fog
        return color.scale(0.08);
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        // No thick fog anywhere
        return false;
    }

    @Override
    public float[] getSunriseColor(float timeOfDay, float partialTicks) {
        // Never show a sunrise in the Void
        return null;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, Matrix4f modelViewMatrix, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Blending is enabled and depth writes are turned off so the sky does not block anything
        // drawn after it; both are restored at the end.
        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        RenderSystem.setShaderTexture(0, VOID_SKY);

        // Each face rotation is applied on top of the supplied model-view matrix.
        PoseStack poseStack = new PoseStack();
        poseStack.last().pose().set(modelViewMatrix);
        Tesselator tesselator = Tesselator.getInstance();

        // Textured skybox: the same quad rotated onto each of the six cube faces
        for (int side = 0; side < 6; side++) {
            poseStack.pushPose();
            // Side 0 is the quad as written, the bottom face at y=-100. Rotating ±90° about X
            // gives the two faces along Z, 180° gives the top, and ±90° about Z gives the two
            // faces along X.
            if (side == 1) {
                poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            } else if (side == 2) {
                poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            } else if (side == 3) {
                poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            } else if (side == 4) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            } else if (side == 5) {
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            }

            Matrix4f matrix = poseStack.last().pose();
            // Each face uses its own buffer and draw call; UVs from 0 to 1 stretch the whole
            // texture over each face, and colour -1 is opaque white, so there is no tint.
            BufferBuilder buffer = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
            buffer.addVertex(matrix, -100.0F, -100.0F, -100.0F).setUv(0.0F, 0.0F).setColor(-1);
            buffer.addVertex(matrix, -100.0F, -100.0F, 100.0F).setUv(0.0F, 1.0F).setColor(-1);
            buffer.addVertex(matrix, 100.0F, -100.0F, 100.0F).setUv(1.0F, 1.0F).setColor(-1);
            buffer.addVertex(matrix, 100.0F, -100.0F, -100.0F).setUv(1.0F, 0.0F).setColor(-1);
            BufferUploader.drawWithShader(buffer.buildOrThrow());
            poseStack.popPose();
        }

        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        // Returning true tells the renderer the sky is handled, so the vanilla sky is not drawn.
        return true;
    }
}
