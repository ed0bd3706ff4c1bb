package net.valmera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.valmera.network.packet.profile.SavePlayerProfilePacket;
import org.junit.jupiter.api.AfterEach;

/** Combat tests: each player stands at a spot of its own, far from the others; the creatures a test spawns are removed after it. */
public abstract class CombatTestSupport extends HostTestSupport {
    private static final AtomicInteger SPOTS = new AtomicInteger();
    private final List<Entity> spawned = new ArrayList<>();

    static {
        // a running server is past its first tick (at game time 0 some "until tick" checks read an absent key as active)
        if (HOST.server.overworld().getGameTime() == 0L) {
            HOST.tick(1);
        }
    }

    protected static ServerPlayer joinApart(boolean operator) {
        ServerPlayer player = join(operator);
        player.moveTo(20000.5D + SPOTS.incrementAndGet() * 300.0D, 64.0D, 20000.5D, 0.0F, 0.0F);
        return player;
    }

    /** A player who created a character of this race (as the creation screen sends it); what that sent is drained. */
    protected static ServerPlayer character(String race) {
        ServerPlayer player = joinApart(false);
        send(player, new SavePlayerProfilePacket("Heroi", "E", 30, "MALE", "Guerreiro", "", "", race, "HUMANO", "HUMANO"));
        told(player);
        return player;
    }

    /** The player's client sends a payload to the server. */
    protected static void send(ServerPlayer player, net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) {
        NetworkRegistry.localPlayer = player;
        PacketDistributor.sendToServer(payload);
    }

    /** A creature of this type added to the player's level, dx blocks east of the player (facing it). */
    protected <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near, double dx) {
        T entity = type.create(near.level());
        entity.moveTo(near.getX() + dx, near.getY(), near.getZ(), 90.0F, 0.0F);
        near.level().addFreshEntity(entity);
        spawned.add(entity);
        return entity;
    }

    @AfterEach
    void removeSpawned() {
        spawned.forEach(Entity::discard);
    }
}
