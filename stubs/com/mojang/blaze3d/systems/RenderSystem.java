// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

/** GL state calls; the stand-in has no GPU, so they do nothing. */
public final class RenderSystem {
    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void depthMask(boolean flag) {
    }

    /**
     * Never calls the supplier, unlike the real method.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
