/*
 * Supplies sky and fog behaviour for dimensions whose sky is a cube map. Subclasses build the cube
 * map in createSkyBox, which renderSkyBox calls lazily on its first use and then reuses. Fog
 * colour is returned unchanged, and fog is never reported at any column.
 */
package net.valmera.Client.dimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Efeitos de dimensão com céu em cubo (six faces base_0..base_5), criado na primeira vez que o céu é desenhado.
 */
public abstract class AstralisDimensionEffects extends DimensionSpecialEffects {
    /**
     * Null until the first renderSkyBox call, then kept for the life of this effects object.
     */
    private CubeMap skyBox;

    protected AstralisDimensionEffects(float cloudLevel, boolean hasGround, SkyType skyType, boolean forceBrightLightmap, boolean constantAmbientLight) {
        super(cloudLevel, hasGround, skyType, forceBrightLightmap, constantAmbientLight);
    }

    protected abstract CubeMap createSkyBox();

    protected CubeMap createCubeMap(ResourceLocation base) {
        return new CubeMap(base);
    }

    /**
     * Draws at full alpha (1.0) and returns true after each draw; partialTick is not used by this
     * method.
     */
    protected boolean renderSkyBox(float xRot, float yRot, float partialTick) {
        if (skyBox == null) {
            skyBox = createSkyBox();
        }
        skyBox.render(Minecraft.getInstance(), xRot, yRot, 1.0F);
        return true;
    }

    @Override
    public Vec3 getBrightnessDependentFogColor(Vec3 fogColor, float brightness) {
        return fogColor;
    }

    @Override
    public boolean isFoggyAt(int x, int z) {
        return false;
    }
}
