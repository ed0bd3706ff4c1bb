/*
 * Shows a panel for picking two different mage schools from the MageSchool enum values, with a
 * clickable list on the left and both picks' descriptions on the right. init derives all panel,
 * list, detail and footer geometry from the screen size into fields that render, drawSchoolList
 * and hoveredSchoolIndex then read, so list rows are drawn and hit-tested with the same row math.
 * The two picks are held as indices into schools, and the constructor and clicks keep them on
 * separate entries. Confirming hands both schools to the SelectionHandler and returns to the
 * parent screen, while cancelling or closing returns without calling it.
 */
package net.valmera.Client.screen;

import net.valmera.rpg.MageSchool;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MageSchoolSelectionScreen extends Screen {
    private static final int PANEL_WIDTH = 650;
    private static final int PANEL_HEIGHT = 410;
    private static final int ROW_HEIGHT = 22;

    private final Screen parent;
    private final SelectionHandler selectionHandler;
    /**
     * Snapshot of the enum order; firstIndex, secondIndex and list rows all index into this array.
     */
    private final MageSchool[] schools = MageSchool.values();

    /**
     * Layout fields are recomputed on every init, so a resize repositions everything before the
     * next render.
     */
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
     * The first and second picks, kept on different entries; the list marks them "1. " and "2. ".
     */
    private int firstIndex;
    private int secondIndex;

    private Button confirmButton;
    private Button cancelButton;

    public MageSchoolSelectionScreen(Screen parent, MageSchool one, MageSchool two, SelectionHandler selectionHandler) {
        super(Component.literal("Selecionar Escola"));
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        // A null pick falls back to FIRE or ICE, and indexOf already falls back to 0, so the index
        // is never negative.
        this.firstIndex = Math.max(0, indexOf(one == null ? MageSchool.FIRE : one));
        this.secondIndex = Math.max(0, indexOf(two == null ? MageSchool.ICE : two));
        // Equal picks are split by moving the second to the next school, wrapping at the end of
        // the array.
        if (secondIndex == firstIndex) {
            secondIndex = (secondIndex + 1) % schools.length;
        }
    }

    @Override
    protected void init() {
        this.panelWidth = ResponsiveLayout.fitWidth(this.width, PANEL_WIDTH);
        this.panelHeight = ResponsiveLayout.fitHeight(this.height, PANEL_HEIGHT);
        this.panelLeft = ResponsiveLayout.centeredStart(this.width, this.panelWidth);
        this.panelTop = ResponsiveLayout.centeredStart(this.height, this.panelHeight);

        // The top 48 pixels hold the title and subtitle, and the bottom 51 hold the footer
        // buttons.
        int contentTop = panelTop + 48;
        int contentBottom = panelTop + panelHeight - 51;
        int contentWidth = Math.max(1, panelWidth - 32);
        this.listX = panelLeft + 16;
        this.listTop = contentTop;
        // The list aims for 34% of the content width within 96..185, then yields so the detail
        // pane can keep at least 96 after the 14 pixel gap. With a 650 panel: content 618, 34%
        // gives 210, clamped to 185, so the detail pane gets 650-32-185-14 = 419. With a 200
        // panel: content 168, preferred 96, but only 168-110 = 58 is left, so the list shrinks to
        // 58 and the detail pane keeps 96.
        int preferredListWidth = Math.min(185, Math.max(96, contentWidth * 34 / 100));
        this.listWidth = Math.min(preferredListWidth, Math.max(1, contentWidth - 14 - 96));
        this.listHeight = Math.max(1, contentBottom - contentTop);
        this.detailX = listX + listWidth + 14;
        this.detailTop = contentTop;
        this.detailWidth = Math.max(1, panelLeft + panelWidth - 16 - detailX);
        this.detailHeight = listHeight;

        // Removes the buttons from any earlier init before adding new ones, so a resize does not
        // stack duplicate widgets.
        clearWidgets();
        int footerY = panelTop + panelHeight - 29;
        int footerWidth = Math.max(1, panelWidth - 32);
        // Two buttons share the footer with an 8 pixel gap, each between 70 and 120 wide; a 618
        // footer gives (618-8)/2 = 305, capped to 120.
        int footerButtonWidth = Math.min(120, Math.max(70, (footerWidth - 8) / 2));

        // Vanilla button rendering is hidden; the buttons are drawn by drawFooterButton
        confirmButton = addRenderableWidget(Button.builder(Component.literal("Selecionar"), b -> confirm())
                .bounds(panelLeft + 16, footerY, footerButtonWidth, 20)
                .build());
        confirmButton.setAlpha(0.0F);

        cancelButton = addRenderableWidget(Button.builder(Component.literal("Cancelar"), b -> onClose())
                .bounds(panelLeft + 16 + footerButtonWidth + 8, footerY, footerButtonWidth, 20)
                .build());
        cancelButton.setAlpha(0.0F);
    }

    /**
     * Reports the picks before leaving, in first/second order as shown in the list.
     */
    private void confirm() {
        selectionHandler.select(schools[firstIndex], schools[secondIndex]);
        UiSoundHelper.playClick();
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, listX, listTop, listWidth, listHeight);
        RpgGuiTheme.drawInset(graphics, detailX, detailTop, detailWidth, detailHeight);
        drawHeader(graphics);
        drawSchoolList(graphics);
        drawDetails(graphics);
        // Widgets render after the themed panels, the custom button faces are painted over the
        // invisible buttons, and the tooltip comes last so nothing covers it.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawFooterButton(graphics, confirmButton);
        drawFooterButton(graphics, cancelButton);

        int hovered = hoveredSchoolIndex(mouseX, mouseY);
        if (hovered >= 0) {
            MageSchool school = schools[hovered];
            graphics.renderTooltip(font, Component.literal(school.displayName() + ": " + school.description()), mouseX, mouseY);
        }
    }

    private void drawHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Selecionar Escola", width / 2, panelTop + 10, Math.max(1, panelWidth - 36), -11654);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Escolha duas escolas m\u00e1gicas diferentes.", width / 2, panelTop + 29, Math.max(1, panelWidth - 36), -4677526);
        RpgGuiTheme.drawSectionTitle(graphics, font, "Escolas", listX + 8, listTop + 8, Math.max(1, listWidth - 16));
        RpgGuiTheme.drawSectionTitle(graphics, font, "Detalhes", detailX + 8, detailTop + 8, Math.max(1, detailWidth - 16));
    }

    private void drawSchoolList(GuiGraphics graphics) {
        int rowX = listX + 6;
        int rowY = listTop + 30;
        int rowWidth = Math.max(1, listWidth - 12);
        for (int i = 0; i < schools.length; i++) {
            int y = rowY + i * ROW_HEIGHT;
            // A row is shown only if it ends at least 6 pixels above the list inset's bottom;
            // later schools are cut off rather than overflowing.
            if (y + 20 > listTop + listHeight - 6) {
                break;
            }
            boolean selected = i == firstIndex || i == secondIndex;
            RpgGuiTheme.drawListEntry(graphics, rowX, y, rowWidth, 20, selected);
            String prefix = i == firstIndex ? "1. " : (i == secondIndex ? "2. " : "");
            graphics.drawString(
                    font,
                    Component.literal(RpgGuiTheme.ellipsize(font, prefix + schools[i].displayName(), rowWidth - 12)),
                    rowX + 6,
                    y + 6,
                    selected ? -11654 : -790297,
                    false
            );
        }
    }

    private void drawDetails(GuiGraphics graphics) {
        int x = detailX + 10;
        int y = detailTop + 30;
        int width = Math.max(1, detailWidth - 20);
        MageSchool one = schools[firstIndex];
        MageSchool two = schools[secondIndex];

        RpgGuiTheme.drawSectionTitle(graphics, font, "Escola 1: " + one.displayName(), x, y, width);
        y += 19;
        // drawWrapped returns the next y, so the second school's block starts below however many
        // lines the first description took.
        y = RpgGuiTheme.drawWrapped(graphics, font, Component.literal(one.description()), x, y, width, -790297, 12, 4);

        y += 10;
        RpgGuiTheme.drawSectionTitle(graphics, font, "Escola 2: " + two.displayName(), x, y, width);
        y += 19;
        RpgGuiTheme.drawWrapped(graphics, font, Component.literal(two.description()), x, y, width, -790297, 12, 4);
    }

    private void drawFooterButton(GuiGraphics graphics, Button button) {
        if (button == null) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, false);
        graphics.drawCenteredString(font, button.getMessage(), button.getX() + button.getWidth() / 2, button.getY() + 6, button.active ? -790297 : -4677526);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button selects; other buttons and clicks outside the rows fall through to
        // the widgets.
        if (button == 0) {
            int row = hoveredSchoolIndex(mouseX, mouseY);
            if (row >= 0) {
                // Clicking an unselected school drops the older choice and shifts the newer one into first place
                if (row == firstIndex) {
                    firstIndex = row;
                } else if (row == secondIndex) {
                    secondIndex = row;
                } else {
                    firstIndex = secondIndex;
                    secondIndex = row;
                }
                // Guard that moves the second pick to the next entry, with wrap-around, whenever
                // both picks land on the same school.
                if (firstIndex == secondIndex) {
                    secondIndex = (secondIndex + 1) % schools.length;
                }
                UiSoundHelper.playClick();
                // Returning true consumes the click so the buttons beneath are not also pressed.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Mirrors drawSchoolList's row geometry and cutoff, so a school is hit only where its row is
     * actually drawn; returns -1 when the point is over no visible row.
     */
    private int hoveredSchoolIndex(double mouseX, double mouseY) {
        int rowX = listX + 6;
        int rowY = listTop + 30;
        int rowWidth = Math.max(1, listWidth - 12);
        for (int i = 0; i < schools.length; i++) {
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
     * Linear search over the enum values; any school not found maps to index 0.
     */
    private static int indexOf(MageSchool school) {
        MageSchool[] values = MageSchool.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == school) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Receives the confirmed pair, first pick then second.
     */
    public interface SelectionHandler {
        void select(MageSchool first, MageSchool second);
    }
}
