/*
 * Tests the cook and blacksmith NPC trades on the server. An operator sets up or clears a cook's
 * food offer by sending simulated client packets. Customers standing one block away then buy
 * through interaction and buy packets, or get repairs. Each test joins its own players and spawns
 * its NPCs by command. The assertions read the NPC's offer fields, the customer's inventory counts
 * and the action-bar lines returned by told. told is called once before each checked step, so the
 * next told holds only that step's lines.
 */
package net.valmera.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.event.CookFoodEvents;
import net.valmera.menu.NpcCookMenu;
import net.valmera.menu.NpcTradeMenu;
import net.valmera.network.ModNetwork;
import net.valmera.npc.NpcTestSupport;
import net.valmera.registry.ModItems;
import net.valmera.trade.NpcTradeCatalog;
import org.junit.jupiter.api.Test;

class NpcTradeTest extends NpcTestSupport {
    /**
     * Sends the cook-config packet as if from the sender's client. The NPC is named by both its
     * UUID and its entity id, and the food by its item registry key. Whether the config takes
     * effect depends on the sender, the NPC kind and the item, as the first test checks.
     */
    private static void configure(ServerPlayer sender, NpcEntity cook, Item food, int price, int stock) {
        asClient(sender, () -> ModNetwork.sendCookConfig(cook.getUUID(), cook.getId(), BuiltInRegistries.ITEM.getKey(food), price, stock));
    }

    /**
     * Joins a non-operator player and moves them one block east of the NPC at the same height, so
     * their interactions and requests come from within reach.
     */
    private static ServerPlayer customerNear(NpcEntity npc) {
        ServerPlayer player = joinApart(false);
        player.moveTo(npc.getX() + 1.0D, npc.getY(), npc.getZ(), 0.0F, 0.0F);
        return player;
    }

    @Test
    void operatorSetsAndClearsTheCooksFoodOffer() {
        ServerPlayer op = joinApart(true);
        NpcEntity cook = spawn(op, "astralisrp npc spawn cook Ana");
        // An operator's open request leaves a NpcCookMenu as the open container, and the config
        // packets below are sent with it open.
        asClient(op, () -> ModNetwork.sendOpenNpcCookRequest(cook.getUUID()));
        assertTrue(op.containerMenu instanceof NpcCookMenu);
        // An iron sword is refused as a food offer, so the cook still has no offer.
        configure(op, cook, Items.IRON_SWORD, 3, 5);
        assertFalse(cook.hasCookOffer());
        // Bread at price 3 and stock 5 is accepted and stored as the offer's item, gold price and
        // stock.
        configure(op, cook, Items.BREAD, 3, 5);
        assertSame(Items.BREAD, cook.cookOfferItem().getItem());
        assertEquals(List.of(3, 5), List.of(cook.cookOfferPriceGold(), cook.cookOfferStock()));

        // A non-operator customer cannot reconfigure the cook, and an NPC spawned without the cook
        // role takes no offer, so the bread offer stays.
        configure(customerNear(cook), cook, Items.APPLE, 1, 1);
        NpcEntity villager = spawn(op, "astralisrp npc spawn");
        configure(op, villager, Items.APPLE, 1, 1);
        assertSame(Items.BREAD, cook.cookOfferItem().getItem());
        assertFalse(villager.hasCookOffer());

        // After clearing, the offer item is empty and hasCookOffer turns false with it.
        asClient(op, () -> ModNetwork.sendCookClear(cook.getUUID(), cook.getId()));
        assertTrue(cook.cookOfferItem().isEmpty());
        assertFalse(cook.hasCookOffer());
    }

    @Test
    void customerBuysTheCooksFoodWithCoinsAndEatingItGivesTheBuff() {
        ServerPlayer op = joinApart(true);
        NpcEntity cook = spawn(op, "astralisrp npc spawn cook Ana");
        configure(op, cook, Items.BREAD, 3, 2);
        ServerPlayer customer = customerNear(cook);
        // One diamond coin pays the price of 3. The 7 gold coins expected afterwards show that a
        // diamond coin counts as 10 gold and the change comes back as gold coins.
        customer.getInventory().add(new ItemStack(ModItems.DIAMOND_COIN.get()));
        // Interacting with a cook that has an offer returns CONSUME and opens a NpcTradeMenu,
        // whose first offer is the bread.
        assertEquals(InteractionResult.CONSUME, customer.interactOn(cook, InteractionHand.MAIN_HAND));
        NpcTradeMenu menu = (NpcTradeMenu) customer.containerMenu;
        told(customer);
        // The buy packet sends back the offer exactly as the menu listed it.
        asClient(customer, () -> ModNetwork.sendNpcTradeBuy(cook.getUUID(), menu.offers().get(0)));

        // buffIdFor derives the buff index from the item id. The same index selects the expected
        // name here and the effect below, in the same order: regeneration, resistance, speed,
        // strength.
        int buff = NpcTradeCatalog.buffIdFor(ResourceLocation.parse("minecraft:bread"));
        List<String> buffNames = List.of("Regeneração", "Resistência", "Velocidade", "Força");
        assertEquals(List.of("[action bar] Comida comprada com buff de " + buffNames.get(buff) + "."), told(customer));
        assertEquals(List.of(0, 7, 1), List.of(customer.getInventory().countItem(ModItems.DIAMOND_COIN.get()),
                customer.getInventory().countItem(ModItems.GOLD_COIN.get()), customer.getInventory().countItem(Items.BREAD)));
        // One sale lowers the stock from 2 to 1.
        assertEquals(1, cook.cookOfferStock());

        ItemStack food = customer.getInventory().items.stream().filter(stack -> stack.is(Items.BREAD)).findFirst().orElseThrow();
        // The bought bread carries its buff index under BUFF_KEY in its custom data, which is what
        // eating reads.
        assertEquals(buff, food.get(DataComponents.CUSTOM_DATA).copyTag().getInt(CookFoodEvents.BUFF_KEY));
        customer.setItemInHand(InteractionHand.MAIN_HAND, food);
        // At food level 10 of 20 the player can eat. 40 ticks is longer than the 32-tick eating
        // time of bread.
        customer.getFoodData().setFoodLevel(10);
        useMainHand(customer);
        HOST.tick(40);
        List<Holder<MobEffect>> effects = List.of(MobEffects.REGENERATION, MobEffects.DAMAGE_RESISTANCE, MobEffects.MOVEMENT_SPEED, MobEffects.DAMAGE_BOOST);
        assertTrue(customer.hasEffect(effects.get(buff)));
    }

    @Test
    void purchasesNeedCoinsStockAndTheCurrentOffer() {
        ServerPlayer op = joinApart(true);
        NpcEntity cook = spawn(op, "astralisrp npc spawn cook Ana");
        configure(op, cook, Items.BREAD, 3, 1);
        ServerPlayer customer = customerNear(cook);
        // Two gold coins are short of the price of 3, so the first buy fails and both coins stay.
        customer.getInventory().add(new ItemStack(ModItems.GOLD_COIN.get(), 2));
        customer.interactOn(cook, InteractionHand.MAIN_HAND);
        NpcTradeCatalog.Offer offer = ((NpcTradeMenu) customer.containerMenu).offers().get(0);
        told(customer);
        asClient(customer, () -> ModNetwork.sendNpcTradeBuy(cook.getUUID(), offer));
        assertEquals(List.of("[action bar] Moedas insuficientes."), told(customer));
        assertEquals(2, customer.getInventory().countItem(ModItems.GOLD_COIN.get()));

        customer.getInventory().add(new ItemStack(ModItems.GOLD_COIN.get(), 4));
        // With 6 coins the customer could now pay, but the operator reprices to 2. The offer kept
        // from the menu, still at price 3, no longer matches and is refused.
        configure(op, cook, Items.BREAD, 2, 1);
        asClient(customer, () -> ModNetwork.sendNpcTradeBuy(cook.getUUID(), offer));
        assertEquals(List.of("[action bar] Essa troca não está mais disponível."), told(customer));
        // An offer at the new price of 2 buys the one bread, leaving 6 - 2 = 4 coins and a stock
        // of 0. The identical second request then gets the no-trades message, which is the second
        // of the two lines told returns.
        asClient(customer, () -> ModNetwork.sendNpcTradeBuy(cook.getUUID(), new NpcTradeCatalog.Offer(offer.itemId(), 2, offer.buffId())));
        asClient(customer, () -> ModNetwork.sendNpcTradeBuy(cook.getUUID(), new NpcTradeCatalog.Offer(offer.itemId(), 2, offer.buffId())));
        assertEquals("[action bar] Este cozinheiro não tem trocas configuradas.", told(customer).get(1));
        assertEquals(List.of(4, 1), List.of(customer.getInventory().countItem(ModItems.GOLD_COIN.get()), customer.getInventory().countItem(Items.BREAD)));
    }

    @Test
    void blacksmithRepairsTheHeldItemForThreeGoldCoins() {
        ServerPlayer op = joinApart(true);
        NpcEntity smith = spawn(op, "astralisrp npc spawn blacksmith Tora");
        ServerPlayer customer = customerNear(smith);
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // 200 damage on an iron sword of 250 durability lies within the 500 the repair restores.
        sword.setDamageValue(200);
        customer.setItemInHand(InteractionHand.MAIN_HAND, sword);
        // Without coins the blacksmith only states its price, and the sword keeps its damage.
        customer.interactOn(smith, InteractionHand.MAIN_HAND);
        assertEquals(List.of("[action bar] O ferreiro cobra 3 moedas de ouro."), told(customer));
        assertEquals(200, sword.getDamageValue());

        customer.getInventory().add(new ItemStack(ModItems.GOLD_COIN.get(), 4));
        // With 4 gold coins the repair takes 3, leaving 1, and resets the damage from 200 to 0.
        assertEquals(InteractionResult.CONSUME, customer.interactOn(smith, InteractionHand.MAIN_HAND));
        assertEquals(List.of("[action bar] Equipamento reparado em até 500 de durabilidade."), told(customer));
        assertEquals(0, sword.getDamageValue());
        assertEquals(1, customer.getInventory().countItem(ModItems.GOLD_COIN.get()));
        // The held sword is now undamaged, so a third interaction is refused with the
        // hold-a-damaged-item message.
        customer.interactOn(smith, InteractionHand.MAIN_HAND);
        assertEquals(List.of("[action bar] Segure um equipamento danificado para reparar."), told(customer));
    }
}
