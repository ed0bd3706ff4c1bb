/*
 * Drives the NPC container screens from the client side and checks the results on the server. An
 * operator sneak-right-clicks a spawned NPC to reach the editor, then opens the inventory or cook
 * screen, moves stacks by clicking slots and types into fields. Each test then reads the outcome
 * back from the server-side NpcEntity and the player's inventory. The trade test instead has a
 * player with coins right-click the cook without sneaking. Every click goes through the support
 * helpers, which tick once so the change has arrived before the assertions run.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.Client.screen.NpcCookScreen;
import net.valmera.Client.screen.NpcEditorScreen;
import net.valmera.Client.screen.NpcInventoryScreen;
import net.valmera.Client.screen.NpcTradeScreen;
import net.valmera.entity.NpcEntity;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class NpcContainerScreensTest extends NpcScreenTestSupport {
    @Test
    void theInventoryScreenTakesItemsAndHidesTheArmorAndVoltarReturnsToTheEditor() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn guard Rui");
        op.getInventory().setItem(0, new ItemStack(Items.BREAD, 5));
        rightClick(op, npc, true);
        click("Inventário");
        assertInstanceOf(NpcInventoryScreen.class, MC.screen);
        clickPlayerSlot(0);
        // Clicking the hotbar slot lifts the 5 bread onto the cursor, and clicking menu slot 0
        // drops them into the NPC's first inventory slot, which is why the player's slot must then
        // be empty.
        clickSlot(((NpcInventoryScreen) MC.screen).getMenu().slots.get(0));
        assertEquals(5, npc.getInventoryContainer().getItem(0).getCount());
        assertTrue(op.getInventory().getItem(0).isEmpty());

        // The armor button is found by the label it shows now; one click flips the NPC to hidden
        // armor.
        click("Armadura: Visível");
        assertTrue(npc.hideArmor());
        click("Voltar");
        assertInstanceOf(NpcEditorScreen.class, MC.screen);
    }

    @Test
    void aRightClickOnTheNpcsMainHandSlotTakesHalfOfTheStack() {
        ServerPlayer op = playApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn guard Rui");
        npc.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BREAD, 16));
        rightClick(op, npc, true);
        click("Inventário");
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) MC.screen;
        // The test relies on menu slot 32 being the NPC's main-hand slot; the +8 offsets aim at
        // the centre of the 16-pixel slot, and button 1 is the right mouse button.
        Slot mainHand = screen.getMenu().slots.get(32);
        MC.mouseClick(screen.getGuiLeft() + mainHand.x + 8, screen.getGuiTop() + mainHand.y + 8, 1);
        tick(1);
        // A right click on a stack of 16 leaves 8 in the slot and puts the other 8 on the cursor,
        // which is held as the carried stack of the server-side menu.
        assertEquals(8, npc.getMainHandItem().getCount());
        assertEquals(8, op.containerMenu.getCarried().getCount());
    }

    @Test
    void theCookScreenSetsAndClearsTheCooksOffer() {
        ServerPlayer op = playApart(true);
        NpcEntity cook = spawn(op, "astralisrp npc spawn cook Ana");
        op.getInventory().setItem(0, new ItemStack(Items.BREAD, 1));
        rightClick(op, cook, true);
        click("Editar cozinheiro");
        assertInstanceOf(NpcCookScreen.class, MC.screen);
        assertTrue(shown().containsAll(List.of("Cozinheiro", "Oferta", "Preço", "Estoque")), shown().toString());
        clickPlayerSlot(0);
        clickSlot(((NpcCookScreen) MC.screen).getMenu().slots.get(0));
        // Field 0 is the price in gold and field 1 the stock, as the assertions after saving read
        // them back as 4 and 10.
        MC.typeInto(field(0), "4", true);
        MC.typeInto(field(1), "10", true);
        click("Salvar");
        assertSame(Items.BREAD, cook.cookOfferItem().getItem());
        assertEquals(List.of(4, 10), List.of(cook.cookOfferPriceGold(), cook.cookOfferStock()));

        click("Limpar");
        assertFalse(cook.hasCookOffer());
    }

    @Test
    void aCustomerBuysTheCooksFoodWithCoinsThroughTheTradeScreen() {
        ServerPlayer player = playApart(true);
        NpcEntity cook = spawn(player, "astralisrp npc spawn cook Ana");
        cook.setCookOfferItem(new ItemStack(Items.BREAD));
        cook.setCookOfferPriceGold(3);
        cook.setCookOfferStock(2);
        player.getInventory().add(new ItemStack(ModItems.GOLD_COIN.get(), 4));
        rightClick(player, cook, false);
        tick(1);
        assertInstanceOf(NpcTradeScreen.class, MC.screen);
        assertTrue(shown().containsAll(List.of("Cozinheiro", "Oferta do NPC")), shown().toString());
        click("Comprar");
        // With 4 coins and a price of 3, one purchase leaves 1 coin, gives 1 bread and lowers the
        // stock from 2 to 1.
        assertEquals(List.of(1, 1), List.of(player.getInventory().countItem(ModItems.GOLD_COIN.get()), player.getInventory().countItem(Items.BREAD)));
        assertEquals(1, cook.cookOfferStock());
    }
}
