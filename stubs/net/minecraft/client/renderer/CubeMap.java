// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** A sky box of six textures named base_0.png .. base_5.png; render draws nothing. */
public class CubeMap {
    private final ResourceLocation[] images = new ResourceLocation[6];

    public CubeMap(ResourceLocation base) {
        for (int i = 0; i < images.length; i++) {
            images[i] = base.withPath(base.getPath() + "_" + i + ".png");
        }
    }

    public ResourceLocation[] getImages() {
        return images.clone();
    }

    public void render(Minecraft minecraft, float xRot, float yRot, float alpha) {
    }
}
