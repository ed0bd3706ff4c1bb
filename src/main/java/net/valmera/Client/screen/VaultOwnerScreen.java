/*
 * Lets the player type a name and request that the vault block at a given position be bound to it.
 * init sizes and centres a panel with ResponsiveLayout, places a borderless text field over a
 * drawn inset, and adds two buttons made fully transparent. render draws the frame, field label
 * and inset, lets the widgets render, then paints each button's surface and its label from
 * buttonLabels on top. A non-blank trimmed name is sent through ModNetwork and the screen closes;
 * cancelling only closes it.
 */
package net.valmera.Client.screen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.valmera.network.ModNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public class VaultOwnerScreen extends Screen {
    private static final int WIDTH = 256;
    private static final int HEIGHT = 132;
    private static final int FIELD_LEFT = 18;
    private static final int FIELD_TOP = 52;
    private static final int FIELD_WIDTH = 200;
    private static final int FIELD_HEIGHT = 20;

    private final BlockPos blockPos;
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int fieldLeft;
    private int fieldTop;
    private int fieldWidth;
    private EditBox ownerField;
    private Button bindButton;
    private Button cancelButton;
    private final Map<Button, Component> buttonLabels = new LinkedHashMap<>();

    public VaultOwnerScreen(BlockPos blockPos) {
        super(Component.literal("Vincular cofre"));
        this.blockPos = blockPos;
    }

    @Override
    protected void init() {
        clearWidgets();
        panelWidth = ResponsiveLayout.fitWidth(width, WIDTH);
        panelHeight = ResponsiveLayout.fitHeight(height, HEIGHT);
        left = ResponsiveLayout.centeredStart(width, panelWidth);
        top = ResponsiveLayout.centeredStart(height, panelHeight);
        fieldLeft = left + FIELD_LEFT;
        fieldTop = top + FIELD_TOP;
        // Field width is clamped to 20..200; a 256-wide panel gives min(200, 256 − 36) = 200.
        fieldWidth = Math.min(FIELD_WIDTH, Math.max(20, panelWidth - FIELD_LEFT * 2));

        // The text box sits 5 pixels inside the inset and is unbordered, so the inset texture is
        // its only visible frame.
        ownerField = new EditBox(font, fieldLeft + 5, fieldTop + 5, Math.max(10, fieldWidth - 10), 10, Component.literal("Nome do jogador"));
        ownerField.setMaxLength(64);
        ownerField.setBordered(false);
        ownerField.setTextColor(RpgGuiTheme.TEXT);
        ownerField.setTextColorUneditable(RpgGuiTheme.MUTED_TEXT);
        addRenderableWidget(ownerField);
        setInitialFocus(ownerField);

        // Half the inner width minus an 8-pixel gap, clamped to 70..96: a 256-wide panel gives
        // (256 − 36 − 8) / 2 = 106, so 96. Cancel is right-aligned 18 pixels from the panel edge.
        int buttonWidth = Math.min(96, Math.max(70, (panelWidth - FIELD_LEFT * 2 - 8) / 2));
        int buttonY = top + panelHeight - 38;
        bindButton = addStyledButton("Vincular", left + FIELD_LEFT, buttonY, buttonWidth, button -> {
            String name = ownerField.getValue().trim();
            // A blank or whitespace-only name does nothing, and the screen stays open.
            if (!name.isBlank()) {
                ModNetwork.sendBindVault(blockPos, name);
                onClose();
            }
        });
        cancelButton = addStyledButton("Cancelar", left + panelWidth - FIELD_LEFT - buttonWidth, buttonY, buttonWidth, button -> onClose());
    }

    private Button addStyledButton(String text, int x, int y, int width, Button.OnPress action) {
        Button button = addRenderableWidget(Button.builder(Component.empty(), action).bounds(x, y, width, 20).build());
        // Zero alpha hides vanilla's drawing but keeps click handling; drawButton paints the
        // visible surface and label.
        button.setAlpha(0.0F);
        buttonLabels.put(button, Component.literal(text));
        return button;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(graphics, font, width, height, left, top, panelWidth, panelHeight,
                this.title.getString(), null);
        graphics.drawString(font, "Nome do jogador", fieldLeft, top + 42, RpgGuiTheme.MUTED_TEXT, false);
        RpgGuiTheme.drawInset(graphics, fieldLeft, fieldTop, fieldWidth, FIELD_HEIGHT);
        // Widgets render after the inset so the text box shows on top of it. Buttons are painted
        // after this so they cover the transparent vanilla ones.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawButton(graphics, bindButton, mouseX, mouseY);
        drawButton(graphics, cancelButton, mouseX, mouseY);
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) return;
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                button.active, button.isMouseOver(mouseX, mouseY));
        Component label = buttonLabels.get(button);
        if (label != null) {
            graphics.drawCenteredString(font, label, button.getX() + button.getWidth() / 2,
                    button.getY() + 6, RpgGuiTheme.TEXT);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
