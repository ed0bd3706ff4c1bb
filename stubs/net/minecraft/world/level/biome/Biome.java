// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.biome;

/** A biome; the stand-in keeps no climate or features, only its registered id matters. */
public class Biome {
}
