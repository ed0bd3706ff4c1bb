// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads (by id) and the stand-in's routing, which the host configures:
 * {@link #server} (for sends to all players), {@link #clientPresent} (a client runs in this process),
 * {@link #localPlayer} (the server-side player that client controls: the sender of its payloads and the
 * only player whose payloads reach the client handlers) and {@link #clientPlayer} (the client's own player,
 * given to client handlers; the local server player when unset). Payloads the mod writes straight to
 * player.connection reach the client when the host's connection listener calls {@link #deliverToClient}.
 */
public final class NetworkRegistry {
    public static volatile MinecraftServer server;
    public static volatile boolean clientPresent;
    public static volatile ServerPlayer localPlayer;
    public static volatile Supplier<? extends Player> clientPlayer;

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toServer, boolean toClient, String version) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new ConcurrentHashMap<>();
    // The payload being handed to a connection by sendToPlayer, so deliverToClient does not deliver it twice.
    private static volatile Object sending;
    // While the server handles a payload of the local client, what it sends back waits for the client's next tick
    // (as over a connection): the client finishes the click or key that sent it first.
    private static int handlingClientPayload;
    private static final java.util.Queue<Runnable> REPLIES = new java.util.concurrent.ConcurrentLinkedQueue<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toServer, boolean toClient, String version) {
        Registration<T> registration = new Registration<>(type, codec, handler, toServer, toClient, version);
        if (PAYLOADS.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
    }

    /** Server to one player: round-trips the payload, hands it to the player's connection and, if it is the local client's player, to the client handler. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = lookup(payload, false);
        CustomPacketPayload received = roundTrip(registration, payload);
        sending = received;
        try {
            player.connection.send(received);
        } finally {
            sending = null;
        }
        if (clientPresent && player == localPlayer) {
            toClient(registration, received, player);
        }
    }

    private static void toClient(Registration<?> registration, CustomPacketPayload payload, ServerPlayer player) {
        if (handlingClientPayload > 0) {
            REPLIES.add(() -> handle(registration, payload, clientContext(player)));
        } else {
            handle(registration, payload, clientContext(player));
        }
    }

    /** Host: at the client's tick, the replies to its payloads reach the client handlers (dropped once it left). */
    public static void deliverRepliesToClient() {
        for (Runnable reply; (reply = REPLIES.poll()) != null; ) {
            if (clientPresent) {
                reply.run();
            }
        }
    }

    /**
     * For the host's listener on the local player's connection: a payload the mod wrote straight to
     * player.connection.send(...) reaches the client handler too (those sent by PacketDistributor already did).
     */
    public static void deliverToClient(ServerPlayer player, Object message) {
        if (!(message instanceof CustomPacketPayload payload) || message == sending || !clientPresent || player != localPlayer) {
            return;
        }
        Registration<?> registration = lookup(payload, false);
        toClient(registration, roundTrip(registration, payload), player);
    }

    private static IPayloadContext clientContext(ServerPlayer player) {
        Supplier<? extends Player> client = clientPlayer;
        return new Context(client != null ? client.get() : player);
    }

    /** Local client to server: round-trips the payload and runs the server handler with the local player as sender. */
    public static void sendToServer(CustomPacketPayload payload) {
        ServerPlayer sender = localPlayer;
        if (sender == null) {
            throw new IllegalStateException("No local player is connected (NetworkRegistry.localPlayer is unset)");
        }
        Registration<?> registration = lookup(payload, true);
        handlingClientPayload++;
        try {
            handle(registration, roundTrip(registration, payload), new Context(sender));
        } finally {
            handlingClientPayload--;
        }
    }

    public static MinecraftServer requireServer() {
        MinecraftServer current = server;
        if (current == null) {
            throw new IllegalStateException("No server is running (NetworkRegistry.server is unset)");
        }
        return current;
    }

    private static Registration<?> lookup(CustomPacketPayload payload, boolean toServer) {
        ResourceLocation id = payload.type().id();
        Registration<?> registration = PAYLOADS.get(id);
        if (registration == null || (toServer ? !registration.toServer() : !registration.toClient())) {
            throw new IllegalStateException("Payload " + id + " is not registered to be sent to the "
                    + (toServer ? "server" : "client"));
        }
        if (!registration.type().equals(payload.type())) {
            throw new IllegalStateException("Payload " + id + " is registered with another type");
        }
        return registration;
    }

    // Encodes the payload with its registered codec and decodes it back, as a real connection would.
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T decoded = registration.codec().decode(buffer);
        if (buffer.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left "
                    + buffer.readableBytes() + " bytes unread after decoding");
        }
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload, IPayloadContext context) {
        registration.handler().handle((T) payload, context);
    }
}
