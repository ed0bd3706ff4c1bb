/*
 * Declares five menu types under the "valmera" namespace through one DeferredRegister and exposes
 * each as a holder. IMenuTypeExtension.create builds types whose factories also receive the extra
 * buffer sent when a menu opens, so each menu constructor can read opening data. The holders only
 * resolve after register has attached the register to the mod event bus.
 */
package net.valmera.registry;

import net.valmera.menu.ForgeAnvilMenu;
import net.valmera.menu.NpcCookMenu;
import net.valmera.menu.NpcInventoryMenu;
import net.valmera.menu.NpcTradeMenu;
import net.valmera.menu.VaultMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    /**
     * Every menu entry is queued on this register, and none becomes a real registry object until
     * register(IEventBus) runs.
     */
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "valmera");

    /**
     * The constructor reference must match the (window id, player inventory, extra buffer) factory
     * shape that IMenuTypeExtension.create expects.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ForgeAnvilMenu>> FORGE_ANVIL = MENUS.register(
            "forge_anvil",
            () -> IMenuTypeExtension.create(ForgeAnvilMenu::new)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<NpcInventoryMenu>> NPC_INVENTORY = MENUS.register(
            "npc_inventory",
            () -> IMenuTypeExtension.create(NpcInventoryMenu::new)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<NpcCookMenu>> NPC_COOK = MENUS.register(
            "npc_cook",
            () -> IMenuTypeExtension.create(NpcCookMenu::new)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<NpcTradeMenu>> NPC_TRADE = MENUS.register(
            "npc_trade",
            () -> IMenuTypeExtension.create(NpcTradeMenu::new)
    );
    public static final DeferredHolder<MenuType<?>, MenuType<VaultMenu>> VAULT = MENUS.register(
            "vault",
            () -> IMenuTypeExtension.create(VaultMenu::new)
    );

    private ModMenus() {
    }

    /**
     * Must be called once during mod construction; calling get() on any holder before the registry
     * event has run fails to resolve.
     */
    public static void register(IEventBus modEventBus) {
        MENUS.register(modEventBus);
    }
}
