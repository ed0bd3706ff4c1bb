/*
 * Draws a non-pausing character status modal with two scrollable columns: profile data on the left
 * and the six attributes on the right. It reads the profile from ProfileClientState on every frame
 * and every click. init computes the panel and column geometry. render draws everything and, along
 * the way, stores where the info icons and stat plus icons were placed; mouseClicked and the hover
 * sound then hit-test against those spots, so clicks always use the positions of the last drawn
 * frame. Clicks open the race, class or quest journal screens with this one as parent, toggle a
 * technical attribute view, or send an AllocateProfileStatPacket, and no stat is changed locally.
 */
package net.valmera.client.profile;

import java.lang.reflect.Method;
import java.util.Locale;

import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.client.screen.classselect.ClassDescriptionScreen;
import net.valmera.client.screen.race.RaceDescriptionScreen;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.profile.AllocateProfileStatPacket;
import net.valmera.network.packet.profile.RequestQuestJournalPacket;
import net.valmera.profile.PlayerGender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PlayerProfileInfoScreen extends Screen {
    /**
     * Caps on the panel size; init shrinks the panel to the screen minus an 8px margin on each
     * side when the window is smaller.
     */
    private static final int MAX_PANEL_WIDTH = 560;
    private static final int MAX_PANEL_HEIGHT = 390;
    private static final int INFO_SIZE = 16;
    private static final int QUEST_BUTTON_SIZE = 16;
    private static final int QUEST_ICON_SIZE = 16;
    private static final int QUEST_TEXTURE_SIZE = 16;
    private static final int PLUS_SIZE = 16;
    private static final int PLUS_TEXTURE_SIZE = 16;
    /**
     * Pixels moved per wheel notch whatever the delta's size, since mouseScrolled only uses the
     * delta's sign.
     */
    private static final int SCROLL_STEP = 20;
    /**
     * Gap between the two columns, also used as the text indent inside each column.
     */
    private static final int SECTION_GAP = 8;
    private static final ResourceLocation QUEST_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/gui/quest_journal_button.png");
    private static final ResourceLocation PLUS_ON = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/gui/plus_true.png");
    private static final ResourceLocation PLUS_OFF = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/gui/plus_false.png");
    private static final ResourceLocation INFO_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera",
            "textures/gui/info_button.png");

    /**
     * One hitbox per attribute card, in the same order as the cards drawAttributeColumn draws; the
     * ids are what allocatePoint sends. Their positions stay zero until the first render.
     */
    private final StatHitbox[] statHitboxes = {
            new StatHitbox("strength"), new StatHitbox("dexterity"), new StatHitbox("health"),
            new StatHitbox("defense"), new StatHitbox("stamina"), new StatHitbox("intelligence")
    };

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int contentHeight;
    private int leftX;
    private int leftWidth;
    private int rightX;
    private int rightWidth;
    /**
     * Scroll offsets in pixels, kept between 0 and the matching max...Scroll value; drawing
     * subtracts them from each column's start y.
     */
    private int leftScroll;
    private int rightScroll;
    /**
     * Fixed content heights, not measured from what is drawn; the scroll limits are derived from
     * them, so they must be raised if rows are added.
     */
    private int leftContentHeight;
    private int rightContentHeight;
    /**
     * Reset at the start of each render and set by drawStatCard when a card is under the mouse.
     */
    private Component hoveredStatTooltip = Component.empty();
    private int questX;
    private int questY;
    /**
     * Info icon positions, written while the columns are drawn and read by the click, tooltip and
     * hover-sound code.
     */
    private int raceInfoX;
    private int raceInfoY;
    private int classInfoX;
    private int classInfoY;
    private int attributeInfoX;
    private int attributeInfoY;
    /**
     * When true, the attribute column shows fixed bonus text instead of the stat cards, and stat
     * clicks are ignored.
     */
    private boolean showTechnicalAttributeInfo;
    /**
     * Key of the control under the mouse on the previous frame, or empty for none; the comparison
     * makes the hover sound play once per entry.
     */
    private String hoveredManualControl = "";

    public PlayerProfileInfoScreen() {
        super(Component.literal("Status do Personagem"));
    }

    @Override
    protected void init() {
        // Worked example at 854x480: panel 560x390 at (147,45), contentTop 93, contentHeight 302.
        // The Math.max(1, ...) guards keep sizes positive on tiny windows.
        panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, width - 16));
        panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, height - 16));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;

        // The header takes 48px above the columns and 40px below is left for the close button,
        // hence panelHeight - 88.
        contentTop = panelTop + 48;
        contentHeight = Math.max(1, panelHeight - 88);

        int innerX = panelLeft + 12;
        int innerWidth = Math.max(1, panelWidth - 24);
        int columnsWidth = Math.max(2, innerWidth - SECTION_GAP);
        // A coluna de perfil ocupa 56% da largura; a de atributos fica com o restante.
        leftWidth = Math.max(1, columnsWidth * 56 / 100);
        // With a 560px panel: innerWidth 536, columnsWidth 528, leftWidth 295 (29568 / 100
        // truncated), rightWidth 233, and rightX lies 303px right of leftX.
        rightWidth = Math.max(1, columnsWidth - leftWidth);
        leftX = innerX;
        rightX = leftX + leftWidth + SECTION_GAP;

        questX = panelLeft + 12;
        questY = panelTop + 8;

        // init runs again when the window is resized, so the kept scroll offsets are clamped to
        // the new limits. At 854x480 the left limit is 420 - 302 = 118 and the right one is 0,
        // because 290 fits.
        leftContentHeight = 420;
        rightContentHeight = 290;
        leftScroll = Mth.clamp(leftScroll, 0, maxLeftScroll());
        rightScroll = Mth.clamp(rightScroll, 0, maxRightScroll());

        // The vanilla button is fully transparent and only handles the click; drawCloseButton
        // paints its look at the same 110x20 bounds, so both must change together.
        Button closeButton = Button.builder(Component.empty(), button -> closeScreen())
                .bounds(width / 2 - 55, panelTop + panelHeight - 29, 110, 20)
                .build();
        closeButton.setAlpha(0.0F);
        addRenderableWidget(closeButton);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Any notch moves 20px; a positive delta means scrolling toward the top, hence the
        // subtraction below.
        int amount = (int) Math.signum(scrollY) * SCROLL_STEP;

        // Only the column under the cursor scrolls; outside both columns the event falls through
        // to the base screen.
        if (isInside(mouseX, mouseY, leftX, contentTop, leftWidth, contentHeight)) {
            leftScroll = Mth.clamp(leftScroll - amount, 0, maxLeftScroll());
            return true;
        }

        if (isInside(mouseX, mouseY, rightX, contentTop, rightWidth, contentHeight)) {
            rightScroll = Mth.clamp(rightScroll - amount, 0, maxRightScroll());
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The quest icon sits in the header, outside both columns, so no column bounds are checked
        // for it.
        if (isInside(mouseX, mouseY, questX, questY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            UiSoundHelper.playClick();
            openQuestJournal();
            return true;
        }

        // The column check matters because info icon coordinates are kept even when scrolling
        // moves an icon outside the clipped area; without it a hidden icon above or below the
        // column could still be clicked.
        if (isInside(mouseX, mouseY, leftX, contentTop, leftWidth, contentHeight)
                && isInside(mouseX, mouseY, raceInfoX, raceInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            UiSoundHelper.playClick();
            PlayerProfileData profile = ProfileClientState.getCurrentProfile();

            if (minecraft != null) {
                // This screen is passed as parent, together with the race and the effective hybrid
                // primary and secondary races.
                minecraft.setScreen(new RaceDescriptionScreen(
                        this,
                        profile.race(),
                        profile.effectiveHybridPrimaryRace(),
                        profile.effectiveHybridSecondaryRace()
                ));
            }

            return true;
        }

        if (isInside(mouseX, mouseY, leftX, contentTop, leftWidth, contentHeight)
                && isInside(mouseX, mouseY, classInfoX, classInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            UiSoundHelper.playClick();
            PlayerProfileData profile = ProfileClientState.getCurrentProfile();
            // An unknown class name yields null, and the description screen then opens on
            // GUERREIRO.
            PlayerClassType classType = PlayerClassType.fromName(profile.characterClass());

            if (minecraft != null) {
                minecraft.setScreen(new ClassDescriptionScreen(
                        this,
                        classType == null ? PlayerClassType.GUERREIRO : classType,
                        profile.mageSchoolOne(),
                        profile.mageSchoolTwo()
                ));
            }

            return true;
        }

        if (isInside(mouseX, mouseY, rightX, contentTop, rightWidth, contentHeight)
                && isInside(mouseX, mouseY, attributeInfoX, attributeInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            UiSoundHelper.playClick();
            // The card list is swapped for the text list on the next render; the column's scroll
            // offset is left unchanged.
            showTechnicalAttributeInfo = !showTechnicalAttributeInfo;
            return true;
        }

        PlayerProfileData profile = ProfileClientState.getCurrentProfile();

        // The hitboxes keep their last drawn positions while the text view is shown, so the view
        // flag is checked; points must also be above zero, matching the enabled plus icon.
        if (!showTechnicalAttributeInfo && profile.points() > 0
                && isInside(mouseX, mouseY, rightX, contentTop, rightWidth, contentHeight)) {
            for (StatHitbox hitbox : statHitboxes) {
                if (isInside(mouseX, mouseY, hitbox.x, hitbox.y, hitbox.size, hitbox.size)) {
                    UiSoundHelper.playConfirm();
                    allocatePoint(hitbox.statId);
                    return true;
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Sends only the stat id and changes nothing here, so the shown value only moves once the
     * client profile state is updated. Without a connection it plays the error sound instead.
     */
    private void allocatePoint(String statId) {
        Minecraft minecraft = this.minecraft;
        if (minecraft == null || minecraft.getConnection() == null) {
            UiSoundHelper.playError();
            return;
        }
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new AllocateProfileStatPacket(statId)));
    }

    /**
     * Escape and the close button both clear the screen entirely instead of returning anywhere.
     */
    @Override
    public void onClose() {
        closeScreen();
    }

    private void closeScreen() {
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Mantem o mundo visivel atras do modal.
    }

    /**
     * Order matters: dim, panel and column insets first, then widgets, then custom content on top,
     * and the tooltip last so nothing covers it.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Cleared every frame because drawStatCard only sets it when hovered; without this a
        // tooltip would remain after the mouse leaves.
        hoveredStatTooltip = Component.empty();
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, leftX, contentTop, leftWidth, contentHeight);
        RpgGuiTheme.drawInset(graphics, rightX, contentTop, rightWidth, contentHeight);

        super.render(graphics, mouseX, mouseY, partialTick);

        // The profile is read once per frame and handed to every draw step so they all show the
        // same snapshot.
        PlayerProfileData profile = ProfileClientState.getCurrentProfile();

        drawHeader(graphics, profile);
        drawQuestButton(graphics, mouseX, mouseY);
        drawProfileColumn(graphics, profile);
        drawAttributeColumn(graphics, profile, mouseX, mouseY);
        drawCloseButton(graphics, mouseX, mouseY);
        // Runs after the columns are drawn so it tests the positions set on this same frame.
        updateManualHoverSound(mouseX, mouseY);
        drawScrollbar(graphics, leftX, leftWidth, leftScroll, maxLeftScroll(), leftContentHeight);
        drawScrollbar(graphics, rightX, rightWidth, rightScroll, maxRightScroll(), rightContentHeight);

        // Icon tooltips take priority; a stat card tooltip only shows when no icon is hovered.
        Component tooltip = hoveredManualTooltip(mouseX, mouseY, profile);

        if (tooltip.getString().isBlank()) {
            tooltip = hoveredStatTooltip;
        }

        if (!tooltip.getString().isBlank()) {
            graphics.renderTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    /**
     * Tests the controls in the same order as updateManualHoverSound and returns the first match;
     * an empty component means nothing is hovered.
     */
    private Component hoveredManualTooltip(int mouseX, int mouseY, PlayerProfileData profile) {
        if (isInside(mouseX, mouseY, questX, questY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            return Component.literal("Abrir histórico de quests");
        }

        if (isInside(mouseX, mouseY, raceInfoX, raceInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            return Component.literal("Ver detalhes completos da raça");
        }

        if (isInside(mouseX, mouseY, classInfoX, classInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            return Component.literal("Ver detalhes completos da classe");
        }

        if (isInside(mouseX, mouseY, attributeInfoX, attributeInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            return Component.literal(showTechnicalAttributeInfo
                    ? "Voltar para os atributos"
                    : "Ver detalhes técnicos dos atributos");
        }

        return Component.empty();
    }

    /**
     * The title is ellipsized to the panel width minus 60 and the status line below it to minus
     * 44, both centered on the screen.
     */
    private void drawHeader(GuiGraphics graphics, PlayerProfileData profile) {
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, title.getString(), width / 2, panelTop + 10,
                Math.max(1, panelWidth - 60), 0xFFFFD27A);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, profile.statusText(), width / 2, panelTop + 30,
                Math.max(1, panelWidth - 44), 0xFFB8A06A);
    }

    /**
     * Builds a key for the control under the mouse with the same priority as the tooltips, and
     * plays the hover sound only when the key is non-empty and differs from the previous frame's.
     * Moving onto empty space is silent, and returning to the same control plays again.
     */
    private void updateManualHoverSound(int mouseX, int mouseY) {
        String current = "";

        if (isInside(mouseX, mouseY, questX, questY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            current = "quest";
        } else if (isInside(mouseX, mouseY, raceInfoX, raceInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            current = "race_info";
        } else if (isInside(mouseX, mouseY, classInfoX, classInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            current = "class_info";
        } else if (isInside(mouseX, mouseY, attributeInfoX, attributeInfoY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE)) {
            current = "attribute_info";
        } else if (!showTechnicalAttributeInfo) {
            for (StatHitbox hitbox : statHitboxes) {
                if (isInside(mouseX, mouseY, hitbox.x, hitbox.y, hitbox.size, hitbox.size)) {
                    current = "stat_" + hitbox.statId;
                    break;
                }
            }
        }

        if (!current.isEmpty() && !current.equals(hoveredManualControl)) {
            UiSoundHelper.playHover();
        }

        hoveredManualControl = current;
    }

    /**
     * Draws the whole 16x16 texture at the header spot that mouseClicked and the tooltip test.
     */
    private void drawQuestButton(GuiGraphics graphics, int mouseX, int mouseY) {
        isInside(mouseX, mouseY, questX, questY, QUEST_BUTTON_SIZE, QUEST_BUTTON_SIZE);
        int x = questX;
        int y = questY;

        graphics.blit(
                QUEST_TEXTURE,
                x,
                y,
                QUEST_ICON_SIZE,
                QUEST_ICON_SIZE,
                0.0F,
                0.0F,
                QUEST_TEXTURE_SIZE,
                QUEST_TEXTURE_SIZE,
                QUEST_TEXTURE_SIZE,
                QUEST_TEXTURE_SIZE
        );
    }

    /**
     * The journal request goes out before the screen opens; without a connection the journal still
     * opens but nothing is requested. The journal receives this screen as its parent.
     */
    private void openQuestJournal() {
        Minecraft minecraft = this.minecraft;
        if (minecraft == null) {
            return;
        }

        if (minecraft.getConnection() != null) {
            minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new RequestQuestJournalPacket()));
        }

        minecraft.setScreen(new QuestJournalScreen(this));
    }

    /**
     * Coordinates repeat the close button bounds from init; the label is centered at x + 55, half
     * of the 110px width.
     */
    private void drawCloseButton(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = width / 2 - 55;
        int y = panelTop + panelHeight - 29;
        isInside(mouseX, mouseY, x, y, 110, 20);

        RpgGuiTheme.drawSoftInset(graphics, x, y, 110, 20);

        graphics.blit(
                INFO_TEXTURE,
                x + 4,
                y + 2,
                0.0F,
                0.0F,
                INFO_SIZE,
                INFO_SIZE,
                INFO_SIZE,
                INFO_SIZE
        );

        graphics.drawCenteredString(font, Component.literal("Fechar"), x + 55, y + 6, 0xFFF3F0E7);
    }

    /**
     * Content starts 7px below the inset top, shifted up by leftScroll; the scissor keeps drawing
     * inside the inset's 1px border, so rows scrolled away are laid out but clipped.
     */
    private void drawProfileColumn(GuiGraphics graphics, PlayerProfileData profile) {
        int x = leftX + SECTION_GAP;
        int y = contentTop + 7 - leftScroll;
        int width = Math.max(1, leftWidth - SECTION_GAP - 10);
        int right = x + width;
        // Values start a third of the way across, held between 50 and 78px; in a 295px column the
        // width is 277, a third is 92, so values start 78px in.
        int valueX = x + Math.min(78, Math.max(50, width / 3));
        graphics.enableScissor(leftX + 1, contentTop + 1, leftX + leftWidth - 1, contentTop + contentHeight - 1);

        RpgGuiTheme.drawSectionTitle(graphics, font, "Perfil", x, y, Math.max(1, width - INFO_SIZE - 4));
        // The race info icon sits at the right end of the section title, whose text is narrowed by
        // the icon width plus 4.
        raceInfoX = x + width - INFO_SIZE;
        raceInfoY = y - 1;
        drawInfo(graphics, raceInfoX, raceInfoY);

        y += 17;
        y = row(graphics, "Nome", safeName(profile.name()), x, valueX, right, y);
        // An age of 0 or below shows as not defined.
        y = row(graphics, "Idade", profile.age() > 0 ? Integer.toString(profile.age()) : "Não definida", x, valueX, right, y);
        y = row(graphics, "Gênero", genderName(profile.gender()), x, valueX, right, y);
        y = row(graphics, "Raça", profile.race().displayName(), x, valueX, right, y);

        int classRowY = y;
        // The class value is narrowed by the icon width plus 4 so it ends before the info icon,
        // drawn 2px above the row.
        y = row(graphics, "Classe", classDisplayName(profile), x, valueX, right - INFO_SIZE - 4, y);
        classInfoX = right - INFO_SIZE;
        classInfoY = classRowY - 2;
        drawInfo(graphics, classInfoX, classInfoY);

        y = row(graphics, "Rank", profile.rank().name(), x, valueX, right, y);
        // The tier badge takes 18px before the next section.
        RpgGuiTheme.drawTierBadge(graphics, font, profile.race().tier(), x, y, width);
        y += 18;

        RpgGuiTheme.drawSectionTitle(graphics, font, "Progressão", x, y, width);
        y += 17;
        y = row(graphics, "Nível", Integer.toString(profile.level()), x, valueX, right, y);
        y = row(graphics, "EXP", profile.currentExperience() + "/" + profile.experienceToNextLevel(), x, valueX, right, y);
        // The bar is 8px high; the extra 13px keep the next row clear of it.
        drawExperienceBar(graphics, profile, x, y, width, 8);
        y += 13;
        y = row(graphics, "Pontos livres", Integer.toString(profile.points()), x, valueX, right, y);
        y = row(graphics, "Pontos gastos", Integer.toString(profile.spentAttributePoints()), x, valueX, right, y);
        // The scissor must be released here, or every later element would be clipped to this
        // column.
        graphics.disableScissor();
    }

    /**
     * Uses the same start, scroll and scissor rules as the profile column; the cards, and so their
     * hitbox positions, are only drawn while the text view is off.
     */
    private void drawAttributeColumn(GuiGraphics graphics, PlayerProfileData profile, int mouseX, int mouseY) {
        int x = rightX + SECTION_GAP;
        int y = contentTop + 7 - rightScroll;
        int width = Math.max(1, rightWidth - SECTION_GAP - 10);
        graphics.enableScissor(rightX + 1, contentTop + 1, rightX + rightWidth - 1, contentTop + contentHeight - 1);

        RpgGuiTheme.drawSectionTitle(graphics, font, "Atributos", x, y, Math.max(1, width - INFO_SIZE - 4));
        attributeInfoX = x + width - INFO_SIZE;
        attributeInfoY = y - 1;
        drawInfo(graphics, attributeInfoX, attributeInfoY);

        y += 18;

        if (showTechnicalAttributeInfo) {
            drawTechnicalAttributeInfo(graphics, x, y, width);
        } else {
            // canAllocate only picks the enabled or disabled plus texture; mouseClicked checks the
            // points again itself.
            boolean canAllocate = profile.points() > 0;
            int cardHeight = 24;
            drawStatCard(graphics, "Força", profile.strength(), canAllocate, x, y, width, cardHeight, statHitboxes[0], mouseX, mouseY);
            // Each card is 24px high with a 5px gap, so the six take 169px from the first card's
            // top.
            y += cardHeight + 5;
            drawStatCard(graphics, "Destreza", profile.dexterity(), canAllocate, x, y, width, cardHeight, statHitboxes[1], mouseX, mouseY);
            y += cardHeight + 5;
            drawStatCard(graphics, "Saúde", profile.health(), canAllocate, x, y, width, cardHeight, statHitboxes[2], mouseX, mouseY);
            y += cardHeight + 5;
            drawStatCard(graphics, "Defesa", profile.defense(), canAllocate, x, y, width, cardHeight, statHitboxes[3], mouseX, mouseY);
            y += cardHeight + 5;
            drawStatCard(graphics, "Estamina", profile.stamina(), canAllocate, x, y, width, cardHeight, statHitboxes[4], mouseX, mouseY);
            y += cardHeight + 5;
            drawStatCard(graphics, "Inteligência", profile.intelligence(), canAllocate, x, y, width, cardHeight, statHitboxes[5], mouseX, mouseY);
        }
        graphics.disableScissor();
    }

    /**
     * Each line gets a 16px inset at an 18px step and is ellipsized to the width minus 8, so long
     * lines are cut rather than wrapped.
     */
    private void drawTechnicalAttributeInfo(GuiGraphics graphics, int x, int y, int width) {
        String[] lines = {
                "10 em qualquer atributo = valores vanilla",
                "Acima de 10: o bônus começa a ser aplicado",
                "Abaixo de 10: -5% por ponto faltante",
                "Força: +0.12 de dano por ponto acima de 10",
                "Destreza: +0.0015 movimento e +0.018 ataque",
                "Saúde: +0.70 de vida máxima por ponto",
                "Defesa: +0.18 armadura e +0.04 resistência",
                "Estamina: +1 de estamina máxima por ponto",
                "Inteligência: +2 mana e +2% spell power"
        };

        int lineHeight = 18;

        for (String line : lines) {
            RpgGuiTheme.drawSoftInset(graphics, x, y, width, 16);
            graphics.drawString(font, Component.literal(RpgGuiTheme.ellipsize(font, line, Math.max(1, width - 8))), x + 4, y + 4, 0xFFF3F0E7, false);
            y += lineHeight;
        }
    }

    /**
     * Lays out from the right: plus icon 5px from the right edge, value right-aligned 5px before
     * it, and the label ellipsized to the space left of the value minus 8.
     */
    private void drawStatCard(GuiGraphics graphics, String label, int value, boolean canAllocate, int x, int y, int width, int height, StatHitbox hitbox, int mouseX, int mouseY) {
        RpgGuiTheme.drawSoftInset(graphics, x, y, width, height);

        String valueText = Integer.toString(value);
        int plusX = x + width - PLUS_SIZE - 5;
        int valueRight = plusX - 5;
        int valueX = valueRight - font.width(valueText);
        graphics.drawString(font, Component.literal(RpgGuiTheme.ellipsize(font, label, Math.max(1, valueX - x - 8))), x + 4, y + 4, 0xFFB8A06A);
        graphics.drawString(font, Component.literal(valueText), valueX, y + 4, 0xFFFFD27A);

        graphics.blit(
                canAllocate ? PLUS_ON : PLUS_OFF,
                plusX,
                y + 4,
                0.0F,
                0.0F,
                PLUS_SIZE,
                PLUS_SIZE,
                PLUS_TEXTURE_SIZE,
                PLUS_TEXTURE_SIZE
        );

        // A area clicavel passa 2px de cada lado do icone.
        hitbox.x = plusX - 2;
        hitbox.y = y + 2;
        // The size is the 16px icon plus both 2px margins; isInside includes both edges, so 21
        // pixels across register.
        hitbox.size = 20;

        // The tooltip covers the whole card, not only the plus icon; if several match, the last
        // card drawn on the frame wins.
        if (isInside(mouseX, mouseY, x, y, width, height)) {
            hoveredStatTooltip = Component.literal(label + ": " + RpgGuiTheme.statDescription(label));
        }
    }

    /**
     * Each row is 13px tall; returning the next y lets callers chain rows.
     */
    private int row(GuiGraphics graphics, String label, String value, int x, int valueX, int rightEdge, int y) {
        RpgGuiTheme.drawLabelValue(graphics, font, label, value, x, valueX, rightEdge, y);
        return y + 13;
    }

    private int wrappedLine(GuiGraphics graphics, String text, int x, int y, int width, int color) {
        return RpgGuiTheme.drawWrapped(graphics, font, Component.literal(text), x, y, width, color, 11, 5);
    }

    private void drawExperienceBar(GuiGraphics graphics, PlayerProfileData profile, int x, int y, int width, int height) {
        RpgGuiTheme.drawTexturedBar(graphics, x, y, width, height, profile.experienceProgress());
    }

    private void drawInfo(GuiGraphics graphics, int x, int y) {
        RpgGuiTheme.drawInfoButton(graphics, font, x, y, INFO_SIZE, false);
    }

    /**
     * Every scrollbar spans the shared content area; only the column x, width and offsets differ.
     */
    private void drawScrollbar(GuiGraphics graphics, int x, int width, int scroll, int maxScroll, int totalHeight) {
        RpgGuiTheme.drawScrollbar(graphics, x, contentTop, width, contentHeight, scroll, maxScroll, totalHeight);
    }

    /**
     * Zero when the content fits, so the clamps in init and mouseScrolled pin that column at 0.
     */
    private int maxLeftScroll() {
        return Math.max(0, leftContentHeight - contentHeight);
    }

    private int maxRightScroll() {
        return Math.max(0, rightContentHeight - contentHeight);
    }

    private static double effectiveScale(PlayerProfileData profile) {
        if (!profile.isHybrid()) {
            return profile.race().baseScale();
        }

        return (profile.effectiveHybridPrimaryRace().baseScale()
                + profile.effectiveHybridSecondaryRace().baseScale()) / 2.0D;
    }

    private static double effectiveSpeed(PlayerProfileData profile) {
        if (!profile.isHybrid()) {
            return profile.race().speedMultiplier();
        }

        return (profile.effectiveHybridPrimaryRace().speedMultiplier()
                + profile.effectiveHybridSecondaryRace().speedMultiplier()) / 2.0D;
    }

    /**
     * A null profile or blank class shows as not defined; a name PlayerClassType does not know is
     * prettified, so "DARK_KNIGHT" becomes "Dark Knight".
     */
    private static String classDisplayName(PlayerProfileData profile) {
        if (profile == null || profile.characterClass() == null || profile.characterClass().isBlank()) {
            return "Não definida";
        }

        PlayerClassType classType = PlayerClassType.fromName(profile.characterClass());
        return classType == null ? prettifyEnumName(profile.characterClass()) : classType.displayName();
    }

    private static String classDescription(PlayerProfileData profile) {
        if (profile == null || profile.characterClass() == null || profile.characterClass().isBlank()) {
            return "Classe não definida.";
        }

        PlayerClassType classType = PlayerClassType.fromName(profile.characterClass());

        if (classType != null) {
            return classType.description();
        }

        return fallbackClassDescription(profile.characterClass().toLowerCase(Locale.ROOT));
    }

    private static Object readProfileClassValue(PlayerProfileData profile) {
        String[] methodNames = {
                "playerClass",
                "profileClass",
                "classType",
                "selectedClass",
                "clazz",
                "classe"
        };

        for (String methodName : methodNames) {
            Object value = invokeNoArgs(profile, methodName);
            if (value != null) {
                return value;
            }
        }

        return null;
    }

    private static Object invokeNoArgs(Object target, String methodName) {
        if (target == null) {
            return null;
        }

        try {
            Method method = target.getClass().getMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException | SecurityException ignored) {
            return null;
        }
    }

    private static String classId(Object value) {
        if (value instanceof Enum<?> enumValue) {
            return enumValue.name().toLowerCase(Locale.ROOT);
        }

        Object id = invokeNoArgs(value, "id");
        if (id != null && !id.toString().isBlank()) {
            return id.toString().toLowerCase(Locale.ROOT);
        }

        return value.toString().toLowerCase(Locale.ROOT);
    }

    private static String fallbackClassDescription(String id) {
        return switch (id) {
            case "guerreiro", "warrior" -> "Bônus: +15% de dano com espadas comuns, lanças e machados. Não funciona com katanas, tantos, wakizashis ou nodachis.";
            case "mago", "mage" -> "Escolhe dois elementos principais. Magias desses elementos recebem bônus; outras escolas recebem penalidade.";
            case "arqueiro", "archer" -> "Bônus com arco e besta: +15% de dano de flecha e +15% de velocidade do projétil.";
            case "assassino", "assassin" -> "Bônus com adagas, katanas, tantos, sais e wakizashis: +15% velocidade de ataque, movimento e dano crítico.";
            case "paladino", "paladin" -> "Com espadas comuns, lanças e machados, aplica efeito de Smite V. Mortos-vivos, demônios e vampiros recebem +15% de dano.";
            case "necromante", "necromancer" -> "Mortos-vivos ficam pacíficos. Abater mortos-vivos com foice coleta almas que podem ser invocadas como aliados por 1 minuto.";
            case "clerigo", "clérigo", "cleric" -> "Poções fabricadas duram o dobro. Efeitos positivos principais recebem +20% de potência.";
            case "barbaro", "bárbaro", "barbarian" -> "Bônus com machados pesados, martelos, clavas e espadões. Causa mais dano conforme perde vida.";
            case "druida", "druid" -> "Bônus de Natureza com cajados, varinhas, totens e foices leves. Animais não atacam primeiro.";
            case "lutador", "monge", "fighter", "monk" -> "Bônus: +30% de dano e velocidade de ataque com luvas, manoplas, soqueiras, cestus e armas de punho.";
            case "bardo", "bard" -> "Bônus com instrumentos, rapieiras e adagas: +15% velocidade de ataque e movimento.";
            case "bruxo", "warlock" -> "Bônus de Sangue e Ender com grimórios, cajados e varinhas. Também recebe mana extra.";
            case "cacador", "caçador", "hunter" -> "Bônus contra criaturas e monstros. Projéteis recebem velocidade adicional.";
            case "ladino", "rogue" -> "Bônus com adagas, rapieiras e espadas curtas. Causa dano extra pelas costas.";
            case "tanker", "cavaleiro", "knight" -> "Recebe +30% de armadura. Cada ponto de armadura concede vida extra. Escudo não sofre quebra de defesa.";
            default -> "Descrição da classe não encontrada.";
        };
    }

    /**
     * Underscores and dashes become spaces, then each word gets a capital first letter:
     * "fire-mage_x" gives "Fire Mage X". A value of only separators or spaces trims to blank and
     * returns the not-defined text.
     */
    private static String prettifyEnumName(String value) {
        String normalized = value.replace('_', ' ').replace('-', ' ').trim().toLowerCase(Locale.ROOT);

        if (normalized.isBlank()) {
            return "Não definida";
        }

        String[] words = normalized.split("\\s+");
        StringBuilder builder = new StringBuilder();

        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }

            if (!builder.isEmpty()) {
                builder.append(' ');
            }

            builder.append(Character.toUpperCase(word.charAt(0)))
                    .append(word.substring(1));
        }

        return builder.toString();
    }

    /**
     * Null or blank names show as not defined.
     */
    private static String safeName(String name) {
        return name == null || name.isBlank() ? "Não definido" : name;
    }

    /**
     * Any constant other than FEMALE or ASSEXUADO shows as Masculino.
     */
    private static String genderName(PlayerGender gender) {
        return switch (gender) {
            case FEMALE -> "Feminino";
            case ASSEXUADO -> "Assexuado";
            default -> "Masculino";
        };
    }

    /**
     * Both edges are inclusive, so a 16px box at x 10 accepts 10 through 26.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * Mutable holder written by drawStatCard on each frame and read by mouseClicked and
     * updateManualHoverSound; only statId is fixed at construction.
     */
    private static final class StatHitbox {
        final String statId;
        int x;
        int y;
        int size;

        private StatHitbox(String statId) {
            this.statId = statId;
        }
    }

    /**
     * Returning false keeps the game running in singleplayer while the modal is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
