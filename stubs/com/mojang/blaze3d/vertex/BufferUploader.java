// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package com.mojang.blaze3d.vertex;

/** Draws nothing: the stand-in has no GPU. */
public final class BufferUploader {
    private BufferUploader() {
    }

    public static void drawWithShader(MeshData meshData) {
        meshData.close();
    }
}
