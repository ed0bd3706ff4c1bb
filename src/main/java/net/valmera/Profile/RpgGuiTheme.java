/*
 * Static drawing helpers and layout constants that screens call while rendering: colors and
 * spacing, textured panels and controls, width-limited and wrapped text, a scrollbar, a progress
 * bar, attribute cards and a row of five tier icons. Most shapes go through drawNineSlice, which
 * keeps a texture's corners unscaled and stretches its edges and centre, or through drawTexture,
 * which scales the whole image. Both return early on non-positive sizes, so callers can pass
 * collapsed rectangles. Text helpers either clip with ellipsize or wrap with the font's split and
 * return the y below the last line, so a screen can stack blocks downward. The class keeps no
 * mutable state; later draws simply paint over earlier ones.
 */
package net.valmera.profile;

import java.util.List;

import net.valmera.abilities.race.PlayerRace;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared GUI style used by the Astralis profile and race screens.
 *
 * <p>Centralizes colors, geometry and custom-drawn textured controls.</p>
 */
public final class RpgGuiTheme {
    /**
     * Colors are 0xAARRGGBB values with alpha FF, so text drawn with them is fully opaque.
     */
    public static final int TEXT        = 0xFFF3F0E7;
    public static final int MUTED_TEXT  = 0xFFB8A06A;
    public static final int TITLE       = 0xFFFFD27A;
    public static final int ACCENT      = 0xFFB77A2B;
    public static final int POSITIVE    = 0xFF8FE388;
    public static final int NEGATIVE    = 0xFFFF8A7A;
    public static final int ERROR       = 0xFFFF6B6B;

    public static final int PANEL_MARGIN   = 8;
    public static final int CONTENT_MARGIN = 16;
    public static final int SECTION_PADDING = 12;
    public static final int SECTION_GAP     = 14;
    static final int HEADER_HEIGHT  = 47;
    static final int FOOTER_HEIGHT  = 39;
    public static final int WIDGET_HEIGHT  = 22;

    /**
     * Five 8 px icons with 3 px gaps give a 52 px wide tier row (5*8 + 4*3).
     */
    private static final int TIER_ICON_COUNT = 5;
    private static final int TIER_ICON_SIZE = 8;
    private static final int TIER_ICON_GAP = 3;
    private static final int TIER_TEXTURE_SIZE = 8;

    /**
     * Each texture resolves to the valmera namespace under textures/gui/, built once when the
     * class loads.
     */
    private static final ResourceLocation BACKGROUND_TEXTURE = guiTexture("background_gui.png");
    private static final ResourceLocation BUTTON_TEXTURE = guiTexture("button.png");
    private static final ResourceLocation INFO_BUTTON_TEXTURE = guiTexture("info_button.png");
    private static final ResourceLocation TEXT_FIELD_TEXTURE = guiTexture("text_field.png");
    private static final ResourceLocation BORDER_BAR_TEXTURE = guiTexture("bord_barr.png");
    private static final ResourceLocation TIER_EMPTY_TEXTURE = guiTexture("tier_empty.png");
    private static final ResourceLocation TIER_HALF_TEXTURE = guiTexture("tier_half.png");
    private static final ResourceLocation TIER_FULL_TEXTURE = guiTexture("tier_full.png");

    private RpgGuiTheme() {
    }

    private static ResourceLocation guiTexture(String name) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/" + name);
    }

    public static void drawDim(GuiGraphics graphics, int width, int height) {
        // Intentionally draws nothing: no extra full-screen dimming pass.
    }

    public static void drawPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        // The background is treated as a 256x256 image whose outer 8 px form the frame that must
        // not stretch.
        drawNineSlice(graphics, BACKGROUND_TEXTURE, x, y, width, height, 256, 256, 8);
    }

    public static void drawInset(GuiGraphics graphics, int x, int y, int width, int height) {
        // The text-field texture is treated as 200x20 with a 4 px border; drawButtonSurface and
        // drawScrollbar reuse the same sizes.
        drawNineSlice(graphics, TEXT_FIELD_TEXTURE, x, y, width, height, 200, 20, 4);
    }

    /**
     * Bordered surface drawn with the button texture. It is used for cards and
     * other interactive controls.
     */
    public static void drawSoftInset(GuiGraphics graphics, int x, int y, int width, int height) {
        drawNineSlice(graphics, BUTTON_TEXTURE, x, y, width, height, 20, 20, 4);
    }

    public static void drawSectionTitle(GuiGraphics graphics, Font font, String text, int x, int y, int width) {
        // Clamping to at least 1 keeps ellipsize from returning empty for a zero width and keeps
        // the underline bar drawable.
        int safeWidth = Math.max(1, width);
        graphics.drawString(font, Component.literal(ellipsize(font, text, safeWidth)), x, y, TITLE, false);
        // The underline sits 11 px below the text top, is 3 px tall, and squeezes the whole 100x20
        // bar texture into that strip.
        drawTexture(graphics, BORDER_BAR_TEXTURE, x, y + 11, safeWidth, 3, 100, 20);
    }

    public static void drawSectionTitleWithTier(GuiGraphics graphics, Font font, String text, PlayerRace race,
            int x, int y, int width) {
        // Tiers at or below zero after clamping draw no icons, and the title gets the full width.
        boolean hasTier = race != null && clampTier(race.tier()) > 0.0;
        int iconsWidth = hasTier ? tierIconsWidth(race.tier()) : 0;
        // Example: width 200 with icons gives 200 - 52 - 8 = 140 px for the title. The floor of 20
        // keeps some text when the area is narrower than the icons.
        int titleWidth = Math.max(20, width - iconsWidth - (hasTier ? 8 : 0));
        String clippedTitle = ellipsize(font, text, titleWidth);
        graphics.drawString(font, Component.literal(clippedTitle), x, y, TITLE, false);

        if (hasTier) {
            // The icons are right-aligned in the title row. If width is smaller than the icon row,
            // they start at x and may overlap the title.
            drawTierIcons(graphics, race, x + Math.max(0, width - iconsWidth), y);
        }
        drawTexture(graphics, BORDER_BAR_TEXTURE, x, y + 11, Math.max(1, width), 3, 100, 20);
    }

    public static void drawLabelValue(GuiGraphics graphics, Font font, String label, String value, int labelX,
            int valueX, int y) {
        // Without an explicit right edge, the value may use up to 120 px before it is ellipsized.
        drawLabelValue(graphics, font, label, value, labelX, valueX, valueX + 120, y);
    }

    public static void drawLabelValue(GuiGraphics graphics, Font font, String label, String value, int labelX,
            int valueX, int rightEdge, int y) {
        graphics.drawString(font, Component.literal(label + ":"), labelX, y, MUTED_TEXT, false);
        // Only the value is clipped; the label with its appended colon is drawn at full width and
        // may run into the value.
        int valueWidth = Math.max(1, rightEdge - valueX);
        graphics.drawString(font, Component.literal(ellipsize(font, value, valueWidth)), valueX, y, TEXT, false);
    }

    public static void drawCenteredEllipsized(GuiGraphics graphics, Font font, String text, int centerX, int y,
            int maxWidth, int color) {
        Component clipped = Component.literal(ellipsize(font, text, Math.max(1, maxWidth)));
        // The centring offset uses the clipped text's width, so an ellipsized string is still
        // centred on centerX.
        graphics.drawString(font, clipped, centerX - font.width(clipped) / 2, y, color, false);
    }

    public static String ellipsize(Font font, String text, int maxWidth) {
        // Null, empty or non-positive widths give an empty string, and text that already fits is
        // returned unchanged.
        if (text == null || text.isEmpty() || maxWidth <= 0) return "";
        if (font.width(text) <= maxWidth) return text;
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        // If the three dots alone do not fit, nothing is shown, not even a partial ellipsis.
        if (ellipsisWidth >= maxWidth) return "";
        StringBuilder builder = new StringBuilder();
        // The prefix grows one character at a time and re-measures it each time. It stops at the
        // first character whose addition plus the ellipsis width would exceed maxWidth.
        for (int i = 0; i < text.length(); i++) {
            String next = builder.toString() + text.charAt(i);
            if (font.width(next) + ellipsisWidth > maxWidth) break;
            builder.append(text.charAt(i));
        }
        return builder + ellipsis;
    }

    public static int drawWrapped(GuiGraphics graphics, Font font, Component text, int x, int y,
            int maxWidth, int color, int lineHeight, int maxLines) {
        // Returning y unchanged means nothing was drawn and the caller's layout does not advance.
        if (maxWidth <= 0 || maxLines <= 0) return y;
        List<FormattedCharSequence> lines = font.split(text, maxWidth);
        // Lines past maxLines are dropped silently, with no ellipsis on the last visible line.
        int count = Math.min(lines.size(), maxLines);
        for (int i = 0; i < count; i++) {
            graphics.drawString(font, lines.get(i), x, y, color, false);
            y += lineHeight;
        }
        // The result is the y just below the last drawn line: y + count * lineHeight.
        return y;
    }

    static int drawWrappedUntil(GuiGraphics graphics, Font font, String text, int x, int y,
            int maxWidth, int bottomY, int color, int lineHeight) {
        // Example: y 100, bottomY 140, lineHeight 10 gives 4 lines. If bottomY is above y, zero
        // lines fit and y is returned as is.
        int availableHeight = Math.max(0, bottomY - y);
        int maxLines = availableHeight / Math.max(1, lineHeight);
        return drawWrapped(graphics, font, Component.literal(text == null ? "" : text),
                x, y, maxWidth, color, lineHeight, maxLines);
    }

    public static int wrappedHeight(Font font, String text, int maxWidth, int lineHeight) {
        // This matches the height drawWrapped uses when maxLines does not cut any lines, so
        // callers can reserve space before drawing.
        if (maxWidth <= 0 || text == null || text.isEmpty()) return 0;
        return font.split(Component.literal(text), maxWidth).size() * lineHeight;
    }

    public static void drawScreenFrame(GuiGraphics graphics, Font font, int screenWidth, int screenHeight,
            int panelLeft, int panelTop, int panelWidth, int panelHeight, String title, String subtitle) {
        // Order matters: the panel must be painted before the title and subtitle so the text ends
        // up on top.
        drawDim(graphics, screenWidth, screenHeight);
        drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        // Text is centred on the screen's midpoint, not the panel's, so it lines up with the panel
        // only when the panel is horizontally centred. The 36 px leaves an 18 px margin on each
        // side.
        drawCenteredEllipsized(graphics, font, title, screenWidth / 2, panelTop + 10,
                Math.max(1, panelWidth - 36), TITLE);
        if (subtitle != null && !subtitle.isBlank()) {
            drawCenteredEllipsized(graphics, font, subtitle, screenWidth / 2, panelTop + 29,
                    Math.max(1, panelWidth - 36), MUTED_TEXT);
        }
    }

    public static void drawScrollbar(GuiGraphics graphics, int viewportX, int viewportY, int viewportWidth,
            int viewportHeight, int scroll, int maxScroll, int contentHeight) {
        // When there is nothing to scroll, or the viewport or content is empty, no track is drawn
        // at all.
        if (maxScroll <= 0 || viewportHeight <= 0 || contentHeight <= 0) return;
        // The track is 4 px wide, 6 px in from the viewport's right edge, and inset 4 px at the
        // top and bottom.
        int x = viewportX + viewportWidth - 6;
        int y = viewportY + 4;
        int height = Math.max(1, viewportHeight - 8);
        drawNineSlice(graphics, TEXT_FIELD_TEXTURE, x, y, 4, height, 200, 20, 2);
        // Thumb length follows the visible fraction, with a 16 px minimum. Example: viewport 200
        // gives track 192; content 400 gives thumb round(192 * 0.5) = 96 and travel 96; scroll 50
        // of 200 places the thumb 24 px down.
        int thumb = Math.max(16, (int) Math.round(height * ((double) viewportHeight / Math.max(1, contentHeight))));
        thumb = Math.min(height, thumb);
        int travel = Math.max(1, height - thumb);
        int thumbY = y + (int) Math.round(travel * ((double) scroll / Math.max(1, maxScroll)));
        // The thumb is 6 px wide and starts 1 px left of the 4 px track, so it overhangs the track
        // by 1 px on each side.
        drawNineSlice(graphics, BUTTON_TEXTURE, x - 1, thumbY, 6, thumb, 20, 20, 2);
    }

    public static void drawInfoButton(GuiGraphics graphics, Font font, int x, int y, int size,
            boolean hovered) {
        if (size <= 0) return;
        drawTexture(graphics, INFO_BUTTON_TEXTURE, x, y, size, size, 16, 16);
    }

    public static void drawButtonSurface(GuiGraphics graphics, int x, int y, int width, int height,
            boolean active, boolean selected) {
        if (width <= 0 || height <= 0) return;

        // Selected entries use the text-field inset; others use the button texture.
        if (selected) {
            drawNineSlice(graphics, TEXT_FIELD_TEXTURE, x, y, width, height, 200, 20, 4);
        } else {
            drawNineSlice(graphics, BUTTON_TEXTURE, x, y, width, height, 20, 20, 4);
        }
    }

    public static void drawListEntry(GuiGraphics graphics, int x, int y, int width, int height,
            boolean selected) {
        // List entries always pass active as true; only selection changes their look.
        drawButtonSurface(graphics, x, y, width, height, true, selected);
    }



    public static void drawFooterPanel(GuiGraphics graphics, int x, int y, int width, int height) {
        drawPanel(graphics, x, y, width, height);
        // The accent bar is inset 6 px from each side and 2 px from the top of the footer panel.
        drawTexture(graphics, BORDER_BAR_TEXTURE, x + 6, y + 2, Math.max(1, width - 12), 3, 100, 20);
    }

    public static void drawTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width,
            int height, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) return;
        // The full texture (UV 0,0 to its full size) is scaled into the target rectangle, with no
        // preserved border.
        graphics.blit(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight,
                textureWidth, textureHeight);
    }

    public static void drawTexturedBar(GuiGraphics graphics, int x, int y, int width, int height,
            double progress) {
        if (width <= 0 || height <= 0) return;
        drawNineSlice(graphics, TEXT_FIELD_TEXTURE, x, y, width, height, 200, 20, 3);
        // Progress is clamped to 0..1 and fills the interior inside a 1 px margin. Example: width
        // 102 and progress 0.25 give round(100 * 0.25) = 25 px.
        int fillWidth = Math.max(0, Math.min(width - 2,
                (int) Math.round((width - 2) * Math.max(0.0, Math.min(1.0, progress)))));
        if (fillWidth > 0) {
            drawTexture(graphics, BORDER_BAR_TEXTURE, x + 1, y + 1, fillWidth, Math.max(1, height - 2), 100, 20);
        }
    }

    private static void drawNineSlice(GuiGraphics graphics, ResourceLocation texture, int x, int y,
            int width, int height, int textureWidth, int textureHeight, int border) {
        if (width <= 0 || height <= 0) return;
        // Rectangles too small to hold two borders in a direction fall back to one scaled draw of
        // the whole texture, so corners do not overlap.
        if (border <= 0 || width <= border * 2 || height <= border * 2) {
            drawTexture(graphics, texture, x, y, width, height, textureWidth, textureHeight);
            return;
        }

        // The source centre and target centre sizes differ, so edges stretch along one axis and
        // the centre along both, while corners stay at border size.
        int centerTextureWidth = textureWidth - border * 2;
        int centerTextureHeight = textureHeight - border * 2;
        int centerWidth = width - border * 2;
        int centerHeight = height - border * 2;

        // The four corners are copied 1:1 from the texture's corners.
        blitPart(graphics, texture, x, y, border, border, 0, 0, border, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x + width - border, y, border, border,
                textureWidth - border, 0, border, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x, y + height - border, border, border,
                0, textureHeight - border, border, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x + width - border, y + height - border, border, border,
                textureWidth - border, textureHeight - border, border, border, textureWidth, textureHeight);

        // The top, bottom, left and right edges stretch their source strips to the target's inner
        // length.
        blitPart(graphics, texture, x + border, y, centerWidth, border,
                border, 0, centerTextureWidth, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x + border, y + height - border, centerWidth, border,
                border, textureHeight - border, centerTextureWidth, border, textureWidth, textureHeight);
        blitPart(graphics, texture, x, y + border, border, centerHeight,
                0, border, border, centerTextureHeight, textureWidth, textureHeight);
        blitPart(graphics, texture, x + width - border, y + border, border, centerHeight,
                textureWidth - border, border, border, centerTextureHeight, textureWidth, textureHeight);
        // The centre is drawn last, filling whatever is left between the four edges.
        blitPart(graphics, texture, x + border, y + border, centerWidth, centerHeight,
                border, border, centerTextureWidth, centerTextureHeight, textureWidth, textureHeight);
    }

    private static void blitPart(GuiGraphics graphics, ResourceLocation texture, int x, int y,
            int drawWidth, int drawHeight, int u, int v, int sourceWidth, int sourceHeight,
            int textureWidth, int textureHeight) {
        // Passing different draw and source sizes makes blit stretch the source region to fill the
        // target area.
        graphics.blit(texture, x, y, drawWidth, drawHeight, u, v, sourceWidth, sourceHeight,
                textureWidth, textureHeight);
    }

    public static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Both edges are inclusive, so a point exactly at x + width or y + height counts as
        // inside.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /** Card of the profile's attribute grid. */
    static void drawStatCard(GuiGraphics graphics, Font font, String label, int value,
            int x, int y, int width, int height) {
        drawSoftInset(graphics, x, y, width, height);
        String valueText = Integer.toString(value);
        // The text is vertically centred in the card and nudged up 1 px. If the card is shorter
        // than a line, it starts 1 px above the card's top.
        int contentY = y + Math.max(0, (height - font.lineHeight) / 2) - 1;
        int valueWidth = font.width(valueText);
        // The value is right-aligned with a 4 px inner margin; the label gets whatever space is
        // left minus a 6 px gap.
        int valueX = x + width - 4 - valueWidth;
        int labelX = x + 4;
        int labelWidth = Math.max(1, valueX - labelX - 6);
        graphics.drawString(font, Component.literal(ellipsize(font, label, labelWidth)),
                labelX, contentY, MUTED_TEXT, false);
        graphics.drawString(font, Component.literal(valueText), valueX, contentY, TITLE, false);
    }

    /** Attribute card with label and value drawn along the top edge. */
    public static void drawStatDescriptionCard(GuiGraphics graphics, Font font, String label,
            int value, int x, int y, int width, int height) {
        drawSoftInset(graphics, x, y, width, height);
        int padding = 4;
        // Unlike drawStatCard, both strings sit 2 px below the top edge, leaving room below them.
        int topY = y + 2;
        int rightEdge = x + width - padding;
        String valueText = Integer.toString(value);
        int valueWidth = font.width(valueText);
        int valueX = rightEdge - valueWidth;
        int labelX = x + padding;
        int labelWidth = Math.max(1, valueX - labelX - 6);
        graphics.drawString(font, Component.literal(ellipsize(font, label, labelWidth)),
                labelX, topY, MUTED_TEXT, false);
        graphics.drawString(font, Component.literal(valueText), valueX, topY, TITLE, false);
    }



    /**
     * The switch matches attribute labels with and without accents and returns short help text in
     * Portuguese. Unknown labels get a generic line, and null gives an empty string.
     */
    public static String statDescription(String label) {
        if (label == null) return "";
        return switch (label) {
            case "Força", "Forca" -> "10 é vanilla. Acima disso aumenta o dano; abaixo reduz 5% por ponto.";
            case "Destreza" -> "10 é vanilla. Acima disso aumenta movimento/ataque; abaixo reduz 5% por ponto.";
            case "Saúde", "Saude" -> "10 é vanilla. Acima disso aumenta a vida; abaixo reduz 5% por ponto.";
            case "Defesa" -> "10 é vanilla. Acima disso dá armadura; abaixo recebe +5% de dano por ponto.";
            case "Estamina" -> "10 é a estamina padrão. Acima aumenta o máximo; abaixo reduz 5% por ponto.";
            case "Inteligência", "Inteligencia" -> "10 é vanilla. Acima dá +2 mana e +2% spell power; abaixo reduz 5% por ponto.";
            default -> "Aprimora este atributo.";
        };
    }

    static double clampTier(double tier) {
        // Limits a tier to the 0..5 range covered by the icon row; for example, 7 becomes 5 and -1
        // becomes 0.
        return Math.max(0.0, Math.min(TIER_ICON_COUNT, tier));
    }

    static int tierIconsWidth() {
        return TIER_ICON_COUNT * TIER_ICON_SIZE + (TIER_ICON_COUNT - 1) * TIER_ICON_GAP;
    }

    static int tierIconsWidth(double tier) {
        return tierIconsWidth();
    }

    static String tierText(double tier) {
        double safeTier = clampTier(tier);
        // Whole values print without decimals: 3.0 gives "3", 2.5 gives "2.5", and 7 is clamped
        // and gives "5".
        if (Math.abs(safeTier - Math.rint(safeTier)) < 0.001) {
            return Integer.toString((int) Math.rint(safeTier));
        }
        return Double.toString(safeTier);
    }

    public static void drawTierBadge(GuiGraphics graphics, Font font, double tier, int x, int y, int width) {
        double safeTier = clampTier(tier);
        int iconsWidth = tierIconsWidth(safeTier);
        // The badge is right-aligned within width, in the same way as the icons in
        // drawSectionTitleWithTier.
        int iconX = x + Math.max(0, width - iconsWidth);
        drawTierIcons(graphics, safeTier, iconX, y);
    }

    static void drawTierIcons(GuiGraphics graphics, PlayerRace race, int x, int y) {
        // A null race draws five empty icons instead of skipping the row.
        drawTierIcons(graphics, race == null ? 0.0 : race.tier(), x, y);
    }

    static void drawTierIcons(GuiGraphics graphics, double tier, int x, int y) {
        double safeTier = clampTier(tier);
        for (int i = 0; i < TIER_ICON_COUNT; i++) {
            // Each icon takes the part of the tier above its index. Example: tier 2.5 gives fills
            // 1, 1, 0.5, 0, 0, which draw full, full, half, empty, empty.
            double fill = Math.max(0.0, Math.min(1.0, safeTier - i));
            ResourceLocation texture = selectTierTexture(fill);
            int iconX = x + i * (TIER_ICON_SIZE + TIER_ICON_GAP);
            drawTierTexture(graphics, texture, iconX, y);
        }
    }

    private static ResourceLocation selectTierTexture(double fill) {
        // The 0.001 tolerance absorbs rounding; any fill in between, even 0.2 or 0.9, shows the
        // half icon.
        if (fill >= 0.999) return TIER_FULL_TEXTURE;
        if (fill > 0.001) return TIER_HALF_TEXTURE;
        return TIER_EMPTY_TEXTURE;
    }

    private static void drawTierTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y) {
        // Icons are drawn unscaled at their 8x8 texture size, matching TIER_ICON_SIZE.
        graphics.blit(texture, x, y, 0f, 0f, TIER_TEXTURE_SIZE, TIER_TEXTURE_SIZE,
                TIER_TEXTURE_SIZE, TIER_TEXTURE_SIZE);
    }
}
