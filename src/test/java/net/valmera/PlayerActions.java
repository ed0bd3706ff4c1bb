package net.valmera;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** What the game does when a player right-clicks or breaks a block, for the tests that act as the host. */
public final class PlayerActions {
    private PlayerActions() {
    }

    /** Right click on the top face of pos with the main hand, in the order ServerPlayerGameMode.useItemOn follows. */
    public static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit));
        if (event.isCanceled()) {
            return event.getCancellationResult();
        }
        ItemStack stack = player.getMainHandItem();
        BlockState state = player.level().getBlockState(pos);
        if (!state.isAir()) {
            ItemInteractionResult itemResult = state.useItemOn(stack, player.level(), player, InteractionHand.MAIN_HAND, hit);
            if (itemResult.result().consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult blockResult = state.useWithoutItem(player.level(), player, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** A player breaks the block: BreakEvent first (cancelled, the block stays), then the block is removed. */
    public static boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        return level.removeBlock(pos, false);
    }

    /** A client payload as the player's client sends it (the registered server handler runs with the player as sender). */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.localPlayer = player;
        PacketDistributor.sendToServer(payload);
    }

    /** The last payload of the type sent to the player and not drained yet, or null. */
    public static <T> T last(ServerPlayer player, Class<T> type) {
        List<Object> sent = player.connection.getSent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        return null;
    }

    /** The player's inventory count of the stack's item. */
    public static int count(ServerPlayer player, ItemStack like) {
        int total = 0;
        for (ItemStack stack : List.copyOf(player.getInventory().items)) {
            if (ItemStack.isSameItem(stack, like)) {
                total += stack.getCount();
            }
        }
        return total;
    }
}
