/*
 * Keeps at most one open NPC dialog on the client in a static field and draws it as a panel near
 * the bottom left of the screen, with the NPC name and one line of text. open replaces the current
 * dialog and close clears it. render draws nothing while no dialog is open, the GUI is hidden or
 * there is no player.
 */
package net.valmera.npc;

import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class NpcDialogClientState {
    private static @Nullable Dialog current;

    public record Dialog(int entityId, String npcName, String text) {}

    private NpcDialogClientState() {
    }

    public static void open(Dialog dialog) {
        current = dialog;
    }

    public static void close() {
        current = null;
    }

    public static void tick() {
    }

    public static void render(GuiGraphics graphics, Font font) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui || current == null) {
            return;
        }

        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        int x = 10;
        int y = screenHeight - 80;
        // The panel is at most 300 wide and keeps a 10-pixel margin on each side on narrow
        // screens.
        int width = Math.min(300, minecraft.getWindow().getGuiScaledWidth() - 20);
        int height = 58;
        RpgGuiTheme.drawPanel(graphics, x, y, width, height);
        RpgGuiTheme.drawTexture(graphics, ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/bord_barr.png"),
                x + 6, y + 18, Math.max(1, width - 12), 3, 100, 20);
        graphics.drawString(font, Component.literal(current.npcName() + ":"), x + 10, y + 8, 0xFFFFD27A, false);
        // The text is cut to fit inside 10 pixels of padding on each side, with at least 20 pixels
        // always allowed.
        String visibleText = ellipsize(font, current.text(), Math.max(20, width - 20));
        graphics.drawString(font, Component.literal(visibleText), x + 10, y + 25, 0xFFF3F0E7, false);
    }

    /**
     * Returns the text unchanged when it fits; otherwise returns the longest prefix that fits with
     * "..." appended, or "..." alone when no prefix fits. A null text is treated as empty.
     */
    private static String ellipsize(Font font, String text, int maxWidth) {
        String safe = text == null ? "" : text;
        if (font.width(safe) <= maxWidth) {
            return safe;
        }
        String suffix = "...";
        int available = Math.max(0, maxWidth - font.width(suffix));
        // Binary search for the longest prefix that still fits before the suffix.
        int low = 0;
        int high = safe.length();
        while (low < high) {
            // The midpoint rounds up, so low always advances when the prefix fits and the loop
            // ends.
            int middle = (low + high + 1) >>> 1;
            if (font.width(safe.substring(0, middle)) <= available) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return safe.substring(0, low) + suffix;
    }
}
