/*
 * Shows a fixed, scrollable list of attribute explanations over a dimmed background, and returns
 * to the screen that opened it when closed. init() sizes a centred panel to the window and works
 * out the content area, the total text height and the scroll limit. mouseScrolled moves the offset
 * within that limit. render draws the panel, then the seven text blocks shifted by the offset and
 * clipped to the content area, then the scrollbar. The layout fields are only set in init(), which
 * runs when the screen opens or is resized.
 */
package net.valmera.client.profile;

import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class AttributeInfoScreen extends Screen {
    /**
     * Upper bounds for the panel; in smaller windows the panel shrinks so that 8 pixels stay free
     * on each side.
     */
    private static final int MAX_WIDTH = 520;
    private static final int MAX_HEIGHT = 370;

    /**
     * Pixels moved per wheel step, however far the wheel turned.
     */
    private static final int SCROLL_STEP = 22;

    /**
     * Screen restored by onClose().
     */
    private final Screen parent;

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int visibleHeight;

    /**
     * scrollOffset is kept between 0 and maxScroll(); totalHeight is the fixed content height from
     * measureHeight().
     */
    private int scrollOffset;
    private int totalHeight;

    public AttributeInfoScreen(Screen parent) {
        super(Component.literal("Informações dos Atributos"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Subtracting 16 leaves an 8-pixel margin on each side, and Math.max(1, ...) keeps the
        // size positive in tiny windows. For example, a 400-wide window gives a 384-wide panel,
        // and a 1000-wide one is capped at 520.
        panelWidth = Math.min(MAX_WIDTH, Math.max(1, width - 16));
        panelHeight = Math.min(MAX_HEIGHT, Math.max(1, height - 16));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;
        contentLeft = panelLeft + 16;
        // Starting 43 pixels down leaves room for the title at +10 and the subtitle at +28.
        // visibleHeight removes 82 pixels: 43 above plus 39 below, which keeps the text clear of
        // the back button at panelHeight - 28.
        contentTop = panelTop + 43;
        contentWidth = Math.max(1, panelWidth - 32);
        visibleHeight = Math.max(1, panelHeight - 82);
        totalHeight = measureHeight();
        // The offset is clamped again because init runs again on resize, and a taller window can
        // lower maxScroll below the stored offset.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
        addRenderableWidget(Button.builder(Component.literal("Voltar"), button -> onClose())
                .bounds(width / 2 - 60, panelTop + panelHeight - 28, 120, 20).build());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events outside the content area go to the default handling, so only the text
        // region scrolls.
        if (mouseX < contentLeft || mouseX > contentLeft + contentWidth
                || mouseY < contentTop || mouseY > contentTop + visibleHeight) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        // Only the sign of scrollY is used, and scrolling up (positive) lowers the offset. For
        // example, with an offset of 30 and a maximum of 100, one step down gives 52; one step up
        // from 10 clamps to 0.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP, 0, maxScroll());
        return true;
    }

    @Override
    public void onClose() {
        // With no client instance nothing happens and the screen stays open.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Left empty so the default background is not drawn; render() draws its own dim layer instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, contentLeft, contentTop, contentWidth, visibleHeight);
        // Called after the panel is drawn so the back button appears on top of it.
        super.render(graphics, mouseX, mouseY, partialTick);

        RpgGuiTheme.drawCenteredEllipsized(graphics, font, title.getString(), width / 2, panelTop + 10, panelWidth - 36, -11654);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Efeitos reais usados no cálculo do personagem", width / 2, panelTop + 28, panelWidth - 36, -4677526);

        int x = contentLeft + 8;
        // Subtracting scrollOffset moves every block up; the scissor below cuts off whatever
        // leaves the inset.
        int y = contentTop + 8 - scrollOffset;
        // This local width hides the screen's width. Taking 20 off contentWidth leaves 8 pixels
        // left and 12 pixels right of the blocks.
        int width = contentWidth - 20;

        // Clips to one pixel inside the inset so scrolled blocks never draw outside it.
        graphics.enableScissor(contentLeft + 1, contentTop + 1, contentLeft + contentWidth - 1, contentTop + visibleHeight - 1);
        y = block(graphics, "Nível", "Cada nível concede 5 pontos. O custo de XP cresce 20% por nível. O dano de nível tem limite para não destruir o equilíbrio.", x, y, width);
        y = block(graphics, "Força", "Aumenta dano físico e impacto. É o atributo principal de lutadores e parte do poder do guerreiro.", x, y, width);
        y = block(graphics, "Destreza", "Aumenta velocidade de ataque e movimento. Também favorece arqueiros, goblins e estilos evasivos.", x, y, width);
        y = block(graphics, "Saúde", "Aumenta a vida máxima. Classes resistentes recebem mais valor desse atributo.", x, y, width);
        y = block(graphics, "Defesa", "Aumenta armadura e resistência de armadura. Reduz a vulnerabilidade a ataques físicos.", x, y, width);
        y = block(graphics, "Estamina", "Aumenta a reserva usada em corrida, defesa, dash, salto carregado e outras ações físicas.", x, y, width);
        // The return value is dropped because no block follows this one.
        block(graphics, "Inteligência", "Cada ponto concede +2 de mana máxima, +2% de spell power e melhora o multiplicador de experiência recebida pelo perfil.", x, y, width);
        graphics.disableScissor();

        drawScrollbar(graphics);
    }

    /**
     * Draws a fixed 48-pixel box and returns y advanced by 54, which leaves a 6-pixel gap. The box
     * height does not depend on the text, so longer text does not grow it.
     */
    private int block(GuiGraphics graphics, String title, String text, int x, int y, int width) {
        RpgGuiTheme.drawSoftInset(graphics, x, y, width, 48);
        graphics.drawString(font, Component.literal(title), x + 5, y + 5, -11654);
        RpgGuiTheme.drawWrapped(graphics, font, Component.literal(text), x + 5, y + 17, width - 10, -790297, 10, 3);
        return y + 54;
    }

    /**
     * Must match block(): seven blocks of 54 plus 8 pixels of padding at the top and bottom, 394
     * in all. Adding or removing a block in render() requires changing the 7.
     */
    private int measureHeight() {
        // top padding, seven blocks, bottom padding
        return 8 + 7 * 54 + 8;
    }

    /**
     * Returns zero when all content fits. For example, a full 370-high panel gives visibleHeight
     * 288, so the maximum is 394 - 288 = 106.
     */
    private int maxScroll() {
        return Math.max(0, totalHeight - visibleHeight);
    }

    private void drawScrollbar(GuiGraphics graphics) {
        RpgGuiTheme.drawScrollbar(graphics, contentLeft, contentTop, contentWidth, visibleHeight, scrollOffset, maxScroll(), totalHeight);
    }
}
