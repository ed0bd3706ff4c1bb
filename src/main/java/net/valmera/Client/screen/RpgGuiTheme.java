/*
 * Draws the themed look shared by the RPG screens: fixed ARGB colours and layout sizes, textured
 * panels, insets, buttons, scrollbars and title bars, plus helpers that fit text to a width.
 * Textures in the valmera namespace are drawn in one of two ways. drawTexture stretches a whole
 * image, and drawNineSlice keeps the corners at native size while stretching the edges and centre,
 * so frames stay crisp at any size. Higher-level calls such as drawScreenFrame and drawFooterPanel
 * layer these primitives. Text is shortened by ellipsize or split into lines by drawWrapped. All
 * fields are static final and every method is static, drawing at once into the given GuiGraphics.
 */
package net.valmera.Client.screen;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared visual language for the client-side RPG screens.
 */
public final class RpgGuiTheme {
    /**
     * Colours are ARGB ints with an opaque 0xFF alpha byte, the form GuiGraphics text drawing
     * takes.
     */
    public static final int TEXT = 0xFFF3F0E7;
    public static final int MUTED_TEXT = 0xFFB8A06A;
    public static final int TITLE = 0xFFFFD27A;
    public static final int ACCENT = 0xFFB77A2B;
    public static final int POSITIVE = 0xFF8FE388;
    public static final int NEGATIVE = 0xFFFF8A7A;
    public static final int ERROR = 0xFFFF6B6B;

    public static final int PANEL_MARGIN = 8;
    public static final int CONTENT_MARGIN = 16;
    public static final int SECTION_PADDING = 12;
    public static final int SECTION_GAP = 14;
    public static final int HEADER_HEIGHT = 47;
    public static final int FOOTER_HEIGHT = 39;
    public static final int WIDGET_HEIGHT = 22;

    /**
     * The texture sizes passed with each of these below must match the image files, because blit
     * normalises UVs by them. Examples are 256×256 for the background and 200×20 for the text
     * field.
     */
    private static final ResourceLocation BACKGROUND_TEXTURE = guiTexture("background_gui.png");
    private static final ResourceLocation BUTTON_TEXTURE = guiTexture("button.png");
    private static final ResourceLocation TEXT_FIELD_TEXTURE = guiTexture("text_field.png");
    private static final ResourceLocation INFO_BUTTON_TEXTURE = guiTexture("info_button.png");
    private static final ResourceLocation BORDER_BAR_TEXTURE = guiTexture("bord_barr.png");

    private RpgGuiTheme() {}

    private static ResourceLocation guiTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/" + name);
    }
    public static void drawDim(GuiGraphics graphics, int width, int height) {
    }

    /**
     * The panel is a nine-slice with an 8-pixel border, so its frame keeps the same thickness at
     * any panel size.
     */
    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        drawNineSlice(graphics, BACKGROUND_TEXTURE, x, y, width, height, 256, 256, 8);
    }

    public static void drawInset(GuiGraphics graphics, int x, int y, int width, int height) {
        drawNineSlice(graphics, TEXT_FIELD_TEXTURE, x, y, width, height, 200, 20, 4);
    }

    public static void drawSoftInset(GuiGraphics graphics, int x, int y, int width, int height) {
        drawNineSlice(graphics, BUTTON_TEXTURE, x, y, width, height, 20, 20, 4);
    }

    /**
     * Width is clamped to at least 1 so the clip and the bar never get a zero width. The 3-pixel
     * bar at y + 11 sits just under one text line and is stretched from the whole 100×20 texture.
     */
    public static void drawSectionTitle(GuiGraphics graphics, Font font, String text, int x, int y, int width) {
        int safeWidth = Math.max(1, width);
        graphics.drawString(font, Component.literal(ellipsize(font, text, safeWidth)), x, y, TITLE, false);
        drawTexture(graphics, BORDER_BAR_TEXTURE, x, y + 11, safeWidth, 3, 100, 20);
    }

    /**
     * Centres on the clipped text's width, not the original's: for centerX 200 and a clipped
     * string 60 pixels wide, drawing starts at x = 170.
     */
    public static void drawCenteredEllipsized(GuiGraphics graphics, Font font, String text, int centerX, int y,
                                              int maxWidth, int color) {
        Component clipped = Component.literal(ellipsize(font, text, Math.max(1, maxWidth)));
        graphics.drawString(font, clipped, centerX - font.width(clipped) / 2, y, color, false);
    }

    /**
     * Titles are centred on the screen's midline, so they line up with the panel only when the
     * panel is horizontally centred. The clip width is panelWidth − 36, so a 256-wide panel allows
     * 220 pixels of title.
     */
    public static void drawScreenFrame(GuiGraphics graphics, Font font, int screenWidth, int screenHeight,
                                       int panelLeft, int panelTop, int panelWidth, int panelHeight,
                                       String title, String subtitle) {
        drawDim(graphics, screenWidth, screenHeight);
        drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        drawCenteredEllipsized(graphics, font, title, screenWidth / 2, panelTop + 10,
                Math.max(1, panelWidth - CONTENT_MARGIN * 2 - 4), TITLE);
        if (subtitle != null && !subtitle.isBlank()) {
            drawCenteredEllipsized(graphics, font, subtitle, screenWidth / 2, panelTop + 29,
                    Math.max(1, panelWidth - CONTENT_MARGIN * 2 - 4), MUTED_TEXT);
        }
    }

    public static void drawScrollbar(GuiGraphics graphics, int x, int y, int width, int visibleHeight,
                                     int scrollOffset, int maxScroll, int totalHeight) {
        // Nothing is drawn when the content doesn't scroll or has no height, which also keeps the
        // divisions below from dividing by zero.
        if (maxScroll <= 0 || totalHeight <= 0) {
            return;
        }
        int barX = x + width - 6;
        drawNineSlice(graphics, TEXT_FIELD_TEXTURE, barX, y, 4, visibleHeight, 200, 20, 2);
        // Thumb length is the visible fraction of the track, with an 18-pixel minimum:
        // visibleHeight 100 and totalHeight 400 give 25.
        int thumbHeight = Math.max(18, (int) (visibleHeight * ((float) visibleHeight / totalHeight)));
        // The thumb moves over the free track in proportion to scrollOffset / maxScroll. With the
        // numbers above, offset 0 puts it at y and offset maxScroll at y + 75. It stays within the
        // track only for offsets in 0..maxScroll.
        int thumbY = y + (int) ((visibleHeight - thumbHeight) * ((float) scrollOffset / maxScroll));
        // The 6-wide thumb starts one pixel left of the 4-wide track, so it overhangs by one pixel
        // on each side.
        drawNineSlice(graphics, BUTTON_TEXTURE, barX - 1, thumbY, 6, thumbHeight, 20, 20, 2);
    }

    public static void drawButtonSurface(GuiGraphics graphics, int x, int y, int width, int height,
                                         boolean active, boolean selected) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Both screens pass hover as selected, which swaps in the recessed text-field look instead
        // of the raised button.
        if (selected) {
            drawNineSlice(graphics, TEXT_FIELD_TEXTURE, x, y, width, height, 200, 20, 4);
            return;
        }
        drawNineSlice(graphics, BUTTON_TEXTURE, x, y, width, height, 20, 20, 4);
    }

    public static void drawListEntry(GuiGraphics graphics, int x, int y, int width, int height,
                                     boolean selected) {
        drawButtonSurface(graphics, x, y, width, height, true, selected);
    }

    public static void drawFooterPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        drawPanel(graphics, x, y, width, height);
        drawTexture(graphics, BORDER_BAR_TEXTURE, x + 6, y + 2, Math.max(1, width - 12), 3, 100, 20);
    }

    public static void drawInfoButton(GuiGraphics graphics, Font font, int x, int y, int size, boolean hovered) {
        if (size <= 0) {
            return;
        }
        drawTexture(graphics, INFO_BUTTON_TEXTURE, x, y, size, size, 16, 16);
    }

    public static void drawTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width,
                                   int height, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // The source region is the full texture, so the image is stretched, not tiled, into width
        // × height.
        graphics.blit(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight,
                textureWidth, textureHeight);
    }

    private static void drawNineSlice(GuiGraphics graphics, ResourceLocation texture, int x, int y,
                                      int width, int height, int textureWidth, int textureHeight, int border) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Falls back to one stretched draw when there is no border or the target isn't larger than
        // two borders in a dimension, since the centre pieces would otherwise have zero or
        // negative size.
        if (border <= 0 || width <= border * 2 || height <= border * 2) {
            drawTexture(graphics, texture, x, y, width, height, textureWidth, textureHeight);
            return;
        }

        // With the 256 background and border 8 drawn 300 wide, a 240-pixel source strip is scaled
        // to 284.
        int centerTextureWidth = textureWidth - border * 2;
        int centerTextureHeight = textureHeight - border * 2;
        int centerWidth = width - border * 2;
        int centerHeight = height - border * 2;

        blitPart(graphics, texture, x, y, border, border, 0, 0, border, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x + width - border, y, border, border,
                textureWidth - border, 0, border, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x, y + height - border, border, border,
                0, textureHeight - border, border, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x + width - border, y + height - border, border, border,
                textureWidth - border, textureHeight - border, border, border, textureWidth, textureHeight);

        // Edges stretch along one axis and the centre along both, while the corners above keep
        // native size. The nine pieces don't overlap, so their order doesn't matter.
        blitPart(graphics, texture, x + border, y, centerWidth, border,
                border, 0, centerTextureWidth, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x + border, y + height - border, centerWidth, border,
                border, textureHeight - border, centerTextureWidth, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x, y + border, border, centerHeight,
                0, border, border, centerTextureHeight, textureWidth, textureHeight);
        blitPart(graphics, texture, x + width - border, y + border, border, centerHeight,
                textureWidth - border, border, border, centerTextureHeight, textureWidth, textureHeight);
        blitPart(graphics, texture, x + border, y + border, centerWidth, centerHeight,
                border, border, centerTextureWidth, centerTextureHeight, textureWidth, textureHeight);
    }

    private static void blitPart(GuiGraphics graphics, ResourceLocation texture, int x, int y,
                                 int drawWidth, int drawHeight, int u, int v, int sourceWidth,
                                 int sourceHeight, int textureWidth, int textureHeight) {
        graphics.blit(texture, x, y, drawWidth, drawHeight, u, v, sourceWidth, sourceHeight,
                textureWidth, textureHeight);
    }

    public static String ellipsize(Font font, String text, int maxWidth) {
        if (text == null || text.isEmpty() || maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        if (ellipsisWidth >= maxWidth) return "";

        StringBuilder builder = new StringBuilder();
        // Keeps the longest prefix that fits beside the ellipsis, stopping at the first character
        // that would overflow. If "..." measures 6 and maxWidth is 40, characters are added while
        // the prefix stays at most 34 wide.
        for (int i = 0; i < text.length(); i++) {
            String next = builder.toString() + text.charAt(i);
            if (font.width(next) + ellipsisWidth > maxWidth) break;
            builder.append(text.charAt(i));
        }
        return builder + ellipsis;
    }

    public static int drawWrapped(GuiGraphics graphics, Font font, Component text, int x, int y,
                                  int maxWidth, int color, int lineHeight, int maxLines) {
        if (maxWidth <= 0 || maxLines <= 0) return y;
        List<FormattedCharSequence> lines = font.split(text, maxWidth);
        int count = Math.min(lines.size(), maxLines);
        for (int i = 0; i < count; i++) {
            graphics.drawString(font, lines.get(i), x, y, color, false);
            y += lineHeight;
        }
        // Returns the y just below the last line drawn, for stacking. Five wrapped lines with
        // maxLines 3, y 20 and lineHeight 10 draw at 20, 30 and 40 and return 50; extra lines are
        // dropped.
        return y;
    }
}
