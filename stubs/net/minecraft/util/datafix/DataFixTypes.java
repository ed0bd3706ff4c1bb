// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.util.datafix;

/** Which data fixer a saved file goes through; the stand-in does no fixing. */
public enum DataFixTypes {
    SAVED_DATA_FORCED_CHUNKS
}
