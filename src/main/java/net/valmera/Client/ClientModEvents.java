/*
 * Wires the client side of the mod into NeoForge. init puts two hook classes on the game event bus
 * and adds mod-bus listeners for dimension effects, renderers, menu screens and key mappings.
 * Those listeners run later, when loading fires each registration event. The registered flag
 * guards against a second init adding every listener again, which would repeat each registration.
 */
package net.valmera.Client;

import net.valmera.Client.block.ForgeAnvilBlockRenderer;
import net.valmera.Client.dimension.DungeonDimensionEffects;
import net.valmera.Client.dimension.VoidDimensionEffects;
import net.valmera.Client.entity.AstralisMonsterRenderer;
import net.valmera.Client.entity.GoblinRenderer;
import net.valmera.Client.entity.NpcRenderer;
import net.valmera.Client.screen.ForgeAnvilScreen;
import net.valmera.Client.screen.NpcCookScreen;
import net.valmera.Client.screen.NpcInventoryScreen;
import net.valmera.Client.screen.NpcTradeScreen;
import net.valmera.Client.screen.VaultScreen;
import net.valmera.registry.ModBlockEntities;
import net.valmera.registry.ModDimensions;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModMenus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientModEvents {
    /**
     * Set by the first init call; later calls return at once, so no class or listener is added
     * twice.
     */
    private static boolean registered;

    private ClientModEvents() {}

    public static void init(IEventBus modEventBus) {
        if (registered) {
            return;
        }
        registered = true;
        // Passing a Class registers its static @SubscribeEvent methods for runtime game events
        // such as ticks, rendering and screen changes.
        NeoForge.EVENT_BUS.register(ClientForgeEvents.class);
        NeoForge.EVENT_BUS.register(ProfileClientHooks.class);
        // These go on the mod bus passed in, because setup and registration events fire there
        // during loading. addListener infers each event type from the referenced method's
        // parameter.
        modEventBus.addListener(ClientModEvents::onClientSetup);
        modEventBus.addListener(ProfileClientHooks::registerKeys);
        modEventBus.addListener(ClientModEvents::registerDimensionSpecialEffects);
        modEventBus.addListener(ClientModEvents::registerRenderers);
        modEventBus.addListener(ClientModEvents::registerMenuScreens);
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
    }

    public static void registerDimensionSpecialEffects(RegisterDimensionSpecialEffectsEvent event) {
        // Each dimension key is bound to one effects instance, created once here and reused for
        // every visit to that dimension.
        event.register(ModDimensions.VOID, new VoidDimensionEffects());
        event.register(ModDimensions.DUNGEON, new DungeonDimensionEffects());
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Factories are method references or lambdas that the game calls with a renderer context
        // when renderers are built, so nothing is constructed during this event. The .get() calls
        // read the registered types, which are filled in by the time this event fires.
        event.registerBlockEntityRenderer(ModBlockEntities.FORGE_ANVIL.get(), ForgeAnvilBlockRenderer::new);
        event.registerEntityRenderer(ModEntities.NPC.get(), NpcRenderer::new);
        event.registerEntityRenderer(ModEntities.GOBLIN.get(), GoblinRenderer::new);
        // Most monster types share AstralisMonsterRenderer, told apart by the name string and two
        // floats. Most use 0.45 and 1.0; demon (0.65, 1.2) and dwarf (0.35, 0.72) differ.
        event.registerEntityRenderer(ModEntities.VAMPIRE.get(), context -> new AstralisMonsterRenderer<>(context, "vampire", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.DEMON.get(), context -> new AstralisMonsterRenderer<>(context, "demon", 0.65F, 1.2F));
        event.registerEntityRenderer(ModEntities.CELESTIAL.get(), context -> new AstralisMonsterRenderer<>(context, "celestial", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.DWARF.get(), context -> new AstralisMonsterRenderer<>(context, "dwarf", 0.35F, 0.72F));
        event.registerEntityRenderer(ModEntities.BANDIT.get(), context -> new AstralisMonsterRenderer<>(context, "bandit", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.BLACK_KNIGHT.get(), context -> new AstralisMonsterRenderer<>(context, "black_knight", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.CORRUPTED_ALCHEMIST.get(), context -> new AstralisMonsterRenderer<>(context, "corrupted_alchemist", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.CRYSTAL_GOLEM.get(), context -> new AstralisMonsterRenderer<>(context, "crystal_golem", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.DJINN.get(), context -> new AstralisMonsterRenderer<>(context, "djinn", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.ELF.get(), context -> new AstralisMonsterRenderer<>(context, "elf", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.GARGOYLE.get(), context -> new AstralisMonsterRenderer<>(context, "gargoyle", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.NECROMANCER.get(), context -> new AstralisMonsterRenderer<>(context, "necromancer", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.PHOENIX.get(), context -> new AstralisMonsterRenderer<>(context, "phoenix", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.SPECTER.get(), context -> new AstralisMonsterRenderer<>(context, "specter", 0.45F, 1.0F));
        event.registerEntityRenderer(ModEntities.WEREWOLF.get(), context -> new AstralisMonsterRenderer<>(context, "werewolf", 0.45F, 1.0F));
    }

    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Each menu type maps to a screen constructor, which is used whenever a menu of that type
        // is opened on this client.
        event.register(ModMenus.FORGE_ANVIL.get(), ForgeAnvilScreen::new);
        event.register(ModMenus.NPC_INVENTORY.get(), NpcInventoryScreen::new);
        event.register(ModMenus.NPC_COOK.get(), NpcCookScreen::new);
        event.register(ModMenus.NPC_TRADE.get(), NpcTradeScreen::new);
        event.register(ModMenus.VAULT.get(), VaultScreen::new);
    }
}
