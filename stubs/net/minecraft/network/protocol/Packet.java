// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.network.protocol;

/** A message between client and server; T names the side that handles it. The stand-in's packets only hold their fields. */
public interface Packet<T> {
}
