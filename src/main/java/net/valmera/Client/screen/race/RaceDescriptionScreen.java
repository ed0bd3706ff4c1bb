/*
 * Shows a client screen with one race's description, advantages, disadvantages, abilities and six
 * starting attributes in a centered panel whose content scrolls, and goes back to the parent
 * screen on close. init sizes the panel from the window, measures the full content height through
 * measure methods that follow the draw methods step for step, clamps the scroll offset and adds a
 * back button. render draws the dim layer, the panel, the widgets and the header, then the shifted
 * content clipped to the inset, then the scrollbar. For the hybrid race two lineage sections
 * follow the main one, with their active abilities labelled [Z] and [X]. The measure and draw
 * paths must add the same heights, or the scroll range will not match what is drawn.
 */
package net.valmera.client.screen.race;

import java.util.ArrayList;
import java.util.List;

import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.profile.ProfileClientState;
import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class RaceDescriptionScreen extends Screen {
    private static final int MAX_PANEL_WIDTH = 500;
    private static final int MAX_PANEL_HEIGHT = 390;
    private static final int SCROLL_STEP = 20;
    private static final int LINE_HEIGHT = 11;
    private static final int ATTRIBUTE_CARD_HEIGHT = 36;
    private static final int ATTRIBUTE_CARD_GAP = 5;

    private final Screen parent;
    private final PlayerRace race;
    /**
     * Set through safeLineage, so neither lineage field is ever null or HIBRIDO.
     */
    private final PlayerRace hybridPrimaryRace;
    private final PlayerRace hybridSecondaryRace;

    /**
     * Layout fields are recomputed by calculateLayout on every init, so they follow window
     * resizes.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int visibleHeight;
    /**
     * Total scrollable height from measureAllContent. maxScroll and the scrollbar depend on it.
     */
    private int contentHeight;
    /**
     * Not reset in init, so the position carries over when init runs again on the same instance.
     * It is clamped there.
     */
    private int scrollOffset;

    public RaceDescriptionScreen(Screen parent, PlayerRace race) {
        // Reads the current profile's effective lineages even when the race is not HIBRIDO. They
        // are only drawn for the hybrid race.
        this(parent, race, ProfileClientState.getCurrentProfile().effectiveHybridPrimaryRace(),
                ProfileClientState.getCurrentProfile().effectiveHybridSecondaryRace());
    }

    public RaceDescriptionScreen(Screen parent, PlayerRace race, PlayerRace hybridPrimaryRace,
            PlayerRace hybridSecondaryRace) {
        super(Component.literal("Informações da Raça"));
        this.parent = parent;
        // A null race falls back to HUMANO, so the drawing code never has to check for null.
        this.race = race == null ? PlayerRace.HUMANO : race;
        this.hybridPrimaryRace = safeLineage(hybridPrimaryRace);
        this.hybridSecondaryRace = safeLineage(hybridSecondaryRace);
    }

    @Override
    protected void init() {
        calculateLayout();
        contentHeight = measureAllContent();
        // Clamping after re-measuring keeps an old offset inside the new range when a resize
        // shrinks the content or grows the view.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
        // A 500-wide panel gives min(140, 460) = 140. A 100-wide panel gives 60. The width never
        // drops below 1.
        int closeWidth = Math.max(1, Math.min(140, panelWidth - 40));
        // The button sits 28 px above the panel bottom. The inset ends 37 px above it (panelTop +
        // 39 + panelHeight - 76), so the button stays clear of the scrolled area.
        addRenderableWidget(Button.builder(Component.literal("Voltar"), button -> closeScreen())
                .bounds(width / 2 - closeWidth / 2, panelTop + panelHeight - 28, closeWidth, 20)
                .build());
    }

    private void calculateLayout() {
        // On an 854x480 window the panel is min(500, 838) = 500 by min(390, 464) = 390, with
        // panelLeft 177 and visibleHeight 314. The top 39 px hold the two header lines.
        panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, width - 16));
        panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, height - 16));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;
        contentX = panelLeft + 16;
        contentY = panelTop + 39;
        contentWidth = Math.max(1, panelWidth - 32);
        visibleHeight = Math.max(1, panelHeight - 76);
    }

    private static PlayerRace safeLineage(PlayerRace race) {
        // HIBRIDO is replaced as well, so a lineage section can never nest further hybrid
        // sections.
        return race == null || race == PlayerRace.HIBRIDO ? PlayerRace.HUMANO : race;
    }

    @Override
    public void onClose() {
        closeScreen();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling outside the inset goes to the default handling.
        if (!isInsideContent(mouseX, mouseY))
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // With nothing to scroll, the event is still consumed.
        if (maxScroll() <= 0)
            return true;
        // signum makes each wheel notch move exactly SCROLL_STEP whatever its magnitude. A
        // positive scrollY lowers the offset, moving toward the top.
        int direction = (int) Math.signum(scrollY);
        scrollOffset = Mth.clamp(scrollOffset - direction * SCROLL_STEP, 0, maxScroll());
        return true;
    }

    private boolean isInsideContent(double mouseX, double mouseY) {
        return mouseX >= contentX && mouseX <= contentX + contentWidth
                && mouseY >= contentY && mouseY <= contentY + visibleHeight;
    }

    private int maxScroll() {
        // Adds 8 px of slack below the content. With contentHeight 500 and visibleHeight 314 the
        // limit is 194.
        return Math.max(0, contentHeight - visibleHeight + 8);
    }

    private void closeScreen() {
        if (minecraft != null)
            minecraft.setScreen(parent);
    }

    /**
     * Left empty: the dim layer is drawn at the start of render, so the default background is not
     * drawn over it.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, contentX, contentY, contentWidth, visibleHeight);
        // Draws the back button before the header and content. The button lies outside the clipped
        // inset.
        super.render(graphics, mouseX, mouseY, partialTick);
        drawHeader(graphics);
        drawScrollableContent(graphics);
        drawScrollBar(graphics);
    }

    private void drawHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, title.getString(), width / 2, panelTop + 10,
                Math.max(1, panelWidth - 30), -11654);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font,
                "Descrição, habilidades e atributos da raça selecionada", width / 2, panelTop + 27,
                Math.max(1, panelWidth - 24), -4677526);
    }

    private void drawScrollableContent(GuiGraphics graphics) {
        // A padding of 12 on each side matches the 24 that measureAllContent subtracts and adds
        // back.
        int padding = 12;
        int x = contentX + padding;
        // Shifting the start upward by scrollOffset is what scrolls. Lines pushed above the inset
        // are cut off by the scissor.
        int y = contentY + padding - scrollOffset;
        int width = Math.max(1, contentWidth - padding * 2 - ATTRIBUTE_CARD_GAP);

        // The clip rectangle is 1 px inside the inset, so scrolled text never covers its border.
        graphics.enableScissor(contentX + 1, contentY + 1, contentX + contentWidth - 1,
                contentY + visibleHeight - 1);
        y = drawRaceSection(graphics, "Raça - " + race.displayName(), race, x, y, width, null);
        if (race == PlayerRace.HIBRIDO) {
            y += 8;
            y = drawRaceSection(graphics, "Linhagem 1 - " + hybridPrimaryRace.displayName(), hybridPrimaryRace, x, y, width,
                    "[Z]");
            y += 8;
            // The returned y is ignored because nothing is drawn after the second lineage.
            drawRaceSection(graphics, "Linhagem 2 - " + hybridSecondaryRace.displayName(), hybridSecondaryRace, x, y, width,
                    "[X]");
        }
        graphics.disableScissor();
    }

    private int drawRaceSection(GuiGraphics graphics, String title, PlayerRace targetRace, int x, int y, int width,
            String hybridKey) {
        RpgGuiTheme.drawSectionTitleWithTier(graphics, font, title, targetRace, x, y, width);
        // Every section title takes 16 px. measureRaceSection and measureTextSection add the same
        // amount.
        y += 16;
        y = drawTextSection(graphics, "Descrição", asList(targetRace.descriptionLines()), x, y, width,
                -790297, false);
        y = drawTextSection(graphics, "Vantagens", asList(targetRace.advantagesLines()), x, y, width,
                -7347320, true);
        y = drawTextSection(graphics, "Desvantagens", asList(targetRace.disadvantagesLines()), x, y, width,
                -30086, true);
        y = drawTextSection(graphics, "Habilidades", abilityLines(targetRace, hybridKey), x, y, width,
                -4752853, false);
        RpgGuiTheme.drawSectionTitle(graphics, font, "Atributos iniciais", x, y, width);
        y += 16;
        y = drawAttributeRows(graphics, targetRace, x, y, width);
        // The trailing 3 px matches the + 3 at the end of measureRaceSection.
        return y + 3;
    }

    private int drawTextSection(GuiGraphics graphics, String title, List<String> lines, int x, int y, int width,
            int color, boolean bullet) {
        RpgGuiTheme.drawSectionTitle(graphics, font, title, x, y, width);
        y += 16;
        // An empty list still takes one line plus the 5 px gap, the same height as
        // measureTextSection's empty branch.
        if (lines.isEmpty()) {
            graphics.drawString(font, Component.literal("Nenhuma informação."), x, y, -4677526);
            return y + LINE_HEIGHT + 5;
        }
        for (String line : lines) {
            String text = bullet ? "- " + line : line;
            // drawWrapped returns the y below the wrapped text, so long lines push the sections
            // below them down.
            y = RpgGuiTheme.drawWrapped(graphics, font, Component.literal(text), x, y, width, color, LINE_HEIGHT, 99);
        }
        return y + 5;
    }

    private int drawAttributeRows(GuiGraphics graphics, PlayerRace targetRace, int x, int y, int width) {
        // With width 431 each column is (431 - 5) / 2 = 213, and the right column starts 218 px to
        // the right.
        int columnWidth = Math.max(1, (width - ATTRIBUTE_CARD_GAP) / 2);
        int rightX = x + columnWidth + ATTRIBUTE_CARD_GAP;
        // The three rows of cards take 3 * 36 + 2 * 5 = 118 px.
        int secondY = y + ATTRIBUTE_CARD_HEIGHT + ATTRIBUTE_CARD_GAP;
        int thirdY = secondY + ATTRIBUTE_CARD_HEIGHT + ATTRIBUTE_CARD_GAP;
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Força", targetRace.strength(), x, y, columnWidth,
                ATTRIBUTE_CARD_HEIGHT);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Destreza", targetRace.dexterity(), rightX, y, columnWidth,
                ATTRIBUTE_CARD_HEIGHT);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Saúde", targetRace.health(), x, secondY, columnWidth,
                ATTRIBUTE_CARD_HEIGHT);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Defesa", targetRace.defense(), rightX, secondY, columnWidth,
                ATTRIBUTE_CARD_HEIGHT);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Estamina", targetRace.stamina(), x, thirdY, columnWidth,
                ATTRIBUTE_CARD_HEIGHT);
        RpgGuiTheme.drawStatDescriptionCard(graphics, font, "Inteligência", targetRace.intelligence(), rightX, thirdY,
                columnWidth, ATTRIBUTE_CARD_HEIGHT);
        return thirdY + ATTRIBUTE_CARD_HEIGHT;
    }

    private List<String> abilityLines(PlayerRace targetRace, String hybridKey) {
        List<String> lines = new ArrayList<>();
        // The passive ability is listed for the main race and for the first lineage, but not for
        // the second lineage.
        boolean includePassive = hybridKey == null || "[Z]".equals(hybridKey);
        if (includePassive && targetRace.hasPassiveAbility())
            lines.add("Passiva: " + targetRace.passiveAbility());
        if (targetRace.hasActiveAbilityOne()) {
            // The main race gets "Ativa 1 [Z]: ". Lineages get "Ativa [Z]: " or "Ativa [X]: ",
            // each showing only its first active ability.
            String label = hybridKey == null ? "Ativa 1 [Z]: " : "Ativa " + hybridKey + ": ";
            lines.add(label + targetRace.activeAbilityOne());
        }
        // The second active ability is shown only for the main race, not for either lineage.
        if (hybridKey == null && targetRace.hasActiveAbilityTwo())
            lines.add("Ativa 2 [X]: " + targetRace.activeAbilityTwo());
        // The list is never empty, so the ability section never shows the generic placeholder.
        if (lines.isEmpty())
            lines.add("Sem habilidade especial disponível.");
        return lines;
    }

    /**
     * Null arrays, null entries and blank entries are dropped. An all-blank array becomes empty
     * and is drawn with the placeholder.
     */
    private List<String> asList(String[] values) {
        List<String> result = new ArrayList<>();
        if (values == null)
            return result;
        for (String value : values)
            if (value != null && !value.isBlank())
                result.add(value);
        return result;
    }

    private int measureAllContent() {
        // Must equal the width drawScrollableContent wraps at, or wrapped line counts and heights
        // will differ from what is drawn.
        int width = Math.max(1, contentWidth - 24 - ATTRIBUTE_CARD_GAP);
        int height = measureRaceSection(race, width, null);
        if (race == PlayerRace.HIBRIDO) {
            height += 8 + measureRaceSection(hybridPrimaryRace, width, "[Z]");
            height += 8 + measureRaceSection(hybridSecondaryRace, width, "[X]");
        }
        // The 24 covers the 12 px padding above and below the content.
        return height + 24;
    }

    private int measureRaceSection(PlayerRace targetRace, int width, String hybridKey) {
        int height = 16;
        height += measureTextSection(asList(targetRace.descriptionLines()), width, false);
        height += measureTextSection(asList(targetRace.advantagesLines()), width, true);
        height += measureTextSection(asList(targetRace.disadvantagesLines()), width, true);
        height += measureTextSection(abilityLines(targetRace, hybridKey), width, false);
        // Attribute title, three rows of cards and the trailing gap
        int attributeRows = 3;
        // That is 16 + 108 + 10 + 3 = 137 px, the attribute title, drawAttributeRows' 118 px and
        // the section's trailing 3 px.
        height += 16 + attributeRows * ATTRIBUTE_CARD_HEIGHT + (attributeRows - 1) * ATTRIBUTE_CARD_GAP + 3;
        return height;
    }

    private int measureTextSection(List<String> lines, int width, boolean bullet) {
        int height = 16;
        if (lines.isEmpty())
            return height + LINE_HEIGHT + 5;
        for (String line : lines) {
            String text = bullet ? "- " + line : line;
            // Wrapped heights come from the same font, width and line height that drawTextSection
            // passes to drawWrapped.
            height += RpgGuiTheme.wrappedHeight(font, text, width, LINE_HEIGHT);
        }
        return height + 5;
    }

    private void drawScrollBar(GuiGraphics graphics) {
        // Receives the offset, its limit and the total height to size and place the thumb within
        // the inset.
        RpgGuiTheme.drawScrollbar(graphics, contentX, contentY, contentWidth, visibleHeight, scrollOffset,
                maxScroll(), contentHeight);
    }
}
