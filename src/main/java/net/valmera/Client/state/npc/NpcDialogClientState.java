/*
 * Holds at most one NPC dialog line on the client in static fields, lets it expire after a fixed
 * number of ticks, and draws it as a panel near the top-right of the screen. open replaces the
 * dialog and restarts the countdown, and each tick call counts it down until close clears it.
 * render reads the same shared fields each frame and draws nothing once the dialog is cleared,
 * while the GUI is hidden, or when there is no player.
 */
package net.valmera.client.state.npc;

import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class NpcDialogClientState {
    public record Dialog(int entityId, String npcName, String text) {
    }

    @Nullable
    private static Dialog current;
    private static int ttlTicks;

    /**
     * 120 ticks, which is six seconds at the game's standard 20 ticks per second.
     */
    private static final int MAX_TTL_TICKS = 20 * 6;

    private NpcDialogClientState() {
    }

    /**
     * Any dialog already shown is replaced, and the timer restarts at the full lifetime.
     */
    public static void open(Dialog dialog) {
        current = dialog;
        ttlTicks = MAX_TTL_TICKS;
    }

    public static void close() {
        current = null;
        ttlTicks = 0;
    }

    public static void tick() {
        if (current == null) {
            return;
        }
        // Guarding the decrement keeps the counter from going below zero.
        if (ttlTicks > 0) {
            ttlTicks--;
        }
        // After open, the 120th tick call reaches zero and closes the dialog.
        if (ttlTicks <= 0) {
            close();
        }
    }

    public static void render(GuiGraphics graphics, Font font) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || current == null) {
            return;
        }

        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();

        // The panel is at most 320 wide and keeps a 10-pixel margin on each side. For example, a
        // 500-wide screen gives width 320 and x 170, and a 300-wide screen gives width 280 and x
        // 10.
        int width = Math.min(320, screenWidth - 20);
        int x = Math.max(10, screenWidth - width - 10);
        int y = 10;
        int height = 58;

        RpgGuiTheme.drawPanel(graphics, x, y, width, height);
        RpgGuiTheme.drawTexture(graphics, ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/bord_barr.png"), x + 6, y + 18, Math.max(1, width - 12), 3, 100, 20);

        graphics.drawString(font, Component.literal(current.npcName() + ":"), x + 10, y + 8, 0xFFFFD27A, false);

        // Text is drawn on one line, so it is cut to the panel's inner width, with a floor of 20.
        String visibleText = ellipsize(font, current.text(), Math.max(20, width - 20));
        graphics.drawString(font, Component.literal(visibleText), x + 10, y + 25, 0xFFF3F0E7, false);
    }

    /**
     * Text that fits is returned unchanged. Otherwise the loop keeps the longest prefix whose
     * width plus "..." still fits, measuring the whole prefix at each step. If not even one
     * character fits, only "..." is returned.
     */
    private static String ellipsize(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        int suffixWidth = font.width(suffix);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (font.width(builder.toString() + c) + suffixWidth > maxWidth) {
                break;
            }
            builder.append(c);
        }
        return builder.append(suffix).toString();
    }
}
