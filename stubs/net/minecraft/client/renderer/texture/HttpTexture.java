// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.renderer.texture;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import com.mojang.blaze3d.platform.NativeImage;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A skin from a URL, kept in a cache file. The stand-in does not fetch the URL: it loads the cache file if present. */
public class HttpTexture extends AbstractTexture {
    private final File file;
    private final String urlString;
    private final ResourceLocation fallback;
    private final boolean processLegacySkin;
    private final Runnable onDownloaded;
    private NativeImage image;

    public HttpTexture(File file, String urlString, ResourceLocation fallback, boolean processLegacySkin, Runnable onDownloaded) {
        this.file = file;
        this.urlString = urlString;
        this.fallback = fallback;
        this.processLegacySkin = processLegacySkin;
        this.onDownloaded = onDownloaded;
    }

    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        if (file == null || !file.isFile()) {
            return;
        }
        try (InputStream input = Files.newInputStream(file.toPath())) {
            image = NativeImage.read(input);
        }
        if (onDownloaded != null) {
            onDownloaded.run();
        }
    }

    public NativeImage getImage() {
        return image;
    }

    @Override
    public void close() {
        if (image != null) {
            image.close();
            image = null;
        }
    }
}
