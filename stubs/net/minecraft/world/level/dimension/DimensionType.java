// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** A dimension's settings; the stand-in keeps only its fixed time of day, if it has one, and whether it has a ceiling. */
public record DimensionType(OptionalLong fixedTime, boolean hasCeiling) {
    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }
}
