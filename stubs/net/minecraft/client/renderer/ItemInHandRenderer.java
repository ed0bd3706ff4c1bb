// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.renderer;

/** Draws held items; the stand-in draws nothing. */
public class ItemInHandRenderer {
}
