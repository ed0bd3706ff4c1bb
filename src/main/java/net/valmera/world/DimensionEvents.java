/*
 * Server-side event handlers that shape play in The Void dimension. A tick handler pins the Void
 * to night with no rain or thunder. A login handler runs two steps, each once per player: it moves
 * any respawn point in The Void to the Overworld, and it builds a small stone lobby and moves the
 * player onto it. Two boolean flags in the player's persistent data record each step, and the
 * clone handler copies them onto the replacing entity so they outlast death. A spawn-placement
 * handler blocks free-roaming spawns of the mod's own mobs.
 */
package net.valmera.world;

import net.valmera.NbtCompat;
import net.valmera.registry.ModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class DimensionEvents {

    /**
     * Floor level of the lobby; players are placed one block above it, at the block centre (0.5,
     * 65, 0.5).
     */
    private static final BlockPos LOBBY_CENTER = new BlockPos(0, 64, 0);

    /**
     * Each flag is read with a default of false, so a player without the key counts as not yet
     * handled, and once written as true it is never cleared here.
     */
    private static final String VOID_LOBBY_VISITED_KEY = "valmera_void_lobby_visited";
    private static final String VOID_RESPAWN_MIGRATED_KEY = "valmera_void_respawn_migrated";

    /**
     * Keep The Void forever night, no rain
     */
    public void onServerTick(ServerTickEvent.Post event) {
        ServerLevel voidLevel = event.getServer().getLevel(ModDimensions.VOID);
        if (voidLevel == null) {
            return;
        }

        // 18000 is midnight in the 24000-tick day; setting it on every tick stops the clock from
        // ever moving on.
        voidLevel.setDayTime(18000L);
        // Rain and thunder are both forced off on each tick, so any weather change lasts at most
        // until the next tick.
        voidLevel.setWeatherParameters(0, 6000, false, false);
    }

    /**
     * On login: set up Void lobby + migrate respawns out of Void if needed
     */
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players have the server, respawn data and teleport used below.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // 1) One-time migration: move a respawn point inside The Void back to the overworld
        CompoundTag data = player.getPersistentData();
        // The flag is written whether or not the respawn was moved, so the dimension check runs
        // once per player.
        if (!NbtCompat.getBoolean(data, VOID_RESPAWN_MIGRATED_KEY, false)) {
            if (player.getRespawnDimension().equals(ModDimensions.VOID)) {
                // A null position moves the respawn dimension to the Overworld without a saved
                // position there.
                player.setRespawnPosition(Level.OVERWORLD, null, 0.0F, false, false);
            }
            data.putBoolean(VOID_RESPAWN_MIGRATED_KEY, true);
        }

        // 2) One-time Void lobby creation + teleport on first login
        if (NbtCompat.getBoolean(data, VOID_LOBBY_VISITED_KEY, false)) return;

        var server = player.getServer();
        // Returning before the flag is written means the lobby step is tried again on the next
        // login.
        if (server == null) return;

        ServerLevel voidLevel = server.getLevel(ModDimensions.VOID);
        if (voidLevel == null) return;

        // Create lobby platform
        createLobbyPlatform(voidLevel);

        // If they spawned elsewhere, move them to the lobby
        if (!player.level().dimension().equals(ModDimensions.VOID)) {
            // Players who are already in The Void stay where they are; the flag is still set
            // below.
            player.teleportTo(
                    voidLevel,
                    LOBBY_CENTER.getX() + 0.5,
                    LOBBY_CENTER.getY() + 1.0,
                    LOBBY_CENTER.getZ() + 0.5,
                    player.getYRot(),
                    player.getXRot()
            );
        }

        data.putBoolean(VOID_LOBBY_VISITED_KEY, true);
    }

    /**
     * Keep flags after respawn/death (clone)
     */
    public void onPlayerClone(PlayerEvent.Clone event) {
        // The new entity's persistent data receives the two flags from the entity it replaces.
        CompoundTag original = event.getOriginal().getPersistentData();
        CompoundTag cloned = event.getEntity().getPersistentData();

        // The contains guards keep an absent key absent, so the false default still applies on
        // later logins.
        if (original.contains(VOID_LOBBY_VISITED_KEY)) {
            cloned.putBoolean(VOID_LOBBY_VISITED_KEY, NbtCompat.getBoolean(original, VOID_LOBBY_VISITED_KEY,false));
        }
        if (original.contains(VOID_RESPAWN_MIGRATED_KEY)) {
            cloned.putBoolean(VOID_RESPAWN_MIGRATED_KEY, NbtCompat.getBoolean(original, VOID_RESPAWN_MIGRATED_KEY,false));
        }
    }

    /**
     * Stops the mod's mobs from spawning through free-roaming spawn types.
     */
    public void onSpawnPlacement(net.neoforged.neoforge.event.entity.living.MobSpawnEvent.SpawnPlacementCheck event) {
        // Only limit spawns that are "free-roaming spawns"
        MobSpawnType spawnType = event.getSpawnType();
        var entityType = event.getEntityType();

        // Spawn checks for every other entity type are left untouched.
        if (!isThemodMob(entityType)) return;

        // Don't allow natural, chunk generation, patrol or reinforcement spawns
        if (spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION
                || spawnType == MobSpawnType.PATROL
                || spawnType == MobSpawnType.REINFORCEMENT) {
            // FAIL denies placement; other spawn types, such as spawners, spawn eggs or commands,
            // keep their result.
            event.setResult(net.neoforged.neoforge.event.entity.living.MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }

    /**
     * Compares by identity against 16 registered types and resolves each registry holder with
     * get() on every call.
     */
    private static boolean isThemodMob(EntityType<?> type) {
        return type == ModEntities.VAMPIRE.get()
                || type == ModEntities.DEMON.get()
                || type == ModEntities.CELESTIAL.get()
                || type == ModEntities.ELF.get()
                || type == ModEntities.FAIRY.get()
                || type == ModEntities.GOBLIN.get()
                || type == ModEntities.WEREWOLF.get()
                || type == ModEntities.NECROMANCER.get()
                || type == ModEntities.BLACK_KNIGHT.get()
                || type == ModEntities.SPECTER.get()
                || type == ModEntities.PHOENIX.get()
                || type == ModEntities.BANDIT.get()
                || type == ModEntities.CORRUPTED_ALCHEMIST.get()
                || type == ModEntities.CRYSTAL_GOLEM.get()
                || type == ModEntities.DJINN.get()
                || type == ModEntities.GARGOYLE.get();
    }

    private void createLobbyPlatform(ServerLevel level) {
        int radius = 4;

        // A radius of 4 spans x and z from -4 to 4: 81 smooth stone floor blocks at y=64, each
        // with four air blocks above it (y 65 to 68), so 405 block updates in all.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos floor = LOBBY_CENTER.offset(x, 0, z);
                level.setBlockAndUpdate(floor, Blocks.SMOOTH_STONE.defaultBlockState());

                for (int y = 1; y <= 4; y++) {
                    level.setBlockAndUpdate(floor.above(y), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }
}
