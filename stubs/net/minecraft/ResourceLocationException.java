// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
