/*
 * Shows a paged picker over every PlayerClassType: a left column lists one page of classes and a
 * right panel shows the selected class's description and starting stats. init must run its steps
 * in order: layout sets pageSize, the selection is clamped and its page derived, footer buttons
 * are built, then their enabled state is set. Drawing, hit-testing and tooltips share the same
 * arithmetic, where the absolute index is pageIndex * pageSize + slot. Confirming passes the
 * chosen type to a SelectionHandler, except MAGO, which first goes through
 * MageSchoolSelectionScreen to pick two schools; the info button opens ClassDescriptionScreen, and
 * cancel or close returns to the parent.
 */
package net.valmera.client.screen.classselect;

import java.util.Arrays;

import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.client.profile.PlayerProfileScreen;
import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClassSelectionScreen extends Screen {
    /**
     * Built once, in enum declaration order; selectedIndex and all page arithmetic index into this
     * array.
     */
    private static final Option[] CLASSES = Arrays.stream(PlayerClassType.values())
            .map(type -> new Option(type, type.displayName(), type.description()))
            .toArray(Option[]::new);

    private final Screen parent;
    private final SelectionHandler selectionHandler;
    private final String initialMageSchoolOne;
    private final String initialMageSchoolTwo;
    private int selectedIndex;
    private int pageIndex;
    /**
     * Starts at 1 so the divisions in totalPages and normalizeSelection never see zero;
     * calculateLayout later keeps it between 1 and 10.
     */
    private int pageSize = 1;

    /**
     * Geometry recomputed by calculateLayout on every init, for example after a resize, and read
     * by render and the hit tests.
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
    private int buttonTop;
    private int buttonHeight;
    private int buttonGap;
    private int infoX;
    private int infoY;

    private Button previousButton;
    private Button nextButton;
    
    private static final int INFO_BUTTON_SIZE = 16;

    /**
     * Builds a handler that writes the class display name back into the profile screen, stores the
     * schools only for MAGO, and then reopens that screen.
     */
    public ClassSelectionScreen(PlayerProfileScreen parent, String selectedClass) {
        this(parent, selectedClass, parent.selectedMageSchoolOne(), parent.selectedMageSchoolTwo(), (type, schoolOne, schoolTwo) -> {
            parent.setSelectedClass(type.displayName());
            if (type == PlayerClassType.MAGO) {
                parent.setSelectedMageSchools(schoolOne, schoolTwo);
            }
            Minecraft.getInstance().setScreen(parent);
        });
    }

    /**
     * Null school names become empty strings so the later screens always receive non-null text; an
     * unknown class name gives index 0, and init clamps it again.
     */
    public ClassSelectionScreen(Screen parent, String selectedClass, String mageSchoolOne, String mageSchoolTwo, SelectionHandler selectionHandler) {
        super(Component.literal("Selecionar Classe"));
        this.parent = parent;
        this.selectionHandler = selectionHandler;
        this.initialMageSchoolOne = mageSchoolOne == null ? "" : mageSchoolOne;
        this.initialMageSchoolTwo = mageSchoolTwo == null ? "" : mageSchoolTwo;
        this.selectedIndex = indexOf(selectedClass);
    }

    @Override
    protected void init() {
        // Order matters: normalizeSelection divides by the pageSize that calculateLayout computes,
        // and updatePageButtons needs the buttons createFooterButtons creates.
        calculateLayout();
        normalizeSelection();
        createFooterButtons();
        updatePageButtons();
    }

    private void calculateLayout() {
        // The panel is capped at 650x410 with an 8px margin on each side; Math.max(1, ...) keeps
        // sizes positive in tiny windows.
        panelWidth = Math.min(650, Math.max(1, width - 16));
        panelHeight = Math.min(410, Math.max(1, height - 16));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;

        int contentTop = panelTop + 48;
        int contentBottom = panelTop + panelHeight - 51;
        int contentWidth = Math.max(1, panelWidth - 32);

        listX = panelLeft + 16;
        listTop = contentTop;
        listHeight = Math.max(1, contentBottom - contentTop);
        // The list takes 44% of the content width, clamped to 120..170; for example panelWidth 650
        // gives contentWidth 618, and 618 * 44 / 100 = 271, which clamps to 170.
        listWidth = Math.max(120, Math.min(170, contentWidth * 44 / 100));
        detailX = listX + listWidth + 14;
        detailTop = contentTop;
        detailWidth = Math.max(1, panelLeft + panelWidth - 16 - detailX);
        detailHeight = listHeight;

        buttonTop = listTop + 30;
        buttonHeight = 22;
        buttonGap = 5;

        // Places the 16px info button 8px inside the right edge of the detail inset.
        infoX = detailX + detailWidth - 16 - 8;
        infoY = detailTop + 7;

        // Counts how many rows fit. Each row takes buttonHeight + buttonGap = 27px, and adding one
        // gap counts the last row, which has no trailing gap. With panelHeight 410, listHeight is
        // 311 and available is 311 - 30 - 6 = 275; (275 + 5) / 27 = 10 rows.
        int available = Math.max(1, listTop + listHeight - buttonTop - 6);
        pageSize = Math.max(1, Math.min(10, (available + buttonGap) / (buttonHeight + buttonGap)));
    }

    private void createFooterButtons() {
        int footerX = panelLeft + 16;
        int footerY = panelTop + panelHeight - 29;
        int usableWidth = Math.max(1, panelWidth - 32);
        int gap = 6;
        // Splits the usable width into four equal buttons with three 6px gaps between them.
        int buttonWidth = Math.max(1, (usableWidth - gap * 3) / 4);
        previousButton = addRenderableWidget(
                Button.builder(Component.literal("Anterior"),
                                button -> changePage(-1))
                        .bounds(footerX, footerY, buttonWidth, 20)
                        .build());
        nextButton = addRenderableWidget(
                Button.builder(Component.literal("Próxima"),
                                button -> changePage(1))
                        .bounds(footerX + buttonWidth + gap, footerY, buttonWidth, 20)
                        .build());
        addRenderableWidget(
                Button.builder(Component.literal("Selecionar"), button -> confirm())
                        .bounds(footerX + (buttonWidth + gap) * 2, footerY, buttonWidth, 20)
                        .build());
        addRenderableWidget(
                Button.builder(Component.literal("Cancelar"), button -> returnToParent())
                        .bounds(footerX + (buttonWidth + gap) * 3, footerY, buttonWidth, 20)
                        .build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, listX, listTop, listWidth, listHeight);
        RpgGuiTheme.drawInset(graphics, detailX, detailTop, detailWidth, detailHeight);
        // Widgets are drawn after the insets so the footer buttons sit on top of them; the text
        // and tooltip come afterwards so they are drawn over everything.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawHeader(graphics);
        drawOptions(graphics);
        drawDetails(graphics);
        RpgGuiTheme.drawInfoButton(graphics, font, infoX, infoY, INFO_BUTTON_SIZE,
                isInside(mouseX, mouseY, infoX, infoY, 16, 16));
        drawPageInfo(graphics);
        drawHoverTooltip(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The info button is tested first, so it wins over any list slot under the cursor.
        if (isInside(mouseX, mouseY, infoX, infoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)) {
            openDetailedInformation();
            return true;
        }
        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            // slotAt returns only slots that have a class behind them, so the absolute index is
            // always in range.
            selectedIndex = pageIndex * pageSize + slot;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private void drawHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Selecionar Classe", width / 2, panelTop + 10,
                Math.max(1, panelWidth - 30), 0xFFFFD27A);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Veja os detalhes antes de escolher.", width / 2,
                panelTop + 29, Math.max(1, panelWidth - 24), 0xFFB8A06A);
        RpgGuiTheme.drawSectionTitle(graphics, font, "Classes", listX + 7, listTop + 7, Math.max(1, listWidth - 14));
    }

    private void drawOptions(GuiGraphics graphics) {
        // The loop stops at the first index past the array, so the last page may show fewer rows
        // than pageSize.
        int pageStart = pageIndex * pageSize;
        int x = listX + 6;
        int width = Math.max(1, listWidth - 12);
        for (int slot = 0; slot < pageSize; slot++) {
            int index = pageStart + slot;
            if (index >= CLASSES.length) {
                return;
            }
            int y = buttonTop + slot * (buttonHeight + buttonGap);
            boolean selected = index == selectedIndex;
            String prefix = selected ? "> " : "";
            RpgGuiTheme.drawListEntry(graphics, x, y, width, buttonHeight, selected);
            graphics.drawString(font, Component.literal(prefix + RpgGuiTheme.ellipsize(font, CLASSES[index].name(), width - 12)),
                    x + 6, y + 6, selected ? 0xFFFFD27A : 0xFFF3F0E7);
        }
    }

    private void drawDetails(GuiGraphics graphics) {
        Option option = currentOption();
        // Starting stats are looked up by display name, not by enum type.
        PlayerProfileData.ClassStats stats = PlayerProfileData.statsForClass(option.name());
        int x = detailX + 9;
        int y = detailTop + 8;
        int width = Math.max(1, detailWidth - 18);
        RpgGuiTheme.drawSectionTitle(graphics, font, option.name(), x, y,
                Math.max(1, width - INFO_BUTTON_SIZE - 6));
        y += 18;
        // drawWrapped returns the y below the wrapped text, so the stat cards start 7px under the
        // description however many lines it takes.
        y = RpgGuiTheme.drawWrapped(graphics, font, Component.literal(option.description()),
                x, y, width, 0xFFF3F0E7, 11, 5) + 7;
        RpgGuiTheme.drawSectionTitle(graphics, font, "Atributos iniciais", x, y, width);
        y += 17;
        int gap = 4;
        int cardWidth = Math.max(1, (width - gap) / 2);
        int cardHeight = 36;
        int rightX = x + cardWidth + gap;
        // Lays out three rows of two cards, with each row cardHeight + gap lower than the one
        // before.
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Força", stats.strength(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Destreza", stats.dexterity(), rightX, y, cardWidth, cardHeight);
        y += cardHeight + gap;
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Saúde", 10, x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Defesa", stats.defense(), rightX, y, cardWidth, cardHeight);
        y += cardHeight + gap;
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Estamina", stats.stamina(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Inteligência", stats.intelligence(), rightX, y, cardWidth, cardHeight);
    }

    private void drawPageInfo(GuiGraphics graphics) {
        // The page number is shown 1-based.
        RpgGuiTheme.drawCenteredEllipsized(graphics, font,
                "Página " + (pageIndex + 1) + " de " + totalPages(), width / 2, panelTop + panelHeight - 42,
                Math.max(1, panelWidth - 24), 0xFFB8A06A);
    }

    private void drawHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, infoX, infoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)) {
            graphics.renderTooltip(font,
                    Component.literal("Ver descrição completa da classe"),
                    mouseX, mouseY);
            return;
        }
        int slot = slotAt(mouseX, mouseY);
        if (slot >= 0) {
            int index = pageIndex * pageSize + slot;
            if (index >= 0 && index < CLASSES.length) {
                Option option = CLASSES[index];
                graphics.renderTooltip(font,
                        Component.literal(option.name() + ": " + option.description()),
                        mouseX, mouseY);
            }
        }
    }

    /**
     * Mirrors the row geometry of drawOptions and returns the slot within the page, or -1. Empty
     * rows on the last page are skipped, so they can't be clicked or hovered.
     */
    private int slotAt(double mouseX, double mouseY) {
        int x = listX + 6;
        int width = Math.max(1, listWidth - 12);
        for (int slot = 0; slot < pageSize; slot++) {
            int index = pageIndex * pageSize + slot;
            int y = buttonTop + slot * (buttonHeight + buttonGap);
            if (index < CLASSES.length && isInside(mouseX, mouseY, x, y, width, buttonHeight)) {
                return slot;
            }
        }
        return -1;
    }

    private void changePage(int direction) {
        // Clamps the page to 0..totalPages()-1, so Anterior on the first page does nothing.
        pageIndex = Math.max(0, Math.min(pageIndex + direction, totalPages() - 1));
        int start = pageIndex * pageSize;
        int end = Math.min(start + pageSize, CLASSES.length);
        // Keeps the selection on the visible page. With pageSize 4, six classes and selectedIndex
        // 1, Próxima gives start 4 and end 6, so selectedIndex becomes 4.
        if (selectedIndex < start || selectedIndex >= end) {
            selectedIndex = start;
        }
        updatePageButtons();
    }

    private void confirm() {
        Option option = currentOption();
        // For MAGO, this screen becomes the cancel parent and the handler runs only once two
        // schools are confirmed; other classes pass empty school names.
        if (option.type() == PlayerClassType.MAGO && minecraft != null) {
            minecraft.setScreen(new MageSchoolSelectionScreen(this, initialMageSchoolOne, initialMageSchoolTwo,
                    (schoolOne, schoolTwo) -> selectionHandler.select(option.type(), schoolOne, schoolTwo)));
            return;
        }
        selectionHandler.select(option.type(), "", "");
    }

    private void openDetailedInformation() {
        if (minecraft != null) {
            // Passes the initial school names along, since this screen holds no schools picked
            // here.
            minecraft.setScreen(new ClassDescriptionScreen(this, currentOption().type(), initialMageSchoolOne, initialMageSchoolTwo));
        }
    }

    private void returnToParent() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void onClose() {
        returnToParent();
    }

    private void normalizeSelection() {
        // Derives the page that contains the selection; for example selectedIndex 12 with pageSize
        // 5 opens page 2.
        selectedIndex = Math.max(0, Math.min(selectedIndex, CLASSES.length - 1));
        pageIndex = selectedIndex / Math.max(1, pageSize);
    }

    private void updatePageButtons() {
        if (previousButton != null) {
            previousButton.active = pageIndex > 0;
        }
        if (nextButton != null) {
            nextButton.active = pageIndex < totalPages() - 1;
        }
    }

    private int totalPages() {
        // Ceiling division: seven classes with pageSize 3 give (7 + 2) / 3 = 3 pages; Math.max
        // keeps at least one page.
        return Math.max(1, (CLASSES.length + pageSize - 1) / pageSize);
    }

    private Option currentOption() {
        // Clamps selectedIndex as a side effect before reading, so callers always get the option
        // that is actually highlighted.
        selectedIndex = Math.max(0, Math.min(selectedIndex, CLASSES.length - 1));
        return CLASSES[selectedIndex];
    }

    /**
     * Matches by the type fromName resolves, compared by identity; if nothing matches, the first
     * class is used.
     */
    private static int indexOf(String selectedClass) {
        PlayerClassType selectedType = PlayerClassType.fromName(selectedClass);
        for (int i = 0; i < CLASSES.length; i++) {
            if (CLASSES[i].type() == selectedType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Ranges are half-open, so the right and bottom edges count as outside.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @FunctionalInterface
    public interface SelectionHandler {
        void select(PlayerClassType type, String mageSchoolOne, String mageSchoolTwo);
    }

    /**
     * Display name and description are taken from the enum once, when CLASSES is built.
     */
    private record Option(PlayerClassType type, String name, String description) {
    }
}
