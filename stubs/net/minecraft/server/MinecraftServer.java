// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The server: its levels, players, commands and registries. The host creates it, adds levels with createLevel,
 * joins players through getPlayerList().placeNewPlayer, and calls tickServer 20 times a second.
 */
public class MinecraftServer implements CommandSource {
    private final boolean dedicatedServer;
    private final long worldSeed;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
    private final MappedRegistry<Biome> biomes = new MappedRegistry<>(ResourceKey.createRegistryKey(Biomes.PLAINS.registry()));
    private final RegistryAccess.Frozen registryAccess;
    private Difficulty difficulty = Difficulty.NORMAL;
    private int tickCount;

    public MinecraftServer(boolean dedicatedServer, long worldSeed) {
        this.dedicatedServer = dedicatedServer;
        this.worldSeed = worldSeed;
        RegistryAccess.Frozen builtIn = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        for (ResourceKey<Biome> biome : List.of(Biomes.PLAINS, Biomes.NETHER_WASTES, Biomes.THE_END)) {
            biomes.register(biome, new Biome());
        }
        RegistryAccess.Frozen worldgen = new RegistryAccess.ImmutableRegistryAccess(List.of(structures, biomes));
        // The built-in registries plus the server's own (structures, biomes), as the game's server registry access.
        this.registryAccess = new RegistryAccess.Frozen() {
            @Override
            public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
                Optional<Registry<E>> own = worldgen.registry(key);
                return own.isPresent() ? own : builtIn.registry(key);
            }

            @Override
            public Stream<Registry<?>> registries() {
                return Stream.concat(builtIn.registries(), worldgen.registries());
            }
        };
    }

    /** Makes and keeps the level of the given dimension (the host opens each dimension once). */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        if (levels.containsKey(dimension)) {
            throw new IllegalStateException("Level already exists: " + dimension.location());
        }
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public boolean isDedicatedServer() {
        return dedicatedServer;
    }

    public long getWorldSeed() {
        return worldSeed;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * The forced flag is ignored and the difficulty is only stored, unlike Minecraft, which skips
     * a locked difficulty unless forced, keeps hardcore at HARD and sends the change to players.
     */
    public void setDifficulty(Difficulty difficulty, boolean forced) {
        this.difficulty = difficulty;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: every level ticks (time, block entities, entities), then ServerTickEvent.Post is posted. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        // Only ServerTickEvent.Post is posted here, unlike NeoForge, which also posts
        // ServerTickEvent.Pre before the levels tick.
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick(hasTimeLeft);
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Operators get permission level 4, other players 0. */
    public int getProfilePermissions(GameProfile profile) {
        // Every operator gets 4 here, unlike Minecraft, which returns the level stored in that
        // operator's op list entry.
        return playerList.isOp(profile) ? 4 : 0;
    }

    /** A command source for the server console (permission 4, in the overworld). */
    public CommandSourceStack createCommandSourceStack() {
        // The console source sits at the origin here, unlike Minecraft, which places it at the
        // overworld's shared spawn position.
        return new CommandSourceStack(this, Vec3.ZERO, overworld(), 4, "Server", Component.literal("Server"), this, null);
    }

    /** Console output: printed on standard output. */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
