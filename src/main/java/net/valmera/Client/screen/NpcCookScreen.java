/*
 * Client screen for setting what an NPC cook offers. The player puts an item in menu slot 0 and
 * types a price and a stock into two edit boxes. The save button sends the item's registry key and
 * the parsed numbers through ModNetwork. The clear button sends a clear request and resets the
 * slot and fields locally. init builds the widgets from the menu's initial values, renderBg and
 * renderLabels paint the themed panel, and render repaints the two buttons on top.
 */
package net.valmera.Client.screen;

import net.valmera.menu.NpcCookMenu;
import net.valmera.network.ModNetwork;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class NpcCookScreen extends AbstractContainerScreen<NpcCookMenu> {
    private static final ResourceLocation SLOT_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/slot.png");

    /**
     * Every offset below is relative to leftPos/topPos, both in init and in renderBg; renderLabels
     * uses the same offsets directly because label drawing is already relative to the panel.
     */
    private static final int PANEL_W = 256;
    private static final int PANEL_H = 244;
    private static final int CARD_X = 14;
    private static final int CARD_Y = 34;
    private static final int CARD_W = 228;
    private static final int CARD_H = 94;
    private static final int ITEM_PREVIEW_X = 26;
    private static final int ITEM_PREVIEW_Y = 58;
    private static final int FIELD_X = 112;
    private static final int PRICE_FIELD_Y = 62;
    private static final int STOCK_FIELD_Y = 92;
    private static final int FIELD_W = 76;
    private static final int FIELD_H = 20;
    private static final int SAVE_X = 184;
    private static final int SAVE_Y = 60;
    private static final int CLEAR_Y = 90;
    private static final int BUTTON_W = 54;
    private static final int BUTTON_H = 20;

    private EditBox priceField;
    private EditBox stockField;
    private Button saveButton;
    private Button clearButton;

    public NpcCookScreen(NpcCookMenu menu, Inventory inventory, Component title) {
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
        // super.init has already set leftPos/topPos from imageWidth/imageHeight; these lines
        // replace them, so the widgets built below and the frame drawn in renderBg share the same
        // origin.
        this.leftPos = ResponsiveLayout.centeredStart(this.width, this.imageWidth);
        this.topPos = ResponsiveLayout.centeredStart(this.height, this.imageHeight);

        // A max length of 4 allows at most four characters, so at most 9999 when they are all
        // digits; the text is only parsed when saved.
        this.priceField = createField(this.leftPos + FIELD_X, this.topPos + PRICE_FIELD_Y, FIELD_W, 4, String.valueOf(menu.getInitialPrice()));
        this.stockField = createField(this.leftPos + FIELD_X, this.topPos + STOCK_FIELD_Y, FIELD_W, 4, String.valueOf(menu.getInitialStock()));

        this.saveButton = this.addRenderableWidget(Button.builder(Component.literal("Salvar"), button -> saveConfig())
                .bounds(this.leftPos + SAVE_X, this.topPos + SAVE_Y, BUTTON_W, BUTTON_H)
                .build());
        // Alpha 0 hides the vanilla rendering, but the button can still be clicked; render paints
        // the themed surface and caption through drawButton.
        this.saveButton.setAlpha(0.0F);

        this.clearButton = this.addRenderableWidget(Button.builder(Component.literal("Limpar"), button -> clearConfig())
                .bounds(this.leftPos + SAVE_X, this.topPos + CLEAR_Y, BUTTON_W, BUTTON_H)
                .build());
        this.clearButton.setAlpha(0.0F);
    }

    private EditBox createField(int x, int y, int width, int maxLength, String value) {
        // The text area sits 5 px inside the inset that renderBg draws and is 10 px narrower, e.g.
        // FIELD_W 76 gives a 66 px box; Math.max keeps it at least 10 wide.
        EditBox field = new EditBox(this.font, x + 5, y + 5, Math.max(10, width - 10), 10, Component.empty());
        field.setMaxLength(maxLength);
        field.setValue(value == null ? "" : value);
        // Borderless because renderBg already draws an inset behind each field at the unshifted
        // coordinates.
        field.setBordered(false);
        field.setTextColor(-790297);
        field.setTextColorUneditable(-4677526);
        addRenderableWidget(field);
        return field;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, this.title.getString(), null);
        RpgGuiTheme.drawInset(graphics, this.leftPos + CARD_X, this.topPos + CARD_Y, CARD_W, CARD_H);

        drawSlot(graphics, this.leftPos + ITEM_PREVIEW_X, this.topPos + ITEM_PREVIEW_Y);
        RpgGuiTheme.drawInset(graphics, this.leftPos + FIELD_X, this.topPos + PRICE_FIELD_Y, FIELD_W, FIELD_H);
        RpgGuiTheme.drawInset(graphics, this.leftPos + FIELD_X, this.topPos + STOCK_FIELD_Y, FIELD_W, FIELD_H);

        drawPlayerSlots(graphics);
    }

    /**
     * Only slot backgrounds are drawn here: three rows of nine at y 150, 168 and 186, then a
     * single row at 208, each column 18 px apart starting at x 48; the items themselves come from
     * the menu's slots.
     */
    private void drawPlayerSlots(GuiGraphics graphics) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, this.leftPos + 48 + column * 18, this.topPos + 150 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, this.leftPos + 48 + column * 18, this.topPos + 208);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // 112 lines up with FIELD_X, and 52/82 put the captions 10 px above the price and stock
        // fields.
        graphics.drawString(this.font, "Oferta", 26, 44, -11654, false);
        graphics.drawString(this.font, "Preço", 112, 52, -4677526, false);
        graphics.drawString(this.font, "Estoque", 112, 82, -4677526, false);
        RpgGuiTheme.drawSectionTitle(graphics, this.font, this.playerInventoryTitle.getString(), this.inventoryLabelX, this.inventoryLabelY, 162);

        // Slot 0 holds the offered item; its name is ellipsized to 126 px so it fits beside the
        // preview slot.
        ItemStack stack = menu.getSlot(0).getItem();
        if (!stack.isEmpty()) {
            String name = RpgGuiTheme.ellipsize(this.font, stack.getHoverName().getString(), 126);
            graphics.drawString(this.font, name, 54, 63, -790297, false);
        } else {
            graphics.drawString(this.font, "Coloque o item", 54, 63, -4677526, false);
        }

        graphics.drawString(this.font, "Atual", 26, 90, -4677526, false);
        // Shows the fields' current text, unsaved edits included, rather than values confirmed by
        // the server.
        graphics.drawString(this.font, "Preço " + priceField.getValue() + " • Estoque " + stockField.getValue(), 62, 90, -4677526, false);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // renderBg already draws the full themed frame.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the frame, the invisible buttons, the slots and the labels; the
        // themed buttons are painted afterwards so they sit above, and the tooltip comes last so
        // it covers them.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawButton(graphics, saveButton, mouseX, mouseY);
        drawButton(graphics, clearButton, mouseX, mouseY);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private void saveConfig() {
        ItemStack stack = menu.getSlot(0).getItem();
        // With an empty slot nothing is sent; the hover sound is the only feedback.
        if (stack.isEmpty()) {
            UiSoundHelper.playHover();
            return;
        }
        // A field that does not parse falls back to the menu's initial value, not to 0.
        ModNetwork.sendCookConfig(
                menu.getNpcUuid(),
                menu.getNpcEntityId(),
                BuiltInRegistries.ITEM.getKey(stack.getItem()),
                parseInt(priceField.getValue(), menu.getInitialPrice()),
                parseInt(stockField.getValue(), menu.getInitialStock())
        );
        UiSoundHelper.playConfirm();
    }

    private void clearConfig() {
        ModNetwork.sendCookClear(menu.getNpcUuid(), menu.getNpcEntityId());
        // The slot is emptied on the client at once, alongside the request, and both fields show
        // 0.
        menu.getSlot(0).set(ItemStack.EMPTY);
        priceField.setValue("0");
        stockField.setValue("0");
        UiSoundHelper.playClick();
    }

    /**
     * Trims, then parses; negatives clamp to 0, e.g. "-5" gives 0 and " 12 " gives 12, while empty
     * or non-numeric text such as "" or "1a" returns the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
        graphics.drawCenteredString(this.font, button.getMessage(), button.getX() + button.getWidth() / 2, button.getY() + 6, button.active ? -790297 : -4677526);
    }

    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        // Draws the 18x20 texture one pixel above y, so the art covers from 1 px above to 1 px
        // below the 18 px cell.
        graphics.blit(SLOT_TEXTURE, x, y - 1, 0.0F, 0.0F, 18, 20, 18, 20);
    }
}
