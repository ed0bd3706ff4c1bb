// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.server.packs.resources.ResourceManager;

/** A texture the TextureManager holds; nothing is uploaded to a GPU. */
public abstract class AbstractTexture implements AutoCloseable {
    public abstract void load(ResourceManager resourceManager) throws IOException;

    @Override
    public void close() {
    }
}
