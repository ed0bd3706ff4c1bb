/*
 * Lets the player pick a new class or race for a rebirth from a scrollable list of buttons, each
 * with a wrapped description beneath it. The constructor's mode string picks the class list or the
 * race list. init builds one button per choice and stores each button's unscrolled y. Scrolling
 * rewrites the buttons' y and hides rows outside the viewport. render draws the descriptions on
 * the same 48-pixel rows, using the same offset, so text stays under its button. Picking a choice
 * sends a ProfileRebirthPacket with an action string and closes the GUI, except that the mage
 * class first opens a school picker.
 */
package net.valmera.client.profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.screen.classselect.MageSchoolSelectionScreen;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.network.packet.profile.ProfileRebirthPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;

public class RebirthSelectionScreen extends Screen {
    private static final int MAX_WIDTH = 420;
    private static final int MAX_HEIGHT = 340;
    private static final int SCROLL_STEP = 22;

    /**
     * Built once from every PlayerClassType. The action embeds the display name, so the
     * "class:Mago" check in choose depends on that display name.
     */
    private static final List<Choice> CLASS_CHOICES = Arrays.stream(PlayerClassType.values())
            .map(type -> new Choice(type.displayName(), type.description(), "class:" + type.displayName()))
            .toList();

    /**
     * Always normalized to "class" or "race" by the constructor.
     */
    private final String mode;
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Keyed by widget identity; holds each button's y at scroll 0 so applyScroll can recompute
     * positions from scratch.
     */
    private final Map<AbstractWidget, Integer> baseY = new IdentityHashMap<>();
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int contentX;
    private int contentTop;
    private int contentWidth;
    /**
     * Absolute y of the list viewport's bottom edge, 42 pixels above the panel's bottom.
     */
    private int viewportBottom;
    private int scrollOffset;
    private int contentHeight;

    public RebirthSelectionScreen(String mode) {
        // Any mode other than "class" (case and surrounding spaces ignored), including null,
        // selects race mode.
        super(Component.literal(isClassMode(mode) ? "Rebirth de Classe" : "Rebirth de Raça"));
        this.mode = isClassMode(mode) ? "class" : "race";
    }

    @Override
    protected void init() {
        // init can run more than once, so buttons from an earlier pass are dropped here; their
        // stored positions would be stale.
        contentWidgets.clear();
        baseY.clear();
        panelWidth = Math.min(MAX_WIDTH, Math.max(1, width - 16));
        panelHeight = Math.min(MAX_HEIGHT, Math.max(1, height - 16));
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        contentX = left + 14;
        // The list starts 63 pixels down, under the title, description and note drawn at +10, +29
        // and +44.
        contentTop = top + 63;
        contentWidth = panelWidth - 28;
        viewportBottom = top + panelHeight - 42;
        int y = contentTop + 8;
        for (Choice choice : choices()) {
            y = addChoice(y, choice);
        }
        // Includes 8 pixels of padding at each end. For 3 choices, y ends at contentTop + 8 + 3 *
        // 48, so contentHeight is 160.
        contentHeight = y - contentTop + 8;
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
        // Runs before the Cancel button exists, so Cancel is never in contentWidgets and never
        // scrolls.
        applyScroll();
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), button -> onClose())
                .bounds(width / 2 - 60, top + panelHeight - 28, 120, 20)
                .build());
    }

    /**
     * Each row is 48 pixels: a 20-pixel button, with its description drawn from 22 pixels below
     * the button's top. Returns the next row's y.
     */
    private int addChoice(int y, Choice choice) {
        Button button = addRenderableWidget(Button.builder(Component.literal(choice.name()), ignored -> choose(choice))
                .bounds(contentX + 6, y, contentWidth - 12, 20)
                .build());
        contentWidgets.add(button);
        baseY.put(button, y);
        return y + 48;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling outside the list viewport falls through to the default handling.
        if (mouseX < contentX || mouseX > contentX + contentWidth || mouseY < contentTop || mouseY > viewportBottom) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP, 0, maxScroll());
        applyScroll();
        return true;
    }

    private void applyScroll() {
        for (AbstractWidget widget : contentWidgets) {
            int y = baseY.get(widget) - scrollOffset;
            widget.setY(y);
            // A row stays visible while any part of it overlaps the viewport. Hidden buttons
            // neither draw nor take clicks.
            widget.visible = y + widget.getHeight() >= contentTop && y <= viewportBottom;
        }
    }

    private int maxScroll() {
        // Viewport height is viewportBottom - contentTop. With panelHeight 340 that is 235, so 160
        // pixels of content gives maxScroll 0.
        return Math.max(0, contentHeight - (viewportBottom - contentTop));
    }

    private void choose(Choice choice) {
        // The mage class needs two schools, so a picker opens with this screen as its parent. It
        // is prefilled with the current schools only if the profile is already a mage. The
        // callback sends the action as "class:Mago|school one|school two".
        if ("class:Mago".equals(choice.action())) {
            PlayerProfileData profile = ProfileClientState.getCurrentProfile();
            String currentSchoolOne = profile.isMageSelected() ? profile.mageSchoolOne() : "";
            String currentSchoolTwo = profile.isMageSelected() ? profile.mageSchoolTwo() : "";
            if (minecraft != null) {
                minecraft.setScreen(new MageSchoolSelectionScreen(
                        this,
                        currentSchoolOne,
                        currentSchoolTwo,
                        (schoolOne, schoolTwo) -> send("class:Mago|" + schoolOne + "|" + schoolTwo)
                ));
            }
            return;
        }
        send(choice.action());
    }

    /**
     * Without a world connection nothing is sent and the screen stays open. After a send, the GUI
     * is closed.
     */
    private void send(String action) {
        Minecraft minecraft = this.minecraft;
        if (minecraft == null || minecraft.getConnection() == null) {
            return;
        }
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new ProfileRebirthPacket(action)));
        minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        // Closes the GUI entirely; this screen keeps no parent to return to.
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, left, top, panelWidth, panelHeight);
        RpgGuiTheme.drawInset(graphics, contentX, contentTop, contentWidth, viewportBottom - contentTop);
        // Buttons draw here, before the scissor is set, so only applyScroll's visibility flag
        // keeps off-screen rows from showing.
        super.render(graphics, mouseX, mouseY, partialTick);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, title.getString(), width / 2, top + 10, panelWidth - 36, -11654);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, description(), width / 2, top + 29, panelWidth - 36, -4677526);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Nível, XP e pontos distribuídos são preservados.", width / 2, top + 44, panelWidth - 36, -7347320);

        graphics.enableScissor(contentX + 1, contentTop + 1, contentX + contentWidth - 1, viewportBottom - 1);
        // Offset 30 puts each description 22 pixels below its button, which starts at contentTop +
        // 8. Both use the same list order and the same 48-pixel step.
        int y = contentTop + 30 - scrollOffset;
        for (Choice choice : choices()) {
            RpgGuiTheme.drawWrapped(graphics, font, Component.literal(choice.description()), contentX + 10, y,
                    contentWidth - 20, -790297, 10, 2);
            y += 48;
        }
        graphics.disableScissor();
        drawScrollbar(graphics);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // O painel substitui o fundo padrão.
    }

    /**
     * The race list is rebuilt on each call in enum order, leaving out HIBRIDO. Its actions use
     * the enum name(), while class actions use the display name.
     */
    private List<Choice> choices() {
        if ("class".equals(mode)) {
            return CLASS_CHOICES;
        }
        List<Choice> races = new ArrayList<>();
        for (PlayerRace race : PlayerRace.values()) {
            if (race != PlayerRace.HIBRIDO) {
                races.add(new Choice(race.displayName(), race.description(), "race:" + race.name()));
            }
        }
        return races;
    }

    private String description() {
        return "class".equals(mode)
                ? "Troca apenas a classe e os atributos-base da classe."
                : "Troca raça, escala, velocidade e atributos raciais.";
    }

    private void drawScrollbar(GuiGraphics graphics) {
        RpgGuiTheme.drawScrollbar(graphics, contentX, contentTop, contentWidth, viewportBottom - contentTop,
                scrollOffset, maxScroll(), contentHeight);
    }

    private static boolean isClassMode(String mode) {
        return mode != null && "class".equals(mode.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * name labels the button, description is drawn under it, and action is the string sent in the
     * rebirth packet.
     */
    private record Choice(String name, String description, String action) {}
}
