/*
 * Client view of the vault container: it shows the coin balance read from VaultMenu, four action
 * buttons, and slot backgrounds under the player inventory label. init re-centres the panel with
 * ResponsiveLayout and adds buttons that each send a fixed integer code through
 * ModNetwork.sendVaultAction. The buttons are transparent and are repainted by drawTexturedButton
 * after the container renders. Background drawing goes through renderBackground into renderBg, so
 * the frame and slots come before the items, and hovered-item tooltips are drawn last.
 */
package net.valmera.Client.screen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.valmera.menu.VaultMenu;
import net.valmera.network.ModNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class VaultScreen extends AbstractContainerScreen<VaultMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/background_gui.png");
    private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/button.png");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/slot.png");

    private final Map<Button, Component> buttonLabels = new LinkedHashMap<>();

    public VaultScreen(VaultMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 256;
        this.imageHeight = 196;
        this.titleLabelX = 16;
        this.titleLabelY = 12;
        this.inventoryLabelX = 48;
        this.inventoryLabelY = 92;
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the position super.init computed. It must run before the buttons are added,
        // because they are placed from leftPos and topPos.
        leftPos = ResponsiveLayout.centeredStart(width, imageWidth);
        topPos = ResponsiveLayout.centeredStart(height, imageHeight);
        int x = leftPos + 18;
        int y = topPos + 44;
        // Two 104-wide columns 12 pixels apart and two rows 26 apart. The right column ends at 18
        // + 116 + 104 = 238, leaving an 18-pixel margin. Each button sends only its integer code,
        // 0 to 3.
        addStyledButton("Depositar todas", x, y, 104, 20, () ->
                ModNetwork.sendVaultAction(0));
        addStyledButton("Sacar ouro", x + 116, y, 104, 20, () ->
                ModNetwork.sendVaultAction(1));
        addStyledButton("Sacar diamante", x, y + 26, 104, 20, () ->
                ModNetwork.sendVaultAction(2));
        addStyledButton("Sacar netherita", x + 116, y + 26, 104, 20, () ->
                ModNetwork.sendVaultAction(3));
    }

    private Button addStyledButton(String text, int x, int y, int width, int height, Runnable action) {
        Component label = Component.literal(text);
        Button button = addRenderableWidget(Button.builder(Component.empty(), ignored -> action.run())
                .bounds(x, y, width, height)
                .build());
        // Zero alpha hides vanilla's drawing; drawTexturedButton repaints the button after
        // super.render.
        button.setAlpha(0.0F);
        buttonLabels.put(button, label);
        return button;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RpgGuiTheme.drawScreenFrame(graphics, font, width, height, leftPos, topPos, imageWidth,
                imageHeight, this.title.getString(), null);

        // Three rows of nine slots from y 104, then a separate row at 162, which is 4 pixels below
        // the grid's end at 104 + 3 × 18 = 158.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlot(graphics, leftPos + 48 + column * 18, topPos + 104 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, leftPos + 48 + column * 18, topPos + 162);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates are relative to the panel corner, because the container screen translates
        // the pose to leftPos/topPos before renderLabels. A balance of 2, 5 and 10 shows as "2 N
        // |  5 D  |  10 O".
        graphics.drawString(font, "Saldo normalizado automaticamente:", 18, 24, RpgGuiTheme.MUTED_TEXT, false);
        graphics.drawString(font,
                menu.getNetheriteCoins() + " N  |  " + menu.getDiamondCoins() + " D  |  " + menu.getGoldCoins() + " O",
                18, 34, RpgGuiTheme.TITLE, false);
        graphics.drawString(font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                RpgGuiTheme.MUTED_TEXT, false);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn in renderBg instead.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        for (GuiEventListener child : children()) {
            if (child instanceof Button button) {
                drawTexturedButton(graphics, button, mouseX, mouseY);
            }
        }
        // Hovered-slot tooltips come last so they draw over the repainted buttons.
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        // The 18×20 slot texture is drawn one pixel above the slot's y.
        graphics.blit(SLOT_TEXTURE, x, y - 1, 0.0F, 0.0F, 18, 20, 18, 20);
    }

    private void drawTexturedButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) return;

        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(),
                button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));

        Component label = buttonLabels.get(button);
        if (label == null) return;
        int padding = 6;
        int availableWidth = button.getWidth() - padding * 2;
        int textWidth = font.width(label);
        // Centres the text vertically: a 20-tall button with a 9-pixel line gives y + 5 + 1 = y +
        // 6.
        int textY = button.getY() + (button.getHeight() - font.lineHeight) / 2 + 1;
        if (textWidth <= availableWidth) {
            graphics.drawCenteredString(font, label, button.getX() + button.getWidth() / 2,
                    textY, button.active ? RpgGuiTheme.TEXT : RpgGuiTheme.MUTED_TEXT);
        } else {
            // Labels wider than the button minus 6 pixels of padding per side are cut to fit with
            // "...". The full label is then shown in a tooltip 18 pixels above the button.
            String trimmed = font.plainSubstrByWidth(label.getString(), availableWidth - font.width("..."));
            graphics.drawCenteredString(font, Component.literal(trimmed + "..."), button.getX() + button.getWidth() / 2,
                    textY, button.active ? RpgGuiTheme.TEXT : RpgGuiTheme.MUTED_TEXT);
            graphics.renderTooltip(font, label, button.getX(), button.getY() - 18);
        }
    }
}
