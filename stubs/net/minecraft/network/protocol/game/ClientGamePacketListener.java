// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.network.protocol.game;

/** The client side of the play connection (the handler type of clientbound packets). */
public interface ClientGamePacketListener {
}
