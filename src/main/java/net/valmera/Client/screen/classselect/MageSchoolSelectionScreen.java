/*
 * Lets a mage pick exactly two MageSchool values from a toggle grid. Picks live in an
 * insertion-ordered set seeded from the initial names, and each toggle relabels every button and
 * enables confirm only when exactly two are picked. Confirm passes the two display names, in pick
 * order, to confirmAction; cancel or close returns to cancelParent without calling it. A
 * validation message is shown until the next toggle clears it.
 */
package net.valmera.client.screen.classselect;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class MageSchoolSelectionScreen extends Screen {
    private static final int MAX_WIDTH = 470;
    private static final int MAX_HEIGHT = 330;

    private final Screen cancelParent;
    private final BiConsumer<String, String> confirmAction;
    /**
     * LinkedHashSet rejects duplicates and keeps pick order, which decides which school is passed
     * first.
     */
    private final Set<MageSchool> selectedSchools = new LinkedHashSet<>();
    /**
     * Indexed like MageSchool.values(), so updateButtons can pair each button with its school.
     */
    private final Button[] schoolButtons = new Button[MageSchool.values().length];

    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private Button confirmButton;
    /**
     * An empty or blank message is not drawn.
     */
    private String validationMessage = "";

    public MageSchoolSelectionScreen(Screen cancelParent, String initialSchoolOne, String initialSchoolTwo,
                                     BiConsumer<String, String> confirmAction) {
        super(Component.literal("Elementos Principais do Mago"));
        this.cancelParent = cancelParent;
        this.confirmAction = confirmAction;
        // Unrecognized names leave that pick empty; the second is added only if it differs from
        // the first.
        MageSchool first = MageSchool.fromName(initialSchoolOne);
        MageSchool second = MageSchool.fromName(initialSchoolTwo);
        if (first != null) {
            selectedSchools.add(first);
        }
        if (second != null && second != first) {
            selectedSchools.add(second);
        }
    }

    @Override
    protected void init() {
        panelWidth = Math.min(MAX_WIDTH, Math.max(1, width - 16));
        panelHeight = Math.min(MAX_HEIGHT, Math.max(1, height - 16));
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        int gridX = left + 20;
        int gridTop = top + 92;
        int gap = 8;
        // Two columns inside a 20px margin on each side with one 8px gap between them.
        int buttonWidth = Math.max(1, (panelWidth - 40 - gap) / 2);
        int buttonHeight = 22;
        MageSchool[] schools = MageSchool.values();
        for (int index = 0; index < schools.length; index++) {
            MageSchool school = schools[index];
            // Fills the grid row by row: index 2 goes to column 0, row 1, and rows are 31px apart.
            int column = index % 2;
            int row = index / 2;
            Button button = addRenderableWidget(Button.builder(buttonLabel(school), ignored -> toggleSchool(school))
                    .bounds(gridX + column * (buttonWidth + gap), gridTop + row * 31, buttonWidth, buttonHeight)
                    .build());
            schoolButtons[index] = button;
        }

        int footerY = top + panelHeight - 30;
        // Two footer buttons share the width after 40px of margins and a 6px gap.
        int footerWidth = Math.max(1, (panelWidth - 46) / 2);
        confirmButton = addRenderableWidget(Button.builder(Component.literal("Confirmar elementos"),
                        ignored -> confirmSelection())
                .bounds(left + 20, footerY, footerWidth, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Cancelar"), ignored -> returnToParent())
                .bounds(left + 26 + footerWidth, footerY, footerWidth, 20)
                .build());

        // Buttons are rebuilt on every init, so labels and confirm state must be refreshed from
        // the set.
        updateButtons();
    }

    private void toggleSchool(MageSchool school) {
        validationMessage = "";
        // remove returns true only if the school was picked, so clicking a picked school unpicks
        // it.
        if (selectedSchools.remove(school)) {
            UiSoundHelper.playClick();
            updateButtons();
            return;
        }
        // A third pick is refused and leaves the set unchanged; one school must be removed first.
        if (selectedSchools.size() >= 2) {
            validationMessage = "Remova um elemento antes de escolher outro.";
            UiSoundHelper.playError();
            return;
        }

        selectedSchools.add(school);
        UiSoundHelper.playClick();
        updateButtons();
    }

    private void updateButtons() {
        MageSchool[] schools = MageSchool.values();
        for (int index = 0; index < schoolButtons.length; index++) {
            Button button = schoolButtons[index];
            if (button != null) {
                button.setMessage(buttonLabel(schools[index]));
            }
        }
        if (confirmButton != null) {
            // Confirm is enabled only at exactly two picks.
            confirmButton.active = selectedSchools.size() == 2;
        }
    }

    private Component buttonLabel(MageSchool school) {
        return Component.literal((selectedSchools.contains(school) ? "[X] " : "[ ] ") + school.displayName());
    }

    private void confirmSelection() {
        // Re-checks the count before reading two array entries.
        if (selectedSchools.size() != 2) {
            validationMessage = "Escolha exatamente dois elementos diferentes.";
            UiSoundHelper.playError();
            return;
        }

        MageSchool[] selected = selectedSchools.toArray(MageSchool[]::new);
        UiSoundHelper.playConfirm();
        // No screen change happens here; confirmAction decides what opens next.
        confirmAction.accept(selected[0].displayName(), selected[1].displayName());
    }

    private void returnToParent() {
        if (minecraft != null) {
            minecraft.setScreen(cancelParent);
        }
    }

    @Override
    public void onClose() {
        returnToParent();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, left, top, panelWidth, panelHeight);
        super.render(graphics, mouseX, mouseY, partialTick);

        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Elementos Principais do Mago", width / 2, top + 11,
                panelWidth - 34, 0xFFFFD27A);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Escolha exatamente duas especializações.", width / 2,
                top + 31, panelWidth - 34, 0xFFF3F0E7);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Principais: +30% poder e -15% em conjuração/recarga.",
                width / 2, top + 48, panelWidth - 34, 0xFF8FE388);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Outras escolas: -50% poder e +50% em conjuração/recarga.",
                width / 2, top + 62, panelWidth - 34, 0xFFFF8A7A);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Mago: +15% regeneração e +150 de mana máxima.",
                width / 2, top + 76, panelWidth - 34, 0xFFB8A06A);
        // Drawn just above the footer buttons.
        if (!validationMessage.isBlank()) {
            RpgGuiTheme.drawCenteredEllipsized(graphics, font, validationMessage, width / 2, top + panelHeight - 45,
                    panelWidth - 34, 0xFFFF8A7A);
        }
    }
}
