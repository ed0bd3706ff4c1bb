/*
 * Shows one NPC trade offer above the player's inventory and lets the player buy it. Only the
 * first entry of the menu's offer list is shown and bought. With no offers, a hint is drawn and no
 * buy button exists. Pressing Comprar sends the NPC's UUID and that offer to the server and plays
 * a confirm sound, without changing anything on the client. Drawing is split three ways: renderBg
 * draws the frame, offer inset and slot art; renderLabels draws text in panel coordinates; render
 * paints the buy button over the vanilla pass.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.List;

import net.valmera.Client.screen.trade.NpcTradeLayout;
import net.valmera.menu.NpcTradeMenu;
import net.valmera.network.ModNetwork;
import net.valmera.rpg.UiSoundHelper;
import net.valmera.trade.NpcTradeCatalog;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class NpcTradeScreen extends AbstractContainerScreen<NpcTradeMenu> {
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/slot.png");
    private static final int PANEL_W = 256;
    private static final int PANEL_H = 244;
    private static final int OFFER_PANEL_X = 14;
    private static final int OFFER_PANEL_Y = 34;
    private static final int OFFER_PANEL_W = 228;
    private static final int OFFER_PANEL_H = 96;
    private static final int BUY_X = 132;
    private static final int BUY_Y = 86;
    private static final int BUY_W = 96;
    private static final int BUY_H = 20;

    private final List<Button> buyButtons = new ArrayList<>();
    private int page;

    public NpcTradeScreen(NpcTradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = PANEL_W;
        this.imageHeight = PANEL_H;
        this.titleLabelX = 16;
        this.titleLabelY = 12;
        this.inventoryLabelX = 48;
        this.inventoryLabelY = 138;
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = ResponsiveLayout.centeredStart(this.width, this.imageWidth);
        this.topPos = ResponsiveLayout.centeredStart(this.height, this.imageHeight);
        // Keeps page between 0 and the maximum page NpcTradeLayout reports for the current offer
        // count.
        this.page = Math.max(0, Math.min(this.page, NpcTradeLayout.maxPage(this.menu.offers().size())));
        rebuildOfferButtons();
    }

    /**
     * Called on every init. Earlier buy buttons are removed first so a resize never leaves two of
     * them registered.
     */
    private void rebuildOfferButtons() {
        for (Button button : buyButtons) {
            removeWidget(button);
        }
        buyButtons.clear();
        if (menu.offers().isEmpty()) {
            return;
        }
        NpcTradeCatalog.Offer offer = menu.offers().get(0);
        // The offer is captured when the button is built, so a press sends the offer that was
        // first at the last init.
        Button button = Button.builder(Component.literal("Comprar"), ignored -> {
            ModNetwork.sendNpcTradeBuy(menu.getNpcUuid(), offer);
            UiSoundHelper.playConfirm();
        }).bounds(this.leftPos + BUY_X, this.topPos + BUY_Y, BUY_W, BUY_H).build();
        // Alpha 0 hides the vanilla face; drawButton paints the themed surface and the "Comprar"
        // message instead.
        button.setAlpha(0F);
        buyButtons.add(addRenderableWidget(button));
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height, this.leftPos, this.topPos,
                this.imageWidth, this.imageHeight, this.title.getString(), null);
        // The offer inset sits at (14,34) and measures 228 by 96, leaving 14 pixels of margin on
        // each side of the 256-wide panel.
        RpgGuiTheme.drawInset(graphics, this.leftPos + OFFER_PANEL_X, this.topPos + OFFER_PANEL_Y, OFFER_PANEL_W, OFFER_PANEL_H);
        drawPlayerSlots(graphics);
    }

    private void drawPlayerSlots(GuiGraphics graphics) {
        // Three rows of nine slots start at y 150 in 18-pixel steps. The hotbar row follows at
        // 208, 4 pixels below the end of the third row at 204. Every row starts at x 48, matching
        // inventoryLabelX.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                drawSlot(graphics, this.leftPos + 48 + col * 18, this.topPos + 150 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            drawSlot(graphics, this.leftPos + 48 + col * 18, this.topPos + 208);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel; 128 is the horizontal center of the 256-wide
        // panel.
        graphics.drawString(this.font, "Oferta do NPC", 24, 42, -11654, false);
        RpgGuiTheme.drawSectionTitle(graphics, this.font, this.playerInventoryTitle.getString(), this.inventoryLabelX, this.inventoryLabelY, 162);

        if (menu.offers().isEmpty()) {
            graphics.drawCenteredString(this.font, "Sem oferta configurada", 128, 76, -4677526);
            graphics.drawCenteredString(this.font, "Use o editor do cozinheiro", 128, 88, -4677526);
            return;
        }
        NpcTradeCatalog.Offer offer = menu.offers().get(0);
        NpcTradeLayout.renderOffer(graphics, this.font, offer,
                NpcTradeLayout.offerX(0),
                NpcTradeLayout.offerY(0));
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Routes the background through renderBg, so the frame is drawn whenever a background is
        // requested.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // After the base pass, the themed buy button is drawn over it, with the tooltip last so it
        // stays on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : buyButtons) {
            drawButton(graphics, button, mouseX, mouseY);
        }
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        // The 18×20 slot texture is drawn one pixel above the slot position.
        graphics.blit(SLOT_TEXTURE, x, y - 1, 0.0F, 0.0F, 18, 20, 18, 20);
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        // Hidden or missing buttons are skipped. Inactive buttons get a different text color.
        if (button == null || !button.visible) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
        graphics.drawCenteredString(this.font, button.getMessage(), button.getX() + button.getWidth() / 2, button.getY() + 6,
                button.active ? -790297 : -4677526);
    }
}
