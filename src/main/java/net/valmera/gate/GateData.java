/*
 * Immutable record of a gate's name, dimension, block position, variant and linked gate name.
 * `withConnection` copies it with only the link replaced, turning null into an empty string and
 * trimming anything else.
 */
package net.valmera.gate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record GateData(String name, ResourceKey<Level> dimension, BlockPos pos, GateVariant variant, String connectedGate) {
    public GateData withConnection(String target) {
        return new GateData(name, dimension, pos, variant, target == null ? "" : target.trim());
    }
}
