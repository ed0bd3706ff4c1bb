/*
 * Shows a vault's stored gold value, split into gold, diamond and netherite coin counts, above the
 * player's inventory and hotbar, with no vault slots of its own. The single synced data value is
 * the only link to the block entity. The server passes in the vault's data, and the client
 * receives a fresh one-value holder that addDataSlots keeps in step. Validity is checked by
 * distance and block type, and closing the menu clears the vault's open flag.
 */
package net.valmera.menu;

import net.valmera.block.entity.VaultBlockEntity;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class VaultMenu extends AbstractContainerMenu {
    public static final int PLAYER_X = 48;
    public static final int PLAYER_Y = 104;
    public static final int HOTBAR_Y = 162;

    private final Inventory playerInventory;
    private final BlockPos blockPos;
    private final ContainerData data;

    public VaultMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // The client side has no block entity, only the position read from the buffer and an empty
        // data holder that syncing fills in.
        this(containerId, playerInventory, null, buffer.readBlockPos(), new SimpleContainerData(1));
    }

    public VaultMenu(int containerId, Inventory playerInventory, VaultBlockEntity vault, ContainerData data) {
        // The server side takes the position from the vault itself.
        this(containerId, playerInventory, vault, vault.getBlockPos(), data);
    }

    private VaultMenu(int containerId, Inventory playerInventory, VaultBlockEntity vault, BlockPos blockPos, ContainerData data) {
        super(ModMenus.VAULT.get(), containerId);
        this.playerInventory = playerInventory;
        this.blockPos = blockPos;
        this.data = data;
        // The data must offer at least one value, with index 0 holding the gold total.
        checkContainerDataCount(data, 1);
        addDataSlots(data);

        addPlayerInventory(playerInventory);
        addHotbar(playerInventory);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9,
                        PLAYER_X + column * 18, PLAYER_Y + row * 18));
            }
        }
    }

    private void addHotbar(Inventory playerInventory) {
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, PLAYER_X + column * 18, HOTBAR_Y));
        }
    }

    public int getGoldUnits() {
        return data.get(0);
    }

    // A diamond coin is worth 10 gold units and a netherite coin 100.
    public int getGoldCoins() {
        // These are digits of the total: 1234 units gives 4 gold, 3 diamond and 12 netherite
        // coins, because the netherite count is not capped.
        return getGoldUnits() % 10;
    }

    public int getDiamondCoins() {
        return (getGoldUnits() / 10) % 10;
    }

    public int getNetheriteCoins() {
        return getGoldUnits() / 100;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public boolean stillValid(Player player) {
        // Requires the player to be within 4 blocks of interaction range and the block to still be
        // a vault, so breaking or replacing the block closes the menu.
        return player.canInteractWithBlock(blockPos, 4.0D)
                && player.level().getBlockState(blockPos).is(ModBlocks.VAULT.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        // Shift-clicking moves nothing, whatever the slot holds.
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Looks up the block entity again by position instead of holding a reference, so nothing
        // happens if the vault is gone.
        if (player.level().getBlockEntity(blockPos) instanceof VaultBlockEntity vault) {
            vault.setOpen(false);
        }
    }
}
