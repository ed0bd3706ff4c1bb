/*
 * Shows a centered, size-fitted warning panel with the guard's name from the payload, a fixed
 * order message and the warning count out of three, plus one close button. The button stays a
 * normal widget for clicks but is drawn invisible, and drawButton paints a themed surface in its
 * place after the standard render. The screen does not pause the game.
 */
package net.valmera.Client.screen;

import net.valmera.network.OpenGuardWarningPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GuardWarningScreen extends Screen {
    private static final int PANEL_WIDTH = 260;
    private static final int PANEL_HEIGHT = 120;

    private final OpenGuardWarningPayload payload;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private Button closeButton;

    public GuardWarningScreen(OpenGuardWarningPayload payload) {
        super(Component.literal("Aviso"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // init can run more than once for the same screen, so clearing the widgets keeps it from
        // stacking duplicate close buttons.
        clearWidgets();
        this.panelWidth = ResponsiveLayout.fitWidth(this.width, PANEL_WIDTH);
        this.panelHeight = ResponsiveLayout.fitHeight(this.height, PANEL_HEIGHT);
        this.panelLeft = ResponsiveLayout.centeredStart(this.width, this.panelWidth);
        this.panelTop = ResponsiveLayout.centeredStart(this.height, this.panelHeight);

        // Button width is the panel width minus 32, clamped to 70–90: a 260 panel gives 90 and a
        // 90 panel gives 70.
        int buttonWidth = Math.min(90, Math.max(70, this.panelWidth - 32));
        this.closeButton = addRenderableWidget(
                Button.builder(Component.literal("Fechar"), button -> onClose())
                        .bounds(this.panelLeft + (this.panelWidth - buttonWidth) / 2,
                                this.panelTop + this.panelHeight - 38, buttonWidth, 20)
                        .build()
        );
        // Zero alpha hides the vanilla button look while the button stays clickable; drawButton
        // supplies the visible surface.
        this.closeButton.setAlpha(0.0F);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height,
                this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight,
                this.title.getString(), null);

        int textX = this.panelLeft + 16;
        // Kept at least 1 so ellipsize never gets a zero or negative width on very narrow panels.
        int textWidth = Math.max(1, this.panelWidth - 32);
        graphics.drawString(this.font, RpgGuiTheme.ellipsize(this.font, payload.guardName(),
                textWidth), textX, this.panelTop + 42, -11654, false);
        graphics.drawString(this.font, RpgGuiTheme.ellipsize(this.font,
                        "Mantenha-se em ordem na cidade!", textWidth), textX,
                this.panelTop + 58, -790297, false);
        graphics.drawString(this.font, "Aviso: " + payload.warningCount() + "/3",
                textX, this.panelTop + 72, -30086, false);

        super.render(graphics, mouseX, mouseY, partialTick);
        // Drawn after super.render so the themed surface covers the transparent widget; a label y
        // of 6 centers the text in the 20-pixel button.
        drawButton(graphics, closeButton, mouseX, mouseY);
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        // Skips drawing when init has not created the button yet or when the button is hidden.
        if (button == null || !button.visible) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(),
                button.getWidth(), button.getHeight(), button.active,
                button.isMouseOver(mouseX, mouseY));
        graphics.drawCenteredString(this.font, button.getMessage(),
                button.getX() + button.getWidth() / 2, button.getY() + 6,
                -790297);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the warning is shown.
        return false;
    }
}
