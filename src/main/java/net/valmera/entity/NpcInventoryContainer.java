/*
 * Exposes an NPC's items as one 33-slot container, so that standard container code can read and
 * write them. Slots 0 to 26 go straight to the NPC's main inventory list. Slots 27 to 32 go to the
 * NPC's equipment through getItemBySlot and setItemSlot. The container keeps no contents of its
 * own: each call reads or writes the NpcEntity it wraps, so any change is on the entity at once.
 */
package net.valmera.entity;

import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class NpcInventoryContainer implements Container {
    private final NpcEntity npc;

    public NpcInventoryContainer(NpcEntity npc) {
        this.npc = npc;
    }

    @Override
    public ItemStack getItem(int slot) {
        // Any index below 27 goes to the list, so 0 to 26 are inventory slots; reads past 32
        // return EMPTY instead of throwing.
        if (slot < 27) {
            return this.npc.mainInventory().get(slot);
        }
        // Slots 27-32 map to armor (feet to head), then offhand and mainhand.
        return switch (slot) {
            case 27 -> this.npc.getItemBySlot(EquipmentSlot.FEET);
            case 28 -> this.npc.getItemBySlot(EquipmentSlot.LEGS);
            case 29 -> this.npc.getItemBySlot(EquipmentSlot.CHEST);
            case 30 -> this.npc.getItemBySlot(EquipmentSlot.HEAD);
            case 31 -> this.npc.getItemBySlot(EquipmentSlot.OFFHAND);
            case 32 -> this.npc.getItemBySlot(EquipmentSlot.MAINHAND);
            default -> ItemStack.EMPTY;
        };
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Inventory slots use ContainerHelper on the backing list, while equipment slots need the
        // split-and-write-back path below.
        if (slot < 27) {
            return ContainerHelper.removeItem(this.npc.mainInventory(), slot, amount);
        }
        ItemStack stack = getItem(slot);
        if (!stack.isEmpty()) {
            // split shrinks the equipped stack in place and returns the part taken off; for
            // example, 16 arrows in the offhand with amount 5 returns 5 and leaves 11.
            ItemStack removed = stack.split(amount);
            // Writing back through setItem routes the change through setItemSlot, and turns a
            // drained stack into EMPTY.
            setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
            return removed;
        }
        return stack;
    }

    /**
     * Takes the whole stack out of the slot; for equipment slots, the current stack is read first
     * and the slot is then cleared.
     */
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 27) {
            return ContainerHelper.takeItem(this.npc.mainInventory(), slot);
        }
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 27) {
            this.npc.mainInventory().set(slot, stack);
            return;
        }
        switch (slot) {
            case 27 -> this.npc.setItemSlot(EquipmentSlot.FEET, stack);
            case 28 -> this.npc.setItemSlot(EquipmentSlot.LEGS, stack);
            case 29 -> this.npc.setItemSlot(EquipmentSlot.CHEST, stack);
            case 30 -> this.npc.setItemSlot(EquipmentSlot.HEAD, stack);
            case 31 -> this.npc.setItemSlot(EquipmentSlot.OFFHAND, stack);
            case 32 -> this.npc.setItemSlot(EquipmentSlot.MAINHAND, stack);
            // Unlike getItem, a write to an index above 32 throws instead of being ignored.
            default -> throw new IndexOutOfBoundsException("Invalid NPC inventory slot " + slot);
        }
    }

    @Override
    public int getContainerSize() {
        return 33;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the player must stay within 8 blocks of an NPC that has
        // not been removed.
        return !this.npc.isRemoved() && player.distanceToSqr(this.npc) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (int slot = 0; slot < 27; slot++) {
            this.npc.mainInventory().set(slot, ItemStack.EMPTY);
        }
        this.npc.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        this.npc.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        this.npc.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        this.npc.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        this.npc.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        this.npc.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    /**
     * Left empty because every write already lands on the NPC itself.
     */
    @Override
    public void setChanged() {
    }

    @Override
    public boolean isEmpty() {
        // The main list is checked first, then the entity's equipment slots; any non-empty stack
        // makes the container non-empty.
        if (this.npc.mainInventory().stream().anyMatch(stack -> !stack.isEmpty())) {
            return false;
        }
        for (ItemStack stack : this.npc.getAllSlots()) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
