/*
 * A block that only changes its render shape to INVISIBLE, so it is not drawn while keeping
 * whatever collision its Properties give.
 */
package net.valmera.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Barreira invisível que limita a área dos NPCs.
 */
public class NpcBarrierBlock extends Block {
    public NpcBarrierBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
