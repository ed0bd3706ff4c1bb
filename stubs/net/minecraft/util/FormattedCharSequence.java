// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.util;

/** A line of text fed code point by code point (styles are not kept by the stand-in). */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence forward(String text) {
        return sink -> {
            // A lone surrogate reaches the sink unchanged here, whereas the game's decomposer
            // passes U+FFFD in its place.
            for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                if (!sink.accept(i, text.codePointAt(i))) return false;
            }
            return true;
        };
    }
}
