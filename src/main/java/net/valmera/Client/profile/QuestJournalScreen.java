/*
 * Shows a scrollable, read-only quest journal in a centered modal panel and returns to the parent
 * screen when closed. Each init sizes the panel from the window, clamps the kept scroll offset,
 * adds the close button and sends a journal request after marking QuestJournalClientState as
 * loading. The text lines are read from QuestJournalClientState on every render and tick. Each
 * tick re-measures their wrapped height so that a change in the lines updates the scroll range.
 * Render draws the lines clipped to the inset, with a color chosen by each line's prefix.
 */
package net.valmera.client.profile;

import java.util.List;

import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.network.packet.profile.RequestQuestJournalPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;

public class QuestJournalScreen extends Screen {
    private static final int MAX_PANEL_WIDTH = 500;
    private static final int MAX_PANEL_HEIGHT = 390;
    /**
     * Pixels per wrapped text row, shared by drawing and measuring so the two heights agree.
     */
    private static final int LINE_HEIGHT = 11;
    /**
     * Pixels moved per scroll event, whatever the wheel delta's size.
     */
    private static final int SCROLL_STEP = 22;

    /**
     * Screen restored by closeScreen.
     */
    private final Screen parent;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int visibleHeight;
    /**
     * Wrapped text height plus 16 pixels of padding; scrollOffset stays within 0..maxScroll().
     */
    private int contentHeight;
    private int scrollOffset;

    public QuestJournalScreen(Screen parent) {
        super(Component.literal("Diário de Quests"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // The panel is capped at 500x390 and keeps an 8-pixel margin in smaller windows, e.g.
        // width 400 gives panelWidth 384 and panelLeft 8. The minimum of 1 keeps sizes positive in
        // tiny windows.
        panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, width - 16));
        panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, height - 16));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;
        contentX = panelLeft + 16;
        // Text starts 45 pixels below the panel top, under the title (at +10) and the subtitle (at
        // +29).
        contentY = panelTop + 45;
        contentWidth = Math.max(1, panelWidth - 32);
        // The 84 pixels are 45 above the inset plus 39 below it, so the inset ends 11 pixels above
        // the close button at panelTop + panelHeight - 28.
        visibleHeight = Math.max(1, panelHeight - 84);
        contentHeight = measureContentHeight();
        // init runs again on resize with the old scrollOffset, so it is clamped to the new range.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());

        int closeWidth = Math.max(1, Math.min(140, panelWidth - 40));
        addRenderableWidget(Button.builder(Component.literal("Voltar"), button -> closeScreen())
                .bounds(width / 2 - closeWidth / 2, panelTop + panelHeight - 28, closeWidth, 20)
                .build());

        // Because init reruns on resize, every resize also sends a fresh request.
        requestJournal();
    }

    /**
     * With no world connection, nothing is sent and the loading state is left unchanged.
     */
    private void requestJournal() {
        Minecraft minecraft = this.minecraft;
        if (minecraft == null || minecraft.getConnection() == null) {
            return;
        }

        QuestJournalClientState.beginLoading();
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(
                new RequestQuestJournalPacket()
        ));
    }

    @Override
    public void tick() {
        super.tick();
        int previousHeight = contentHeight;
        // The lines can change while the screen is open, so the height is rechecked every tick.
        // The offset is only re-clamped when the height actually changes.
        contentHeight = measureContentHeight();
        if (previousHeight != contentHeight) {
            scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!isInside(mouseX, mouseY, contentX, contentY, contentWidth, visibleHeight)) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // signum makes each event move exactly SCROLL_STEP; positive scrollY scrolls up. Example:
        // an offset of 30 with scrollY 1 becomes 8, and the next event clamps to 0.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP, 0, maxScroll());
        return true;
    }

    @Override
    public void onClose() {
        closeScreen();
    }

    private void closeScreen() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // RpgGuiTheme.drawDim owns the single overlay fill used by this modal.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, contentX, contentY, contentWidth, visibleHeight);
        // Widgets, here the close button, are drawn over the panel and inset.
        super.render(graphics, mouseX, mouseY, partialTick);

        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                font,
                title.getString(),
                width / 2,
                panelTop + 10,
                Math.max(1, panelWidth - 36),
                -11654
        );
        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                font,
                "Quests ativas, prontas para entregar e progresso atual",
                width / 2,
                panelTop + 29,
                Math.max(1, panelWidth - 30),
                -4677526
        );

        drawJournal(graphics);
        drawScrollbar(graphics);
    }

    private void drawJournal(GuiGraphics graphics) {
        int x = contentX + 8;
        // Text starts 8 pixels inside the inset and is shifted up by the scroll offset; the
        // scissor below hides rows outside the inset.
        int y = contentY + 8 - scrollOffset;
        // Must match the wrap width in measureContentHeight, or the scroll range would not fit the
        // drawn text.
        int width = Math.max(1, contentWidth - 20);
        List<String> lines = QuestJournalClientState.lines();
        graphics.enableScissor(contentX + 1, contentY + 1, contentX + contentWidth - 1, contentY + visibleHeight - 1);

        for (String line : lines) {
            // Blank lines are not drawn; they add a 6-pixel gap, the same amount counted in
            // measureContentHeight.
            if (line.isBlank()) {
                y += 6;
                continue;
            }

            int color;
            // The first matching prefix wins; indented bullet or dash lines get their own color,
            // and any other line gets the default color.
            if (line.startsWith("[ATIVA]")) {
                color = -7347320;
            } else if (line.startsWith("[ENTREGAR]")) {
                color = -4752853;
            } else if (line.startsWith("[EXPIRADA]")) {
                color = -30086;
            } else if (line.startsWith("  •") || line.startsWith("  -")) {
                color = -790297;
            } else {
                color = -4677526;
            }

            // drawWrapped returns the y below what it drew, so each line starts where the previous
            // one ended.
            y = RpgGuiTheme.drawWrapped(graphics, font, Component.literal(line), x, y, width, color, LINE_HEIGHT, 99);
        }

        graphics.disableScissor();
    }

    private int measureContentHeight() {
        int width = Math.max(1, contentWidth - 20);
        // 16 covers the 8-pixel top offset used in drawJournal plus 8 pixels below the last line.
        int total = 16;
        for (String line : QuestJournalClientState.lines()) {
            if (line.isBlank()) {
                total += 6;
            } else {
                // A non-blank line counts at least one row even if split returns none; a line
                // wrapping to 3 rows adds 33 pixels.
                total += Math.max(LINE_HEIGHT, font.split(Component.literal(line), width).size() * LINE_HEIGHT);
            }
        }
        return total;
    }

    private int maxScroll() {
        // Zero when the content fits, which pins the offset at 0.
        return Math.max(0, contentHeight - visibleHeight);
    }

    private void drawScrollbar(GuiGraphics graphics) {
        RpgGuiTheme.drawScrollbar(graphics, contentX, contentY, contentWidth, visibleHeight, scrollOffset, maxScroll(), contentHeight);
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Edges count as inside.
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the journal is open.
        return false;
    }
}
