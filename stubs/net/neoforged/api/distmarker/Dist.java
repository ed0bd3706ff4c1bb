// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.api.distmarker;

/** Which side of the game a process runs: the client (with its integrated server) or a dedicated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}
