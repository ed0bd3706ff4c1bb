// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.resources.model;

/** The baked block and item models; the stand-in bakes none (it is only handed to armour layers). */
public class ModelManager {
}
