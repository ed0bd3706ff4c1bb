/*
 * Shows a scrollable, read-only description of one player class with a back button to the parent
 * screen. The sections cover description, weapons, bonuses, limitations, mage elements for the
 * mage class, and starting stats. init lays out the panel and sets contentHeight via
 * measureContent, which has to follow drawContent's spacing so that maxScroll and the scrollbar
 * fit what is drawn. Wheel input over the text area moves scrollOffset in fixed steps. render then
 * draws the panel, headings, clipped content and scrollbar from the cached layout fields.
 */
package net.valmera.client.screen.classselect;

import java.util.List;

import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.client.ui.RpgGuiTheme;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class ClassDescriptionScreen extends Screen {
    private static final int MAX_PANEL_WIDTH = 520;
    private static final int MAX_PANEL_HEIGHT = 400;
    /**
     * This many pixels are moved per wheel notch, whatever the scroll magnitude.
     */
    private static final int SCROLL_STEP = 20;
    /**
     * Drawing and measuring share this line height, so both produce the same wrapped heights.
     */
    private static final int LINE_HEIGHT = 11;

    private final Screen parent;
    private final PlayerClassType classType;
    /**
     * Stored trimmed and never null. The pair is only shown for the mage class, and only when it
     * passes the distinct-and-valid check.
     */
    private final String mageSchoolOne;
    private final String mageSchoolTwo;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int visibleHeight;
    private int contentHeight;
    /**
     * Survives repeated init calls, such as on resize, where it is clamped back into 0..maxScroll.
     */
    private int scrollOffset;

    public ClassDescriptionScreen(Screen parent, PlayerClassType classType) {
        // Empty school names make the mage section report that no elements have been chosen.
        this(parent, classType, "", "");
    }

    public ClassDescriptionScreen(Screen parent, PlayerClassType classType, String mageSchoolOne, String mageSchoolTwo) {
        super(Component.literal("Informações da Classe"));
        this.parent = parent;
        // A null class falls back to GUERREIRO, so the switch helpers and displayName always
        // receive a value.
        this.classType = classType == null ? PlayerClassType.GUERREIRO : classType;
        this.mageSchoolOne = mageSchoolOne == null ? "" : mageSchoolOne.trim();
        this.mageSchoolTwo = mageSchoolTwo == null ? "" : mageSchoolTwo.trim();
    }

    @Override
    protected void init() {
        // The panel fills the window minus 8 pixels per side, capped at 520 by 400 and never below
        // 1. For example, a 400-wide window gives a 384-wide panel centered at left 8.
        this.panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, this.width - 16));
        this.panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, this.height - 16));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;
        this.contentX = this.panelLeft + 16;
        this.contentY = this.panelTop + 40;
        this.contentWidth = Math.max(1, this.panelWidth - 32);
        // 78 pixels are reserved: 40 above the content for the two headings, and 38 below for
        // padding and the back button.
        this.visibleHeight = Math.max(1, this.panelHeight - 78);
        // This must run after contentWidth is set, because the wrap width is derived from it.
        this.contentHeight = measureContent();
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, maxScroll());
        // Width is the panel width minus 40, held between 80 and 140. The button is centered
        // horizontally, 28 pixels above the panel's bottom edge.
        int buttonWidth = Math.min(140, Math.max(80, this.panelWidth - 40));
        addRenderableWidget(Button.builder(Component.literal("Voltar"), button -> closeScreen())
            .bounds(this.width / 2 - buttonWidth / 2, this.panelTop + this.panelHeight - 28, buttonWidth, 20)
            .build());
    }

    @Override
    public void onClose() {
        closeScreen();
    }

    private void closeScreen() {
        // Without an attached client there is no screen to return to, so closing does nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel events outside the visible text rectangle fall through to default handling, so
        // text scrolls only while the pointer is over it.
        if (mouseX < this.contentX || mouseX > this.contentX + this.contentWidth
            || mouseY < this.contentY || mouseY > this.contentY + this.visibleHeight) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Only the sign of scrollY counts: a positive value subtracts 20 and moves toward the top.
        // For example, an offset of 10 scrolled up gives -10, which is clamped to 0.
        this.scrollOffset = Mth.clamp(this.scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP, 0, maxScroll());
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Não renderiza o background padrão do jogo.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dim overlay replaces the suppressed default background. The panel and inset are
        // drawn before super.render so the back button appears above them.
        RpgGuiTheme.drawDim(graphics, this.width, this.height);
        RpgGuiTheme.drawPanel(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);
        RpgGuiTheme.drawInset(graphics, this.contentX, this.contentY, this.contentWidth, this.visibleHeight);
        super.render(graphics, mouseX, mouseY, partialTick);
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
            this.classType.displayName(),
            this.width / 2,
            this.panelTop + 27,
            Math.max(1, this.panelWidth - 30),
            -4752853
        );
        // Content and scrollbar are drawn last, over the widgets and headings.
        drawContent(graphics);
        RpgGuiTheme.drawScrollbar(
            graphics,
            this.contentX,
            this.contentY,
            this.contentWidth,
            this.visibleHeight,
            this.scrollOffset,
            maxScroll(),
            this.contentHeight
        );
    }

    private void drawContent(GuiGraphics graphics) {
        int x = this.contentX + 12;
        // Starting y is lifted by scrollOffset. The scissor clip hides whatever moves out of the
        // inset.
        int y = this.contentY + 12 - this.scrollOffset;
        // Text width leaves 12 pixels of padding on each side plus 5 for the scrollbar.
        // measureContent uses the same formula so the wrapping matches.
        int width = Math.max(1, this.contentWidth - 24 - 5);
        // The clip sits one pixel inside the inset so its border stays visible, and it is released
        // at the end of this method.
        graphics.enableScissor(
            this.contentX + 1,
            this.contentY + 1,
            this.contentX + this.contentWidth - 1,
            this.contentY + this.visibleHeight - 1
        );

        // Each section returns the y just below itself, which becomes the top of the next section.
        y = drawSection(graphics, "Descrição", List.of(this.classType.description()), x, y, width, -790297, false);
        y = drawSection(
            graphics,
            "Armas e equipamentos válidos",
            weaponLines(this.classType),
            x,
            y,
            width,
            -4752853,
            true
        );
        y = drawSection(
            graphics,
            "Bônus e mecânicas",
            bonusLines(this.classType),
            x,
            y,
            width,
            -7347320,
            true
        );
        y = drawSection(
            graphics,
            "Limitações",
            limitationLines(this.classType),
            x,
            y,
            width,
            -30086,
            true
        );

        if (this.classType == PlayerClassType.MAGO) {
            // The school names are shown only when both pass MageSchool's check. Otherwise a
            // placeholder phrase is used.
            String schools = MageSchool.areDistinctAndValid(this.mageSchoolOne, this.mageSchoolTwo)
                ? this.mageSchoolOne + " e " + this.mageSchoolTwo
                : "ainda não escolhidos";
            y = drawSection(
                graphics,
                "Elementos principais",
                List.of(
                    "Elementos atuais: " + schools + ".",
                    "Cada elemento principal recebe +30% de spell power, -15% de conjuração e -15% de recarga.",
                    "Escolas não selecionadas recebem -50% de spell power, +50% de conjuração e +50% de recarga."
                ),
                x,
                y,
                width,
                -4752853,
                true
            );
        }

        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Atributos iniciais", x, y, width);
        // This matches the 17 pixels counted for the stats title in measureContent.
        y += 17;
        drawStats(graphics, x, y, width);
        graphics.disableScissor();
    }

    /**
     * Draws a title, then each line wrapped at LINE_HEIGHT, with an optional bullet prefix. It
     * returns y after a 6-pixel gap. measureSection mirrors the same 16 plus lines plus 6 layout.
     */
    private int drawSection(GuiGraphics graphics, String title, List<String> lines, int x, int y, int width, int color, boolean bullets) {
        RpgGuiTheme.drawSectionTitle(graphics, this.font, title, x, y, width);
        y += 16;
        for (String line : lines) {
            String text = bullets ? "- " + line : line;
            y = RpgGuiTheme.drawWrapped(graphics, this.font, Component.literal(text), x, y, width, color, LINE_HEIGHT, 99);
        }
        return y + 6;
    }

    private void drawStats(GuiGraphics graphics, int x, int y, int width) {
        // Stats are looked up by the class display name. Health is fixed at 10 for every class and
        // is not read from the stats.
        PlayerProfileData.ClassStats stats = PlayerProfileData.statsForClass(this.classType.displayName());
        int gap = 4;
        // Two columns split the width after a 4-pixel gap. For example, width 455 gives 225-pixel
        // cards, with the right column starting at x + 229.
        int cardWidth = Math.max(1, (width - gap) / 2);
        int rightX = x + cardWidth + gap;
        int cardHeight = 36;
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Força", stats.strength(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Destreza", stats.dexterity(), rightX, y, cardWidth, cardHeight);
        y += cardHeight + gap;
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Saúde", 10, x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Defesa", stats.defense(), rightX, y, cardWidth, cardHeight);
        y += cardHeight + gap;
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Estamina", stats.stamina(), x, y, cardWidth, cardHeight);
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, "Inteligência", stats.intelligence(), rightX, y, cardWidth, cardHeight);
    }

    /**
     * Rebuilds drawContent's vertical layout without drawing, adding 12 pixels of padding at the
     * top and bottom.
     */
    private int measureContent() {
        int width = Math.max(1, this.contentWidth - 24 - 5);
        int height = 12;
        height += measureSection(List.of(this.classType.description()), width, false);
        height += measureSection(weaponLines(this.classType), width, true);
        height += measureSection(bonusLines(this.classType), width, true);
        height += measureSection(limitationLines(this.classType), width, true);
        if (this.classType == PlayerClassType.MAGO) {
            height += measureSection(List.of(
                "Elementos atuais e regras de afinidade elemental.",
                "Bônus nas duas escolas principais e penalidade nas demais."
            ), width, true);
        }
        // The stats block is 17 for its title, three rows of 36-pixel cards and two 4-pixel gaps,
        // 133 in total.
        height += 17 + 36 * 3 + 4 * 2;
        return height + 12;
    }

    private int measureSection(List<String> lines, int width, boolean bullets) {
        int result = 16;
        for (String line : lines) {
            result += RpgGuiTheme.wrappedHeight(this.font, bullets ? "- " + line : line, width, LINE_HEIGHT);
        }
        return result + 6;
    }

    private int maxScroll() {
        // The extra 8 pixels let the last lines scroll a little past the bottom. For example,
        // content 300 high in a 280 view allows 28 pixels of scroll. Content at least 8 pixels
        // shorter than the view gives 0.
        return Math.max(0, this.contentHeight - this.visibleHeight + 8);
    }

    /**
     * The switch has no default, so it must name every class constant to compile.
     */
    private static List<String> weaponLines(PlayerClassType type) {
        return switch (type) {
            case GUERREIRO -> List.of("Espadas comuns", "Lanças", "Machados", "Katanas, tantos, wakizashis e nodachis não ativam o bônus.");
            case MAGO -> List.of("Cajados", "Varinhas", "Grimórios e spellbooks", "Catalisadores compatíveis com Iron's Spells.");
            case ARQUEIRO -> List.of("Arcos", "Bestas", "O bônus só funciona nos projéteis disparados por essas armas.");
            case ASSASSINO -> List.of("Adagas", "Katanas", "Tantos", "Sais", "Wakizashis.");
            case PALADINO -> List.of("Espadas comuns", "Lanças", "Machados", "Katanas e armas orientais não contam.");
            case NECROMANTE -> List.of("Foices", "Grimórios e cajados necromânticos como catalisadores.");
            case CLERIGO -> List.of("Maças", "Cajados sagrados", "Escudos", "Frascos e estações de poções.");
            case BARBARO -> List.of("Machados pesados", "Martelos", "Clavas", "Espadões.");
            case DRUIDA -> List.of("Cajados", "Varinhas", "Totens", "Foices leves.");
            case LUTADOR -> List.of("Luvas", "Manoplas", "Soqueiras", "Cestus", "Armas de punho.");
            case BARDO -> List.of("Instrumentos", "Rapieiras", "Adagas.");
            case BRUXO -> List.of("Grimórios", "Varinhas", "Cajados.");
            case CACADOR -> List.of("Arcos", "Bestas", "Lanças.");
            case LADINO -> List.of("Adagas", "Rapieiras", "Espadas curtas.");
            case TANKER -> List.of("Escudos", "Armaduras pesadas", "Armas defensivas de uma mão.");
        };
    }

    private static List<String> bonusLines(PlayerClassType type) {
        // Like weaponLines, every class needs its own case here.
        return switch (type) {
            case GUERREIRO -> List.of("+15% de dano físico enquanto segura uma arma válida.");
            case MAGO -> List.of("+150 de mana máxima.", "+15% de regeneração de mana.", "Afinidade com exatamente dois elementos principais.");
            case ARQUEIRO -> List.of("+15% de dano de flecha.", "+15% de velocidade das flechas.");
            case ASSASSINO -> List.of("+15% de velocidade de ataque.", "+15% de movimento.", "+15% de dano crítico.");
            case PALADINO -> List.of("Smite V funcional com arma válida.", "+15% de dano contra mortos-vivos, demônios e vampiros.");
            case NECROMANTE -> List.of("Mortos-vivos ficam pacíficos.", "Foices coletam almas de mortos-vivos.", "Almas invocam aliados por 1 minuto; limite 4 e custo 40 de mana.");
            case CLERIGO -> List.of("Poções fabricadas duram o dobro.", "Efeitos positivos principais recebem +20% de potência.");
            case BARBARO -> List.of("+25% de dano e repulsão com arma válida.", "O dano aumenta conforme a vida é perdida.");
            case DRUIDA -> List.of("+20% de poder de Natureza.", "Animais não atacam primeiro.");
            case LUTADOR -> List.of("+30% de dano com armas de punho.", "+30% de velocidade de ataque com armas de punho.");
            case BARDO -> List.of("+15% de velocidade de ataque.", "+15% de movimento com arma válida.");
            case BRUXO -> List.of("+25% de poder de Sangue e Ender.", "+75 de mana com catalisador válido.");
            case CACADOR -> List.of("+15% de dano contra criaturas e monstros.", "+10% de velocidade de projétil.");
            case LADINO -> List.of("+15% de velocidade de ataque.", "+25% de dano ao atacar pelas costas.");
            case TANKER -> List.of("+30% de armadura.", "Cada ponto de armadura concede 1 coração.", "Escudos não podem ser desabilitados.");
        };
    }

    private static List<String> limitationLines(PlayerClassType type) {
        // Only four classes have their own limitations. Every other class gets the shared line
        // about weapon-linked bonuses.
        return switch (type) {
            case MAGO -> List.of("Escolas não principais recebem penalidade de 50%.", "A seleção exige dois elementos diferentes.");
            case NECROMANTE -> List.of("A coleta exige matar o morto-vivo com uma foice.", "Invocações gastam mana e respeitam o limite de aliados.");
            case CLERIGO -> List.of("Os bônus afetam apenas poções fabricadas pelo Clérigo.");
            case TANKER -> List.of("A classe prioriza defesa e possui baixa mobilidade e inteligência iniciais.");
            default -> List.of("Bônus ligados a armas só funcionam com os tipos listados acima.");
        };
    }
}
