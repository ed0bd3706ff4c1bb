/*
 * Supplies the void dimension's client sky as a cube map built from one texture location,
 * replacing the standard sky. createSkyBox hands that texture to the inherited cube-map builder.
 * renderSky runs the fog callback first, then draws the sky box from the camera's pitch and yaw
 * and returns that draw's result.
 */
package net.valmera.Client.dimension;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class VoidDimensionEffects extends AstralisDimensionEffects {
    public static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath("valmera", "void");
    private static final ResourceLocation VOID_SKY_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/environment/void_sky");

    public VoidDimensionEffects() {
        super(1.0F, false, DimensionSpecialEffects.SkyType.NORMAL, false, false);
    }

    @Override
    protected CubeMap createSkyBox() {
        return createCubeMap(VOID_SKY_TEXTURE);
    }

    public boolean renderSky(ClientLevel level, int ticks, float partialTicks, Matrix4f projectionMatrix, Camera camera, Matrix4f frustumMatrix, boolean isFoggy, Runnable setupFog) {
        setupFog.run();
        return renderSkyBox(camera.getXRot(), camera.getYRot(), partialTicks);
    }
}
