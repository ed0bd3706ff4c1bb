// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

/** Finds the baked model of a block state; the stand-in has no models, only a sprite per state. */
public class BlockModelShaper {
    public TextureAtlasSprite getParticleIcon(BlockState state) {
        // The state is ignored; the game gives that state's model particle sprite.
        return new TextureAtlasSprite();
    }
}
