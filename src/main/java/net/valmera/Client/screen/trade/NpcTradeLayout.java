/*
 * Holds fixed pixel positions for the NPC trade screen and draws one offer: its item icon at a
 * fixed spot, then its name, buff, gold price and stock in four text rows starting at the given
 * point. The page helpers turn an offer count into a last zero-based page index and a total page
 * count, at six offers per page.
 */
package net.valmera.Client.screen.trade;

import net.valmera.Client.screen.RpgGuiTheme;
import net.valmera.trade.NpcTradeCatalog;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class NpcTradeLayout {
    public static final int BUTTON_WIDTH = 106;
    public static final int BUTTON_HEIGHT = 18;
    public static final int BUTTON_START_X = 132;
    public static final int BUTTON_START_Y = 78;
    public static final int OFFER_ICON_X = 28;
    public static final int OFFER_ICON_Y = 64;
    public static final int OFFER_TEXT_X = 52;
    public static final int OFFER_TEXT_Y = 58;
    public static final int PAGE_BUTTON_Y = 132;
    public static final int PAGE_PREV_X = 18;
    public static final int PAGE_NEXT_X = 208;

    private NpcTradeLayout() {
    }

    /**
     * Returns the same text column for every index, so each offer on a page is placed at one spot;
     * offerY and buttonY do the same with their constants.
     */
    public static int offerX(int localIndex) {
        return OFFER_TEXT_X;
    }

    public static int offerY(int localIndex) {
        return OFFER_TEXT_Y;
    }

    public static int buttonY(int localIndex) {
        return BUTTON_START_Y;
    }

    // Six offers are shown per page.
    public static int maxPage(int offerCount) {
        // Gives the zero-based index of the last page: 0 offers gives 0 because Java division
        // truncates -1/6 to 0, 6 offers give 0, and 7 give 1.
        return Math.max(0, (offerCount - 1) / 6);
    }

    public static int pageCount(int offerCount) {
        // Rounds up and never goes below 1: 0 offers give one empty page, 6 give 1, and 7 give
        // 12/6 = 2.
        return Math.max(1, (offerCount + 6 - 1) / 6);
    }

    /**
     * The icon goes at OFFER_ICON_X/Y whatever x and y are passed; only the four text rows follow
     * x and y, 12 pixels apart, with the name cut to 156 pixels.
     */
    public static void renderOffer(GuiGraphics graphics, Font font, NpcTradeCatalog.Offer offer, int x, int y) {
        ItemStack stack = offer.createStack();
        graphics.renderItem(stack, OFFER_ICON_X, OFFER_ICON_Y);
        String name = RpgGuiTheme.ellipsize(font, stack.getHoverName().getString(), 156);
        graphics.drawString(font, name, x, y, 0xFFF3F0E7, false);
        graphics.drawString(font, "Buff: " + offer.buffName(), x, y + 12, 0xFF8FE388, false);
        graphics.drawString(font, "Preço: " + offer.priceGold() + " ouro", x, y + 24, 0xFFB8A06A, false);
        graphics.drawString(font, "Estoque: " + offer.stockText(), x, y + 36, 0xFFB8A06A, false);
    }
}
