// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;

/** Where a structure starts; INVALID_START stands for "no structure here". */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    @Nullable
    private final Structure structure;
    @Nullable
    private final ChunkPos chunkPos;

    public StructureStart(@Nullable Structure structure, @Nullable ChunkPos chunkPos) {
        this.structure = structure;
        this.chunkPos = chunkPos;
    }

    public boolean isValid() {
        return structure != null;
    }

    @Nullable
    public Structure getStructure() {
        return structure;
    }

    @Nullable
    public ChunkPos getChunkPos() {
        return chunkPos;
    }
}
