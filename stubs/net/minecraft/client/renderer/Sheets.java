// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** The render types that draw from the block atlas. */
public class Sheets {
    public static RenderType solidBlockSheet() {
        return new RenderType("solid", ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"));
    }
}
