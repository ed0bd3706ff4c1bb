/*
 * Connects the mod's client side to NeoForge. initClientHooks puts listeners on the mod event bus
 * for setup, entity and block-entity renderers, dimension effects and menu screens, and on the
 * global NeoForge bus for profile ticks, GUI drawing and race-specific player, hand and arm
 * rendering. During client setup the Dharma item is offered to Curios as a renderer through
 * reflection only, so no Curios type is referenced at compile time. Its proxy handler finds the
 * stack, pose stack, buffer and light among the call's arguments by type and places the model on
 * the wearer's head. registerClientPayloadHandlers is called separately by whoever holds the
 * PayloadRegistrar.
 */
package net.valmera.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;

import net.valmera.Client.ClientForgeEvents;
import net.valmera.Client.block.ForgeAnvilBlockRenderer;
import net.valmera.Client.block.VaultBlockRenderer;
import net.valmera.Client.dimension.DungeonDimensionEffects;
import net.valmera.Client.entity.NpcRenderer;
import net.valmera.Client.item.DharmaItemRenderer;
import net.valmera.Client.screen.ForgeAnvilScreen;
import net.valmera.Client.screen.NpcCookScreen;
import net.valmera.Client.screen.NpcInventoryScreen;
import net.valmera.Client.screen.NpcTradeScreen;
import net.valmera.Client.screen.VaultScreen;
import net.valmera.client.model.item.DharmaModel;
import net.valmera.client.profile.ProfileClientHooks;
import net.valmera.client.renderer.entity.monster.BanditRenderer;
import net.valmera.client.renderer.entity.monster.NecromancerRenderer;
import net.valmera.client.renderer.entity.monster.ThemodMonsterRenderer;
import net.valmera.client.renderer.gate.GateRenderer;
import net.valmera.client.world.VoidDimensionEffects;
import net.valmera.client.texture.entity.monster.RpgMobSkinRegistry;
import net.valmera.network.PlayerStaminaSyncPayload;
import net.valmera.network.packet.fakename.FakeNamePacket;
import net.valmera.network.packet.management.block.BlockManagerOpenPacket;
import net.valmera.network.packet.management.entity.DimensionManagerOpenPacket;
import net.valmera.network.packet.management.entity.MobManagerOpenPacket;
import net.valmera.network.packet.management.item.ItemManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerOpenPacket;
import net.valmera.network.packet.profile.OpenProfileEditScreenPacket;
import net.valmera.network.packet.profile.OpenRebirthScreenPacket;
import net.valmera.network.packet.profile.PlayerProfileSyncPacket;
import net.valmera.network.packet.profile.PlayerStaminaSyncPacket;
import net.valmera.network.packet.profile.QuestJournalSyncPacket;
import net.valmera.network.packet.scanner.ScannerTargetSyncPacket;
import net.valmera.npc.OpenNpcDialogPacket;
import net.valmera.npc.OpenNpcEditScreenPacket;
import net.valmera.registry.ModBlockEntities;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModItems;
import net.valmera.registry.ModMenus;
import net.valmera.world.ModDimensions;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static-only holder; the private constructor below keeps it from being instantiated.
 */
public final class ClientBootstrap {

    private ClientBootstrap() {
    }

    /**
     * Call once with the mod event bus; each call adds another full set of listeners to both
     * buses. One ProfileClientHooks instance serves key registration, client ticks and GUI
     * rendering, so any state it holds is seen by all three listeners.
     */
    public static void initClientHooks(IEventBus modEventBus) {
        ProfileClientHooks profileClientHooks = new ProfileClientHooks();
        modEventBus.addListener(profileClientHooks::registerKeys);
        modEventBus.addListener(ClientBootstrap::clientSetup);
        modEventBus.addListener(ClientBootstrap::registerEntityRenderers);
        modEventBus.addListener(ClientBootstrap::registerDimensionEffects);
        modEventBus.addListener(ClientBootstrap::registerMenuScreens);
        // Registering the class rather than an instance subscribes only the static event handlers
        // of ClientForgeEvents.
        NeoForge.EVENT_BUS.register(ClientForgeEvents.class);
        NeoForge.EVENT_BUS.addListener(profileClientHooks::onClientTick);
        NeoForge.EVENT_BUS.addListener(profileClientHooks::onRenderGui);
        NeoForge.EVENT_BUS.addListener(RaceClientRenderHandler::onRenderPlayer);
        NeoForge.EVENT_BUS.addListener(RaceClientRenderHandler::onRenderHand);
        NeoForge.EVENT_BUS.addListener(RaceClientRenderHandler::onRenderArm);
    }

    /**
     * Runs on FMLClientSetupEvent, when item registries are already filled, so
     * ModItems.DHARMA.get() can be resolved inside the Curios registration.
     */
    private static void clientSetup(FMLClientSetupEvent event) {
        registerDharmaCurioRenderer();
    }

    // Registers the Dharma renderer with Curios through reflection; does nothing if Curios is absent.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerDharmaCurioRenderer() {
        // Both Curios classes are looked up by name; if either is absent, the
        // ClassNotFoundException is a ReflectiveOperationException and is swallowed, so nothing is
        // registered and the game carries on without the worn model.
        try {
            Class<?> registryClass = Class.forName("top.theillusivec4.curios.api.client.CuriosRendererRegistry");
            Class<?> iCurioRendererClass = Class.forName("top.theillusivec4.curios.api.client.ICurioRenderer");
            // Each get() on this supplier builds a fresh proxy with its own handler; the handler
            // keeps no state, so all such proxies behave the same.
            Supplier<?> supplier = () -> Proxy.newProxyInstance(
                    iCurioRendererClass.getClassLoader(),
                    new Class[]{iCurioRendererClass},
                    new DharmaCurioInvocationHandler()
            );
            // The lookup needs exact parameter types (Item, Supplier); any other signature throws
            // NoSuchMethodException, which ends the registration silently. register is static,
            // hence the null receiver.
            Method register = registryClass.getMethod("register", Item.class, Supplier.class);
            register.invoke(null, ModItems.DHARMA.get(), supplier);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Lazy holder: the renderer and its model are built only when the class is first touched on
     * the first render call, and that single instance is shared by every proxy.
     */
    private static final class RendererHolder {
        private static final DharmaItemRenderer DHARMA = new DharmaItemRenderer(new DharmaModel());
    }

    /**
     * Answers every method call made on the ICurioRenderer proxy; only render calls draw anything,
     * and all other interface methods get null back.
     */
    private static final class DharmaCurioInvocationHandler implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString run on the handler itself, so the proxy's identity
            // methods come from its handler.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Render calls with fewer than six arguments are ignored, as are calls whose arguments
            // array is null.
            if (!"render".equals(method.getName()) || args == null || args.length < 6) {
                return null;
            }
            // Arguments are picked by type, not position, so the order of Curios' render
            // parameters does not matter; for each type the first match wins.
            ItemStack stack = firstArg(args, ItemStack.class);
            PoseStack poseStack = firstArg(args, PoseStack.class);
            MultiBufferSource buffer = firstArg(args, MultiBufferSource.class);
            // Light is taken as the first Integer after the buffer. For (stack, slotContext,
            // poseStack, parent, buffer, 240, 0.5f, …) the result is 240; the float animation
            // values arrive boxed as Float and are never mistaken for it.
            Integer packedLight = firstIntegerAfterBuffer(args, buffer);
            // Only a non-empty Dharma stack is drawn; any other item routed here renders nothing.
            if (stack == null || stack.isEmpty() || stack.getItem() != ModItems.DHARMA.get()) {
                return null;
            }
            if (poseStack == null || buffer == null || packedLight == null) {
                return null;
            }

            // The push/pop pair keeps every transform below inside this draw, so later layers see
            // the pose stack unchanged.
            poseStack.pushPose();
            // The head transform comes first, so the offsets that follow are measured in head
            // space.
            applyCurioHeadTransform(args, poseStack);
            // The translation comes before the scale and is therefore not shrunk: the model moves
            // a full 0.28 right and 0.34 up in head units. It is then flipped 180° about X and
            // scaled to 62%.
            poseStack.translate(0.28, -0.34, 0.0);
            poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            poseStack.scale(0.62F, 0.62F, 0.62F);

            // Drawn with the HEAD display context; NO_OVERLAY means no hurt or white-flash tint.
            RendererHolder.DHARMA.renderByItem(
                    stack,
                    ItemDisplayContext.HEAD,
                    poseStack,
                    buffer,
                    packedLight,
                    OverlayTexture.NO_OVERLAY
            );
            poseStack.popPose();
            return null;
        }

        /**
         * Null elements never match, because isInstance(null) is false; returns null when no
         * argument has the type.
         */
        private static <T> T firstArg(Object[] args, Class<T> type) {
            for (Object arg : args) {
                if (type.isInstance(arg)) {
                    return type.cast(arg);
                }
            }
            return null;
        }

        /**
         * The buffer is matched by identity, so the first Integer after it is preferred. If no
         * Integer follows it, the second pass takes the first Integer anywhere, and null comes
         * back only when there is none at all.
         */
        private static Integer firstIntegerAfterBuffer(Object[] args, MultiBufferSource buffer) {
            boolean foundBuffer = false;
            for (Object arg : args) {
                if (arg == buffer) {
                    foundBuffer = true;
                    continue;
                }
                if (foundBuffer && arg instanceof Integer packedLight) {
                    return packedLight;
                }
            }
            for (Object arg : args) {
                if (arg instanceof Integer packedLight) {
                    return packedLight;
                }
            }
            return null;
        }

        /**
         * Lines the pose up with the wearer's head, but only when a SlotContext-like argument, a
         * RenderLayerParent and a living entity are all present. Any reflective or runtime failure
         * is swallowed, leaving in place whatever transforms already ran.
         */
        private static void applyCurioHeadTransform(Object[] args, PoseStack poseStack) {
            try {
                Object slotContext = null;
                Object headLayer = null;
                for (Object arg : args) {
                    // The slot context is matched by class-name suffix so that no Curios type is
                    // needed; when several arguments match, the loop keeps the last one.
                    if (arg != null && arg.getClass().getName().endsWith("SlotContext")) {
                        slotContext = arg;
                    }
                    if (arg instanceof RenderLayerParent<?, ?>) {
                        headLayer = arg;
                    }
                }
                if (slotContext == null) {
                    return;
                }

                // entity() is called reflectively on the slot context to reach the wearer. Sneak
                // translate and rotate are applied first, then head rotations are copied onto the
                // model, and finally the pose moves into the head part.
                Method entityMethod = slotContext.getClass().getMethod("entity");
                Object entity = entityMethod.invoke(slotContext);
                if (entity instanceof LivingEntity living && headLayer != null) {
                    Method getModel = headLayer.getClass().getMethod("getModel");
                    Object model = getModel.invoke(headLayer);
                    tryStaticCuriosTransform("translateIfSneaking", living, poseStack);
                    tryStaticCuriosTransform("rotateIfSneaking", living, poseStack);
                    tryStaticFollowHead(living, model);
                    translateModelHead(model, poseStack);
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        /**
         * Calls a static helper of ICurioRenderer taking (LivingEntity, PoseStack); if the method
         * is missing, the step is skipped and the rest of the head transform still runs.
         */
        private static void tryStaticCuriosTransform(String methodName, LivingEntity entity, PoseStack poseStack) {
            try {
                Class<?> iCurioRendererClass = Class.forName("top.theillusivec4.curios.api.client.ICurioRenderer");
                Method method = iCurioRendererClass.getMethod(methodName, LivingEntity.class, PoseStack.class);
                method.invoke(null, entity, poseStack);
            } catch (ReflectiveOperationException ignored) {
            }
        }

        /**
         * Scans the public methods for a two-argument followHeadRotations whose parameter types
         * accept this entity and model, and invokes only the first match. With a null model
         * nothing is invoked.
         */
        private static void tryStaticFollowHead(LivingEntity entity, Object model) {
            try {
                Class<?> iCurioRendererClass = Class.forName("top.theillusivec4.curios.api.client.ICurioRenderer");
                for (Method candidate : iCurioRendererClass.getMethods()) {
                    if (!"followHeadRotations".equals(candidate.getName()) || candidate.getParameterCount() != 2) {
                        continue;
                    }
                    Class<?>[] parameters = candidate.getParameterTypes();
                    if (parameters[0].isAssignableFrom(entity.getClass()) && model != null && parameters[1].isAssignableFrom(model.getClass())) {
                        candidate.invoke(null, entity, model);
                        return;
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }

        /**
         * getField sees only public fields, so the model needs a public head field whose value has
         * translateAndRotate(PoseStack). A null model fails with an exception that is swallowed,
         * so the pose stays where it was.
         */
        private static void translateModelHead(Object model, PoseStack poseStack) {
            try {
                Field headField = model.getClass().getField("head");
                Object head = headField.get(model);
                Method translateAndRotate = head.getClass().getMethod("translateAndRotate", PoseStack.class);
                translateAndRotate.invoke(head, poseStack);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer((BlockEntityType) ModBlockEntities.FORGE_ANVIL.get(), ForgeAnvilBlockRenderer::new);
        event.registerBlockEntityRenderer((BlockEntityType) ModBlockEntities.VAULT.get(), VaultBlockRenderer::new);
        RpgMobSkinRegistry.reloadFromClientResources();
        // Each entry gives a texture name, a shadow radius and a scale; vampire, for example, gets
        // a 0.5 shadow at full size. Necromancer, bandit, NPC and gate use their own renderer
        // classes instead.
        registerBaseMobRenderer(event, ModEntities.VAMPIRE.get(), "vampire", 0.5F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.FAIRY.get(), "fairy", 0.25F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.DEMON.get(), "demon", 0.6F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.CELESTIAL.get(), "celestial", 0.55F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.ELF.get(), "elf", 0.3F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.GOBLIN.get(), "goblin", 0.45F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.WEREWOLF.get(), "werewolf", 0.55F, 1.0F);
        event.registerEntityRenderer(ModEntities.NECROMANCER.get(), NecromancerRenderer::new);
        registerBaseMobRenderer(event, ModEntities.BLACK_KNIGHT.get(), "black_knight", 0.55F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.SPECTER.get(), "specter", 0.5F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.PHOENIX.get(), "phoenix", 0.7F, 1.0F);
        event.registerEntityRenderer(ModEntities.BANDIT.get(), BanditRenderer::new);
        registerBaseMobRenderer(event, ModEntities.CORRUPTED_ALCHEMIST.get(), "corrupted_alchemist", 0.5F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.CRYSTAL_GOLEM.get(), "crystal_golem", 0.8F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.DJINN.get(), "djinn", 0.55F, 1.0F);
        registerBaseMobRenderer(event, ModEntities.GARGOYLE.get(), "gargoyle", 0.55F, 1.0F);
        event.registerEntityRenderer(ModEntities.NPC.get(), NpcRenderer::new);
        event.registerEntityRenderer(ModEntities.GATE.get(), GateRenderer::new);
        // Dwarf uses the shared monster renderer registered directly, at 0.72 scale with a 0.35
        // shadow.
        event.registerEntityRenderer(ModEntities.DWARF.get(), context -> new ThemodMonsterRenderer<>(context, "dwarf", 0.35F, 0.72F));
    }

    /**
     * The factory lambda captures the three values, so every renderer the game builds from it gets
     * the same texture name, shadow radius and scale.
     */
    private static <T extends Mob> void registerBaseMobRenderer(
            EntityRenderersEvent.RegisterRenderers event,
            EntityType<T> entityType,
            String textureName,
            float shadowRadius,
            float scale) {
        event.registerEntityRenderer(
                entityType,
                context -> new ThemodMonsterRenderer<>(context, textureName, shadowRadius, scale));
    }

    /**
     * The void dimension uses the key from ModDimensions, while the dungeon is keyed by the
     * literal location valmera:dungeon, which must match the effects id its dimension type names.
     */
    public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        event.register(ModDimensions.VOID_EFFECTS, new VoidDimensionEffects());
        event.register(ResourceLocation.fromNamespaceAndPath("valmera", "dungeon"), new DungeonDimensionEffects());
    }

    /**
     * Binds each menu type to the screen the client opens when the server opens that menu.
     */
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.FORGE_ANVIL.get(), ForgeAnvilScreen::new);
        event.register(ModMenus.NPC_INVENTORY.get(), NpcInventoryScreen::new);
        event.register(ModMenus.NPC_COOK.get(), NpcCookScreen::new);
        event.register(ModMenus.NPC_TRADE.get(), NpcTradeScreen::new);
        event.register(ModMenus.VAULT.get(), VaultScreen::new);
    }

    /**
     * Binds each server-to-client payload type and codec to its handler. Both stamina payload
     * types, PlayerStaminaSyncPacket and PlayerStaminaSyncPayload, are registered, each with its
     * own handler, so either can be received.
     */
    public static void registerClientPayloadHandlers(PayloadRegistrar registrar) {
        registrar.playToClient(FakeNamePacket.TYPE, FakeNamePacket.STREAM_CODEC, ClientPayloadHandlers::handleFakeName);

        registrar.playToClient(PlayerProfileSyncPacket.TYPE, PlayerProfileSyncPacket.STREAM_CODEC, ClientPayloadHandlers::handleProfileSync);
        registrar.playToClient(PlayerStaminaSyncPacket.TYPE, PlayerStaminaSyncPacket.STREAM_CODEC, ClientPayloadHandlers::handleStaminaSync);
        registrar.playToClient(PlayerStaminaSyncPayload.TYPE, PlayerStaminaSyncPayload.STREAM_CODEC, ClientPayloadHandlers::handleLegacyStaminaSync);

        registrar.playToClient(
                QuestJournalSyncPacket.TYPE,
                QuestJournalSyncPacket.STREAM_CODEC,
                ClientPayloadHandlers::handleQuestJournalSync
        );
        registrar.playToClient(OpenProfileEditScreenPacket.TYPE, OpenProfileEditScreenPacket.STREAM_CODEC, ClientPayloadHandlers::handleOpenProfileEdit);
        registrar.playToClient(OpenRebirthScreenPacket.TYPE, OpenRebirthScreenPacket.STREAM_CODEC, ClientPayloadHandlers::handleOpenRebirthScreen);

        registrar.playToClient(OpenNpcEditScreenPacket.TYPE, OpenNpcEditScreenPacket.STREAM_CODEC, ClientPayloadHandlers::handleOpenNpcEditor);
        registrar.playToClient(OpenNpcDialogPacket.TYPE, OpenNpcDialogPacket.STREAM_CODEC, ClientPayloadHandlers::handleOpenNpcDialog);
        registrar.playToClient(ScannerTargetSyncPacket.TYPE, ScannerTargetSyncPacket.STREAM_CODEC, ClientPayloadHandlers::handleScannerTargetSync);

        registrar.playToClient(ItemManagerOpenPacket.TYPE, ItemManagerOpenPacket.STREAM_CODEC, ClientPayloadHandlers::handleItemManagerOpen);
        registrar.playToClient(BlockManagerOpenPacket.TYPE, BlockManagerOpenPacket.STREAM_CODEC, ClientPayloadHandlers::handleBlockManagerOpen);
        registrar.playToClient(MobManagerOpenPacket.TYPE, MobManagerOpenPacket.STREAM_CODEC, ClientPayloadHandlers::handleMobManagerOpen);
        registrar.playToClient(DimensionManagerOpenPacket.TYPE, DimensionManagerOpenPacket.STREAM_CODEC, ClientPayloadHandlers::handleDimensionManagerOpen);
        registrar.playToClient(RegistryManagerOpenPacket.TYPE, RegistryManagerOpenPacket.STREAM_CODEC, ClientPayloadHandlers::handleRegistryManagerOpen);
    }
}
