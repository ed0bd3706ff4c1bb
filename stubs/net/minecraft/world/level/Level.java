// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * A world: a map of block states (air where nothing is set), the block entities, and the entities in it.
 * Time and weather are plain fields; ServerLevel.tick advances them. Sound and particles do nothing.
 */
public abstract class Level implements LevelAccessor {
    /**
     * Keeps blocks, block entities and entities in maps and a list and answers every query by
     * scanning them; the game's chunk storage, lighting and neighbour updates play no part.
     */
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    /**
     * Build limits are the same in every dimension, unlike the game, where each dimension type
     * sets its own range (the nether's is 0 to 256).
     */
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blockStates = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        boolean nether = dimension.equals(NETHER);
        JsonObject type = dimensionTypeFile(dimension.location());
        OptionalLong fixedTime = nether ? OptionalLong.of(18000L) : dimension.equals(END) ? OptionalLong.of(6000L) : OptionalLong.empty();
        if (type != null) fixedTime = type.has("fixed_time") ? OptionalLong.of(type.get("fixed_time").getAsLong()) : OptionalLong.empty();
        this.dimensionType = new DimensionType(fixedTime, nether);
    }

    /** The type file data/<ns>/dimension_type/<path>.json named by a mod's data/<ns>/dimension/<path>.json; null for the game's own. */
    @Nullable
    private static JsonObject dimensionTypeFile(ResourceLocation dimension) {
        JsonObject file = dataFile("data/" + dimension.getNamespace() + "/dimension/" + dimension.getPath() + ".json");
        if (file == null) return null;
        ResourceLocation type = ResourceLocation.parse(file.get("type").getAsString());
        return dataFile("data/" + type.getNamespace() + "/dimension_type/" + type.getPath() + ".json");
    }

    /** A data file (data/<ns>/...) found on the class path, parsed; null when there is none. */
    @Nullable
    public static JsonObject dataFile(String name) {
        InputStream in = Level.class.getClassLoader().getResourceAsStream(name);
        if (in == null) return null;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        MinecraftServer server = getServer();
        return server != null ? server.registryAccess() : RegistryAccess.EMPTY;
    }

    public RandomSource getRandom() {
        return random;
    }

    // ---- time and weather

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Day is time-of-day 0..12999 (of 24000); levels with a fixed time (nether, end, a type with fixed_time) are neither. */
    public boolean isDay() {
        // A fixed threshold on time of day; the game instead derives day from sky darkness, which
        // rain and thunder also raise.
        return !dimensionType.hasFixedTime() && Math.floorMod(dayTime, 24000L) < 13000L;
    }

    public boolean isNight() {
        return !dimensionType.hasFixedTime() && !isDay();
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    /** The level's biome: one per dimension in the stand-in (plains, nether wastes, the end). */
    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = dimension.equals(NETHER) ? Biomes.NETHER_WASTES : dimension.equals(END) ? Biomes.THE_END : Biomes.PLAINS;
        Optional<Holder.Reference<Biome>> holder = registryAccess().<Biome>registry(ResourceKey.createRegistryKey(key.registry()))
                .flatMap(registry -> registry.getHolder(key));
        return holder.<Holder<Biome>>map(reference -> reference).orElseGet(() -> Holder.direct(new Biome()));
    }

    // ---- heights and light

    public int getMinBuildHeight() {
        return MIN_BUILD_HEIGHT;
    }

    public int getMaxBuildHeight() {
        return MAX_BUILD_HEIGHT;
    }

    public int getSeaLevel() {
        // 63 in every dimension, unlike the game, where the dimension's generator settings give
        // it.
        return 63;
    }

    /** True when no block with collision stands above the position (never under the nether's ceiling). */
    public boolean canSeeSky(BlockPos pos) {
        if (dimensionType.hasCeiling()) return false;
        for (int y = pos.getY() + 1; y < getMaxBuildHeight(); y++) {
            BlockPos above = new BlockPos(pos.getX(), y, pos.getZ());
            // Only blocks whose isSolid is true count as cover here, so one solid block anywhere
            // above gives false.
            BlockState state = blockStates.get(above);
            if (state != null && state.isSolid()) return false;
        }
        return true;
    }

    /** Sky light (15 by day, 4 by night, by the dimension's fixed time if it has one; 0 under cover) or the block's light, whichever is higher. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        // Unlike the game, light does not spread: sky light falls straight to 0 under any cover,
        // rain does not dim it, and block light is only what the block at pos itself emits.
        // Example: open sky at day time 14000 gives floorMod 14000 >= 13000, so sky is 4.
        int sky = canSeeSky(pos) ? (Math.floorMod(dimensionType.fixedTime().orElse(dayTime), 24000L) >= 13000L ? 4 : 15) : 0;
        return Math.max(sky, getBlockState(pos).getLightEmission());
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos);
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /**
     * Sets the state at pos: the old state's onRemove runs, then the new state's onPlace, and an EntityBlock
     * gets its block entity. Returns false when the state was already there.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates or client sync happen and no build-height
        // check is made, unlike the game, which refuses positions outside the build height.
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) return false;
        if (state.isAir()) {
            blockStates.remove(key);
        } else {
            blockStates.put(key, state);
        }
        old.onRemove(this, key, state, false);
        state.onPlace(this, key, old, false);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = blockEntities.get(key);
            if (existing != null && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                BlockEntity created = entityBlock.newBlockEntity(key, state);
                if (created != null) {
                    setBlockEntity(created);
                } else if (existing != null) {
                    removeBlockEntity(key);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /** Replaces the block with air; with dropBlock, what its loot table gives drops through Block.dropResources (no tool). */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, entity, ItemStack.EMPTY);
        // Always leaves air, unlike the game, which puts back the block's fluid (water stays after
        // a waterlogged block) and plays the break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Client notification of a block change; nothing to send in the stand-in. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    protected List<BlockEntity> blockEntitiesSnapshot() {
        return new ArrayList<>(blockEntities.values());
    }

    // ---- entities

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels; refused when entity.level() is another level. */
    public boolean addFreshEntity(Entity entity) {
        // Duplicates are caught only as the same object here, not by UUID as the game's server
        // entity storage does.
        if (entity.level() != this || entity.isRemoved() || entities.contains(entity)) return false;
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.add(entity);
        return true;
    }

    protected boolean isPresent(Entity entity) {
        return !entity.isRemoved() && entity.level() == this;
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : entities) {
            if (entity.getId() == id && isPresent(entity)) return entity;
        }
        return null;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area) {
        return getEntities(except, area, entity -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (entity != except && isPresent(entity) && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(entities)) {
            if (type.isInstance(entity) && isPresent(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player && isPresent(player)) players.add(player);
        }
        return players;
    }

    /** The nearest player (spectators excluded) within distance of the entity; a negative distance means any. */
    @Nullable
    public Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, player -> !player.isSpectator());
    }

    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = -1.0D;
        for (Player player : players()) {
            if (!filter.test(player)) continue;
            double d = player.distanceToSqr(x, y, z);
            if ((distance < 0.0D || d < distance * distance) && (best < 0.0D || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    // ---- sound and particles: nothing is played or shown

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
    }
}
