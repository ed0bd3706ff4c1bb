// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.fml.event;

/** Marks events that are posted on a mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
