// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.util;

/** Receives the code points of a FormattedCharSequence; false stops the feed. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, int codePoint);
}
