package net.valmera;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.network.packet.profile.SavePlayerProfilePacket;
import org.junit.jupiter.api.AfterEach;
import standin.Host;

/** Tests act as the host: the mod is loaded once per JVM by the same bootstrap the starts use. */
public abstract class HostTestSupport {
    /**
     * One server and world are shared by every test in the JVM. State a test leaves behind is seen
     * by later tests, hence fresh names and separate spots.
     */
    protected static final Host HOST = Host.start(Dist.DEDICATED_SERVER);
    /**
     * Numbers the players Jogador1, Jogador2 and so on, so no two tests share a name.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();
    private static final AtomicInteger SPOTS = new AtomicInteger();
    private static final List<ServerPlayer> PLAYERS_APART = new ArrayList<>();

    /** A new player (a fresh name each call) who has logged in; what login sent is already drained. */
    protected static ServerPlayer join(boolean operator) {
        ServerPlayer player = HOST.join("Jogador" + PLAYERS.incrementAndGet(), operator);
        // Without this drain, the first told() call would also return the login traffic.
        player.connection.drainSent();
        return player;
    }

    /**
     * A new player standing on a spot of its own, far from every other player's, so what other tests leave
     * around their players is out of reach; the creatures and NPCs left around it go after the test.
     */
    protected static ServerPlayer joinApart(boolean operator) {
        ServerPlayer player = join(operator);
        // Spot n is at x 20_000.5 + n * 1000; the third is at 23_000.5. Spots are 1000 blocks
        // apart, far past the 64-block cleanup reach.
        player.moveTo(20_000.5D + SPOTS.incrementAndGet() * 1_000.0D, 64.0D, 20_000.5D, 0.0F, 0.0F);
        // Kept so the cleanup after this test knows whose surroundings to clear.
        PLAYERS_APART.add(player);
        return player;
    }

    /** The entities a test left around its players that joined apart go, so later ticks of other tests do not move them. */
    @AfterEach
    void clearSpotsOfPlayersApart() {
        for (ServerPlayer player : PLAYERS_APART) {
            // Clears everything but players within 64 blocks, so the players themselves stay
            // logged in.
            player.serverLevel().getEntities(player, player.getBoundingBox().inflate(64.0D), entity -> !(entity instanceof Player))
                    .forEach(Entity::discard);
        }
        // Emptied so the next test clears only around its own players.
        PLAYERS_APART.clear();
    }

    /** What the server sent to the player since the last call: messages as text, payloads as "payload <id>". */
    protected static List<String> told(ServerPlayer player) {
        // Draining means a second call returns only what was sent after the first.
        return player.connection.drainSent().stream().map(Host::describe).toList();
    }

    /** The payloads of one type sent to the player since the last drain (all that was sent is drained). */
    protected static <T> List<T> sent(ServerPlayer player, Class<T> type) {
        return player.connection.drainSent().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The last payload of the type sent to the player and not drained yet (nothing is drained), or null. */
    protected static <T> T lastSent(ServerPlayer player, Class<T> type) {
        // Reads without draining and searches from the newest entry back, so the latest match
        // wins.
        List<Object> sent = player.connection.getSent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i))) {
                return type.cast(sent.get(i));
            }
        }
        return null;
    }

    /** What the player's client does: the payloads it sends from inside the call come from this player. */
    protected static void asClient(ServerPlayer player, Runnable clientCall) {
        // Set only while the call runs. The finally resets it even when the call throws, so later
        // sends do not come from this player.
        NetworkRegistry.localPlayer = player;
        try {
            clientCall.run();
        } finally {
            NetworkRegistry.localPlayer = null;
        }
    }

    /** The player's client sends a payload to the server (the registered server handler runs with the player as sender). */
    protected static void send(ServerPlayer player, CustomPacketPayload payload) {
        asClient(player, () -> PacketDistributor.sendToServer(payload));
    }

    /** The character screen saves a new character (no mage schools, no hybrid lineages); returns the saved profile. */
    protected static PlayerProfileData createCharacter(ServerPlayer player, String name, String characterClass, String race) {
        // Empty strings mean no mage school and no hybrid lineage.
        return createCharacter(player, name, characterClass, "", "", race, "", "");
    }

    /**
     * The character screen saves a new character of rank E, 30 years old, with the mage schools and hybrid lineages
     * it was given; what that sent to the player is drained and the saved profile returned.
     */
    protected static PlayerProfileData createCharacter(ServerPlayer player, String name, String characterClass,
            String mageSchoolOne, String mageSchoolTwo, String race, String hybridPrimaryRace, String hybridSecondaryRace) {
        // Rank "E", age 30 and "FEMALE" are fixed for every test character.
        send(player, new SavePlayerProfilePacket(name, "E", 30, "FEMALE", characterClass, mageSchoolOne, mageSchoolTwo,
                race, hybridPrimaryRace, hybridSecondaryRace));
        // Drains the profile sync the save triggers, so the test's first told() starts empty.
        player.connection.drainSent();
        return Valmera.PROFILE_SERVICE.read(player);
    }

    /** The player right-clicks in the air with what the main hand holds, as the host runs it. */
    protected static InteractionResult useMainHand(ServerPlayer player) {
        return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** The player right-clicks the top face of the block at pos with what the main hand holds, as the host runs it. */
    protected static InteractionResult useMainHandOnTopOf(ServerPlayer player, BlockPos pos) {
        // The bottom centre of the block above pos is the centre of pos's top face.
        BlockHitResult hit = new BlockHitResult(Vec3.atBottomCenterOf(pos.above()), Direction.UP, pos, false);
        return player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
    }

    /** A new player with a created character (HUMANO) standing at x, z in the overworld's test row. */
    protected static ServerPlayer characterAt(String name, String characterClass, double x, double z) {
        ServerPlayer player = join(false);
        createCharacter(player, name, characterClass, "HUMANO");
        // Moved after creation, at y 64.
        player.moveTo(x, 64.0D, z, 0.0F, 0.0F);
        return player;
    }
}
