// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.dimension;

/** A dimension's settings; the stand-in keeps only whether its time of day is fixed and whether it has a ceiling. */
public record DimensionType(boolean hasFixedTime, boolean hasCeiling) {
}
