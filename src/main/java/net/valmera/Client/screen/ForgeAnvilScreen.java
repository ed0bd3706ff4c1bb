/*
 * Draws the client screen for a forge anvil menu: a fixed 256 by 256 image with forge slots, the
 * player inventory grid, a lava tank, a forge arrow, and the lava and XP costs, all read from the
 * menu each frame. A small info button toggles a side panel that lists the equipment category, the
 * attribute and operation counts, a level for each material, and the catalyst state. The panel and
 * its tooltips are drawn only while the toggle flag is set and a supported base item is present.
 * The panel position is recomputed from the window size on every frame.
 */
package net.valmera.Client.screen;

import net.valmera.forge.ForgeCatalyst;
import net.valmera.forge.ForgeEquipmentCategory;
import net.valmera.forge.ForgeMaterial;
import net.valmera.menu.ForgeAnvilMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class ForgeAnvilScreen extends AbstractContainerScreen<ForgeAnvilMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/background_gui.png");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/slot.png");
    private static final ResourceLocation TANK_FRAME_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/tank_frame.png");
    private static final ResourceLocation TANK_MARKS_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/tank_marks.png");
    private static final ResourceLocation LAVA_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/block/lava_still.png");

    /**
     * Tank, info button and panel offsets are relative to leftPos and topPos; the tank hover box
     * uses the full 28 by 84 frame, which matches the size of the frame texture.
     */
    private static final int TANK_X = 214;
    private static final int TANK_Y = 42;
    private static final int TANK_WIDTH = 28;
    private static final int TANK_HEIGHT = 84;
    private static final int INFO_BUTTON_X = 228;
    private static final int INFO_BUTTON_Y = 8;
    private static final int INFO_BUTTON_SIZE = 20;
    /**
     * Places the panel 8 pixels past the right edge of the 256-wide image when there is room;
     * materialPanelX handles the fallbacks.
     */
    private static final int PANEL_X = 264;
    private static final int PANEL_Y = 18;
    private static final int PANEL_WIDTH = 176;
    private static final int PANEL_HEIGHT = 232;

    /**
     * Whether the material panel is toggled open; it is reset to closed on every init and flipped
     * only by a left click on the info button.
     */
    private boolean showMaterialInfo;

    public ForgeAnvilScreen(ForgeAnvilMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 256;
        this.imageHeight = 256;
        this.titleLabelX = 12;
        this.titleLabelY = 10;
        this.inventoryLabelX = 47;
        this.inventoryLabelY = 162;
    }

    @Override
    protected void init() {
        super.init();
        // Overrides the positions that super.init set, and every offset drawn below is added to
        // these values.
        this.leftPos = ResponsiveLayout.centeredStart(this.width, this.imageWidth);
        this.topPos = ResponsiveLayout.centeredStart(this.height, this.imageHeight);
        this.showMaterialInfo = false;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height,
                this.leftPos, this.topPos, this.imageWidth, this.imageHeight,
                this.title.getString(), null);
        drawSlots(graphics, left, top);
        drawLavaTank(graphics, left + TANK_X, top + TANK_Y);
        // The arrow is highlighted only while the menu reports that a forge action is possible.
        drawArrow(graphics, left + 134, top + 62, this.menu.hasForgeAction());
        drawInfoButton(graphics, left + INFO_BUTTON_X, top + INFO_BUTTON_Y, mouseX, mouseY, isInfoAvailable());

        graphics.drawString(this.font, "Lava: " + this.menu.getForgeCost() + " mB",
                left + 150, top + 30, -11654, false);
        // The XP cost text changes color depending on whether the player has enough experience.
        graphics.drawString(this.font, "XP: " + this.menu.getXpCost() + " níveis",
                left + 150, top + 42,
                this.menu.hasEnoughExperience() ? -7347320 : -38037,
                false);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX,
                this.inventoryLabelY, -4677526, false);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // O fundo é desenhado pelo quadro da tela em renderBg.
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The flag alone is not enough: if the base item is removed or becomes unsupported while
        // the panel is open, the panel hides but the flag stays set, so the panel reappears when a
        // supported item returns.
        if (this.showMaterialInfo && isInfoAvailable()) {
            // Drawn after super.render so the panel, its text and its tooltip cover the slots and
            // items beneath.
            drawMaterialPanel(graphics);
            drawMaterialInfo(graphics, mouseX, mouseY);
            renderMaterialTooltip(graphics, mouseX, mouseY);
        }
        renderTooltip(graphics, mouseX, mouseY);
        renderTankTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) toggles the panel, and only while info is available; that click
        // is consumed, and every other click goes to the default container handling.
        if (button == 0 && isInfoAvailable()
                && isInside(mouseX, mouseY, this.leftPos + INFO_BUTTON_X,
                this.topPos + INFO_BUTTON_Y, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)) {
            this.showMaterialInfo = !this.showMaterialInfo;
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void drawSlots(GuiGraphics graphics, int left, int top) {
        // Each forge slot texture is shifted one pixel left of its x coordinate; drawSlotTexture
        // also moves it one pixel up.
        drawSlotTexture(graphics, left + 86 - 1, top + 62);
        drawSlotTexture(graphics, left + 86 - 1, top + 34);
        drawSlotTexture(graphics, left + 58 - 1, top + 62);
        drawSlotTexture(graphics, left + 114 - 1, top + 62);
        drawSlotTexture(graphics, left + 86 - 1, top + 90);
        drawSlotTexture(graphics, left + 86 - 1, top + 118);
        drawSlotTexture(graphics, left + 166 - 1, top + 62);

        // Player inventory is three rows of nine at an 18-pixel pitch from (47, 174), so the grid
        // ends at y 228; the hotbar row at y 232 leaves a 4-pixel gap.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                drawSlotTexture(graphics, left + 47 + column * 18,
                        top + 174 + row * 18);
            }
        }

        for (int column = 0; column < 9; column++) {
            drawSlotTexture(graphics, left + 47 + column * 18, top + 232);
        }
    }

    private static void drawSlotTexture(GuiGraphics graphics, int x, int y) {
        // Draws the whole 18 by 20 slot texture at its native size, starting one pixel above y.
        graphics.blit(SLOT_TEXTURE, x, y - 1, 0, 0, 18, 20, 18, 20);
    }

    private void drawArrow(GuiGraphics graphics, int x, int y, boolean active) {
        RpgGuiTheme.drawButtonSurface(graphics, x, y, 28, 16, active, false);
        graphics.drawCenteredString(this.font, Component.literal("->"), x + 14, y + 4,
                active ? -790297 : -4677526);
    }

    private void drawInfoButton(GuiGraphics graphics, int x, int y, int mouseX, int mouseY,
                                boolean enabled) {
        RpgGuiTheme.drawSoftInset(graphics, x, y, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE);
        // The glyph shows the state: "?" when info is unavailable, "i" when the panel is closed
        // and "×" when it is open.
        graphics.drawCenteredString(this.font, enabled ? (this.showMaterialInfo ? "×" : "i") : "?",
                x + 10, y + 6, enabled ? -790297 : -4677526);
    }

    private void drawLavaTank(GuiGraphics graphics, int x, int y) {
        RpgGuiTheme.drawInset(graphics, x + 2, y + 2, 24, 80);

        int capacity = this.menu.getLavaCapacity();
        int lavaAmount = this.menu.getLavaAmount();
        int innerX = x + 3;
        int innerY = y + 3;
        int innerWidth = 22;
        int innerHeight = 78;
        // The fill height is the lava fraction of the 78-pixel interior, rounded; for example,
        // 1000 of 4000 mB gives round(19.5) = 20 pixels. A capacity of zero or less gives an empty
        // tank instead of a division by zero.
        int filled = capacity <= 0 ? 0 : Math.round(innerHeight * (float) lavaAmount / capacity);

        if (filled > 0) {
            // Lava grows upward from the bottom of the interior, so its top edge is the bottom
            // edge minus the fill height.
            int lavaTop = innerY + innerHeight - filled;
            drawTiledVanillaLava(graphics, innerX, lavaTop, innerWidth, filled);
        }

        // Marks and frame are drawn after the lava so they lie over it.
        graphics.blit(TANK_MARKS_TEXTURE, x, y, 0, 0, 28, 84, 28, 84);
        graphics.blit(TANK_FRAME_TEXTURE, x, y, 0, 0, TANK_WIDTH, TANK_HEIGHT,
                TANK_WIDTH, TANK_HEIGHT);
    }

    private static void drawTiledVanillaLava(GuiGraphics graphics, int x, int y,
                                             int width, int height) {
        final int tileSize = 16;

        // Tiles in 16-pixel steps and trims the last row and column; a 22 by 20 fill draws tiles
        // of 16x16, 6x16, 16x4 and 6x4.
        for (int drawY = 0; drawY < height; drawY += tileSize) {
            int tileHeight = Math.min(tileSize, height - drawY);

            for (int drawX = 0; drawX < width; drawX += tileSize) {
                int tileWidth = Math.min(tileSize, width - drawX);
                // The texture is declared as a column of twenty 16-pixel tiles, and a v of 0
                // samples only the top tile.
                graphics.blit(LAVA_TEXTURE, x + drawX, y + drawY, 0, 0,
                        tileWidth, tileHeight, tileSize, tileSize * 20);
            }
        }
    }

    private void renderTankTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.leftPos + TANK_X;
        int y = this.topPos + TANK_Y;

        if (isInside(mouseX, mouseY, x, y, TANK_WIDTH, TANK_HEIGHT)) {
            graphics.renderTooltip(this.font, Component.literal("Lava: "
                    + this.menu.getLavaAmount() + " / " + this.menu.getLavaCapacity() + " mB"),
                    mouseX, mouseY);
        }
    }

    private void drawMaterialInfo(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = materialPanelX();
        int y = materialPanelY();
        ForgeEquipmentCategory category = this.menu.getEquipmentCategory();

        graphics.drawString(this.font, "Categoria: " + category.displayName(),
                x + 10, y + 9, -11654, false);
        graphics.drawString(this.font, "Atributos: " + this.menu.getAttributeCount()
                        + " • Operações: " + this.menu.getForgeOperations(),
                x + 10, y + 21, -790297, false);

        // Rows start 50 pixels below the panel top and step 14 per material in enum order;
        // renderMaterialTooltip repeats this layout for its hit boxes, so both must change
        // together.
        int lineY = y + 50;
        ForgeMaterial[] materials = ForgeMaterial.values();
        for (int index = 0; index < materials.length; index++) {
            ForgeMaterial material = materials[index];
            int rowY = lineY + index * 14;
            String text = material.displayName() + " Nv." + this.menu.getMaterialLevel(material);
            graphics.drawString(this.font, text, x + 12, rowY, -790297, false);
        }

        ForgeCatalyst installed = this.menu.getInstalledCatalyst();
        ForgeCatalyst effective = this.menu.getEffectiveCatalyst();
        // With no catalyst stack, the line names the installed catalyst; with a stack that will
        // not be consumed, it names only the effective one; otherwise it shows the installed
        // catalyst → the effective one.
        String catalyst = this.menu.getCatalystStack().isEmpty()
                ? "Catalisador: " + installed.displayName()
                : !this.menu.willConsumeCatalyst()
                ? "Catalisador: " + effective.displayName()
                : "Catalisador: " + installed.displayName() + " → " + effective.displayName();
        graphics.drawString(this.font, catalyst, x + 10, y + PANEL_HEIGHT - 18,
                -4752853, false);
    }

    private boolean isInfoAvailable() {
        // Info needs a non-empty base stack whose category is not UNSUPPORTED; this check gates
        // the button glyph, the click and the panel.
        return !this.menu.getBaseStack().isEmpty()
                && this.menu.getEquipmentCategory() != ForgeEquipmentCategory.UNSUPPORTED;
    }

    private void drawMaterialPanel(GuiGraphics graphics) {
        int x = materialPanelX();
        int y = materialPanelY();
        RpgGuiTheme.drawPanel(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT);
    }

    /**
     * Tries the right side of the image with a 4-pixel window margin, then the left side with an
     * 8-pixel gap, then the rightmost x that still fits, and never goes below 4. For example, with
     * leftPos 112 and width 480, 376 + 176 exceeds 476 and the left side gives -72, so the result
     * is 300.
     */
    private int materialPanelX() {
        int preferred = this.leftPos + PANEL_X;

        if (preferred + PANEL_WIDTH <= this.width - 4) {
            return preferred;
        }

        int leftSide = this.leftPos - PANEL_WIDTH - 8;
        if (leftSide >= 4) {
            return leftSide;
        }

        return Math.max(4, this.width - PANEL_WIDTH - 4);
    }

    private int materialPanelY() {
        // Clamps the preferred y between 4 and the lowest top that keeps a 4-pixel bottom margin;
        // when the window is shorter than the panel plus 8, the outer max wins and the panel pins
        // to 4.
        return Math.max(4, Math.min(this.topPos + PANEL_Y, this.height - PANEL_HEIGHT - 4));
    }

    public int getGuiLeft() {
        return this.leftPos;
    }

    public int getGuiTop() {
        return this.topPos;
    }

    public int getGuiWidth() {
        return this.imageWidth;
    }

    public int getGuiHeight() {
        return this.imageHeight;
    }

    private void renderMaterialTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = materialPanelX();
        int y = materialPanelY();
        int lineY = y + 50;
        ForgeMaterial[] materials = ForgeMaterial.values();

        for (int index = 0; index < materials.length; index++) {
            int rowY = lineY + index * 14;
            // The hit box starts 2 pixels above the text row, is 12 pixels tall and is inset 10
            // pixels on each side; the first hovered row wins and the loop stops.
            if (isInside(mouseX, mouseY, x + 10, rowY - 2, PANEL_WIDTH - 20, 12)) {
                ForgeMaterial material = materials[index];
                graphics.renderTooltip(this.font, Component.literal(
                        material.displayName() + ": "
                                + this.menu.getMaterialDescription(material)), mouseX, mouseY);
                return;
            }
        }
    }

    private String trimToWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        String suffix = "...";
        int allowed = maxWidth - this.font.width(suffix);
        StringBuilder result = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            String candidate = result + String.valueOf(text.charAt(index));
            if (this.font.width(candidate) > allowed) {
                break;
            }
            result.append(text.charAt(index));
        }
        return result + suffix;
    }

    /**
     * Uses half-open bounds: the right and bottom edges are outside, so two adjacent boxes never
     * both match.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y,
                                    int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
