/*
 * Mod entry point that the loader constructs once with the mod event bus. It attaches deferred
 * registries and mod-bus listeners, then subscribes many game-bus handlers, most of them methods
 * of the shared service singletons declared as static fields. Network setup registers serverbound
 * packets with server handlers. It registers clientbound packets either with real client handlers,
 * loaded by reflection on the client distribution, or with empty handlers on a dedicated server.
 * Client-only code is reached only through a class-name string and reflection, so the dedicated
 * server never links against it, and any reflective bootstrap failure stops mod construction with
 * an exception.
 */
package net.valmera;

import com.mojang.logging.LogUtils;

import net.valmera.dialogue.NpcDialogueService;
import net.valmera.effect.ModEffects;
import net.valmera.entity.monster.RpgMobEvents;
import net.valmera.gate.GateEvents;
import net.valmera.management.block.BlockManagerService;
import net.valmera.management.entity.EntityManagerService;
import net.valmera.management.item.ItemManagerService;
import net.valmera.network.ModNetwork;
import net.valmera.network.PlayerStaminaSyncPayload;
import net.valmera.network.packet.fakename.FakeNamePacket;
import net.valmera.network.packet.management.block.BlockManagerActionPacket;
import net.valmera.network.packet.management.block.BlockManagerOpenPacket;
import net.valmera.network.packet.management.entity.DimensionManagerActionPacket;
import net.valmera.network.packet.management.entity.DimensionManagerOpenPacket;
import net.valmera.network.packet.management.entity.MobManagerActionPacket;
import net.valmera.network.packet.management.entity.MobManagerOpenPacket;
import net.valmera.network.packet.management.item.ItemManagerActionPacket;
import net.valmera.network.packet.management.item.ItemManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerSelectPacket;
import net.valmera.network.packet.profile.AllocateProfileStatPacket;
import net.valmera.network.packet.profile.OpenProfileEditScreenPacket;
import net.valmera.network.packet.profile.OpenRebirthScreenPacket;
import net.valmera.network.packet.profile.PlayerProfileSyncPacket;
import net.valmera.network.packet.profile.PlayerStaminaSyncPacket;
import net.valmera.network.packet.profile.ProfileRebirthPacket;
import net.valmera.network.packet.profile.QuestJournalSyncPacket;
import net.valmera.network.packet.profile.RequestQuestJournalPacket;
import net.valmera.network.packet.profile.SavePlayerProfilePacket;
import net.valmera.network.packet.profile.UseRaceAbilityPacket;
import net.valmera.network.packet.profile.UseStaminaAbilityPacket;
import net.valmera.network.packet.scanner.ScannerScanRequestPacket;
import net.valmera.network.packet.scanner.ScannerTargetSyncPacket;
import net.valmera.npc.NpcDialogueResponsePacket;
import net.valmera.npc.NpcService;
import net.valmera.npc.OpenNpcDialogPacket;
import net.valmera.npc.OpenNpcEditScreenPacket;
import net.valmera.npc.SaveNpcDataPacket;
import net.valmera.npc.SetNpcHomePacket;
import net.valmera.portal.PortalAccessEvents;
import net.valmera.profile.ClassBonusService;
import net.valmera.profile.ClericPotionService;
import net.valmera.profile.PlayerProfileEvents;
import net.valmera.profile.PlayerProfileService;
import net.valmera.profile.PlayerStaminaService;
import net.valmera.spells.IronSpellsIntegration;
import net.valmera.registry.ModBlockEntities;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModEntityAttributes;
import net.valmera.registry.ModMenus;
import net.valmera.server.fakename.FakeNameService;
import net.valmera.world.DimensionEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * The annotation value must equal the mod id declared in the mod's metadata; the loader then calls
 * the two-argument constructor below.
 */
@Mod(Valmera.MODID)
public class Valmera {
    public static final String MODID = "valmera";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared services are built during static initialization in declaration order: the fake-name
     * service feeds the profile service, which feeds the stamina service, so these three must stay
     * in this order.
     */
    public static final FakeNameService FAKE_NAME_SERVICE = new FakeNameService();
    public static final PlayerProfileService PROFILE_SERVICE = new PlayerProfileService(FAKE_NAME_SERVICE);
    public static final PlayerStaminaService STAMINA_SERVICE = new PlayerStaminaService(PROFILE_SERVICE);
    /**
     * The NPC and manager services take no constructor dependencies; their handlers are subscribed
     * in the constructor.
     */
    public static final NpcService NPC_SERVICE = new NpcService();
    public static final ItemManagerService ITEM_MANAGER_SERVICE = new ItemManagerService();
    public static final BlockManagerService BLOCK_MANAGER_SERVICE = new BlockManagerService();
    public static final EntityManagerService ENTITY_MANAGER_SERVICE = new EntityManagerService();
    /**
     * Held as a string so the client class is loaded only through Class.forName on the client
     * distribution; a direct reference would pull client-only types into a dedicated server.
     */
    private static final String CLIENT_BOOTSTRAP = "net.valmera.client.ClientBootstrap";

    /**
     * Deferred registers and mod-bus listeners are attached here during construction, before the
     * loader fires the registry and setup events they depend on.
     */
    public Valmera(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(ModNetwork::registerPayloads);
        modEventBus.addListener(ModEntityAttributes::registerAttributes);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        net.valmera.registry.ModItems.register(modEventBus);
        net.valmera.registry.ModSounds.register(modEventBus);
        // Unqualified ModSounds resolves to the class in this package, not the registry one
        // registered above, so both sound holders get attached to the bus.
        ModSounds.SOUND_EVENTS.register(modEventBus);
        // Qualified because the same-package ModCreativeTabs only re-exports the holders and has
        // no register method.
        net.valmera.registry.ModCreativeTabs.register(modEventBus);
        ModMenus.register(modEventBus);
        ModEffects.MOB_EFFECTS.register(modEventBus);
        modEventBus.addListener(this::onRegisterPayloads);

        // A single profile-events instance holds the profile service for all the listeners below,
        // and each method reference subscribes to the event type of its parameter. Listeners for
        // the same event at the same priority run in registration order. For example, damage-pre
        // handling runs the profile, then stamina, then class-bonus logic, so reordering these
        // lines can change the outcome.
        PlayerProfileEvents profileEvents = new PlayerProfileEvents(PROFILE_SERVICE);
        NeoForge.EVENT_BUS.addListener(profileEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(profileEvents::onClone);
        NeoForge.EVENT_BUS.addListener(profileEvents::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(profileEvents::onLivingDamagePre);
        NeoForge.EVENT_BUS.addListener(profileEvents::onLivingDamagePost);
        NeoForge.EVENT_BUS.addListener(profileEvents::onLivingChangeTarget);
        NeoForge.EVENT_BUS.addListener(profileEvents::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(profileEvents::onArrowLoose);
        NeoForge.EVENT_BUS.addListener(profileEvents::onLivingKnockBack);
        NeoForge.EVENT_BUS.addListener(profileEvents::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(profileEvents::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(profileEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(FAKE_NAME_SERVICE::formatTabListName);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onLivingFall);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onShieldBlock);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onLivingDamagePre);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(STAMINA_SERVICE::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onLivingDamage);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onLivingChangeTarget);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onEntitySize);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onPlayerInteract);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onServerTick);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onServerChat);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onClone);
        NeoForge.EVENT_BUS.addListener(NPC_SERVICE::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(NpcDialogueService::onServerTick);
        NeoForge.EVENT_BUS.addListener(ITEM_MANAGER_SERVICE::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(ITEM_MANAGER_SERVICE::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ITEM_MANAGER_SERVICE::onAttackEntity);
        NeoForge.EVENT_BUS.addListener(ITEM_MANAGER_SERVICE::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(BLOCK_MANAGER_SERVICE::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(BLOCK_MANAGER_SERVICE::onBlockBreak);
        NeoForge.EVENT_BUS.addListener(BLOCK_MANAGER_SERVICE::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(BLOCK_MANAGER_SERVICE::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BLOCK_MANAGER_SERVICE::onCommand);
        RpgMobEvents mobEvents = new RpgMobEvents();
        // The explicit type argument names the event class instead of leaving it to inference from
        // the method reference.
        NeoForge.EVENT_BUS.<EntityJoinLevelEvent>addListener(mobEvents::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(ENTITY_MANAGER_SERVICE::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(ENTITY_MANAGER_SERVICE::onLivingIncomingDamage);
        // ClassBonusService and ClericPotionService are subscribed through static methods, so no
        // instance of either is created here.
        NeoForge.EVENT_BUS.addListener(ClassBonusService::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ClassBonusService::onCriticalHit);
        NeoForge.EVENT_BUS.addListener(ClassBonusService::onLivingDamagePre);
        NeoForge.EVENT_BUS.addListener(ClassBonusService::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(ClassBonusService::onLivingChangeTarget);
        NeoForge.EVENT_BUS.addListener(ClassBonusService::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(ClericPotionService::onUseItemFinish);
        NeoForge.EVENT_BUS.addListener(ClericPotionService::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(ClericPotionService::onMobEffectAdded);
        // A second RpgMobEvents instance handles deaths, again with the event class given
        // explicitly.
        RpgMobEvents mobDeathEvents = new RpgMobEvents();
        NeoForge.EVENT_BUS.<LivingDeathEvent>addListener(mobDeathEvents::onLivingDeath);
        // This instance receives nether portal spawn events, with the event class stated
        // explicitly, plus block right-click and placement events.
        PortalAccessEvents portalEvents = new PortalAccessEvents();
        NeoForge.EVENT_BUS.<BlockEvent.PortalSpawnEvent>addListener(portalEvents::onNetherPortalSpawn);
        NeoForge.EVENT_BUS.addListener(portalEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(portalEvents::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(IronSpellsIntegration::onSpellCooldownAdded);
        DimensionEvents dimensionEvents = new DimensionEvents();
        NeoForge.EVENT_BUS.addListener(dimensionEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(dimensionEvents::onPlayerLoggedIn);
        NeoForge.EVENT_BUS.addListener(dimensionEvents::onPlayerClone);
        NeoForge.EVENT_BUS.addListener(dimensionEvents::onSpawnPlacement);
        // Built inline, so the bound method reference keeps the instance alive for the life of the
        // subscription.
        NeoForge.EVENT_BUS.addListener(new GateEvents()::onServerTick);
        // The command object receives the fake-name, profile and NPC singletons, so commands act
        // on the same service instances as the event handlers.
        NeoForge.EVENT_BUS.addListener(new AstralisCommands(FAKE_NAME_SERVICE, PROFILE_SERVICE, NPC_SERVICE)::register);

        // Client hooks are attached only on the client distribution. This call resolves to the
        // static ClientBootstrap.initClientHooks(IEventBus) with the mod bus as its argument.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            runClientBootstrap("initClientHooks", new Class<?>[]{IEventBus.class}, modEventBus);
        }
    }

    /**
     * Only logs a line; no setup work happens here.
     */
    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("Common setup complete");
    }

    /**
     * Every payload in this registrar shares version "2", and connecting peers must register the
     * same version string, so a change to any packet's wire format calls for raising it on both
     * sides.
     */
    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("2");

        // The helper chooses real or empty clientbound handlers depending on the distribution.
        registerClientboundPayloads(registrar);

        // Each serverbound packet pairs its type and stream codec with a lambda that delegates to
        // the packet's static handleServer, passing the payload and its handling context.
        registrar.playToServer(SavePlayerProfilePacket.TYPE, SavePlayerProfilePacket.STREAM_CODEC, (packet, context) -> SavePlayerProfilePacket.handleServer(packet, context));
        registrar.playToServer(AllocateProfileStatPacket.TYPE, AllocateProfileStatPacket.STREAM_CODEC, (packet, context) -> AllocateProfileStatPacket.handleServer(packet, context));
        registrar.playToServer(ProfileRebirthPacket.TYPE, ProfileRebirthPacket.STREAM_CODEC, (packet, context) -> ProfileRebirthPacket.handleServer(packet, context));
        registrar.playToServer(RequestQuestJournalPacket.TYPE, RequestQuestJournalPacket.STREAM_CODEC, (packet, context) -> RequestQuestJournalPacket.handleServer(packet, context));
        registrar.playToServer(UseStaminaAbilityPacket.TYPE, UseStaminaAbilityPacket.STREAM_CODEC, (packet, context) -> UseStaminaAbilityPacket.handleServer(packet, context));
        registrar.playToServer(UseRaceAbilityPacket.TYPE, UseRaceAbilityPacket.STREAM_CODEC, (packet, context) -> UseRaceAbilityPacket.handleServer(packet, context));
        registrar.playToServer(ScannerScanRequestPacket.TYPE, ScannerScanRequestPacket.STREAM_CODEC, (packet, context) -> ScannerScanRequestPacket.handleServer(packet, context));
        registrar.playToServer(SaveNpcDataPacket.TYPE, SaveNpcDataPacket.STREAM_CODEC, (packet, context) -> SaveNpcDataPacket.handleServer(packet, context));
        registrar.playToServer(SetNpcHomePacket.TYPE, SetNpcHomePacket.STREAM_CODEC, (packet, context) -> SetNpcHomePacket.handleServer(packet, context));
        registrar.playToServer(NpcDialogueResponsePacket.TYPE, NpcDialogueResponsePacket.STREAM_CODEC, (packet, context) -> NpcDialogueResponsePacket.handleServer(packet, context));
        registrar.playToServer(ItemManagerActionPacket.TYPE, ItemManagerActionPacket.STREAM_CODEC, (packet, context) -> ItemManagerActionPacket.handleServer(packet, context));
        registrar.playToServer(BlockManagerActionPacket.TYPE, BlockManagerActionPacket.STREAM_CODEC, (packet, context) -> BlockManagerActionPacket.handleServer(packet, context));
        registrar.playToServer(MobManagerActionPacket.TYPE, MobManagerActionPacket.STREAM_CODEC, (packet, context) -> MobManagerActionPacket.handleServer(packet, context));
        registrar.playToServer(DimensionManagerActionPacket.TYPE, DimensionManagerActionPacket.STREAM_CODEC, (packet, context) -> DimensionManagerActionPacket.handleServer(packet, context));
        registrar.playToServer(RegistryManagerSelectPacket.TYPE, RegistryManagerSelectPacket.STREAM_CODEC, (packet, context) -> RegistryManagerSelectPacket.handleServer(packet, context));
    }

    /**
     * A payload can be sent only if its type and codec are registered on the sending side. A new
     * clientbound packet must therefore be added to the server branch's list as well as to the
     * client-side registration.
     */
    private static void registerClientboundPayloads(PayloadRegistrar registrar) {
        // On the client, handlers come from
        // ClientBootstrap.registerClientPayloadHandlers(PayloadRegistrar), invoked by reflection
        // with this registrar.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            runClientBootstrap(
                    "registerClientPayloadHandlers",
                    new Class<?>[]{PayloadRegistrar.class},
                    registrar
            );
        } else {
            // A dedicated server only needs the payload types known; the handlers never run there.
            registrar.playToClient(FakeNamePacket.TYPE, FakeNamePacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(PlayerProfileSyncPacket.TYPE, PlayerProfileSyncPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(PlayerStaminaSyncPacket.TYPE, PlayerStaminaSyncPacket.STREAM_CODEC, (packet, context) -> {});
            // The stamina sync packet and the stamina sync payload are separate types, and each
            // needs its own entry.
            registrar.playToClient(PlayerStaminaSyncPayload.TYPE, PlayerStaminaSyncPayload.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(QuestJournalSyncPacket.TYPE, QuestJournalSyncPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(OpenProfileEditScreenPacket.TYPE, OpenProfileEditScreenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(OpenRebirthScreenPacket.TYPE, OpenRebirthScreenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(OpenNpcEditScreenPacket.TYPE, OpenNpcEditScreenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(OpenNpcDialogPacket.TYPE, OpenNpcDialogPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(ScannerTargetSyncPacket.TYPE, ScannerTargetSyncPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(ItemManagerOpenPacket.TYPE, ItemManagerOpenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(BlockManagerOpenPacket.TYPE, BlockManagerOpenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(MobManagerOpenPacket.TYPE, MobManagerOpenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(DimensionManagerOpenPacket.TYPE, DimensionManagerOpenPacket.STREAM_CODEC, (packet, context) -> {});
            registrar.playToClient(RegistryManagerOpenPacket.TYPE, RegistryManagerOpenPacket.STREAM_CODEC, (packet, context) -> {});
        }
    }

    /**
     * Looks up the bootstrap class by name, finds a public method with exactly the given parameter
     * types, and invokes it with a null receiver, so the target must be static. The args must
     * match parameterTypes in count and order; a mismatch throws IllegalArgumentException at
     * invoke, which is not caught here.
     */
    private static void runClientBootstrap(String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            // Class.forName also initializes the class, so its static initializers run on the
            // first call.
            Class<?> bootstrapClass = Class.forName(CLIENT_BOOTSTRAP);
            bootstrapClass.getMethod(methodName, parameterTypes)
                    .invoke(null, args);
        } catch (ReflectiveOperationException exception) {
            // ReflectiveOperationException covers a missing class or method, access failures, and
            // InvocationTargetException wrapping anything the bootstrap method itself throws. The
            // exception is passed last without a placeholder, so SLF4J logs its stack trace.
            LOGGER.error("Falha ao executar {}.{}; verifique pacote, método e dependências client-side.", CLIENT_BOOTSTRAP, methodName, exception);
            // Rethrowing aborts mod construction or payload registration instead of continuing
            // without the client hooks or handlers.
            throw new IllegalStateException("Failed to initialize client bootstrap method " + methodName, exception);
        }
    }
}
