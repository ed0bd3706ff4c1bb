// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. Its connection (made with the player, replaceable by the host) keeps what the
 * player is sent: messages, payloads, packets, opened screens. Permission level comes from the server's ops.
 */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;
    private Component tabListDisplayName;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, new BlockPos(0, level.getSeaLevel(), 0), 0.0F, profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        // The player's connection is created in this constructor, so a new player always has one;
        // in Minecraft it stays null until the player list places the player and sets it there.
        new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    protected int getPermissionLevel() { return server.getProfilePermissions(getGameProfile()); }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    public boolean setGameMode(GameType gameType) { return gameMode.changeGameModeForPlayer(gameType); }

    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
    }

    // ---- messages
    @Override
    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { connection.sendSystemMessage(message, overlay); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { sendSystemMessage(message, actionBar); }

    // Posts PlayerEvent.TabListNameFormat; the name shown in the player list.
    public void refreshTabListName() {
        tabListDisplayName = NeoForge.EVENT_BUS.post(new PlayerEvent.TabListNameFormat(this)).getDisplayName();
    }

    public Component getTabListDisplayName() { return tabListDisplayName; }

    // ---- menus
    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, null); }

    // Creates the menu through the provider and makes it the open one; the extra data is kept with the opened screen.
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        byte[] extra = new byte[0];
        if (extraDataWriter != null) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            extraDataWriter.accept(buffer);
            extra = new byte[buffer.readableBytes()];
            buffer.readBytes(extra);
        }
        connection.openScreen(menu.containerId, provider.getDisplayName(), extra);
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    // ---- respawn and travel
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    public BlockPos getRespawnPosition() { return respawnPosition; }

    public float getRespawnAngle() { return respawnAngle; }

    public boolean isRespawnForced() { return respawnForced; }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos == null) {
            respawnDimension = Level.OVERWORLD;
            respawnPosition = null;
            respawnAngle = 0.0F;
            respawnForced = false;
            return;
        }
        if (sendMessage && !pos.equals(respawnPosition)) sendSystemMessage(Component.translatable("block.minecraft.set_spawn"));
        respawnDimension = dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    // To another level: posts EntityTravelToDimensionEvent (cancelled, the player stays), then moves between levels.
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level == level()) {
            connection.teleport(x, y, z, yRot, xRot);
            return;
        }
        if (NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, level.dimension())).isCanceled()) return;
        ServerLevel from = serverLevel();
        closeContainer();
        from.removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
        setLevel(level);
        moveTo(x, y, z, yRot, xRot);
        level.addDuringTeleport(this);
    }

    // After a respawn: keeps everything when the player did not die, else only what NeoForge keeps ("PlayerPersisted");
    // then PlayerEvent.Clone is posted, as NeoForge does.
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        gameMode.changeGameModeForPlayer(that.gameMode.getGameModeForPlayer());
        // Only keepEverything is checked here. In Minecraft the death case also keeps inventory
        // and experience when the keepInventory game rule is on or the old player was a spectator,
        // which this stub never does.
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
            CompoundTag old = that.getPersistentData();
            for (String key : old.getAllKeys()) getPersistentData().put(key, old.get(key).copy());
        } else if (that.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, that.getPersistentData().getCompound(PERSISTED_NBT_TAG).copy());
        }
        setRespawnPosition(that.respawnDimension, that.respawnPosition, that.respawnAngle, that.respawnForced, false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    // ---- death
    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dead) {
            // Every player on the list gets the death message here. Minecraft first checks the
            // showDeathMessages game rule and team visibility, which this stub skips.
            Component message = source.getLocalizedDeathMessage(this);
            for (ServerPlayer player : server.getPlayerList().getPlayers()) player.sendSystemMessage(message);
        }
    }
}
