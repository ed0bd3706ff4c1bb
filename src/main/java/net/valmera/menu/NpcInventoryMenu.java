/*
 * Lets a player edit an NPC's 33-slot container (27 storage slots, four armor slots and both
 * hands), shown beside the player's own inventory and hotbar. Slots are added in a fixed order:
 * menu indices 0 to 26 are storage, 27 to 32 are equipment (head, chest, legs, feet, offhand, main
 * hand), 33 to 59 are the main inventory and 60 to 68 are the hotbar. quickMoveStack and the
 * public index constants depend on that order. The server passes in the NPC's real container,
 * while the network constructor builds an empty container of the same size whose contents arrive
 * through normal menu syncing.
 */
package net.valmera.menu;

import java.util.UUID;

import net.valmera.registry.ModMenus;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class NpcInventoryMenu extends AbstractContainerMenu {
    public static final int NPC_COLUMNS = 9;
    public static final int NPC_ROWS = 3;
    /**
     * 33 is 27 storage slots plus 6 equipment slots, and the total of 69 is 33 + 27 + 9. The start
     * constants are these running sums, so changing one count means changing them all together.
     */
    public static final int NPC_SLOT_COUNT = 33;
    public static final int NPC_STORAGE_SLOT_COUNT = 27;
    public static final int PLAYER_INVENTORY_SLOT_COUNT = 27;
    public static final int PLAYER_HOTBAR_SLOT_COUNT = 9;
    public static final int TOTAL_SLOT_COUNT = 69;
    public static final int PLAYER_SLOT_START = 33;
    public static final int HOTBAR_SLOT_START = 60;
    public static final int SLOT_STEP_X = 18;
    /**
     * Rows are 20 pixels apart while columns are 18 apart, in both the NPC grid and the player
     * grid.
     */
    public static final int SLOT_STEP_Y = 20;
    public static final int NPC_INVENTORY_X = 18;
    public static final int NPC_INVENTORY_Y = 50;
    public static final int NPC_EQUIPMENT_X = 200;
    public static final int NPC_EQUIPMENT_Y = 34;
    public static final int OFFHAND_X = 266;
    public static final int OFFHAND_Y = 110;
    public static final int MAINHAND_X = 266;
    public static final int MAINHAND_Y = 85;
    public static final int PLAYER_INVENTORY_X = 18;
    public static final int PLAYER_INVENTORY_Y = 146;
    public static final int HOTBAR_Y = 212;
    public static final int EQUIPMENT_LABEL_X = 200;
    public static final int EQUIPMENT_LABEL_Y = 16;
    /**
     * The preview area, armor toggle and back button coordinates are only stored here for the
     * screen; no slot uses them.
     */
    public static final int PREVIEW_X = 200;
    public static final int PREVIEW_Y = 34;
    public static final int PREVIEW_X2 = 284;
    public static final int PREVIEW_Y2 = 130;
    public static final int HIDE_ARMOR_X = 200;
    public static final int HIDE_ARMOR_Y = 130;
    public static final int BACK_BUTTON_X = 217;
    public static final int BACK_BUTTON_Y = 234;
    public static final int BACK_BUTTON_WIDTH = 100;
    public static final int BACK_BUTTON_HEIGHT = 20;

    private final Container npcInventory;
    private final Inventory playerInventory;
    private final UUID npcUuid;
    private final int npcEntityId;

    public NpcInventoryMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Reads the UUID and then the entity id, which is the order the opener must write them in.
        this(containerId, playerInventory, new SimpleContainer(NPC_SLOT_COUNT), buffer.readUUID(), buffer.readVarInt());
    }

    public NpcInventoryMenu(int containerId, Inventory playerInventory, Container npcInventory, UUID npcUuid, int npcEntityId) {
        super(ModMenus.NPC_INVENTORY.get(), containerId);
        // Any other size is rejected because the equipment slots use fixed indices 27 to 32.
        if (npcInventory.getContainerSize() != NPC_SLOT_COUNT) {
            throw new IllegalArgumentException("NPC inventory must contain exactly 33 slots");
        }

        this.playerInventory = playerInventory;
        this.npcInventory = npcInventory;
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;

        // The order of these four calls fixes the menu slot indices described above.
        addNpcStorageSlots();
        addNpcEquipmentSlots();
        addPlayerInventorySlots();
        addPlayerHotbarSlots();
    }

    private void addNpcStorageSlots() {
        for (int row = 0; row < NPC_ROWS; row++) {
            for (int column = 0; column < NPC_COLUMNS; column++) {
                // Indices run row by row. For example, row 1, column 4 is container index 13,
                // drawn at x 18 + 72 = 90 and y 50 + 20 = 70.
                int index = column + row * NPC_COLUMNS;
                addSlot(new Slot(npcInventory, index, NPC_INVENTORY_X + column * SLOT_STEP_X, NPC_INVENTORY_Y + row * SLOT_STEP_Y));
            }
        }
    }

    // NPC container indices 27-30 hold armor (feet to head), 31 the offhand and 32 the main hand.
    private void addNpcEquipmentSlots() {
        // Armor goes down from head to feet in 20-pixel steps, while the two hands sit in their
        // own column to the right.
        addSlot(equipmentSlot(30, EquipmentSlot.HEAD, NPC_EQUIPMENT_X, NPC_EQUIPMENT_Y));
        addSlot(equipmentSlot(29, EquipmentSlot.CHEST, NPC_EQUIPMENT_X, NPC_EQUIPMENT_Y + SLOT_STEP_Y));
        addSlot(equipmentSlot(28, EquipmentSlot.LEGS, NPC_EQUIPMENT_X, NPC_EQUIPMENT_Y + SLOT_STEP_Y * 2));
        addSlot(equipmentSlot(27, EquipmentSlot.FEET, NPC_EQUIPMENT_X, NPC_EQUIPMENT_Y + SLOT_STEP_Y * 3));
        addSlot(equipmentSlot(31, EquipmentSlot.OFFHAND, OFFHAND_X, OFFHAND_Y));
        addSlot(equipmentSlot(32, EquipmentSlot.MAINHAND, MAINHAND_X, MAINHAND_Y));
    }

    private Slot equipmentSlot(int index, EquipmentSlot equipmentSlot, int x, int y) {
        return new Slot(npcInventory, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Empty stacks are refused before the switch is reached.
                if (stack.isEmpty()) {
                    return false;
                }

                return switch (equipmentSlot) {
                    // Armor acceptance asks the item whether the viewing player could equip it in
                    // that slot, not whether the NPC could.
                    case HEAD, CHEST, LEGS, FEET -> stack.getItem().canEquip(stack, equipmentSlot, playerInventory.player);
                    case MAINHAND, OFFHAND -> true;
                    // Any other kind of equipment slot accepts nothing.
                    default -> false;
                };
            }

            @Override
            public int getMaxStackSize() {
                // Caps each equipment slot at a single item.
                return 1;
            }
        };
    }

    private void addPlayerInventorySlots() {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // The main inventory uses player container indices 9 to 35, after the hotbar's 0
                // to 8.
                addSlot(new Slot(playerInventory, column + row * 9 + 9,
                        PLAYER_INVENTORY_X + column * SLOT_STEP_X, PLAYER_INVENTORY_Y + row * SLOT_STEP_Y));
            }
        }
    }

    private void addPlayerHotbarSlots() {
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, PLAYER_INVENTORY_X + column * SLOT_STEP_X, HOTBAR_Y));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // Delegates the validity check to the NPC container.
        return npcInventory.stillValid(player);
    }

    public UUID getNpcUuid() {
        return npcUuid;
    }

    public int getNpcEntityId() {
        return npcEntityId;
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

        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        int npcSlots = NPC_SLOT_COUNT;

        // Anything shift-clicked out of the NPC side, equipment included, goes to player slots 33
        // to 68. They are tried from the end, so the hotbar fills first.
        if (index < npcSlots) {
            if (!moveItemStackTo(stack, npcSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, NPC_COLUMNS * NPC_ROWS, false)) {
            return ItemStack.EMPTY;
        }

        // moveItemStackTo shrinks the stack in place. An emptied slot is therefore cleared, and a
        // partial move just marks the slot changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }

        // Returning EMPTY when nothing moved tells the shift-click loop in the base menu to stop
        // repeating.
        if (stack.getCount() == copy.getCount()) {
            return ItemStack.EMPTY;
        }

        // Runs the slot's take hook with what remains, then returns the copy made before the move.
        slot.onTake(player, stack);
        return copy;
    }
}
