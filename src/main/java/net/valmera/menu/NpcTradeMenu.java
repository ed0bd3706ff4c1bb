/*
 * Opens a trade screen for one NPC by turning a single cook offer into a list of trade offers. The
 * only slots are the player's inventory and hotbar. The network constructor reads the same UUID,
 * entity id, item id, price and stock sequence as the cook menu. The menu stays open only while
 * the identified NPC is still nearby.
 */
package net.valmera.menu;

import java.util.List;
import java.util.UUID;

import net.valmera.entity.NpcEntity;
import net.valmera.registry.ModMenus;
import net.valmera.trade.NpcTradeCatalog;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class NpcTradeMenu extends AbstractContainerMenu {
    public static final int PLAYER_X = 48;
    public static final int PLAYER_Y = 150;
    public static final int HOTBAR_Y = 208;

    private final Inventory playerInventory;
    private final UUID npcUuid;
    private final int npcEntityId;
    private final List<NpcTradeCatalog.Offer> offers;

    public NpcTradeMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // The decoded item is a stack of one, and the price and stock pass through unchanged to
        // the catalog.
        this(containerId, playerInventory, buffer.readUUID(), buffer.readVarInt(),
                new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation())),
                buffer.readVarInt(), buffer.readVarInt());
    }

    public NpcTradeMenu(int containerId, Inventory playerInventory, UUID npcUuid, int npcEntityId) {
        this(containerId, playerInventory, npcUuid, npcEntityId, ItemStack.EMPTY, 0, 0);
    }

    public NpcTradeMenu(int containerId, Inventory playerInventory, UUID npcUuid, int npcEntityId,
                        ItemStack offer, int priceGold, int stock) {
        super(ModMenus.NPC_TRADE.get(), containerId);
        this.playerInventory = playerInventory;
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;
        // The offer list is built once here and is not refreshed later.
        this.offers = NpcTradeCatalog.fromCookOffer(offer, priceGold, stock);
        addPlayerInventory(playerInventory);
        addHotbar(playerInventory);
    }

    private void addPlayerInventory(Inventory playerInventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Slots 0 to 26 map to player indices 9 to 35, and slots 27 to 35 map to the
                // hotbar.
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

    public List<NpcTradeCatalog.Offer> offers() {
        // Returns the stored list itself, not a copy.
        return offers;
    }

    public UUID getNpcUuid() {
        return npcUuid;
    }

    public int getNpcEntityId() {
        return npcEntityId;
    }

    @Override
    public boolean stillValid(Player player) {
        Entity entity = player.level().getEntity(npcEntityId);
        // The entity id must resolve in the player's level to an NpcEntity with a matching UUID,
        // so an id reused by another entity closes the menu. 64 is a squared distance, meaning 8
        // blocks.
        return entity instanceof NpcEntity npc && npc.getUUID().equals(npcUuid) && player.distanceToSqr(npc) <= 64.0D;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking moves nothing here.
        return ItemStack.EMPTY;
    }
}
