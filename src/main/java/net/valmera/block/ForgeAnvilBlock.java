/*
 * Implements a two-block forge. Placement creates a main block and, on the server, an extension
 * copy one step along FACING with EXTENSION=true. Only the main block gets a
 * ForgeAnvilBlockEntity. getMainPos maps either half to the main block, so bucket use, menu
 * opening and removal all act on one inventory and lava store. Breaking either half drops the main
 * block's contents and removes the other half.
 */
package net.valmera.block;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Forja de dois blocos: o bloco principal guarda o inventário e a lava; a extensão fica à frente (FACING).
 */
public class ForgeAnvilBlock extends Block implements EntityBlock {
    /**
     * Points from the main block toward the extension; the extension stores the same direction,
     * and getMainPos reverses it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty EXTENSION = BooleanProperty.create("extension");

    public ForgeAnvilBlock(Properties properties) {
        super(properties);
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.NORTH).setValue(EXTENSION, false));
    }

    /**
     * For an extension at pos facing EAST, the main block is one step WEST; a main block or any
     * other block returns pos unchanged.
     */
    public static BlockPos getMainPos(BlockPos pos, BlockState state) {
        if (state.getBlock() instanceof ForgeAnvilBlock && state.getValue(EXTENSION)) {
            return pos.relative(state.getValue(FACING).getOpposite());
        }
        return pos;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, EXTENSION);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The forge faces the player (the opposite of their look direction), and the extension
        // goes in front of that face; a player looking north gets FACING=SOUTH with the extension
        // one block south.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockPos extensionPos = context.getClickedPos().relative(facing);
        if (!context.getLevel().getBlockState(extensionPos).canBeReplaced(context)) {
            // Returning null cancels placement when the extension spot holds something that cannot
            // be replaced.
            return null;
        }
        return this.defaultBlockState().setValue(FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        if (!level.isClientSide()) {
            // Only the server writes the extension half; UPDATE_ALL notifies neighbours and sends
            // the change to clients.
            level.setBlock(pos.relative(state.getValue(FACING)), state.setValue(EXTENSION, true), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Cleanup is skipped when the position keeps the same block, for example when only a
        // property changed.
        if (!state.is(newState.getBlock())) {
            BlockPos mainPos = getMainPos(pos, state);
            if (level.getBlockEntity(mainPos) instanceof ForgeAnvilBlockEntity forge) {
                // Items drop at the main position, whichever half was broken.
                Containers.dropContents(level, mainPos, forge);
            }
            // From the main block the other half lies one step along FACING; from the extension it
            // is mainPos.
            BlockPos otherPos = state.getValue(EXTENSION) ? mainPos : pos.relative(state.getValue(FACING));
            // The other half is removed only while it still holds this block, so a position that
            // already changed is left alone.
            if (level.getBlockState(otherPos).is(this)) {
                level.removeBlock(otherPos, false);
            }
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        boolean lavaBucket = stack.is(Items.LAVA_BUCKET);
        // Only lava buckets and empty buckets are handled here; other items fall through to
        // useWithoutItem.
        if (!lavaBucket && !stack.is(Items.BUCKET)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (!(level.getBlockEntity(getMainPos(pos, state)) instanceof ForgeAnvilBlockEntity forge)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client reports success without changing anything; the server decides whether lava
        // actually moved.
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        boolean moved = lavaBucket ? forge.addLavaBucket() : forge.removeLavaBucket();
        if (!moved) {
            // When the forge cannot take or give a bucket of lava, the click is consumed and the
            // player's items stay as they are.
            return ItemInteractionResult.CONSUME;
        }
        // Players in creative mode keep their held bucket unchanged.
        if (!player.getAbilities().instabuild) {
            ItemStack result = new ItemStack(lavaBucket ? Items.BUCKET : Items.LAVA_BUCKET);
            stack.shrink(1);
            // A single held bucket is swapped in place; from a larger stack, the result goes into
            // the inventory, or is dropped when the inventory is full.
            if (stack.isEmpty()) {
                player.setItemInHand(hand, result);
            } else if (!player.getInventory().add(result)) {
                player.drop(result, false);
            }
        }
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockPos mainPos = getMainPos(pos, state);
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(mainPos) instanceof ForgeAnvilBlockEntity forge) {
            // The main position is written into the menu buffer, so the opened menu refers to the
            // block that owns the inventory even when the extension was clicked.
            serverPlayer.openMenu(forge, buffer -> buffer.writeBlockPos(mainPos));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The extension half has no block entity; all state lives in the main block.
        return state.getValue(EXTENSION) ? null : new ForgeAnvilBlockEntity(pos, state);
    }
}
