// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

/** A connection's sending end; there is no network: each packet sent goes to the receiver given at creation. */
public class Connection {
    private final Consumer<Packet<?>> receiver;

    public Connection(Consumer<Packet<?>> receiver) {
        this.receiver = receiver;
    }

    public void send(Packet<?> packet) {
        receiver.accept(packet);
    }
}
