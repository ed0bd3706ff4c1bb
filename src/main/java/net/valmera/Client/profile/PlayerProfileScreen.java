/*
 * Edits a character profile as a draft, lays out its form and an attribute preview inside one
 * clipped, scrollable content area, and sends the result to the server as a
 * SavePlayerProfilePacket. The draft fields are filled from ProfileClientState only once, and they
 * outlive every rebuild of the widgets. This matters because init recreates all widgets from those
 * fields each time it runs. Each scrollable widget's unscrolled Y is recorded once at creation,
 * and every scroll step places it at that base minus scrollOffset. The form buttons have their
 * vanilla look suppressed and are painted by drawTexturedButtons instead. The public setters
 * update the draft and then refresh the matching labels and layout.
 */
package net.valmera.client.profile;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.valmera.abilities.playerclass.MageSchool;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.screen.classselect.ClassSelectionScreen;
import net.valmera.client.screen.race.RaceDescriptionScreen;
import net.valmera.client.screen.race.RaceSelectionScreen;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.profile.SavePlayerProfilePacket;
import net.valmera.profile.PlayerGender;
import net.valmera.profile.PlayerRank;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Tela de perfil com rolagem e prévia de atributos.
 */
public class PlayerProfileScreen extends Screen {
    private static final int MAX_PANEL_WIDTH = 520;
    private static final int MAX_PANEL_HEIGHT = 400;
    private static final int HEADER_HEIGHT = 40;
    private static final int FOOTER_HEIGHT = 35;
    /**
     * Height of the form inset when the race is not hybrid. Row 3's widget starts at 37 + 3 * 35 =
     * 142 and ends at 164, which leaves some space before 181.
     */
    private static final int FORM_HEIGHT = 181;
    /**
     * Larger by exactly one ROW_STRIDE (216 - 181 = 35), which makes room for row 4, the lineage
     * buttons at 37 + 4 * 35 = 177 to 199.
     */
    private static final int HYBRID_FORM_HEIGHT = 216;
    /**
     * Vertical distance between form rows. Together with FIRST_WIDGET_OFFSET it places row n's
     * widget at formTop + 37 + n * 35.
     */
    private static final int ROW_STRIDE = 35;
    private static final int FIRST_WIDGET_OFFSET = 37;

    private static final int INFO_BUTTON_SIZE = 16;
    /**
     * Pixels moved per mouse-wheel event, whatever the size of the wheel delta.
     */
    private static final int SCROLL_STEP = 22;

    private static final int SCROLLBAR_WIDTH = 8;

    private static final int SCROLLBAR_MARGIN = 4;

    private static final int SCROLLBAR_MIN_THUMB_HEIGHT = 20;

    /**
     * Fixed height of the preview inset. It is added after the form and a 14 px gap to give
     * totalContentHeight.
     */
    private static final int PREVIEW_CONTENT_HEIGHT = 156;

    private static final ResourceLocation INFO_BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "valmera", "textures/gui/info_button.png"
    );

    /**
     * When true, this flag shows the create wording, blocks Escape and onClose from closing the
     * screen, and always unlocks every choice.
     */
    private final boolean setupRequired;

    private EditBox nameBox;
    private EditBox ageBox;
    private CycleButton<PlayerGender> genderButton;
    private Button raceButton;
    private Button classButton;
    private Button hybridPrimaryButton;
    private Button hybridSecondaryButton;
    private Button confirmButton;

    /**
     * init runs again whenever the screen is shown or resized. This flag keeps it from overwriting
     * edits with the stored profile a second time.
     */
    private boolean draftInitialized;

    private String draftName = "";
    private String draftAge = "";
    private PlayerGender draftGender = PlayerGender.MALE;

    private PlayerRace selectedRace = PlayerRace.HUMANO;
    private PlayerRace hybridPrimaryRace = PlayerRace.HUMANO;
    private PlayerRace hybridSecondaryRace = PlayerRace.HUMANO;
    private String selectedClass = "Guerreiro";
    private String selectedMageSchoolOne = "";
    private String selectedMageSchoolTwo = "";
    private PlayerRank savedRank = PlayerRank.E;

    /**
     * An empty string means no error. Any non-blank text is drawn in red just above the save
     * button until the next edit clears it.
     */
    private String validationMessage = "";

    /**
     * The fields from here to raceInfoBaseY are all recomputed by calculateLayout and the create
     * methods on every init. They hold unscrolled screen coordinates.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int contentBottom;

    private int formTop;
    private int formHeight;
    private int previewTop;
    private int previewHeight;

    private int fieldLeft;
    private int fieldWidth;
    private int columnWidth;
    private int rightColumnLeft;
    /**
     * The info icon is not a widget. Its position is tracked here, its clicks are handled in
     * mouseClicked, and applyWidgetScroll moves raceInfoY.
     */
    private int raceInfoX;
    private int raceInfoY;
    private int raceInfoBaseY;

    /**
     * Number of pixels the content is shifted up. It is kept within 0..maxScroll() and survives
     * init, so rebuilt widgets are shifted again by the same amount.
     */
    private int scrollOffset;
    private int totalContentHeight;
    /**
     * Set while the left button holds the scrollbar. scrollDragOffset is the grab point measured
     * from the thumb top, so the thumb does not jump under the cursor.
     */
    private boolean draggingScrollBar;
    private int scrollDragOffset;

    /**
     * Holds the form widgets that move with scrolling. The confirm button is never added because
     * it stays fixed in the footer.
     */
    private final List<AbstractWidget> scrollWidgets = new ArrayList<>();
    /**
     * Keyed by widget reference. It stores each widget's Y as it was when created, before any
     * scroll offset was applied.
     */
    private final Map<AbstractWidget, Integer> widgetBaseY = new IdentityHashMap<>();

    public PlayerProfileScreen(boolean setupRequired) {
        super(Component.literal(setupRequired ? "Criar Personagem" : "Editar Personagem"));
        this.setupRequired = setupRequired;
    }

    /**
     * The order of steps matters. The lists are cleared and the layout is computed before the
     * widgets are built, and base Y values are recorded before the scroll offset is applied. Only
     * then are visibility, locks, scroll clamping and the confirm state set.
     */
    @Override
    protected void init() {
        // The widgets from the previous init are replaced. Without this clearing, stale widgets
        // would stay in the scroll list and their old base Y values would remain.
        this.scrollWidgets.clear();
        this.widgetBaseY.clear();

        // This must run before the create methods, which read the draft fields for their initial
        // values and labels.
        initializeDraftOnce();
        calculateLayout();

        createNameField();
        createAgeField();
        createGenderButton();
        createRaceButtons();
        createClassButton();
        createLineageButtons();
        createConfirmButton();

        // This records each widget's current Y as its base. It must therefore run after creation
        // and before applyWidgetScroll shifts anything.
        registerScrollableWidgets();
        updateHybridVisibility();
        updateScrollableLayout();
        updateConfirmState();
        setInitialFocus(this.nameBox);
    }

    /**
     * Copies the stored profile into the draft on the first init only. The hybrid lineages come
     * from the profile's effective values rather than raw fields.
     */
    private void initializeDraftOnce() {
        if (this.draftInitialized) {
            return;
        }

        PlayerProfileData profile = ProfileClientState.getCurrentProfile();

        this.draftName = profile.name();
        // An age of 0 or less becomes an empty box so the hint shows. For example, 0 gives "",
        // while 27 gives "27".
        this.draftAge = profile.age() > 0 ? Integer.toString(profile.age()) : "";
        this.draftGender = profile.gender();
        this.selectedRace = profile.race();
        this.hybridPrimaryRace = profile.effectiveHybridPrimaryRace();
        this.hybridSecondaryRace = profile.effectiveHybridSecondaryRace();
        this.selectedClass = profile.characterClass();
        this.selectedMageSchoolOne = profile.mageSchoolOne();
        this.selectedMageSchoolTwo = profile.mageSchoolTwo();
        this.savedRank = profile.rank();
        this.draftInitialized = true;
    }

    /**
     * Centers a panel of at most 520x400 with an 8 px margin on each side. For a 427x240 window:
     * panel 411x224 at (8,8), content x 24, y 48..197, width 379. Fields then start at x 36 with
     * width 379 - 24 - 8 - 4 = 343, columns are (343 - 8) / 2 = 167 wide, and the right column
     * starts at 211. The Math.max(1, ...) calls keep sizes positive on tiny windows.
     */
    private void calculateLayout() {
        this.panelWidth = Math.min(MAX_PANEL_WIDTH, Math.max(1, this.width - 16));
        this.panelHeight = Math.min(MAX_PANEL_HEIGHT, Math.max(1, this.height - 16));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = (this.height - this.panelHeight) / 2;

        this.contentLeft = this.panelLeft + 16;
        this.contentTop = this.panelTop + HEADER_HEIGHT;
        this.contentWidth = Math.max(1, this.panelWidth - 32);
        this.contentBottom = this.panelTop + this.panelHeight - FOOTER_HEIGHT;
        this.formTop = this.contentTop;

        updateSectionBounds();

        this.fieldLeft = this.contentLeft + 12;
        this.fieldWidth = Math.max(1, this.contentWidth - 24 - SCROLLBAR_WIDTH - SCROLLBAR_MARGIN);

        int gap = 8;
        this.columnWidth = Math.max(1, (this.fieldWidth - gap) / 2);
        this.rightColumnLeft = this.fieldLeft + this.columnWidth + gap;
    }

    /**
     * Recomputed whenever the race changes. Non-hybrid content is 181 + 14 + 156 = 351 px tall,
     * and hybrid content is 216 + 14 + 156 = 386 px.
     */
    private void updateSectionBounds() {
        this.formHeight = isHybridSelected() ? HYBRID_FORM_HEIGHT : FORM_HEIGHT;
        this.previewTop = this.formTop + this.formHeight + 14;
        this.previewHeight = PREVIEW_CONTENT_HEIGHT;
        this.totalContentHeight = this.formHeight + 14 + this.previewHeight;
    }

    /**
     * Returns an unscrolled Y. For example, row 2 lies at formTop + 37 + 70 = formTop + 107. The
     * scroll shift is applied afterwards through widgetBaseY or by subtracting scrollOffset when
     * drawing.
     */
    private int rowWidgetY(int row) {
        return this.formTop + FIRST_WIDGET_OFFSET + row * ROW_STRIDE;
    }

    /**
     * Labels sit 12 px above their row's widget. For row 0 that is formTop + 25.
     */
    private int rowLabelY(int row) {
        return rowWidgetY(row) - 12;
    }

    /**
     * The filter rejects any edit that would add '&' or exceed 32 characters. The responder keeps
     * draftName in step with the box, drops a stale error and re-evaluates the save button on
     * every change.
     */
    private void createNameField() {
        this.nameBox = addRenderableWidget(new EditBox(
                this.font,
                this.fieldLeft,
                rowWidgetY(0),
                this.fieldWidth,
                22,
                Component.literal("Nome")
        ));
        this.nameBox.setMaxLength(32);
        this.nameBox.setFilter(value -> value.indexOf('&') < 0 && value.length() <= 32);
        this.nameBox.setValue(this.draftName);
        this.nameBox.setHint(Component.literal("Digite o nome do personagem"));
        this.nameBox.setResponder(value -> {
            this.draftName = value;
            clearValidationMessage();
            updateConfirmState();
        });
    }

    /**
     * Accepts only digits, up to 3 of them, so the value can only ever be 0..999. The empty string
     * passes the filter so the box can be cleared.
     */
    private void createAgeField() {
        this.ageBox = addRenderableWidget(new EditBox(
                this.font,
                this.fieldLeft,
                rowWidgetY(1),
                this.columnWidth,
                22,
                Component.literal("Idade")
        ));
        this.ageBox.setMaxLength(3);
        this.ageBox.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        this.ageBox.setValue(this.draftAge);
        this.ageBox.setHint(Component.literal("Idade"));
        this.ageBox.setResponder(value -> {
            this.draftAge = value;
            clearValidationMessage();
            updateConfirmState();
        });
    }

    /**
     * Cycles through every PlayerGender value, with labels from genderLabel. Alpha 0 hides the
     * vanilla look because drawTexturedButton paints this button.
     */
    private void createGenderButton() {
        this.genderButton = addRenderableWidget(CycleButton
                .<PlayerGender>builder(this::genderLabel)
                .withInitialValue(this.draftGender)
                .withValues(PlayerGender.values())
                .create(
                        this.rightColumnLeft,
                        rowWidgetY(1),
                        this.columnWidth,
                        22,
                        Component.literal("Gênero")
                ));
        this.genderButton.setAlpha(0.0f);
    }

    /**
     * The race button leaves room for the 16 px info icon plus a 6 px gap. With fieldWidth 343 the
     * button is 321 px wide and the icon sits at fieldLeft + 327. The icon's Y is the row Y + 3,
     * which centers 16 px in the 22 px row.
     */
    private void createRaceButtons() {
        int gap = 6;
        int raceWidth = Math.max(1, this.fieldWidth - INFO_BUTTON_SIZE - gap);
        int y = rowWidgetY(2);

        this.raceButton = addRenderableWidget(Button.builder(
                        raceLabel(this.selectedRace),
                        button -> openRaceSelection()
                )
                .bounds(this.fieldLeft, y, raceWidth, 22)
                .build());
        this.raceButton.setAlpha(0.0f);

        this.raceInfoX = this.fieldLeft + raceWidth + gap;
        this.raceInfoBaseY = y + 3;
        this.raceInfoY = this.raceInfoBaseY;
    }

    private void createClassButton() {
        int y = rowWidgetY(3);

        this.classButton = addRenderableWidget(Button.builder(
                        classLabel(),
                        button -> openClassSelection()
                )
                .bounds(this.fieldLeft, y, this.fieldWidth, 22)
                .build());
        this.classButton.setAlpha(0.0f);
    }

    /**
     * Both lineage buttons are always created, one per column of row 4. updateHybridVisibility and
     * applyWidgetScroll decide whether they show and respond.
     */
    private void createLineageButtons() {
        int y = rowWidgetY(4);

        this.hybridPrimaryButton = addRenderableWidget(Button.builder(
                        lineageLabel(1, this.hybridPrimaryRace),
                        button -> openLineageSelection(1)
                )
                .bounds(this.fieldLeft, y, this.columnWidth, 22)
                .build());
        this.hybridPrimaryButton.setAlpha(0.0f);

        this.hybridSecondaryButton = addRenderableWidget(Button.builder(
                        lineageLabel(2, this.hybridSecondaryRace),
                        button -> openLineageSelection(2)
                )
                .bounds(this.rightColumnLeft, y, this.columnWidth, 22)
                .build());
        this.hybridSecondaryButton.setAlpha(0.0f);
    }

    /**
     * Placed in the footer 27 px above the panel bottom and centered on the screen. Its width is
     * capped at 250, or at panelWidth - 40 on narrow panels, for example 250 for a 411 px panel.
     */
    private void createConfirmButton() {
        int buttonWidth = Math.max(1, Math.min(250, this.panelWidth - 40));
        int buttonY = this.panelTop + this.panelHeight - 27;

        this.confirmButton = addRenderableWidget(Button.builder(
                        Component.literal(this.setupRequired ? "Salvar personagem" : "Salvar alterações"),
                        button -> submit()
                )
                .bounds(this.width / 2 - buttonWidth / 2, buttonY, buttonWidth, 20)
                .build());
        this.confirmButton.setAlpha(0.0f);
    }

    /**
     * The draft is captured before switching screens. Without this, text typed since the last
     * responder call would be lost, because init rebuilds the widgets from the draft fields.
     */
    private void openRaceSelection() {
        captureDraftFromWidgets();

        if (this.minecraft != null) {
            this.minecraft.setScreen(new RaceSelectionScreen(this, this.selectedRace));
        }
    }

    private void openClassSelection() {
        captureDraftFromWidgets();

        if (this.minecraft != null) {
            this.minecraft.setScreen(new ClassSelectionScreen(this, this.selectedClass));
        }
    }

    /**
     * The slot, 1 for primary and any other value for secondary, selects which lineage's current
     * race is passed to the chooser.
     */
    private void openLineageSelection(int slot) {
        captureDraftFromWidgets();

        if (this.minecraft == null) {
            return;
        }

        PlayerRace currentRace = slot == 1 ? this.hybridPrimaryRace : this.hybridSecondaryRace;

        this.minecraft.setScreen(new LineageSelectionScreen(this, slot, currentRace));
    }

    /**
     * Passes the chosen race and both lineages, so the description screen can receive the hybrid
     * composition as well.
     */
    private void openRaceInformation() {
        captureDraftFromWidgets();

        if (this.minecraft != null) {
            this.minecraft.setScreen(new RaceDescriptionScreen(
                    this,
                    this.selectedRace,
                    this.hybridPrimaryRace,
                    this.hybridSecondaryRace
            ));
        }
    }

    /**
     * Copies the current widget values into the draft. The null checks cover calls made before the
     * first init has created the widgets.
     */
    private void captureDraftFromWidgets() {
        if (this.nameBox != null) {
            this.draftName = this.nameBox.getValue();
        }

        if (this.ageBox != null) {
            this.draftAge = this.ageBox.getValue();
        }

        if (this.genderButton != null) {
            this.draftGender = this.genderButton.getValue();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure sets the message, plays the error sound
     * and stops. The checks cover a blank name, an age outside 1..999, a hybrid lineage that is
     * itself HIBRIDO, a Mago without two distinct valid schools, and no server connection. The
     * rank is never edited here; the saved one is sent back unchanged.
     */
    private void submit() {
        captureDraftFromWidgets();

        String name = this.draftName.trim();
        int age = parseAge(this.draftAge);

        if (name.isBlank()) {
            this.validationMessage = "Digite um nome válido.";
            UiSoundHelper.playError();
            return;
        }

        // parseAge turns an empty or unparsable box into 0, so both "" and "0" fail here, while
        // "999" passes.
        if (age < 1 || age > 999) {
            this.validationMessage = "A idade deve estar entre 1 e 999.";
            UiSoundHelper.playError();
            return;
        }

        if (isHybridSelected() && this.hybridPrimaryRace == PlayerRace.HIBRIDO) {
            this.validationMessage = "A primeira linhagem é inválida.";
            UiSoundHelper.playError();
            return;
        }

        if (isHybridSelected() && this.hybridSecondaryRace == PlayerRace.HIBRIDO) {
            this.validationMessage = "A segunda linhagem é inválida.";
            UiSoundHelper.playError();
            return;
        }

        if ("Mago".equals(this.selectedClass)
                && !MageSchool.areDistinctAndValid(this.selectedMageSchoolOne, this.selectedMageSchoolTwo)) {
            this.validationMessage = "Escolha dois elementos principais diferentes para o Mago.";
            UiSoundHelper.playError();
            return;
        }

        if (this.minecraft == null || this.minecraft.getConnection() == null) {
            this.validationMessage = "Sem conexão com o servidor.";
            UiSoundHelper.playError();
            return;
        }

        // Enum choices are sent as their name() strings, and the class and schools as plain
        // strings. The packet is wrapped as a custom payload on the client's network connection.
        this.minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(
                new SavePlayerProfilePacket(
                        name,
                        this.savedRank.name(),
                        age,
                        this.draftGender.name(),
                        this.selectedClass,
                        this.selectedMageSchoolOne,
                        this.selectedMageSchoolTwo,
                        this.selectedRace.name(),
                        this.hybridPrimaryRace.name(),
                        this.hybridSecondaryRace.name()
                )
        ));

        // Calling setScreen(null) directly, rather than onClose, closes the screen even when setup
        // is required and Escape is blocked.
        this.minecraft.setScreen(null);
    }

    /**
     * Enables saving from the name and age alone, read straight from the boxes. The lineage,
     * mage-school and connection rules are checked only in submit. It runs on every edit and every
     * tick.
     */
    private void updateConfirmState() {
        if (this.confirmButton == null || this.nameBox == null || this.ageBox == null) {
            return;
        }

        int age = parseAge(this.ageBox.getValue());

        this.confirmButton.active = !this.nameBox.getValue().trim().isBlank()
                && age >= 1
                && age <= 999;
    }

    /**
     * updateSectionBounds runs first so that maxScroll reflects the new form height. The final
     * updateScrollableLayout then clamps the offset. Leaving hybrid shrinks the content by 35 px
     * and can pull the view back.
     */
    private void updateHybridVisibility() {
        boolean hybrid = isHybridSelected();
        updateSectionBounds();

        if (this.hybridPrimaryButton != null) {
            this.hybridPrimaryButton.visible = hybrid;
            this.hybridPrimaryButton.active = hybrid;
            this.hybridPrimaryButton.setMessage(lineageLabel(1, this.hybridPrimaryRace));
        }

        if (this.hybridSecondaryButton != null) {
            this.hybridSecondaryButton.visible = hybrid;
            this.hybridSecondaryButton.active = hybrid;
            this.hybridSecondaryButton.setMessage(lineageLabel(2, this.hybridSecondaryRace));
        }

        updateChoiceLocks();
        updateScrollableLayout();
    }

    /**
     * Choices stay editable only on a create screen or while the stored profile still needs setup.
     * Otherwise the form widgets are shown but inactive, while the confirm button is left
     * untouched. The lineage buttons additionally require being visible.
     */
    private void updateChoiceLocks() {
        boolean canChoose = this.setupRequired || ProfileClientState.getCurrentProfile().needsSetup();

        if (this.nameBox != null) {
            this.nameBox.active = canChoose;
        }

        if (this.ageBox != null) {
            this.ageBox.active = canChoose;
        }

        if (this.genderButton != null) {
            this.genderButton.active = canChoose;
        }

        if (this.raceButton != null) {
            this.raceButton.active = canChoose;
        }

        if (this.classButton != null) {
            this.classButton.active = canChoose;
        }

        if (this.hybridPrimaryButton != null) {
            this.hybridPrimaryButton.active = canChoose && this.hybridPrimaryButton.visible;
        }

        if (this.hybridSecondaryButton != null) {
            this.hybridSecondaryButton.active = canChoose && this.hybridSecondaryButton.visible;
        }
    }

    private void clearValidationMessage() {
        this.validationMessage = "";
    }

    private boolean isHybridSelected() {
        return this.selectedRace == PlayerRace.HIBRIDO;
    }

    /**
     * A null race falls back to HUMANO. Visibility and layout are updated before the label,
     * because switching to or from hybrid changes the form height and the scroll range.
     */
    public void setSelectedRace(PlayerRace race) {
        this.selectedRace = race == null ? PlayerRace.HUMANO : race;

        clearValidationMessage();
        updateHybridVisibility();

        if (this.raceButton != null) {
            this.raceButton.setMessage(raceLabel(this.selectedRace));
        }
    }

    /**
     * A null or HIBRIDO lineage becomes HUMANO, so a lineage can never be hybrid itself. A slot
     * other than 1 or 2 changes nothing but still refreshes the lineage labels.
     */
    public void setSelectedLineage(int slot, PlayerRace race) {
        PlayerRace safeRace = race == null || race == PlayerRace.HIBRIDO
                ? PlayerRace.HUMANO
                : race;

        if (slot == 1) {
            this.hybridPrimaryRace = safeRace;
        } else if (slot == 2) {
            this.hybridSecondaryRace = safeRace;
        }

        clearValidationMessage();
        updateHybridVisibility();
    }

    /**
     * A null or blank class falls back to "Guerreiro", and other values are trimmed. Any class
     * other than "Mago" clears both schools, while choosing "Mago" keeps the schools already held.
     */
    public void setSelectedClass(String characterClass) {
        this.selectedClass = characterClass == null || characterClass.isBlank()
                ? "Guerreiro"
                : characterClass.trim();

        if (!"Mago".equals(this.selectedClass)) {
            this.selectedMageSchoolOne = "";
            this.selectedMageSchoolTwo = "";
        }

        clearValidationMessage();

        if (this.classButton != null) {
            this.classButton.setMessage(classLabel());
        }
    }

    /**
     * Both schools are stored in canonical form only when MageSchool accepts them as a distinct,
     * valid pair. Otherwise both are cleared, so the pair is never half set.
     */
    public void setSelectedMageSchools(String schoolOne, String schoolTwo) {
        if (!MageSchool.areDistinctAndValid(schoolOne, schoolTwo)) {
            this.selectedMageSchoolOne = "";
            this.selectedMageSchoolTwo = "";
        } else {
            this.selectedMageSchoolOne = MageSchool.canonicalName(schoolOne);
            this.selectedMageSchoolTwo = MageSchool.canonicalName(schoolTwo);
        }

        clearValidationMessage();

        if (this.classButton != null) {
            this.classButton.setMessage(classLabel());
        }
    }

    public String selectedMageSchoolOne() {
        return this.selectedMageSchoolOne;
    }

    public String selectedMageSchoolTwo() {
        return this.selectedMageSchoolTwo;
    }

    /**
     * Returns 0 for null, blank or any text Integer.parseInt rejects. Because 0 is outside 1..999,
     * each of these fails validation.
     */
    private int parseAge(String value) {
        if (value == null || value.isBlank()) {
            return 0;
        }

        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * This is a switch expression over the enum with no default, so every PlayerGender constant
     * needs a case here.
     */
    private Component genderLabel(PlayerGender gender) {
        return switch (gender) {
            case MALE -> Component.literal("Masculino");
            case FEMALE -> Component.literal("Feminino");
            case ASSEXUADO -> Component.literal("Assexuado");
        };
    }

    /**
     * The name is ellipsized to fieldWidth - 26 - 12 px, with a 20 px floor before the padding.
     * For fieldWidth 343 that gives 305 px.
     */
    private Component raceLabel(PlayerRace race) {
        int buttonWidth = Math.max(20, this.fieldWidth - 26);

        return net.minecraft.network.chat.Component.literal(
                RpgGuiTheme.ellipsize(this.font, race.displayName(), buttonWidth - 12)
        );
    }

    /**
     * Builds "Linhagem <slot>: <name>" and ellipsizes it to the column width minus 12, never below
     * 20.
     */
    private Component lineageLabel(int slot, PlayerRace race) {
        String text = "Linhagem " + slot + ": " + race.displayName();

        return net.minecraft.network.chat.Component.literal(
                RpgGuiTheme.ellipsize(
                        this.font,
                        text,
                        Math.max(20, this.columnWidth - 12)
                )
        );
    }

    /**
     * Shows the two schools in parentheses only for "Mago" with a valid distinct pair, as in "Mago
     * (X + Y)". The text is ellipsized to the field width minus 12.
     */
    private Component classLabel() {
        String label = this.selectedClass;
        if ("Mago".equals(this.selectedClass)
                && MageSchool.areDistinctAndValid(this.selectedMageSchoolOne, this.selectedMageSchoolTwo)) {
            label += " (" + this.selectedMageSchoolOne + " + " + this.selectedMageSchoolTwo + ")";
        }

        return net.minecraft.network.chat.Component.literal(
                RpgGuiTheme.ellipsize(this.font, label, Math.max(20, this.fieldWidth - 12))
        );
    }

    @Override
    public void tick() {
        super.tick();
        // Re-evaluates the save button each tick, in addition to the responders.
        updateConfirmState();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return !this.setupRequired;
    }

    /**
     * Applies only over the content area and only when there is something to scroll. Each event
     * moves exactly one 22 px step against the sign of scrollY. For example, an offset of 30 goes
     * to 8 on one upward event and is clamped to 0 on the next.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (isInside(mouseX, mouseY, this.contentLeft, this.contentTop, this.contentWidth, this.contentBottom - this.contentTop)
                && maxScroll() > 0
                && scrollY != 0.0) {
            setScrollOffset(this.scrollOffset - (int) Math.signum(scrollY) * SCROLL_STEP);
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Handles three cases before the default. A left click on the scrollbar track grabs the thumb
     * or jumps to the cursor. A click on the info icon counts only while the icon is inside the
     * content area. Clicks on scrollable widgets outside the content area are consumed.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && maxScroll() > 0 && isInside(mouseX, mouseY, scrollBarX(), scrollBarY(), SCROLLBAR_WIDTH, scrollBarHeight())) {
            int thumbY = scrollThumbY();
            int thumbHeight = scrollThumbHeight();

            if (mouseY >= thumbY && mouseY < thumbY + thumbHeight) {
                // Clicking on the thumb keeps the grab point. For example, thumb top 60 and click
                // 70 give an offset of 10, so dragging does not jump. A click elsewhere on the
                // track centers the thumb on the cursor at once.
                this.scrollDragOffset = (int) mouseY - thumbY;
            } else {
                this.scrollDragOffset = thumbHeight / 2;
                updateScrollFromMouse(mouseY);
            }

            this.draggingScrollBar = true;
            return true;
        }

        if (isInside(mouseX, mouseY, this.contentLeft, this.contentTop, this.contentWidth, this.contentBottom - this.contentTop)
                && isInside(mouseX, mouseY, this.raceInfoX, this.raceInfoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)) {
            openRaceInformation();
            return true;
        }

        // A widget that is only partly inside the viewport stays visible, so its clipped part may
        // extend beyond the content area. Consuming the click there stops that hidden part from
        // reacting.
        if (!isInside(mouseX, mouseY, this.contentLeft, this.contentTop, this.contentWidth, this.contentBottom - this.contentTop)
                && isMouseOverScrollableWidget(mouseX, mouseY)) {
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.draggingScrollBar) {
            updateScrollFromMouse(mouseY);
            return true;
        }

        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.draggingScrollBar) {
            this.draggingScrollBar = false;
            return true;
        }

        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * With setupRequired this does nothing, so the screen can only be left through a successful
     * submit.
     */
    @Override
    public void onClose() {
        if (!this.setupRequired && this.minecraft != null) {
            this.minecraft.setScreen(null);
        }
    }

    /**
     * Screen.render calls renderBackground. Leaving this empty stops the super.render call in
     * renderVanillaFields from painting the vanilla background over the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // O fundo é desenhado explicitamente em render().
    }

    /**
     * Drawing order sets the layering: dim, panel, the clipped insets, the edit boxes, the custom
     * buttons, then the labels, icon, preview, scrollbar and error on top.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, this.width, this.height);
        RpgGuiTheme.drawPanel(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);

        int shiftedFormTop = this.formTop - this.scrollOffset;
        int shiftedPreviewTop = this.previewTop - this.scrollOffset;

        graphics.enableScissor(this.contentLeft, this.contentTop, this.contentLeft + this.contentWidth, this.contentBottom);
        RpgGuiTheme.drawInset(graphics, this.contentLeft, shiftedFormTop, this.contentWidth, this.formHeight);
        RpgGuiTheme.drawInset(graphics, this.contentLeft, shiftedPreviewTop, this.contentWidth, this.previewHeight);
        graphics.disableScissor();

        renderVanillaFields(graphics, mouseX, mouseY, partialTick);
        drawTexturedButtons(graphics, mouseX, mouseY);

        drawHeader(graphics);
        drawFormLabels(graphics);
        // The icon is drawn only when some part of it overlaps the content area's vertical range.
        if (this.raceInfoY + INFO_BUTTON_SIZE >= this.contentTop && this.raceInfoY <= this.contentBottom) {
            drawRaceInfoButtonIcon(graphics, mouseX, mouseY);
        }
        drawAttributePreview(graphics, previewProfile());
        drawScrollBar(graphics, mouseX, mouseY);
        drawValidationMessage(graphics);
    }

    /**
     * The six custom-drawn buttons are hidden while super.render runs, so only the remaining
     * renderables (here the edit boxes) draw, clipped to the content area. Their visibility is
     * then restored from the saved flags, because hover and click handling and applyWidgetScroll
     * depend on it.
     */
    private void renderVanillaFields(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        List<AbstractWidget> texturedWidgets = List.of(
                this.genderButton,
                this.raceButton,
                this.classButton,
                this.hybridPrimaryButton,
                this.hybridSecondaryButton,
                this.confirmButton
        );

        boolean[] visibility = new boolean[texturedWidgets.size()];

        for (int index = 0; index < texturedWidgets.size(); index++) {
            AbstractWidget widget = texturedWidgets.get(index);
            visibility[index] = widget != null && widget.visible;

            if (widget != null) {
                widget.visible = false;
            }
        }

        graphics.enableScissor(this.contentLeft, this.contentTop, this.contentLeft + this.contentWidth, this.contentBottom);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.disableScissor();

        for (int index = 0; index < texturedWidgets.size(); index++) {
            AbstractWidget widget = texturedWidgets.get(index);

            if (widget != null) {
                widget.visible = visibility[index];
            }
        }
    }

    /**
     * The form buttons are clipped to the content area. The confirm button is drawn after the
     * scissor is disabled because it sits in the footer outside that area.
     */
    private void drawTexturedButtons(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.enableScissor(this.contentLeft, this.contentTop, this.contentLeft + this.contentWidth, this.contentBottom);
        drawTexturedButton(graphics, this.genderButton, mouseX, mouseY);
        drawTexturedButton(graphics, this.raceButton, mouseX, mouseY);
        drawTexturedButton(graphics, this.classButton, mouseX, mouseY);
        drawTexturedButton(graphics, this.hybridPrimaryButton, mouseX, mouseY);
        drawTexturedButton(graphics, this.hybridSecondaryButton, mouseX, mouseY);
        graphics.disableScissor();
        drawTexturedButton(graphics, this.confirmButton, mouseX, mouseY);
    }

    /**
     * Hover is computed from the widget bounds, and the label is re-ellipsized to width - 12 and
     * centered. For a 22 px button with a 9 px font line, the text sits at y + 6. Inactive buttons
     * use the muted colour.
     */
    private void drawTexturedButton(GuiGraphics graphics, AbstractWidget widget, int mouseX, int mouseY) {
        if (widget == null || !widget.visible) {
            return;
        }

        boolean hovered = isInside(mouseX, mouseY, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());

        RpgGuiTheme.drawButtonSurface(
                graphics,
                widget.getX(),
                widget.getY(),
                widget.getWidth(),
                widget.getHeight(),
                widget.active,
                hovered
        );

        String label = RpgGuiTheme.ellipsize(
                this.font,
                widget.getMessage().getString(),
                Math.max(1, widget.getWidth() - 12)
        );

        int color = widget.active ? 0xFFF3F0E7 : 0xFFB8A06A;
        int textY = widget.getY() + Math.max(0, (widget.getHeight() - this.font.lineHeight) / 2);
        Component labelComponent = net.minecraft.network.chat.Component.literal(label);
        int textX = widget.getX() + Math.max(0, (widget.getWidth() - this.font.width(labelComponent)) / 2);

        graphics.drawString(
                this.font,
                labelComponent,
                textX,
                textY,
                color,
                false
        );
    }

    private void drawHeader(GuiGraphics graphics) {
        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                this.font,
                this.title.getString(),
                this.width / 2,
                this.panelTop + 9,
                Math.max(1, this.panelWidth - 30),
                0xFFFFD27A
        );

        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                this.font,
                "Escolha nome, idade, gênero, raça e classe.",
                this.width / 2,
                this.panelTop + 27,
                Math.max(1, this.panelWidth - 24),
                0xFFB8A06A
        );
    }

    /**
     * The scissor is inset by 1 px so the labels never cover the content border. Each label Y is
     * its unscrolled row position minus scrollOffset, matching the shifted widgets.
     */
    private void drawFormLabels(GuiGraphics graphics) {
        int x = this.fieldLeft;
        int titleWidth = Math.max(1, this.fieldWidth);

        graphics.enableScissor(this.contentLeft + 1, this.contentTop + 1, this.contentLeft + this.contentWidth - 1, this.contentBottom - 1);
        RpgGuiTheme.drawSectionTitleWithTier(graphics, this.font, "Dados do personagem", this.selectedRace, x, this.formTop + 6 - this.scrollOffset, titleWidth);
        drawLabel(graphics, "Nome", this.fieldLeft, rowLabelY(0) - this.scrollOffset);
        drawLabel(graphics, "Idade", this.fieldLeft, rowLabelY(1) - this.scrollOffset);
        drawLabel(graphics, "Gênero", this.rightColumnLeft, rowLabelY(1) - this.scrollOffset);
        drawLabel(graphics, "Raça", this.fieldLeft, rowLabelY(2) - this.scrollOffset);
        drawLabel(graphics, "Classe", this.fieldLeft, rowLabelY(3) - this.scrollOffset);

        if (isHybridSelected()) {
            drawLabel(graphics, "Primeira linhagem", this.fieldLeft, rowLabelY(4) - this.scrollOffset);
            drawLabel(graphics, "Segunda linhagem", this.rightColumnLeft, rowLabelY(4) - this.scrollOffset);
        }
        graphics.disableScissor();
    }

    private void drawLabel(GuiGraphics graphics, String text, int x, int y) {
        graphics.drawString(
                this.font,
                net.minecraft.network.chat.Component.literal(text),
                x,
                y,
                0xFFB8A06A
        );
    }

    private void drawRaceInfoButtonIcon(GuiGraphics graphics, int mouseX, int mouseY) {
        RpgGuiTheme.drawInfoButton(
                graphics,
                this.font,
                this.raceInfoX,
                this.raceInfoY,
                INFO_BUTTON_SIZE,
                isInside(mouseX, mouseY, this.raceInfoX, this.raceInfoY, INFO_BUTTON_SIZE, INFO_BUTTON_SIZE)
        );
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x
                && mouseX < x + width
                && mouseY >= y
                && mouseY < y + height;
    }

    /**
     * The inner width is the content width without padding and scrollbar, for example 379 - 24 -
     * 12 = 343, which gives three columns; below 300 px two columns are used. The body always gets
     * 156 - 7 - 17 - 7 = 125 px.
     */
    private void drawAttributePreview(GuiGraphics graphics, PlayerProfileData preview) {
        int padding = 12;
        int shiftedPreviewTop = this.previewTop - this.scrollOffset;
        int x = this.contentLeft + padding;
        int y = shiftedPreviewTop + 7;
        int width = Math.max(1, this.contentWidth - padding * 2 - SCROLLBAR_WIDTH - SCROLLBAR_MARGIN);
        int bodyTop = y + 17;
        int bodyHeight = Math.max(1, shiftedPreviewTop + this.previewHeight - bodyTop - 7);

        graphics.enableScissor(this.contentLeft + 1, this.contentTop + 1, this.contentLeft + this.contentWidth - 1, this.contentBottom - 1);
        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Prévia dos atributos", x, y, width);

        if (width >= 300) {
            drawThreeColumnStats(graphics, preview, x, bodyTop, width, bodyHeight);
        } else {
            drawTwoColumnStats(graphics, preview, x, bodyTop, width, bodyHeight);
        }
        graphics.disableScissor();
    }

    /**
     * Two rows of three cards. With width 343 and height 125, each card is (343 - 10) / 3 = 111 px
     * wide and (125 - 5) / 2 = 60 px tall.
     */
    private void drawThreeColumnStats(GuiGraphics graphics, PlayerProfileData preview, int x, int y, int width, int height) {
        int gap = 5;
        int cardWidth = Math.max(1, (width - gap * 2) / 3);
        int cardHeight = Math.max(20, (height - gap) / 2);

        drawStat(graphics, "Força", preview.strength(), x, y, cardWidth, cardHeight);
        drawStat(graphics, "Destreza", preview.dexterity(), x + cardWidth + gap, y, cardWidth, cardHeight);
        drawStat(graphics, "Saúde", preview.health(), x + (cardWidth + gap) * 2, y, cardWidth, cardHeight);
        int secondY = y + cardHeight + gap;
        drawStat(graphics, "Defesa", preview.defense(), x, secondY, cardWidth, cardHeight);
        drawStat(graphics, "Estamina", preview.stamina(), x + cardWidth + gap, secondY, cardWidth, cardHeight);
        drawStat(graphics, "Inteligência", preview.intelligence(), x + (cardWidth + gap) * 2, secondY, cardWidth, cardHeight);
    }

    /**
     * Three rows of two cards. With width 280 and height 125, each card is (280 - 4) / 2 = 138 px
     * wide and (125 - 8) / 3 = 39 px tall, but never less than 18.
     */
    private void drawTwoColumnStats(GuiGraphics graphics, PlayerProfileData preview, int x, int y, int width, int height) {
        int gap = 4;
        int cardWidth = Math.max(1, (width - gap) / 2);
        int cardHeight = Math.max(18, (height - gap * 2) / 3);
        int rightX = x + cardWidth + gap;

        drawStat(graphics, "Força", preview.strength(), x, y, cardWidth, cardHeight);
        drawStat(graphics, "Destreza", preview.dexterity(), rightX, y, cardWidth, cardHeight);

        y += cardHeight + gap;
        drawStat(graphics, "Saúde", preview.health(), x, y, cardWidth, cardHeight);
        drawStat(graphics, "Defesa", preview.defense(), rightX, y, cardWidth, cardHeight);

        y += cardHeight + gap;
        drawStat(graphics, "Estamina", preview.stamina(), x, y, cardWidth, cardHeight);
        drawStat(graphics, "Inteligência", preview.intelligence(), rightX, y, cardWidth, cardHeight);
    }

    private void drawStat(GuiGraphics graphics, String label, int value, int x, int y, int width, int height) {
        RpgGuiTheme.drawStatDescriptionCard(graphics, this.font, label, value, x, y, width, height);
    }

    private void drawValidationMessage(GuiGraphics graphics) {
        if (this.validationMessage.isBlank()) {
            return;
        }

        // Same footer Y as the confirm button, so the message sits 11 px above it.
        int saveY = this.panelTop + this.panelHeight - 27;
        RpgGuiTheme.drawCenteredEllipsized(
                graphics,
                this.font,
                this.validationMessage,
                this.width / 2,
                saveY - 11,
                Math.max(1, this.panelWidth - 24),
                0xFFFF6B6B
        );
    }

    /**
     * The confirm button is deliberately left out so it never scrolls.
     */
    private void registerScrollableWidgets() {
        addScrollable(this.nameBox);
        addScrollable(this.ageBox);
        addScrollable(this.genderButton);
        addScrollable(this.raceButton);
        addScrollable(this.classButton);
        addScrollable(this.hybridPrimaryButton);
        addScrollable(this.hybridSecondaryButton);
    }

    /**
     * Stores the widget's current Y as its base. That value is only the unscrolled position if
     * this runs before any scroll offset is applied.
     */
    private void addScrollable(AbstractWidget widget) {
        if (widget == null) {
            return;
        }

        this.scrollWidgets.add(widget);
        this.widgetBaseY.put(widget, widget.getY());
    }

    /**
     * Bounds are recomputed and the offset is clamped before widgets move. Otherwise a shrunken
     * hybrid form could leave the offset past the new maxScroll.
     */
    private void updateScrollableLayout() {
        updateSectionBounds();
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, maxScroll());
        applyWidgetScroll();
    }

    /**
     * Each widget's Y becomes its base minus the offset, falling back to its current Y if no base
     * was recorded. A widget counts as in view when any part of it touches
     * contentTop..contentBottom. Lineage buttons also require a hybrid race. The info icon moves
     * by the same offset.
     */
    private void applyWidgetScroll() {
        for (AbstractWidget widget : this.scrollWidgets) {
            int y = this.widgetBaseY.getOrDefault(widget, widget.getY()) - this.scrollOffset;
            widget.setY(y);

            boolean inViewport = y + widget.getHeight() >= this.contentTop
                    && y <= this.contentBottom;

            if (widget == this.hybridPrimaryButton || widget == this.hybridSecondaryButton) {
                widget.visible = isHybridSelected() && inViewport;
            } else {
                widget.visible = inViewport;
            }
        }

        this.raceInfoY = this.raceInfoBaseY - this.scrollOffset;
    }

    /**
     * The content height minus the viewport height. For example, 351 - (197 - 48) = 202 px, and
     * zero when everything fits.
     */
    private int maxScroll() {
        return Math.max(0, this.totalContentHeight - (this.contentBottom - this.contentTop));
    }

    private void drawScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        if (maxScroll() <= 0) {
            return;
        }

        int x = scrollBarX();
        int y = scrollBarY();
        int height = scrollBarHeight();
        int thumbY = scrollThumbY();
        int thumbHeight = scrollThumbHeight();
        boolean hovered = isInside(mouseX, mouseY, x, y, SCROLLBAR_WIDTH, height);

        RpgGuiTheme.drawInset(graphics, x, y, SCROLLBAR_WIDTH, height);
        RpgGuiTheme.drawButtonSurface(graphics, x + 1, thumbY, Math.max(1, SCROLLBAR_WIDTH - 2), thumbHeight, true, hovered || this.draggingScrollBar);
    }

    /**
     * The bar sits 2 px inside the right edge of the content area, in the space the field and
     * preview widths leave free.
     */
    private int scrollBarX() {
        return this.contentLeft + this.contentWidth - SCROLLBAR_WIDTH - 2;
    }

    private int scrollBarY() {
        return this.contentTop + SCROLLBAR_MARGIN;
    }

    private int scrollBarHeight() {
        return Math.max(1, this.contentBottom - this.contentTop - SCROLLBAR_MARGIN * 2);
    }

    /**
     * The thumb height is proportional to the visible share. With viewport 149, track 141 and
     * content 351: 141 * 149 / 351 = 59.85, rounded to 60. It is then clamped between 20 (or the
     * track height, if smaller) and the full track.
     */
    private int scrollThumbHeight() {
        int viewportHeight = Math.max(1, this.contentBottom - this.contentTop);
        int proportional = (int) Math.round(scrollBarHeight() * ((double) viewportHeight / Math.max(1, this.totalContentHeight)));
        return Mth.clamp(proportional, Math.min(SCROLLBAR_MIN_THUMB_HEIGHT, scrollBarHeight()), scrollBarHeight());
    }

    /**
     * The offset is mapped linearly onto the track's free travel. With travel 141 - 60 = 81 and
     * offset 101 of 202, the thumb moves 40.5 px, rounded to 41, below the bar top.
     */
    private int scrollThumbY() {
        int travel = Math.max(0, scrollBarHeight() - scrollThumbHeight());
        if (travel == 0 || maxScroll() <= 0) {
            return scrollBarY();
        }

        return scrollBarY() + (int) Math.round(travel * ((double) this.scrollOffset / maxScroll()));
    }

    /**
     * This is the inverse of scrollThumbY. For mouseY 123, grab offset 30 and bar top 52, the
     * requested thumb top is 41; 41 / 81 = 0.506 of 202 gives offset 102. Progress is clamped to
     * 0..1, so dragging past either end stops at that end.
     */
    private void updateScrollFromMouse(double mouseY) {
        int travel = Math.max(0, scrollBarHeight() - scrollThumbHeight());
        if (travel <= 0 || maxScroll() <= 0) {
            setScrollOffset(0);
            return;
        }

        int requestedThumbY = (int) Math.round(mouseY) - this.scrollDragOffset - scrollBarY();
        double progress = Mth.clamp((double) requestedThumbY / travel, 0.0, 1.0);
        setScrollOffset((int) Math.round(progress * maxScroll()));
    }

    private void setScrollOffset(int value) {
        this.scrollOffset = Mth.clamp(value, 0, maxScroll());
        applyWidgetScroll();
    }

    private boolean isMouseOverScrollableWidget(double mouseX, double mouseY) {
        for (AbstractWidget widget : this.scrollWidgets) {
            if (widget != null
                    && widget.visible
                    && isInside(mouseX, mouseY, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight())) {
                return true;
            }
        }

        return false;
    }

    /**
     * This runs on every frame and first syncs the draft from the widgets. It builds a profile
     * record from the draft, the saved rank and the stored experience. The mage schools, the seven
     * int arguments and the final flag are passed as empty, zero and false, whatever is selected.
     * The preview cards read their numbers from this record's stat accessors.
     */
    private PlayerProfileData previewProfile() {
        captureDraftFromWidgets();

        return new PlayerProfileData(
                this.draftName,
                this.savedRank,
                parseAge(this.draftAge),
                this.draftGender,
                this.selectedClass,
                "",
                "",
                this.selectedRace,
                this.hybridPrimaryRace,
                this.hybridSecondaryRace,
                ProfileClientState.getCurrentProfile().experience(),
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                false
        );
    }
}
