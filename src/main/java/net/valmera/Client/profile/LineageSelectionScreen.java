/*
 * Lets the player pick one of the playable races as lineage 1 or 2 of a hybrid character, offering
 * every race except HIBRIDO. On each init the layout is computed first, because the page size
 * depends on the list height, and the page is then set to the one holding the selected race. The
 * left list and the detail pane share the same state: raceIndex, pageIndex and pageSize. List
 * entries and the info icon are only drawn, so mouseClicked hit-tests them by hand with the same
 * geometry used for drawing. Confirming passes the current race to selectionHandler, while Cancel
 * and Escape reopen the parent screen.
 */
package net.valmera.client.profile;

import java.util.Arrays;
import java.util.function.Consumer;

import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.screen.race.RaceDescriptionScreen;
import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class LineageSelectionScreen extends Screen {

    private static final int MAX_PANEL_WIDTH = 650;
    private static final int MAX_PANEL_HEIGHT = 410;
    private static final int MAX_PAGE_SIZE = 10;

    private static final int INFO_BUTTON_SIZE = 16;
    private static final ResourceLocation INFO_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera",
            "textures/gui/info_button.png"
    );

    /**
     * Built once from the race enum with HIBRIDO filtered out. Every index held by this screen
     * (raceIndex, page offsets, list slots) points into this array, not into PlayerRace.values().
     */
    private static final PlayerRace[] LINEAGE_OPTIONS = Arrays.stream(PlayerRace.values())
            .filter(race -> race != PlayerRace.HIBRIDO)
            .toArray(PlayerRace[]::new);

    private final Screen parent;
    private final int lineageSlot;
    private final Consumer<PlayerRace> selectionHandler;

    /**
     * Index into LINEAGE_OPTIONS. It may point outside the visible page until init or a page
     * change brings it back into line.
     */
    private int raceIndex;
    private int pageIndex;
    /**
     * Starts at 1 so totalPages never divides by zero before calculateLayout has run. After that
     * it is set to a value from 1 to MAX_PAGE_SIZE.
     */
    private int pageSize = 1;
    /**
     * 0 shows the summary tab and 1 shows the ability tab. setDetailPage maps any other value to
     * 0.
     */
    private int detailPage;

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    private int listX;
    private int listTop;
    private int listWidth;
    private int listHeight;
    private int listButtonTop;
    private int listButtonHeight;
    private int listButtonGap;

    private int detailX;
    private int detailTop;
    private int detailWidth;
    private int detailHeight;
    private int detailBodyTop;
    private int detailBodyBottom;

    private Button previousPageButton;
    private Button nextPageButton;
    private Button summaryTabButton;
    private Button abilityTabButton;

    /**
     * Top-left corner of the info icon. It is a drawn square, not a widget, and clicks on it are
     * detected in mouseClicked.
     */
    private int fullInfoX;
    private int fullInfoY;

    /**
     * Convenience constructor for the profile screen. It stores the chosen race in the given slot
     * of that screen and switches straight back to it.
     */
    public LineageSelectionScreen(PlayerProfileScreen parent, int lineageSlot, PlayerRace selectedRace) {
        this(parent, lineageSlot, selectedRace, race -> {
            parent.setSelectedLineage(lineageSlot, race);
            Minecraft.getInstance().setScreen(parent);
        });
    }

    public LineageSelectionScreen(Screen parent, int lineageSlot, PlayerRace selectedRace, Consumer<PlayerRace> selectionHandler) {
        super(Component.literal("Selecionar Linhagem " + lineageSlot));

        this.parent = parent;
        // Any slot other than 2 becomes 1. The title above is built from the raw argument before
        // this mapping.
        this.lineageSlot = lineageSlot == 2 ? 2 : 1;
        this.selectionHandler = selectionHandler;

        // HIBRIDO is not in LINEAGE_OPTIONS, so it falls back to HUMANO just as null does. indexOf
        // would otherwise return 0 for it.
        PlayerRace initialRace = selectedRace == null || selectedRace == PlayerRace.HIBRIDO
                ? PlayerRace.HUMANO
                : selectedRace;

        this.raceIndex = indexOf(initialRace);
    }

    @Override
    protected void init() {
        // Must run before normalizePageForSelection, because pageSize comes from the list height
        // computed here. A resize triggers init again, and the selected race is kept across it.
        calculateLayout();
        normalizePageForSelection();

        createDetailButtons();
        createFooterButtons();

        updatePageButtons();
        updateDetailTabs();
    }

    private void calculateLayout() {
        // The panel is at most 650x410 and keeps an 8 px margin on each side of smaller windows.
        // Example: at full size, listHeight is 410-48-51 = 311 and listWidth is min(170,
        // 650*28/100 = 182, 618-145 = 473) = 170, which leaves detailWidth = 650-16-170-14-16 =
        // 434.
        this.panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, this.width - 16));
        this.panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, this.height - 16));

        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;

        int contentTop = this.panelTop + 48;
        int contentBottom = this.panelTop + this.panelHeight - 51;
        int contentWidth = Math.max(1, this.panelWidth - 32);

        this.listX = this.panelLeft + 16;
        this.listTop = contentTop;
        this.listHeight = Math.max(1, contentBottom - contentTop);

        int preferredListWidth = Math.max(1, this.panelWidth * 28 / 100);
        // Keeps at least 145 px of content width for the detail pane, after the list and the 14 px
        // gap.
        int maximumListWidth = Math.max(1, contentWidth - 145);

        this.listWidth = Math.min(170, Math.min(preferredListWidth, maximumListWidth));
        this.listWidth = Math.max(1, this.listWidth);

        int detailGap = 14;

        this.detailX = this.listX + this.listWidth + detailGap;
        this.detailTop = contentTop;
        this.detailWidth = Math.max(1, this.panelLeft + this.panelWidth - 16 - this.detailX);
        this.detailHeight = this.listHeight;

        this.listButtonTop = this.listTop + 30;
        this.listButtonHeight = 22;
        this.listButtonGap = 5;

        int listAvailable = Math.max(1, this.listTop + this.listHeight - this.listButtonTop - 6);

        // Counts how many 22 px rows with 5 px gaps fit, with one gap added back because the last
        // row needs none. Example: 311-30-6 = 275 px available gives (275+5)/27 = 10 rows, which
        // is also the cap.
        this.pageSize = Math.max(
                1,
                Math.min(MAX_PAGE_SIZE, (listAvailable + this.listButtonGap) / (this.listButtonHeight + this.listButtonGap))
        );

        this.detailBodyTop = this.detailTop + 67;
        this.detailBodyBottom = this.detailTop + this.detailHeight - 7;
    }

    private void normalizePageForSelection() {
        // Clamps the selection, then picks the page that contains it. Example: raceIndex 7 with
        // pageSize 3 gives page 2.
        this.raceIndex = Math.max(0, Math.min(this.raceIndex, LINEAGE_OPTIONS.length - 1));
        this.pageIndex = this.raceIndex / Math.max(1, this.pageSize);
    }

    private void createDetailButtons() {
        int padding = 8;
        int gap = 5;

        // Splits what remains after padding, the info icon and two gaps between two equal tabs.
        // Example: detailWidth 434 gives (434-16-16-10)/2 = 196 px per tab, and the icon sits at
        // detailX+410, just right of the second tab.
        int available = Math.max(1, this.detailWidth - padding * 2 - INFO_BUTTON_SIZE - gap * 2);
        int tabWidth = Math.max(1, available / 2);
        int y = this.detailTop + 34;

        this.summaryTabButton = addRenderableWidget(Button.builder(
                Component.literal("Resumo"),
                button -> setDetailPage(0)
        ).bounds(this.detailX + padding, y, tabWidth, 20).build());

        this.abilityTabButton = addRenderableWidget(Button.builder(
                Component.literal("Habilidade"),
                button -> setDetailPage(1)
        ).bounds(this.detailX + padding + tabWidth + gap, y, tabWidth, 20).build());

        this.fullInfoX = this.detailX + this.detailWidth - padding - INFO_BUTTON_SIZE;
        this.fullInfoY = y + 2;
    }

    private void createFooterButtons() {
        int footerX = this.panelLeft + 16;
        int footerY = this.panelTop + this.panelHeight - 29;
        int usableWidth = Math.max(1, this.panelWidth - 32);
        int gap = 6;
        // Four equal footer buttons with three 6 px gaps. Example: usable width 618 gives
        // (618-18)/4 = 150 px each.
        int buttonWidth = Math.max(1, (usableWidth - gap * 3) / 4);

        this.previousPageButton = addRenderableWidget(Button.builder(
                Component.literal("Anterior"),
                button -> changePage(-1)
        ).bounds(footerX, footerY, buttonWidth, 20).build());

        this.nextPageButton = addRenderableWidget(Button.builder(
                Component.literal("Próxima"),
                button -> changePage(1)
        ).bounds(footerX + buttonWidth + gap, footerY, buttonWidth, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Selecionar"),
                button -> confirmSelection()
        ).bounds(footerX + (buttonWidth + gap) * 2, footerY, buttonWidth, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Cancelar"),
                button -> returnToParent()
        ).bounds(footerX + (buttonWidth + gap) * 3, footerY, buttonWidth, 20).build());
    }

    /**
     * slot is relative to the current page. It is turned into a global index, and indexes past the
     * end of the last page are ignored.
     */
    private void selectRaceAtSlot(int slot) {
        int globalIndex = this.pageIndex * this.pageSize + slot;

        if (globalIndex < 0 || globalIndex >= LINEAGE_OPTIONS.length) {
            return;
        }

        this.raceIndex = globalIndex;
    }

    /**
     * Clamps to the existing pages and does nothing when the page would not change. If the
     * selection is not on the new page, it moves to that page's first entry. Example: pageSize 4
     * and raceIndex 2, then Next gives page 1 and raceIndex 4.
     */
    private void changePage(int direction) {
        int newPage = Math.max(0, Math.min(this.pageIndex + direction, totalPages() - 1));

        if (newPage == this.pageIndex) {
            return;
        }

        this.pageIndex = newPage;

        int pageStart = this.pageIndex * this.pageSize;
        int pageEnd = Math.min(pageStart + this.pageSize, LINEAGE_OPTIONS.length);

        if (this.raceIndex < pageStart || this.raceIndex >= pageEnd) {
            this.raceIndex = pageStart;
        }

        updatePageButtons();
    }

    private void setDetailPage(int page) {
        this.detailPage = page == 1 ? 1 : 0;
        updateDetailTabs();
    }

    private void updatePageButtons() {
        if (this.previousPageButton != null) {
            this.previousPageButton.active = this.pageIndex > 0;
        }

        if (this.nextPageButton != null) {
            this.nextPageButton.active = this.pageIndex < totalPages() - 1;
        }
    }

    /**
     * The tab that is already open is disabled, so it stands out and cannot be clicked again.
     */
    private void updateDetailTabs() {
        if (this.summaryTabButton != null) {
            this.summaryTabButton.active = this.detailPage != 0;
        }

        if (this.abilityTabButton != null) {
            this.abilityTabButton.active = this.detailPage != 1;
        }
    }

    /**
     * What happens next, such as closing this screen, is up to the handler.
     */
    private void confirmSelection() {
        this.selectionHandler.accept(currentRace());
    }

    private void openFullRaceInformation() {
        // minecraft is only set once the screen has been initialised, hence the null checks here
        // and in returnToParent.
        if (this.minecraft != null) {
            this.minecraft.setScreen(new RaceDescriptionScreen(this, currentRace()));
        }
    }

    private void returnToParent() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    /**
     * Routes Escape through returnToParent, so the parent screen is restored and no choice is
     * stored.
     */
    @Override
    public void onClose() {
        returnToParent();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The info icon is tested first, then the list rows. A hit on either consumes the click.
        // Anything else falls through to the widget buttons.
        if (isInside(mouseX, mouseY, this.fullInfoX, this.fullInfoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)) {
            openFullRaceInformation();
            return true;
        }

        int slot = listSlotAt(mouseX, mouseY);

        if (slot >= 0) {
            selectRaceAtSlot(slot);
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Left empty so the default background is not drawn. render draws its own dimming instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Fundo desativado. Apenas o esquema escuro desta tela é mantido.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Backgrounds and insets are drawn before super.render so the buttons appear above them.
        // Text is drawn after, and the tooltip comes last so it sits on top of everything.
        RpgGuiTheme.drawDim(graphics, this.width, this.height);
        RpgGuiTheme.drawPanel(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);
        RpgGuiTheme.drawInset(graphics, this.listX, this.listTop, this.listWidth, this.listHeight);
        RpgGuiTheme.drawInset(graphics, this.detailX, this.detailTop, this.detailWidth, this.detailHeight);

        super.render(graphics, mouseX, mouseY, partialTick);

        drawHeader(graphics);
        drawListHeader(graphics);
        drawLineageOptions(graphics);

        drawFullInfoButton(graphics, mouseX, mouseY);
        drawDetailHeader(graphics);
        drawDetailBody(graphics);
        drawPageInformation(graphics);

        drawHoverTooltip(graphics, mouseX, mouseY);
    }

    private void drawLineageOptions(GuiGraphics graphics) {
        int pageStart = this.pageIndex * this.pageSize;
        int buttonX = this.listX + 6;
        int buttonWidth = Math.max(1, this.listWidth - 12);
        int textWidth = Math.max(20, buttonWidth - 12);

        // Rows beyond the end of LINEAGE_OPTIONS are not drawn, which can only happen on the last
        // page. This row geometry must match listSlotAt, or clicks and tooltips would fall on the
        // wrong rows.
        for (int slot = 0; slot < this.pageSize; slot++) {
            int globalIndex = pageStart + slot;

            if (globalIndex >= LINEAGE_OPTIONS.length) {
                return;
            }

            int y = this.listButtonTop + slot * (this.listButtonHeight + this.listButtonGap);
            boolean selected = globalIndex == this.raceIndex;
            String prefix = selected ? "> " : "";
            // The name is ellipsized to the row width minus padding, with at least 20 px kept,
            // before the "> " marker for the selected row is added.
            String text = prefix + RpgGuiTheme.ellipsize(this.font, LINEAGE_OPTIONS[globalIndex].displayName(), textWidth);

            RpgGuiTheme.drawListEntry(graphics, buttonX, y, buttonWidth, this.listButtonHeight, selected);
            graphics.drawString(this.font, Component.literal(text), buttonX + 6, y + 6, selected ? -11654 : -790297);
        }
    }

    private void drawFullInfoButton(GuiGraphics graphics, int mouseX, int mouseY) {
        RpgGuiTheme.drawInfoButton(
                graphics,
                this.font,
                this.fullInfoX,
                this.fullInfoY,
                INFO_BUTTON_SIZE,
                isInside(mouseX, mouseY, this.fullInfoX, this.fullInfoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)
        );
    }

    /**
     * The info icon tooltip takes priority, so only one tooltip is drawn per frame.
     */
    private void drawHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (isInside(mouseX, mouseY, this.fullInfoX, this.fullInfoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)) {
            graphics.renderTooltip(
                    this.font,
                    Component.literal("Ver descrição completa da linhagem"),
                    mouseX,
                    mouseY
            );

            return;
        }

        int slot = listSlotAt(mouseX, mouseY);

        if (slot >= 0) {
            int index = this.pageIndex * this.pageSize + slot;

            if (index >= 0 && index < LINEAGE_OPTIONS.length) {
                PlayerRace race = LINEAGE_OPTIONS[index];

                graphics.renderTooltip(
                        this.font,
                        Component.literal(race.displayName() + ": " + race.summaryLine()),
                        mouseX,
                        mouseY
                );
            }
        }
    }

    /**
     * Returns the page-relative slot under the pointer, or -1. Rows past the end of the options
     * never match, so empty rows on the last page do not react.
     */
    private int listSlotAt(double mouseX, double mouseY) {
        int buttonX = this.listX + 6;
        int buttonWidth = Math.max(1, this.listWidth - 12);

        for (int slot = 0; slot < this.pageSize; slot++) {
            int globalIndex = this.pageIndex * this.pageSize + slot;
            int y = this.listButtonTop + slot * (this.listButtonHeight + this.listButtonGap);

            if (globalIndex < LINEAGE_OPTIONS.length
                    && isInside(mouseX, mouseY, buttonX, y, buttonWidth, this.listButtonHeight)) {
                return slot;
            }
        }

        return -1;
    }

    /**
     * Half-open bounds: the left and top edges count as inside, but the right and bottom edges do
     * not.
     */
    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void drawHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                this.font,
                this.title.getString(),
                this.width / 2,
                this.panelTop + 10,
                Math.max(1, this.panelWidth - 30),
                -11654
        );

        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                this.font,
                "Escolha a linhagem " + this.lineageSlot + " do personagem híbrido",
                this.width / 2,
                this.panelTop + 29,
                Math.max(1, this.panelWidth - 24),
                -4677526
        );
    }

    private void drawListHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawSectionTitle(
                graphics,
                this.font,
                "Linhagens",
                this.listX + 7,
                this.listTop + 7,
                Math.max(1, this.listWidth - 14)
        );
    }

    private void drawDetailHeader(GuiGraphics graphics) {
        PlayerRace race = currentRace();
        int x = this.detailX + 8;
        int width = Math.max(1, this.detailWidth - 16);

        RpgGuiTheme.drawSectionTitleWithTier(graphics, this.font, race.displayName(), race, x, this.detailTop + 8, width);
    }

    /**
     * The scissor clips the tab body to the inside of the detail inset, below the tab row, so
     * wrapped text cannot spill out. bottom is never above y, so the sections below never see a
     * negative height.
     */
    private void drawDetailBody(GuiGraphics graphics) {
        int x = this.detailX + 9;
        int y = this.detailBodyTop;
        int width = Math.max(1, this.detailWidth - 18);
        int bottom = Math.max(y, this.detailBodyBottom);

        graphics.enableScissor(this.detailX + 1, this.detailBodyTop, this.detailX + this.detailWidth - 1, this.detailTop + this.detailHeight - 1);

        if (this.detailPage == 0) {
            drawSummaryPage(graphics, currentRace(), x, y, width, bottom);
        } else {
            drawAbilityPage(graphics, currentRace(), x, y, width, bottom);
        }

        graphics.disableScissor();
    }

    private void drawSummaryPage(GuiGraphics graphics, PlayerRace race, int x, int y, int width, int bottom) {
        y = drawCompactSection(graphics, "Descrição", String.join(" ", race.descriptionLines()), x, y, width, bottom, -790297, 4);
        y = drawCompactSection(graphics, "Vantagens", joinBullets(race.advantagesLines()), x, y, width, bottom, -7347320, 4);
        drawCompactSection(graphics, "Desvantagens", joinBullets(race.disadvantagesLines()), x, y, width, bottom, -30086, 4);
    }

    private void drawAbilityPage(GuiGraphics graphics, PlayerRace race, int x, int y, int width, int bottom) {
        // The key label shown depends only on the slot: "[Z]" for lineage 1 and "[X]" for lineage
        // 2.
        String key = this.lineageSlot == 1 ? "[Z]" : "[X]";
        String ability = lineageAbility(race);

        y = drawCompactSection(graphics, "Habilidade " + key, ability, x, y, width, bottom, -4752853, 6);

        // The stats grid is drawn only when at least 14 px remain under the ability text.
        if (y + 14 >= bottom) {
            return;
        }

        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Atributos da linhagem", x, y, width);
        y += 17;

        int availableHeight = Math.max(1, bottom - y);

        drawRaceStats(graphics, race, x, y, width, availableHeight);
    }

    /**
     * Returns the y where the next section starts. When there is no room for a title (13 px), it
     * returns bottom, so every later section is skipped as well. The text gets up to
     * preferredLines lines of 11 px each. Example: 50 px left gives min(4, 50/11) = 4 lines, and
     * 30 px gives 2.
     */
    private int drawCompactSection(GuiGraphics graphics, String title, String text, int x, int y, int width, int bottom, int color, int preferredLines) {
        if (y + 13 >= bottom) {
            return bottom;
        }

        RpgGuiTheme.drawSectionTitle(graphics, this.font, title, x, y, width);
        y += 16;

        int maximumLines = Math.max(0, Math.min(preferredLines, (bottom - y) / 11));

        y = RpgGuiTheme.drawWrapped(
                graphics,
                this.font,
                Component.literal(text == null || text.isBlank() ? "Nenhuma informação." : text),
                x,
                y,
                width,
                color,
                11,
                maximumLines
        );

        // Continues from the y that drawWrapped returns, with 5 px of spacing before the next
        // section.
        return y + 5;
    }

    /**
     * Lays out six cards in three rows of two. Each card is at least 18 px tall even if this
     * overflows the height. Example: height 100 gives (100-8)/3 = 30 px per card.
     */
    private void drawRaceStats(GuiGraphics graphics, PlayerRace race, int x, int y, int width, int height) {
        int gap = 4;
        int cardWidth = Math.max(1, (width - gap) / 2);
        int cardHeight = Math.max(18, (height - gap * 2) / 3);
        int rightX = x + cardWidth + gap;

        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Força", race.strength(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Destreza", race.dexterity(), rightX, y, cardWidth, cardHeight);
        y += cardHeight + gap;
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Saúde", race.health(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Defesa", race.defense(), rightX, y, cardWidth, cardHeight);
        y += cardHeight + gap;
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Estamina", race.stamina(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Inteligência", race.intelligence(), rightX, y, cardWidth, cardHeight);
    }

    /**
     * Uses the first active ability if there is one, otherwise the passive ability, otherwise a
     * fixed message.
     */
    private String lineageAbility(PlayerRace race) {
        if (race.hasActiveAbilityOne()) {
            return race.activeAbilityOne();
        }

        if (race.hasPassiveAbility()) {
            return race.passiveAbility();
        }

        return "Sem habilidade ativa disponível nessa linhagem.";
    }

    /**
     * Joins the lines into one string with bullet markers. Example: {"A", "B"} gives "- A  - B". A
     * null or empty array gives the same placeholder text used for blank sections.
     */
    private String joinBullets(String[] lines) {
        if (lines == null || lines.length == 0) {
            return "Nenhuma informação.";
        }

        return "- " + String.join("  - ", lines);
    }

    private void drawPageInformation(GuiGraphics graphics) {
        String text = "Página " + (this.pageIndex + 1) + " de " + totalPages();

        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                this.font,
                text,
                this.width / 2,
                this.panelTop + this.panelHeight - 42,
                Math.max(1, this.panelWidth - 24),
                -4677526
        );
    }

    /**
     * Clamps raceIndex in place before reading, so it always returns a valid entry even if the
     * index has drifted.
     */
    private PlayerRace currentRace() {
        this.raceIndex = Math.max(0, Math.min(this.raceIndex, LINEAGE_OPTIONS.length - 1));
        return LINEAGE_OPTIONS[this.raceIndex];
    }

    /**
     * Falls back to 0, the first option, when the race is not among the options.
     */
    private int indexOf(PlayerRace race) {
        for (int i = 0; i < LINEAGE_OPTIONS.length; i++) {
            if (LINEAGE_OPTIONS[i] == race) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Ceiling division with at least one page. Example: 9 options with pageSize 4 gives (9+3)/4 =
     * 3 pages.
     */
    private int totalPages() {
        return Math.max(1, (LINEAGE_OPTIONS.length + this.pageSize - 1) / this.pageSize);
    }
}
