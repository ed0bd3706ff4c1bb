// Stand-in for the NeoForge loader and the Minecraft server start (not the real game); see README.
package standin;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.GameData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.valmera.Valmera;

/**
 * Loads the mod as NeoForge would and opens the server: one bootstrap for the starts and the tests (once per JVM).
 */
public final class Host {
    /**
     * Set by the first start call; later calls get this Host back even when they pass another
     * Dist, so a JVM only ever runs one side.
     */
    private static Host instance;

    public final IEventBus modBus;
    public final MinecraftServer server;
    /** The client, on the client start only. */
    public final Minecraft minecraft;
    public final Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
    public final Map<ResourceLocation, DimensionSpecialEffects> dimensionEffects = new HashMap<>();

    private Host(Dist dist) {
        FMLEnvironment.dist = dist;
        minecraft = dist == Dist.CLIENT ? new Minecraft(FMLPaths.GAMEDIR.get().toFile()) : null;
        modBus = new EventBus(Valmera.MODID);
        new Valmera(modBus, new ModContainer(Valmera.MODID, modBus));
        for (Class<?> subscriber : modClasses()) {
            // Every annotated class that loads is registered, whatever sides its annotation lists,
            // whereas the NeoForge loader leaves out subscribers whose value() excludes the
            // running dist.
            if (subscriber.isAnnotationPresent(EventBusSubscriber.class)) {
                EventBus.registerSubscriber(subscriber, modBus);
            }
        }
        GameData.postRegisterEvents(modBus);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::register);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        if (minecraft != null) {
            startClient();
        }

        server = new MinecraftServer(dist == Dist.DEDICATED_SERVER, 0L);
        NetworkRegistry.server = server;
        server.createLevel(Level.OVERWORLD);
        server.createLevel(Level.NETHER);
        server.createLevel(Level.END);
        // Each JSON file path gives one extra level in the mod's namespace, so dimension/x.json
        // becomes the level <modid>:x.
        for (String dimension : resourceNames("data/" + Valmera.MODID + "/dimension", ".json")) {
            server.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.fromNamespaceAndPath(Valmera.MODID, dimension)));
        }
        server.getRecipeManager().replaceRecipes(smeltingRecipes());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** The client's part of loading: key mappings, menu screens, dimension effects, renderers, client setup. */
    private void startClient() {
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        MenuScreens.init(modBus);
        modBus.post(new RegisterDimensionSpecialEffectsEvent(dimensionEffects));
        Map<EntityType<?>, EntityRendererProvider<?>> entityProviders = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityProviders = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders, blockEntityProviders));
        EntityModelSet models = new EntityModelSet();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(new ItemInHandRenderer(), models, new ModelManager());
        entityProviders.forEach((type, provider) -> entityRenderers.put(type, provider.create(context)));
        BlockEntityRendererProvider.Context blockContext = new BlockEntityRendererProvider.Context(new BlockRenderDispatcher(), models);
        blockEntityProviders.values().forEach(provider -> provider.create(blockContext));
        modBus.post(new FMLClientSetupEvent());
    }

    public static synchronized Host start(Dist dist) {
        if (instance == null) {
            instance = new Host(dist);
        }
        return instance;
    }

    /** A player logs in at the overworld spawn; an operator gets permission level 4. */
    public ServerPlayer join(String name, boolean operator) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
        if (operator) {
            server.getPlayerList().op(profile);
        }
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        // Every player starts at this fixed point in the overworld, not at the world spawn that
        // the game would use.
        player.moveTo(0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Runs a typed line as the player's command (the leading '/' is optional). */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Ticks run back to back, and the time-left check always answers true; the game's
            // server loop would wait between ticks.
            server.tickServer(() -> true);
        }
    }

    /** One line for something the server sent to a player: a message, a payload (by id), a packet or a screen. */
    public static String describe(Object sent) {
        if (sent instanceof CustomPacketPayload payload) {
            return "payload " + payload.type().id();
        }
        if (sent instanceof ServerGamePacketListenerImpl.SystemMessage || sent instanceof ServerGamePacketListenerImpl.OpenScreen) {
            return sent.toString();
        }
        return "packet " + sent.getClass().getSimpleName();
    }

    /** The minecraft:smelting recipes of data/<namespace>/recipe/<path>.json (one item in, one item out). */
    private static List<RecipeHolder<?>> smeltingRecipes() {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (String name : resourceNames("data", ".json")) {
            String[] parts = name.split("/", 3);
            JsonObject recipe = parts.length == 3 && parts[1].equals("recipe") ? Level.dataFile("data/" + name + ".json") : null;
            // Only smelting recipes with a single item as ingredient are read, and replaceRecipes
            // keeps just these, while the game's recipe manager loads every recipe type.
            if (recipe == null || !recipe.get("type").getAsString().equals("minecraft:smelting")) continue;
            Item input = BuiltInRegistries.ITEM.get(ResourceLocation.parse(recipe.getAsJsonObject("ingredient").get("item").getAsString()));
            Item result = BuiltInRegistries.ITEM.get(ResourceLocation.parse(recipe.getAsJsonObject("result").get("id").getAsString()));
            // Group and category are fixed to empty and MISC rather than read from the JSON's
            // group and category fields; data/a/recipe/b.json gets the id a:b.
            recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath(parts[0], parts[2]), new SmeltingRecipe("", CookingBookCategory.MISC,
                    Ingredient.of(input), new ItemStack(result), recipe.get("experience").getAsFloat(), recipe.get("cookingtime").getAsInt())));
        }
        return recipes;
    }

    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        for (String name : resourceNames("net/valmera", ".class")) {
            try {
                classes.add(Class.forName("net.valmera." + name.replace('/', '.'), false, Host.class.getClassLoader()));
            } catch (ClassNotFoundException | LinkageError ignored) {
                // a class the current side cannot load is not a subscriber for it
            }
        }
        return classes;
    }

    /** Names (without the suffix, relative to the folder) of the mod's files below a folder of the mod's jar or classes. */
    private static List<String> resourceNames(String folder, String suffix) {
        List<String> names = new ArrayList<>();
        try {
            Path location = Paths.get(Valmera.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                Path root = location.resolve(folder);
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                                .filter(name -> name.endsWith(suffix))
                                .forEach(name -> names.add(name.substring(0, name.length() - suffix.length())));
                    }
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    jar.stream().map(JarEntry::getName)
                            .filter(name -> name.startsWith(folder + "/") && name.endsWith(suffix))
                            .forEach(name -> names.add(name.substring(folder.length() + 1, name.length() - suffix.length())));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list " + folder, e);
        }
        names.sort(null);
        return names;
    }
}
