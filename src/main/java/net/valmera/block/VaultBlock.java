/*
 * Backs each block with a VaultBlockEntity. Placement binds the placing player as owner. Use on
 * the server does one of three things: it sends an operator the bind screen, refuses players
 * without access, or asks the vault to open. A ticker runs VaultBlockEntity.tick only for the
 * VAULT block-entity type.
 */
package net.valmera.block;

import net.valmera.block.entity.VaultBlockEntity;
import net.valmera.network.ModNetwork;
import net.valmera.registry.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Cofre de moedas: o dono (ou um operador) abre o cofre; um operador agachado vincula o dono.
 */
public class VaultBlock extends Block implements EntityBlock {
    public VaultBlock(Properties properties) {
        super(properties);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Only a player placer binds an owner; a vault placed by another entity, or with no
        // placer, stays unbound here.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof VaultBlockEntity vault) {
            vault.bindOwner(player.getUUID(), player.getGameProfile().getName());
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof VaultBlockEntity vault) {
            // Sneaking with permission level 2 or higher is checked before access, so a crouching
            // operator gets the bind screen instead of the vault contents.
            if (serverPlayer.isShiftKeyDown() && serverPlayer.hasPermissions(2)) {
                ModNetwork.sendOpenVaultBind(serverPlayer, pos);
            } else if (!vault.canAccess(serverPlayer)) {
                // The message goes to the action bar (true) and names the current owner.
                serverPlayer.displayClientMessage(Component.literal("Este cofre pertence a " + vault.ownerDisplayName() + "."), true);
            } else {
                vault.requestOpen(serverPlayer);
            }
        }
        // Both sides report success so the hand swings; the actual work above happens only on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VaultBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // For any other type no ticker is returned; the cast holds because the type matched VAULT.
        return type == ModBlockEntities.VAULT.get()
                ? (tickLevel, tickPos, tickState, blockEntity) -> VaultBlockEntity.tick(tickLevel, tickPos, tickState, (VaultBlockEntity) blockEntity)
                : null;
    }
}
