// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure (registered under Registries.STRUCTURE); the stand-in generates none by itself. */
public class Structure {
}
