/*
 * Lets the player pick a class from a list beside a details pane, then passes the choice to a
 * caller-supplied handler and returns to the parent screen. init derives all geometry from a panel
 * sized to the window. render and the click handler walk the same row geometry, so rows cut off by
 * overflow can be neither drawn nor clicked. Choosing the mage class first opens a
 * school-selection screen whose callback reports both schools, while other classes report fixed
 * default schools.
 */
package net.valmera.Client.screen;

import net.valmera.rpg.MageSchool;
import net.valmera.rpg.PlayerClassType;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClassSelectionScreen extends Screen {
    private static final int PANEL_WIDTH = 650;
    private static final int PANEL_HEIGHT = 410;
    /**
     * Vertical step between class rows; each row is 20 pixels high, leaving a 2 pixel gap.
     */
    private static final int ROW_HEIGHT = 22;

    private final Screen parent;
    private final SelectionHandler selectionHandler;
    /**
     * Schools preselected on the mage school screen; never null after construction.
     */
    private final MageSchool initialSchoolOne;
    private final MageSchool initialSchoolTwo;
    /**
     * Captured once, so selectedIndex and the hit-tested row indexes all refer to this order.
     */
    private final PlayerClassType[] classes = PlayerClassType.values();

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int listX;
    private int listTop;
    private int listWidth;
    private int listHeight;
    private int detailX;
    private int detailTop;
    private int detailWidth;
    private int detailHeight;
    /**
     * Index into classes; set only from indexOf or a hit-tested row, so it stays in range.
     */
    private int selectedIndex;
    private Button confirmButton;
    private Button cancelButton;

    public ClassSelectionScreen(Screen parent, PlayerClassType currentClass, MageSchool schoolOne, MageSchool schoolTwo,
            SelectionHandler selectionHandler) {
        super(Component.literal("Selecionar Classe"));
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        // A null class falls back to GUERREIRO, and null schools fall back to FIRE and ICE.
        PlayerClassType initialClass = currentClass == null ? PlayerClassType.GUERREIRO : currentClass;
        this.initialSchoolOne = schoolOne == null ? MageSchool.FIRE : schoolOne;
        this.initialSchoolTwo = schoolTwo == null ? MageSchool.ICE : schoolTwo;
        // indexOf yields 0 for an unmatched type, so the screen always opens on a valid row.
        this.selectedIndex = Math.max(0, indexOf(initialClass));
    }

    @Override
    protected void init() {
        // The panel size comes from ResponsiveLayout with the window size and the preferred
        // 650x410, and the panel is placed with centeredStart.
        panelWidth = ResponsiveLayout.fitWidth(width, PANEL_WIDTH);
        panelHeight = ResponsiveLayout.fitHeight(height, PANEL_HEIGHT);
        panelLeft = ResponsiveLayout.centeredStart(width, panelWidth);
        panelTop = ResponsiveLayout.centeredStart(height, panelHeight);
        // Content starts 48 pixels below the panel top, ends 51 pixels above its bottom, and keeps
        // 16 pixel side margins.
        int contentTop = panelTop + 48;
        int contentBottom = panelTop + panelHeight - 51;
        int contentWidth = Math.max(1, panelWidth - 32);
        listX = panelLeft + 16;
        listTop = contentTop;
        // Example with panelWidth 650: contentWidth is 618, and 34% gives 210, which is clamped to
        // 185. The second bound is 508, so the list is 185 wide, detailX is panelLeft+215, and
        // detailWidth is 419.
        int preferredListWidth = Math.min(185, Math.max(96, contentWidth * 34 / 100));
        // Caps the list so at least 96 pixels remain for the details pane after the 14 pixel gap.
        listWidth = Math.min(preferredListWidth, Math.max(1, contentWidth - 14 - 96));
        listHeight = Math.max(1, contentBottom - contentTop);
        detailX = listX + listWidth + 14;
        detailTop = contentTop;
        detailWidth = Math.max(1, panelLeft + panelWidth - 16 - detailX);
        detailHeight = listHeight;

        // Removes earlier widgets before adding the two footer buttons, so running init again does
        // not stack duplicates.
        clearWidgets();
        int footerY = panelTop + panelHeight - 29;
        int footerWidth = Math.max(1, panelWidth - 32);
        // Each button gets half the footer minus the 8 pixel gap, clamped to 70..120; with
        // footerWidth 618 that gives 305, clamped to 120.
        int footerButtonWidth = Math.min(120, Math.max(70, (footerWidth - 8) / 2));
        confirmButton = addRenderableWidget(Button.builder(Component.literal("Selecionar"), button -> confirm())
                .bounds(panelLeft + 16, footerY, footerButtonWidth, 20)
                .build());
        // The vanilla button look is made transparent, and drawFooterButton paints the themed
        // surface and label over the same bounds.
        confirmButton.setAlpha(0f);
        cancelButton = addRenderableWidget(
                Button.builder(Component.literal("Cancelar"), button -> onClose())
                        .bounds(panelLeft + 16 + footerButtonWidth + 8, footerY, footerButtonWidth, 20)
                        .build());
        cancelButton.setAlpha(0f);
    }

    private void confirm() {
        PlayerClassType selected = classes[selectedIndex];
        // For the mage, the handler call is deferred to the school screen's callback. That
        // callback reports the chosen schools, clicks and goes straight to this screen's parent.
        if (selected == PlayerClassType.MAGO) {
            minecraft.setScreen(new MageSchoolSelectionScreen(parent, initialSchoolOne, initialSchoolTwo,
                    (one, two) -> {
                        selectionHandler.select(selected, one, two);
                        UiSoundHelper.playClick();
                        minecraft.setScreen(parent);
                    }));
            return;
        }
        // Non-mage classes still report FIRE and ICE to the handler.
        selectionHandler.select(selected, MageSchool.FIRE, MageSchool.ICE);
        UiSoundHelper.playClick();
        minecraft.setScreen(parent);
    }

    @Override
    public void onClose() {
        // minecraft can be null if the screen is closed before it was initialised.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Draws nothing; the panel painted in render serves as the backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, listX, listTop, listWidth, listHeight);
        RpgGuiTheme.drawInset(graphics, detailX, detailTop, detailWidth, detailHeight);
        drawHeader(graphics);
        drawClassList(graphics, mouseX, mouseY);
        drawDetails(graphics);
        // super.render keeps the transparent buttons working, and their themed faces are painted
        // afterwards so they sit on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawFooterButton(graphics, confirmButton);
        drawFooterButton(graphics, cancelButton);

        // The tooltip is drawn last so it overlays the panel and buttons.
        int hovered = hoveredClassIndex(mouseX, mouseY);
        if (hovered >= 0) {
            PlayerClassType type = classes[hovered];
            graphics.renderTooltip(font, Component.literal(type.displayName() + ": " + type.description()), mouseX,
                    mouseY);
        }
    }

    private void drawHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Selecionar Classe", width / 2, panelTop + 10,
                Math.max(1, panelWidth - 36), -11654);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Escolha a classe principal do personagem.", width / 2,
                panelTop + 29, Math.max(1, panelWidth - 36), -4677526);
        RpgGuiTheme.drawSectionTitle(graphics, font, "Classes", listX + 8, listTop + 8, Math.max(1, listWidth - 16));
        RpgGuiTheme.drawSectionTitle(graphics, font, "Detalhes", detailX + 8, detailTop + 8,
                Math.max(1, detailWidth - 16));
    }

    private void drawClassList(GuiGraphics graphics, int mouseX, int mouseY) {
        int rowX = listX + 6;
        int rowY = listTop + 30;
        int rowWidth = Math.max(1, listWidth - 12);
        for (int i = 0; i < classes.length; i++) {
            int y = rowY + i * ROW_HEIGHT;
            // Stops at the first row whose bottom would pass 6 pixels above the inset's bottom.
            // For example, with listHeight 100, rows 0 to 2 fit because bottom offset 94 is within
            // 94, and row 3 at 116 ends the loop.
            if (y + 20 > listTop + listHeight - 6) {
                break;
            }
            boolean selected = i == selectedIndex;
            RpgGuiTheme.drawListEntry(graphics, rowX, y, rowWidth, 20, selected);
            graphics.drawString(font,
                    Component.literal(RpgGuiTheme.ellipsize(font, classes[i].displayName(), rowWidth - 12)),
                    rowX + 6, y + 6, selected ? -11654 : -790297, false);
        }
    }

    private void drawDetails(GuiGraphics graphics) {
        PlayerClassType type = classes[selectedIndex];
        int x = detailX + 10;
        int y = detailTop + 30;
        int width = Math.max(1, detailWidth - 20);
        RpgGuiTheme.drawSectionTitle(graphics, font, type.displayName(), x, y, width);
        y += 19;
        // The returned value becomes the y where the Magia section starts, so long descriptions
        // push it down.
        y = RpgGuiTheme.drawWrapped(graphics, font, Component.literal(type.description()), x, y, width,
                -790297, 12, 6);
        y += 8;
        RpgGuiTheme.drawSectionTitle(graphics, font, "Magia", x, y, width);
        y += 18;
        String magic = type == PlayerClassType.MAGO
                ? "Esta classe permite escolher duas escolas mágicas."
                : "Esta classe não usa seleção de escola mágica.";
        RpgGuiTheme.drawWrapped(graphics, font, Component.literal(magic), x, y, width, -4677526, 12, 3);
    }

    private void drawFooterButton(GuiGraphics graphics, Button button) {
        // Guards against render running before init has created the buttons.
        if (button == null) {
            return;
        }
        // The surface and text colour follow button.active, so a disabled button is drawn
        // differently.
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                button.active, false);
        graphics.drawCenteredString(font, button.getMessage(), button.getX() + button.getWidth() / 2,
                button.getY() + 6, button.active ? -790297 : -4677526);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button selects a row, and returning true consumes the click so the widgets
        // below do not also handle it.
        if (button == 0) {
            int hovered = hoveredClassIndex(mouseX, mouseY);
            if (hovered >= 0) {
                selectedIndex = hovered;
                UiSoundHelper.playClick();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Mirrors the row geometry and overflow cut-off of drawClassList, and returns -1 outside every
     * row. Changing one without the other would make clicks and tooltips miss the drawn rows.
     */
    private int hoveredClassIndex(double mouseX, double mouseY) {
        int rowX = listX + 6;
        int rowY = listTop + 30;
        int rowWidth = Math.max(1, listWidth - 12);
        for (int i = 0; i < classes.length; i++) {
            int y = rowY + i * ROW_HEIGHT;
            if (y + 20 > listTop + listHeight - 6) {
                break;
            }
            if (mouseX >= rowX && mouseX < rowX + rowWidth && mouseY >= y && mouseY < y + 20) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear search over the enum values; any unmatched type, including null, yields 0.
     */
    private static int indexOf(PlayerClassType type) {
        for (int i = 0; i < PlayerClassType.values().length; i++) {
            if (PlayerClassType.values()[i] == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives the chosen class and two schools; for the mage, these are the schools picked on the
     * follow-up screen.
     */
    public interface SelectionHandler {
        void select(PlayerClassType type, MageSchool schoolOne, MageSchool schoolTwo);
    }
}
