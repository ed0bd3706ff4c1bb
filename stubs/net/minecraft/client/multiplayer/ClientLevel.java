// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of a level. The stand-in's client runs in the integrated server's process, so this view reads
 * the server level it mirrors (blocks, time, weather, and the entities themselves, found by id or area); the client
 * changes nothing in it (setBlock and addFreshEntity do nothing).
 */
public class ClientLevel extends net.minecraft.world.level.Level {
    private final ClientPacketListener connection;
    private final ServerLevel serverLevel;

    public ClientLevel(ClientPacketListener connection, ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.connection = connection;
        this.serverLevel = serverLevel;
    }

    /** The integrated server's level this view mirrors. */
    public ServerLevel getServerLevel() {
        return serverLevel;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    @Override
    public RegistryAccess registryAccess() {
        return serverLevel.registryAccess();
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    @Override
    public long getDayTime() {
        return serverLevel.getDayTime();
    }

    @Override
    public boolean isRaining() {
        return serverLevel.isRaining();
    }

    @Override
    public boolean isThundering() {
        return serverLevel.isThundering();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return serverLevel.getBlockState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return serverLevel.getBlockEntity(pos);
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        return serverLevel.canSeeSky(pos);
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return serverLevel.getMaxLocalRawBrightness(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return false;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    @Nullable
    @Override
    public Entity getEntity(int id) {
        Entity entity = serverLevel.getEntity(id);
        // the client's own player in its level is the LocalPlayer, not the server's copy
        net.minecraft.client.player.LocalPlayer self = net.minecraft.client.Minecraft.getInstance().player;
        return self != null && entity != null && entity.getUUID().equals(self.getUUID()) ? self : entity;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        return serverLevel.getEntities(except, area, filter);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return serverLevel.getEntitiesOfClass(type, area, filter);
    }

    @Override
    public List<? extends Player> players() {
        return serverLevel.players();
    }
}
