/*
 * Builds a single-slot menu that shows one NPC cook offer above the player's inventory and hotbar,
 * and keeps price and stock values for the screen to read. The network constructor decodes the
 * same fields that the server-side constructor takes. Both hand everything to the full
 * constructor, which normalizes the offer, price and stock before laying out the slots. Menu slot
 * 0 is the offer slot, slots 1 to 27 are the main inventory and slots 28 to 36 are the hotbar.
 */
package net.valmera.menu;

import java.util.UUID;

import net.valmera.registry.ModMenus;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class NpcCookMenu extends AbstractContainerMenu {
    /**
     * Screen pixel positions for the offer slot, for where the price and stock text go, and for
     * the top-left corners of the player grid and hotbar.
     */
    public static final int NPC_SLOT_X = 26;
    public static final int NPC_SLOT_Y = 58;
    public static final int PRICE_X = 112;
    public static final int PRICE_Y = 62;
    public static final int STOCK_X = 112;
    public static final int STOCK_Y = 92;
    public static final int PLAYER_X = 48;
    public static final int PLAYER_Y = 150;
    public static final int HOTBAR_Y = 208;

    private final Inventory playerInventory;
    private final UUID npcUuid;
    private final int npcEntityId;
    private final Container offerContainer;
    private final ItemStack initialOffer;
    private final int initialPrice;
    private final int initialStock;

    public NpcCookMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Reads the UUID, entity id, item id, price and then stock, so the writer must use this
        // exact order. The decoded item becomes a stack of count 1.
        this(containerId, playerInventory, buffer.readUUID(), buffer.readVarInt(),
                new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation())),
                buffer.readVarInt(), buffer.readVarInt());
    }

    public NpcCookMenu(int containerId, Inventory playerInventory, UUID npcUuid, int npcEntityId) {
        this(containerId, playerInventory, npcUuid, npcEntityId, ItemStack.EMPTY, 0, 0);
    }

    public NpcCookMenu(int containerId, Inventory playerInventory, UUID npcUuid, int npcEntityId,
                       ItemStack offer, int priceGold, int stock) {
        super(ModMenus.NPC_COOK.get(), containerId);
        this.playerInventory = playerInventory;
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;
        // The offer is reduced to a single item, and price and stock are clamped so that negatives
        // become 0. A null offer becomes the empty stack.
        this.initialOffer = offer == null ? ItemStack.EMPTY : offer.copyWithCount(1);
        this.initialPrice = Math.max(0, priceGold);
        this.initialStock = Math.max(0, stock);
        this.offerContainer = new SimpleContainer(1);
        // The slot gets its own copy, so putting items into it or taking them out leaves
        // initialOffer unchanged.
        offerContainer.setItem(0, initialOffer.copy());
        addSlot(new Slot(offerContainer, 0, NPC_SLOT_X, NPC_SLOT_Y));
        addPlayerInventory(playerInventory);
        addHotbar(playerInventory);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Container indices 9 to 35 are the main inventory because 0 to 8 are the hotbar.
                // For example, row 2, column 8 maps to 8 + 18 + 9 = 35, and slots are drawn 18
                // pixels apart.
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

    public UUID getNpcUuid() {
        return npcUuid;
    }

    public int getNpcEntityId() {
        return npcEntityId;
    }

    public ItemStack getInitialOffer() {
        // Returns a copy so that callers cannot alter the stored offer.
        return initialOffer.copy();
    }

    public int getInitialPrice() {
        return initialPrice;
    }

    public int getInitialStock() {
        return initialStock;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing in this menu.
        return ItemStack.EMPTY;
    }
}
