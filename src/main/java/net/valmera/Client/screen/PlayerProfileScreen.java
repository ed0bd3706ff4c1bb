/*
 * Client-side character-creation screen that edits a draft copy of a player profile and passes the
 * edited profile to ModNetwork.sendSavePlayerProfile. The constructor loads the draft from the
 * given profile and fills in defaults. init computes a centered panel layout and rebuilds every
 * widget at positions shifted by the current scroll offset, so scrolling works by calling init
 * again. Text boxes and buttons write into the draft fields, and render re-reads the text boxes
 * each frame before painting fixed preview cards, a scissored scrolling form and a footer. Vanilla
 * widget drawing is hidden and replaced by textured drawing from the valmera texture namespace.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.List;

import net.valmera.network.ModNetwork;
import net.valmera.rpg.MageSchool;
import net.valmera.rpg.PlayerClassType;
import net.valmera.profile.PlayerGender;
import net.valmera.rpg.PlayerProfileData;
import net.valmera.rpg.PlayerRace;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PlayerProfileScreen extends Screen {
    /**
     * Preferred panel size as a fraction of the screen, later clamped between the PANEL_MIN and
     * PANEL_MAX values and kept 20 px smaller than the screen.
     */
    private static final float PLAYER_MENU_W = 0.50F;
    private static final float PLAYER_MENU_H = 0.50F;
    private static final int PANEL_MIN_W = 560;
    private static final int PANEL_MIN_H = 400;
    private static final int PANEL_MAX_W = 840;
    private static final int PANEL_MAX_H = 560;
    private static final int PADDING = 16;
    private static final int SECTION_GAP = 14;
    /**
     * Pixels moved per unit of mouse-wheel delta in mouseScrolled; one notch of 1.0 moves the form
     * 22 px.
     */
    private static final int SCROLL_STEP = 22;
    private static final int INFO_SIZE = 16;
    /**
     * Height kept free between the bottom of the scroll area and contentBottom, holding the
     * validation text and the footer buttons.
     */
    private static final int FOOTER_HEIGHT = 42;
    private static final int PREVIEW_HEIGHT = 112;

    private static final ResourceLocation BACKGROUND_TEXTURE = guiTexture("background_gui.png");
    private static final ResourceLocation BUTTON_TEXTURE = guiTexture("button.png");
    private static final ResourceLocation INFO_BUTTON_TEXTURE = guiTexture("info_button.png");
    private static final ResourceLocation TEXT_FIELD_TEXTURE = guiTexture("text_field.png");
    private static final ResourceLocation BORDER_BAR_TEXTURE = guiTexture("bord_barr.png");

    /**
     * Full pixel sizes of each texture; drawTexture passes them as both the source region and the
     * texture size, so the whole image is stretched to fit any target rectangle.
     */
    private static final int BACKGROUND_TEXTURE_SIZE = 256;
    private static final int BUTTON_TEXTURE_SIZE = 20;
    private static final int INFO_BUTTON_TEXTURE_SIZE = 16;
    private static final int TEXT_FIELD_TEXTURE_W = 200;
    private static final int TEXT_FIELD_TEXTURE_H = 20;
    private static final int BORDER_BAR_TEXTURE_W = 100;
    private static final int BORDER_BAR_TEXTURE_H = 20;

    /**
     * Never null: the constructor replaces a null profile with an empty one. Rank, experience,
     * points, bonuses and the preview stats are read from here and never edited.
     */
    private final PlayerProfileData initialProfile;
    /**
     * Widgets inside the scrolling form; they are shown and clickable only while fully inside the
     * scroll area. Both lists are cleared and refilled on every init call.
     */
    private final List<Button> scrollButtons = new ArrayList<>();
    /**
     * Footer widgets, always visible and active regardless of scroll position.
     */
    private final List<Button> footerButtons = new ArrayList<>();

    /**
     * Layout in screen pixels, recomputed by calculateLayout on every init call; scrollTop and
     * scrollBottom bound the clipped, scrollable form.
     */
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int contentBottom;
    private int previewTop;
    private int scrollTop;
    private int scrollBottom;
    private int columnWidth;
    private int rightColumnLeft;
    private int fieldWidth;
    /**
     * Scroll state: totalContentHeight and maxScroll come from updateLayoutState, and scrollOffset
     * stays within 0..maxScroll.
     */
    private int totalContentHeight;
    private int scrollOffset;
    private int maxScroll;

    private EditBox nameBox;
    private EditBox ageBox;
    private Button genderButton;
    private Button raceButton;
    private Button classButton;
    private Button hybridPrimaryButton;
    private Button hybridSecondaryButton;
    private Button infoButton;
    private Button confirmButton;

    /**
     * Draft values shown and edited by the screen; loadDraftFromProfile guarantees none of the
     * enum fields are null.
     */
    private String draftName;
    /**
     * -1 marks an empty or unparsable age field while editing; any parsed age is at least 0.
     */
    private int draftAge;
    private PlayerGender draftGender;
    private PlayerRace selectedRace;
    private PlayerRace hybridPrimaryRace;
    private PlayerRace hybridSecondaryRace;
    private PlayerClassType selectedClass;
    private MageSchool selectedMageSchoolOne;
    private MageSchool selectedMageSchoolTwo;
    /**
     * Text shown above the footer: either the name/age warning or, while race info is open, the
     * race summary line.
     */
    private String validationMessage = "";
    private boolean showingRaceInfo;

    /**
     * The draft is filled here, before init, so the first init can place the current values into
     * its widgets.
     */
    public PlayerProfileScreen(PlayerProfileData profile) {
        super(Component.literal("Criador de Personagem"));
        this.initialProfile = profile == null ? PlayerProfileData.empty("") : profile;
        loadDraftFromProfile();
    }

    /**
     * Copies the profile into the draft fields and repairs missing or conflicting choices. The
     * hybrid lineages may not be HIBRIDO, and the second lineage is reset to GOBLIN when it
     * matches the first. The second mage school is reset to ICE when it is null or equals the
     * first, so the two schools shown always differ. Age is raised to at least 0.
     */
    private void loadDraftFromProfile() {
        this.draftName = this.initialProfile.name();
        this.draftAge = Math.max(0, this.initialProfile.age());
        this.draftGender = this.initialProfile.gender();
        this.selectedRace = this.initialProfile.race();
        this.hybridPrimaryRace = this.initialProfile.effectiveHybridPrimaryRace();
        this.hybridSecondaryRace = this.initialProfile.effectiveHybridSecondaryRace();
        this.selectedClass = this.initialProfile.classType();
        this.selectedMageSchoolOne = this.initialProfile.primaryMageSchool();
        this.selectedMageSchoolTwo = this.initialProfile.secondaryMageSchool();
        if (this.draftGender == null) {
            this.draftGender = PlayerGender.MALE;
        }
        if (this.selectedRace == null) {
            this.selectedRace = PlayerRace.HUMANO;
        }
        if (this.hybridPrimaryRace == null || this.hybridPrimaryRace == PlayerRace.HIBRIDO) {
            this.hybridPrimaryRace = PlayerRace.HUMANO;
        }
        if (this.hybridSecondaryRace == null || this.hybridSecondaryRace == PlayerRace.HIBRIDO || this.hybridSecondaryRace == this.hybridPrimaryRace) {
            this.hybridSecondaryRace = PlayerRace.GOBLIN;
        }
        if (this.selectedClass == null) {
            this.selectedClass = PlayerClassType.GUERREIRO;
        }
        if (this.selectedMageSchoolOne == null) {
            this.selectedMageSchoolOne = MageSchool.FIRE;
        }
        if (this.selectedMageSchoolTwo == null || this.selectedMageSchoolTwo == this.selectedMageSchoolOne) {
            this.selectedMageSchoolTwo = MageSchool.ICE;
        }
    }

    @Override
    protected void init() {
        // init runs again on resize and after every scroll, so old widgets and list entries must
        // be removed first; otherwise duplicate, stale buttons would remain clickable.
        this.clearWidgets();
        this.scrollButtons.clear();
        this.footerButtons.clear();
        calculateLayout();
        // Runs before the widgets exist so scrollOffset is clamped before formY uses it; the
        // second call below then applies hybrid visibility to the newly created lineage buttons.
        updateLayoutState();

        // Form origin moves up as scrollOffset grows. Every widget y below is relative to it and
        // matches the label offsets in drawForm, for example the name box at +34 under the "Nome"
        // label at +24.
        int formY = this.scrollTop - this.scrollOffset;
        int leftX = this.contentLeft + 10;
        int rightX = this.rightColumnLeft + 10;
        int buttonW = this.columnWidth - 20;

        this.nameBox = createField(leftX, formY + 34, this.fieldWidth, 20, this.draftName, 32);
        // Age box allows 3 characters, so a typed age ranges from 0 to 999.
        this.ageBox = createField(leftX, formY + 86, 84, 20, this.draftAge >= 0 ? Integer.toString(this.draftAge) : "", 3);

        this.genderButton = createScrollButton(rightX, formY + 34, buttonW, 20, "Gênero: " + genderLabel(this.draftGender), b -> cycleGender());
        // Race button is shortened by INFO_SIZE plus 8 px so the small info button placed at the
        // right end of the column fits beside it.
        this.raceButton = createScrollButton(rightX, formY + 86, buttonW - INFO_SIZE - 8, 20, "Raça: " + this.selectedRace.displayName(), b -> cycleRace());
        this.classButton = createScrollButton(leftX, formY + 176, this.fieldWidth, 20, "Classe: " + this.selectedClass.displayName(), b -> openClassSelection());
        this.hybridPrimaryButton = createScrollButton(rightX, formY + 176, buttonW, 20, "Linhagem 1: " + this.hybridPrimaryRace.displayName(), b -> cyclePrimaryLineage());
        this.hybridSecondaryButton = createScrollButton(rightX, formY + 204, buttonW, 20, "Linhagem 2: " + this.hybridSecondaryRace.displayName(), b -> cycleSecondaryLineage());
        this.infoButton = createScrollButton(this.rightColumnLeft + this.columnWidth - INFO_SIZE - 8, formY + 88, INFO_SIZE, INFO_SIZE, "i", b -> openRaceInformation());

        // Footer buttons sit 28 px above contentBottom and ignore scrollOffset, so they stay fixed
        // while the form scrolls.
        this.confirmButton = createFooterButton(this.contentLeft, this.contentBottom - 28, 132, 20, "Salvar", b -> submit());
        createFooterButton(this.contentLeft + 140, this.contentBottom - 28, 132, 20, "Fechar", b -> onClose());

        updateLayoutState();
        updateConfirmState();
        updateWidgetVisibility();
    }

    /**
     * Computes the centered panel and its inner regions from the screen size. Example for a
     * 1280x720 screen: width 640 clamped to 640 and height 360 raised to 400, giving panelLeft 320
     * and panelTop 152. That yields contentLeft 336, contentWidth 608 and contentBottom 512, a
     * scroll area from 320 to 470, columns of 297 px with the right column at 647, and fieldWidth
     * 260.
     */
    private void calculateLayout() {
        int preferredWidth = (int) (this.width * PLAYER_MENU_W);
        int preferredHeight = (int) (this.height * PLAYER_MENU_H);
        // Each lower bound is capped by the screen minus 20 so the panel still fits on screens
        // smaller than the minimum.
        this.panelWidth = Mth.clamp(preferredWidth, Math.min(PANEL_MIN_W, this.width - 20), Math.min(PANEL_MAX_W, this.width - 20));
        this.panelHeight = Mth.clamp(preferredHeight, Math.min(PANEL_MIN_H, this.height - 20), Math.min(PANEL_MAX_H, this.height - 20));
        this.panelLeft = (this.width - this.panelWidth) / 2;
        this.panelTop = Math.max(2, (this.height - this.panelHeight) / 2 - 8);
        this.contentLeft = this.panelLeft + PADDING;
        this.contentTop = this.panelTop + 40;
        this.contentWidth = this.panelWidth - (PADDING * 2);
        this.contentBottom = this.panelTop + this.panelHeight - 40;
        this.previewTop = this.contentTop + 4;
        this.scrollTop = this.previewTop + PREVIEW_HEIGHT + 12;
        this.scrollBottom = this.contentBottom - FOOTER_HEIGHT;
        // Columns are at least 220 px wide even if that makes the two columns wider than the
        // content area on small panels.
        this.columnWidth = Math.max(220, (this.contentWidth - SECTION_GAP) / 2);
        this.rightColumnLeft = this.contentLeft + this.columnWidth + SECTION_GAP;
        this.fieldWidth = Math.min(this.columnWidth - 20, 260);
    }

    /**
     * Creates a borderless text box inset 6 px horizontally and 4 px vertically inside the given
     * rectangle; drawField paints a frame 4 px outside the box. The responder re-reads both boxes
     * and re-validates on every change, so the Salvar state follows typing.
     */
    private EditBox createField(int x, int y, int width, int height, String value, int maxLength) {
        EditBox box = new EditBox(this.font, x + 6, y + 4, width - 12, height - 8, Component.empty());
        box.setMaxLength(maxLength);
        box.setValue(value == null ? "" : value);
        box.setBordered(false);
        // Same text color constant used for every string drawn by this screen.
        box.setTextColor(-790297);
        box.setTextColorUneditable(-790297);
        box.setResponder(v -> {
            captureDraftFromWidgets(false);
            updateConfirmState();
        });
        this.addRenderableWidget(box);
        return box;
    }

    /**
     * Buttons are built with alpha 0 so the vanilla rendering does not show; drawButton later
     * paints the textured face and reads the label set here through getMessage.
     */
    private Button createScrollButton(int x, int y, int width, int height, String label, Button.OnPress action) {
        Button button = Button.builder(Component.empty(), action).bounds(x, y, width, height).build();
        button.setAlpha(0.0F);
        button.setMessage(Component.literal(label));
        this.addRenderableWidget(button);
        this.scrollButtons.add(button);
        return button;
    }

    private Button createFooterButton(int x, int y, int width, int height, String label, Button.OnPress action) {
        Button button = Button.builder(Component.empty(), action).bounds(x, y, width, height).build();
        button.setAlpha(0.0F);
        button.setMessage(Component.literal(label));
        this.addRenderableWidget(button);
        this.footerButtons.add(button);
        return button;
    }

    /**
     * Cycles through all genders in declaration order, wrapping from the last back to the first.
     */
    private void cycleGender() {
        this.draftGender = next(this.draftGender, PlayerGender.values());
        this.genderButton.setMessage(Component.literal("Gênero: " + genderLabel(this.draftGender)));
        UiSoundHelper.playClick();
    }

    /**
     * Cycling the race also opens the race info view. That changes the detail height (360 rather
     * than 250, plus 44 for HIBRIDO), so the layout and scroll limits are recomputed and the
     * lineage buttons shown or hidden.
     */
    private void cycleRace() {
        this.selectedRace = next(this.selectedRace, PlayerRace.values());
        this.raceButton.setMessage(Component.literal("Raça: " + this.selectedRace.displayName()));
        this.showingRaceInfo = true;
        UiSoundHelper.playClick();
        updateLayoutState();
        updateWidgetVisibility();
    }

    /**
     * Advances the first lineage while skipping HIBRIDO. If it lands on the second lineage, the
     * second one is pushed forward instead, which is why both labels are refreshed.
     */
    private void cyclePrimaryLineage() {
        this.hybridPrimaryRace = nextLineageRace(this.hybridPrimaryRace);
        if (this.hybridPrimaryRace == this.hybridSecondaryRace) {
            this.hybridSecondaryRace = nextLineageRace(this.hybridSecondaryRace);
        }
        this.hybridPrimaryButton.setMessage(Component.literal("Linhagem 1: " + this.hybridPrimaryRace.displayName()));
        this.hybridSecondaryButton.setMessage(Component.literal("Linhagem 2: " + this.hybridSecondaryRace.displayName()));
        UiSoundHelper.playClick();
    }

    /**
     * Advances the second lineage, stepping once more when it lands on the first lineage; the
     * first lineage is never changed here.
     */
    private void cycleSecondaryLineage() {
        this.hybridSecondaryRace = nextLineageRace(this.hybridSecondaryRace);
        if (this.hybridSecondaryRace == this.hybridPrimaryRace) {
            this.hybridSecondaryRace = nextLineageRace(this.hybridSecondaryRace);
        }
        this.hybridSecondaryButton.setMessage(Component.literal("Linhagem 2: " + this.hybridSecondaryRace.displayName()));
        UiSoundHelper.playClick();
    }

    /**
     * Opens the class picker with this screen passed along as its parent. The callback applies the
     * result with the same school repairs as loadDraftFromProfile, then recomputes the layout
     * because MAGO adds 38 px of detail height.
     */
    private void openClassSelection() {
        if (this.minecraft == null) {
            return;
        }
        this.minecraft.setScreen(new ClassSelectionScreen(this, this.selectedClass, this.selectedMageSchoolOne, this.selectedMageSchoolTwo, (classType, schoolOne, schoolTwo) -> {
            this.selectedClass = classType;
            this.selectedMageSchoolOne = schoolOne == null ? MageSchool.FIRE : schoolOne;
            this.selectedMageSchoolTwo = schoolTwo != null && schoolTwo != this.selectedMageSchoolOne ? schoolTwo : MageSchool.ICE;
            if (this.classButton != null) {
                this.classButton.setMessage(Component.literal("Classe: " + this.selectedClass.displayName()));
            }
            updateLayoutState();
            updateWidgetVisibility();
        }));
        UiSoundHelper.playClick();
    }

    /**
     * Toggles the race detail view. The validation line shows the race summary while the view is
     * open and is cleared when it closes.
     */
    private void openRaceInformation() {
        this.showingRaceInfo = !this.showingRaceInfo;
        this.validationMessage = this.showingRaceInfo ? this.selectedRace.summaryLine() : "";
        UiSoundHelper.playHover();
    }

    /**
     * The first capture turns an empty or invalid age into 18. updateConfirmState then captures
     * again with the fallback off, so the check below sees -1 for such an age and returns after
     * only a hover sound. On success the new profile keeps rank, experience, points and every
     * bonus from the original profile.
     */
    private void submit() {
        captureDraftFromWidgets(true);
        updateConfirmState();
        if (this.draftName.isBlank() || this.draftAge < 0) {
            UiSoundHelper.playHover();
            return;
        }
        // Class and mage schools are stored as display names; both school values become empty
        // strings for any class other than MAGO.
        PlayerProfileData updated = new PlayerProfileData(this.draftName, this.initialProfile.rank(), this.draftAge, this.draftGender,
                this.selectedClass.displayName(), this.selectedClass == PlayerClassType.MAGO ? this.selectedMageSchoolOne.displayName() : "",
                this.selectedClass == PlayerClassType.MAGO ? this.selectedMageSchoolTwo.displayName() : "", this.selectedRace,
                this.hybridPrimaryRace, this.hybridSecondaryRace, this.initialProfile.experience(), this.initialProfile.points(),
                this.initialProfile.strengthBonus(), this.initialProfile.dexterityBonus(), this.initialProfile.healthBonus(),
                this.initialProfile.defenseBonus(), this.initialProfile.staminaBonus(), this.initialProfile.intelligenceBonus(), false);
        ModNetwork.sendSavePlayerProfile(updated);
        UiSoundHelper.playConfirm();
        // Closing right after sending prevents a second submit from the same screen.
        this.onClose();
    }

    /**
     * Reads the name (trimmed) and age from the text boxes. With fallbackAge false, a blank or
     * non-numeric age becomes -1 so validation fails; with true it becomes 18. Negative numbers
     * are raised to 0, for example "-5" becomes 0. The boxes are null before the first init, so
     * the draft keeps its loaded values until then.
     */
    private void captureDraftFromWidgets(boolean fallbackAge) {
        if (this.nameBox != null) {
            this.draftName = this.nameBox.getValue().trim();
        }
        if (this.ageBox != null) {
            String raw = this.ageBox.getValue().trim();
            if (raw.isBlank()) {
                this.draftAge = fallbackAge ? 18 : -1;
                return;
            }
            try {
                this.draftAge = Math.max(0, Integer.parseInt(raw));
            } catch (NumberFormatException ignored) {
                this.draftAge = fallbackAge ? 18 : -1;
            }
        }
    }

    /**
     * Recomputes the scrollable height and scroll limit from the current choices. Example with the
     * 1280x720 layout, no hybrid, no mage and info closed: 252 + 250 = 502, visible 150, maxScroll
     * 352. With hybrid, mage and info open: 252 + 360 + 44 + 38 = 694. scrollOffset is clamped
     * again so a shrinking form cannot leave it past the end.
     */
    private void updateLayoutState() {
        boolean hybrid = this.selectedRace == PlayerRace.HIBRIDO;
        int baseHeight = 252;
        int detailHeight = this.showingRaceInfo ? 360 : 250;
        if (hybrid) {
            detailHeight += 44;
        }
        if (this.selectedClass == PlayerClassType.MAGO) {
            detailHeight += 38;
        }
        this.totalContentHeight = baseHeight + detailHeight;
        // At least 1 so the later scroll-bar math never divides by zero.
        int visible = Math.max(1, this.scrollBottom - this.scrollTop);
        this.maxScroll = Math.max(0, this.totalContentHeight - visible);
        this.scrollOffset = Mth.clamp(this.scrollOffset, 0, this.maxScroll);
        if (this.hybridPrimaryButton != null) {
            this.hybridPrimaryButton.visible = hybrid;
            this.hybridPrimaryButton.active = hybrid;
        }
        if (this.hybridSecondaryButton != null) {
            this.hybridSecondaryButton.visible = hybrid;
            this.hybridSecondaryButton.active = hybrid;
        }
    }

    /**
     * Recomputes validity from the current box contents. A valid form shows the race summary only
     * while info is open; an invalid one shows the fill-in warning and disables Salvar.
     */
    private void updateConfirmState() {
        captureDraftFromWidgets(false);
        boolean valid = !this.draftName.isBlank() && this.draftAge >= 0;
        this.validationMessage = valid ? (this.showingRaceInfo ? this.selectedRace.summaryLine() : "") : "Nome e idade precisam ser preenchidos.";
        if (this.confirmButton != null) {
            this.confirmButton.active = valid;
        }
    }

    /**
     * Runs every frame from render. Scroll widgets are enabled only when completely inside the
     * scroll area, and lineage buttons only for HIBRIDO. Footer buttons are forced on, after which
     * Salvar is disabled again while the name is blank.
     */
    private void updateWidgetVisibility() {
        updateBoxVisibility(this.nameBox);
        updateBoxVisibility(this.ageBox);
        boolean hybrid = this.selectedRace == PlayerRace.HIBRIDO;
        for (Button button : this.scrollButtons) {
            boolean hybridButton = button == this.hybridPrimaryButton || button == this.hybridSecondaryButton;
            boolean allowed = !hybridButton || hybrid;
            boolean visible = allowed && isFullyInsideScroll(button.getY(), button.getHeight());
            button.visible = visible;
            button.active = visible;
        }
        for (Button button : this.footerButtons) {
            button.visible = true;
            button.active = true;
        }
        if (this.confirmButton != null && this.draftName.isBlank()) {
            this.confirmButton.active = false;
        }
    }

    /**
     * The checked rectangle is widened by 4 px on each side to cover the frame drawn by drawField,
     * so a box is disabled as soon as any part of its frame leaves the scroll area.
     */
    private void updateBoxVisibility(EditBox box) {
        if (box == null) {
            return;
        }
        boolean visible = isFullyInsideScroll(box.getY() - 4, box.getHeight() + 8);
        box.visible = visible;
        box.active = visible;
    }

    /**
     * Builds a texture id under valmera/textures/gui.
     */
    private static ResourceLocation guiTexture(String fileName) {
        return ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/" + fileName);
    }

    /**
     * Stretches the whole texture into the target rectangle; rectangles with zero or negative
     * width or height are skipped.
     */
    private static void drawTexture(GuiGraphics graphics, ResourceLocation texture, int x, int y, int width, int height, int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0) return;
        graphics.blit(texture, x, y, width, height, 0.0F, 0.0F, textureWidth, textureHeight, textureWidth, textureHeight);
    }

    /**
     * Draws the panel background, the centered title, a divider bar under it, and the profile
     * status text right-aligned 18 px from the panel's right edge and clipped to 210 px.
     */
    private void drawPanel(GuiGraphics graphics) {
        drawTexture(graphics, BACKGROUND_TEXTURE, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight, BACKGROUND_TEXTURE_SIZE, BACKGROUND_TEXTURE_SIZE);
        int titleY = this.panelTop + 10;
        graphics.drawCenteredString(this.font, this.title.getString(), this.width / 2, titleY, -790297);
        drawTexture(graphics, BORDER_BAR_TEXTURE, this.panelLeft + 14, this.panelTop + 27, this.panelWidth - 28, 6, BORDER_BAR_TEXTURE_W, BORDER_BAR_TEXTURE_H);
        String status = RpgGuiTheme.ellipsize(this.font, this.initialProfile.statusText(), 210);
        graphics.drawString(this.font, status, this.panelLeft + this.panelWidth - 18 - this.font.width(status), this.panelTop + 12, -790297, false);
    }

    /**
     * Sections that overlap the scroll area at all are drawn; render's scissor cuts off the part
     * outside it.
     */
    private void drawSection(GuiGraphics graphics, int x, int y, int w, int h, String title) {
        if (!isInsideScroll(y, h)) {
            return;
        }
        drawTexture(graphics, BACKGROUND_TEXTURE, x, y, w, h, BACKGROUND_TEXTURE_SIZE, BACKGROUND_TEXTURE_SIZE);
        graphics.drawString(this.font, title, x + 8, y + 7, -790297, false);
        drawTexture(graphics, BORDER_BAR_TEXTURE, x + 8, y + 18, w - 16, 4, BORDER_BAR_TEXTURE_W, BORDER_BAR_TEXTURE_H);
    }

    private void drawField(GuiGraphics graphics, EditBox field) {
        if (field == null || !field.visible) {
            return;
        }
        drawTexture(graphics, TEXT_FIELD_TEXTURE, field.getX() - 4, field.getY() - 4, field.getWidth() + 8, field.getHeight() + 8, TEXT_FIELD_TEXTURE_W, TEXT_FIELD_TEXTURE_H);
    }

    /**
     * The info button gets its own square texture and no text. Other buttons show their label
     * centered and shortened to the button width minus 10 px.
     */
    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) {
            return;
        }
        boolean info = button == this.infoButton;
        ResourceLocation texture = info ? INFO_BUTTON_TEXTURE : BUTTON_TEXTURE;
        int textureSize = info ? INFO_BUTTON_TEXTURE_SIZE : BUTTON_TEXTURE_SIZE;
        drawTexture(graphics, texture, button.getX(), button.getY(), button.getWidth(), button.getHeight(), textureSize, textureSize);
        if (!info) {
            Component clipped = Component.literal(RpgGuiTheme.ellipsize(this.font, button.getMessage().getString(), button.getWidth() - 10));
            graphics.drawCenteredString(this.font, clipped, button.getX() + button.getWidth() / 2, button.getY() + 6, -790297);
        }
    }

    /**
     * Draws the two fixed cards above the scroll area. The left card reads the draft fields, which
     * render refreshes each frame, so it follows typing live; age shows "?" while it is -1. The
     * right card shows level, points and attributes from the profile passed in, which this screen
     * does not change.
     */
    private void drawPreviewCards(GuiGraphics graphics) {
        int x = this.contentLeft;
        int y = this.previewTop;
        int w = this.columnWidth;
        drawTexture(graphics, BACKGROUND_TEXTURE, x, y, w, PREVIEW_HEIGHT, BACKGROUND_TEXTURE_SIZE, BACKGROUND_TEXTURE_SIZE);
        graphics.drawString(this.font, "Resumo", x + 8, y + 7, -790297, false);
        graphics.drawString(this.font, "Nome: " + RpgGuiTheme.ellipsize(this.font, this.draftName, w - 70), x + 10, y + 26, -790297, false);
        graphics.drawString(this.font, "Classe: " + RpgGuiTheme.ellipsize(this.font, this.selectedClass.displayName(), w - 70), x + 10, y + 40, -790297, false);
        graphics.drawString(this.font, "Raça: " + RpgGuiTheme.ellipsize(this.font, raceLabel(), w - 60), x + 10, y + 54, -790297, false);
        graphics.drawString(this.font, "Gênero: " + genderLabel(this.draftGender), x + 10, y + 68, -790297, false);
        graphics.drawString(this.font, "Idade: " + (this.draftAge >= 0 ? Integer.toString(this.draftAge) : "?"), x + 10, y + 82, -790297, false);
        graphics.drawString(this.font, mageLabel(), x + 10, y + 96, -790297, false);
        x = this.rightColumnLeft;
        drawTexture(graphics, BACKGROUND_TEXTURE, x, y, w, PREVIEW_HEIGHT, BACKGROUND_TEXTURE_SIZE, BACKGROUND_TEXTURE_SIZE);
        graphics.drawString(this.font, "Atributos finais", x + 8, y + 7, -790297, false);
        graphics.drawString(this.font, "Nível: " + this.initialProfile.level(), x + 10, y + 26, -790297, false);
        graphics.drawString(this.font, "Pontos: " + this.initialProfile.points(), x + 10, y + 40, -790297, false);
        graphics.drawString(this.font, "Força: " + this.initialProfile.strength(), x + 10, y + 58, -790297, false);
        graphics.drawString(this.font, "Destreza: " + this.initialProfile.dexterity(), x + 10, y + 72, -790297, false);
        graphics.drawString(this.font, "Vida: " + this.initialProfile.health(), x + 10, y + 86, -790297, false);
        graphics.drawString(this.font, "Defesa: " + this.initialProfile.defense(), x + 122, y + 58, -790297, false);
        graphics.drawString(this.font, "Stamina: " + this.initialProfile.stamina(), x + 122, y + 72, -790297, false);
        graphics.drawString(this.font, "Int: " + this.initialProfile.intelligence(), x + 122, y + 86, -790297, false);
    }

    /**
     * Draws the scrolling form in the same coordinate frame init uses for widgets: origin
     * scrollTop minus scrollOffset, class sections 142 px lower, and the detail sections below
     * those. The lineage section grows from 96 to 126 px for HIBRIDO to fit the lineage buttons
     * and hint, which also pushes the details down from +116 to +148.
     */
    private void drawForm(GuiGraphics graphics) {
        int y = this.scrollTop - this.scrollOffset;
        int leftX = this.contentLeft;
        int rightX = this.rightColumnLeft;
        drawSection(graphics, leftX, y, this.columnWidth, 126, "Dados");
        drawSection(graphics, rightX, y, this.columnWidth, 126, "Identidade");
        drawScrolledString(graphics, "Nome", leftX + 10, y + 24, -790297);
        drawScrolledString(graphics, "Idade", leftX + 10, y + 76, -790297);
        drawScrolledString(graphics, "Gênero", rightX + 10, y + 24, -790297);
        drawScrolledString(graphics, "Raça", rightX + 10, y + 76, -790297);
        int classY = y + 142;
        drawSection(graphics, leftX, classY, this.columnWidth, 96, "Classe");
        drawSection(graphics, rightX, classY, this.columnWidth, this.selectedRace == PlayerRace.HIBRIDO ? 126 : 96, "Linhagem");
        drawScrolledString(graphics, "Classe principal", leftX + 10, classY + 24, -790297);
        drawScrolledString(graphics, this.selectedClass.description(), leftX + 10, classY + 56, -790297, this.columnWidth - 20);
        drawScrolledString(graphics, "Habilidade 1: " + abilityOneLabel(), rightX + 10, classY + 24, -790297, this.columnWidth - 20);
        drawScrolledString(graphics, "Habilidade 2: " + abilityTwoLabel(), rightX + 10, classY + 52, -790297, this.columnWidth - 20);
        if (this.selectedRace == PlayerRace.HIBRIDO) {
            drawScrolledString(graphics, "Escolha duas linhagens diferentes.", rightX + 10, classY + 84, -790297, this.columnWidth - 20);
        }
        if (this.selectedClass == PlayerClassType.MAGO) {
            drawScrolledString(graphics, "Escolas: " + this.selectedMageSchoolOne.displayName() + " / " + this.selectedMageSchoolTwo.displayName(), leftX + 10, classY + 82, -790297, this.columnWidth - 20);
        }
        int detailsY = classY + (this.selectedRace == PlayerRace.HIBRIDO ? 148 : 116);
        drawRaceAndClassDetails(graphics, detailsY);
    }

    /**
     * The left column lists each race description line (up to 2 wrapped lines each), plus
     * advantages and weaknesses when info is open. The right column shows the class description
     * (up to 3 lines) followed by race tier, scale, speed and abilities. Each y value is chained
     * through drawWrappedScrolled so lines stack without overlapping.
     */
    private void drawRaceAndClassDetails(GuiGraphics graphics, int y) {
        int leftX = this.contentLeft;
        int rightX = this.rightColumnLeft;
        int detailH = this.showingRaceInfo ? 230 : 150;
        drawSection(graphics, leftX, y, this.columnWidth, detailH, "Detalhes da raça");
        drawSection(graphics, rightX, y, this.columnWidth, detailH, "Detalhes da classe");
        int nextY = y + 26;
        for (String line : this.selectedRace.descriptionLines()) {
            nextY = drawWrappedScrolled(graphics, line, leftX + 10, nextY, this.columnWidth - 20, -790297, 2);
            nextY += 2;
        }
        if (this.showingRaceInfo) {
            nextY += 4;
            drawScrolledString(graphics, "Vantagens", leftX + 10, nextY, -790297);
            nextY += 14;
            for (String line : this.selectedRace.advantagesLines()) {
                nextY = drawWrappedScrolled(graphics, "- " + line, leftX + 14, nextY, this.columnWidth - 24, -790297, 2);
            }
            nextY += 4;
            drawScrolledString(graphics, "Fraquezas", leftX + 10, nextY, -790297);
            nextY += 14;
            for (String line : this.selectedRace.disadvantagesLines()) {
                nextY = drawWrappedScrolled(graphics, "- " + line, leftX + 14, nextY, this.columnWidth - 24, -790297, 2);
            }
        }
        int classY = y + 26;
        classY = drawWrappedScrolled(graphics, this.selectedClass.description(), rightX + 10, classY, this.columnWidth - 20, -790297, 3);
        classY += 8;
        drawScrolledString(graphics, "Raça: " + this.selectedRace.tierLabel(), rightX + 10, classY, -790297);
        classY += 14;
        // String.format uses the default locale, so the decimal separator follows the user's
        // locale.
        drawScrolledString(graphics, "Escala: " + String.format("%.2f", this.selectedRace.baseScale()), rightX + 10, classY, -790297);
        classY += 14;
        drawScrolledString(graphics, "Velocidade: " + String.format("%.2f", this.selectedRace.speedMultiplier()), rightX + 10, classY, -790297);
        classY += 18;
        classY = drawWrappedScrolled(graphics, "Passiva: " + this.selectedRace.passiveAbility(), rightX + 10, classY, this.columnWidth - 20, -790297, 2);
        classY += 4;
        if (this.selectedRace.hasActiveAbilityOne()) {
            classY = drawWrappedScrolled(graphics, "Ativa 1: " + this.selectedRace.activeAbilityOne(), rightX + 10, classY, this.columnWidth - 20, -790297, 2);
        }
        if (this.selectedRace.hasActiveAbilityTwo()) {
            classY = drawWrappedScrolled(graphics, "Ativa 2: " + this.selectedRace.activeAbilityTwo(), rightX + 10, classY, this.columnWidth - 20, -790297, 2);
        }
    }

    /**
     * Clips to the whole content width rather than a column width; callers with column-bound text
     * use the overload with an explicit width.
     */
    private void drawScrolledString(GuiGraphics graphics, String text, int x, int y, int color) {
        if (isInsideScroll(y, this.font.lineHeight)) {
            graphics.drawString(this.font, RpgGuiTheme.ellipsize(this.font, text, this.contentWidth), x, y, color, false);
        }
    }

    private void drawScrolledString(GuiGraphics graphics, String text, int x, int y, int color, int width) {
        if (isInsideScroll(y, this.font.lineHeight)) {
            graphics.drawString(this.font, RpgGuiTheme.ellipsize(this.font, text, width), x, y, color, false);
        }
    }

    /**
     * Wraps text to the given width and draws at most maxLines lines, each only when it overlaps
     * the scroll area. y still advances by lineHeight + 2 for skipped lines, so positions stay
     * stable while scrolling. Returns the y for the next line; for example 2 lines from y=100 with
     * a 9 px font return 122.
     */
    private int drawWrappedScrolled(GuiGraphics graphics, String text, int x, int y, int width, int color, int maxLines) {
        List<FormattedCharSequence> lines = this.font.split(Component.literal(text), width);
        int count = Math.min(lines.size(), maxLines);
        for (int i = 0; i < count; i++) {
            if (isInsideScroll(y, this.font.lineHeight)) {
                graphics.drawString(this.font, lines.get(i), x, y, color, false);
            }
            y += this.font.lineHeight + 2;
        }
        return y;
    }

    /**
     * Drawn outside the scissor, 50 px above contentBottom, which places it just above the footer
     * strip.
     */
    private void drawValidation(GuiGraphics graphics) {
        if (!this.validationMessage.isBlank()) {
            graphics.drawString(this.font, RpgGuiTheme.ellipsize(this.font, this.validationMessage, this.contentWidth - 12), this.contentLeft, this.contentBottom - 50, -790297, false);
        }
    }

    /**
     * Repaints the background over everything from scrollBottom down to near the panel bottom,
     * hiding form parts below the scroll area before the footer buttons are drawn on top.
     */
    private void drawFooterMask(GuiGraphics graphics) {
        int x = this.panelLeft + 8;
        int y = this.scrollBottom;
        int w = this.panelWidth - 16;
        int h = this.panelTop + this.panelHeight - 8 - y;
        drawTexture(graphics, BACKGROUND_TEXTURE, x, y, w, h, BACKGROUND_TEXTURE_SIZE, BACKGROUND_TEXTURE_SIZE);
        drawTexture(graphics, BORDER_BAR_TEXTURE, x, y, w, 6, BORDER_BAR_TEXTURE_W, BORDER_BAR_TEXTURE_H);
    }

    /**
     * Draws a 6 px track on the panel's right edge and a thumb sized by the visible fraction, at
     * least 18 px. Example: visible 150, total 502 and track 150 give a thumb of 44 and travel of
     * 104; at offset 176 of 352 the thumb sits at trackY + 1 + 52.
     */
    private void drawScrollBar(GuiGraphics graphics) {
        if (this.maxScroll <= 0 || this.totalContentHeight <= 0) {
            return;
        }
        int trackX = this.panelLeft + this.panelWidth - 13;
        int trackY = this.scrollTop;
        int trackW = 6;
        int trackH = this.scrollBottom - this.scrollTop;
        drawTexture(graphics, TEXT_FIELD_TEXTURE, trackX, trackY, trackW, trackH, TEXT_FIELD_TEXTURE_W, TEXT_FIELD_TEXTURE_H);
        int visible = Math.max(1, this.scrollBottom - this.scrollTop);
        int thumbH = Mth.clamp((int) ((double) visible / this.totalContentHeight * trackH), 18, Math.max(18, trackH - 2));
        int travel = Math.max(1, trackH - thumbH - 2);
        int thumbY = trackY + 1 + (int) ((double) this.scrollOffset / this.maxScroll * travel);
        drawTexture(graphics, BUTTON_TEXTURE, trackX - 1, thumbY, trackW + 2, thumbH, BUTTON_TEXTURE_SIZE, BUTTON_TEXTURE_SIZE);
    }

    /**
     * Left empty so no default screen background is drawn; render paints its own textured panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draw order matters. The form is clipped to the scroll area, field frames go under the
     * vanilla edit boxes drawn by super.render, and the footer mask is drawn before any widget.
     * The textured buttons are painted after super.render so they cover the invisible vanilla
     * buttons, and the scroll bar comes last on top.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        captureDraftFromWidgets(false);
        updateWidgetVisibility();
        drawPanel(graphics);
        drawTexture(graphics, BACKGROUND_TEXTURE, this.contentLeft, this.scrollTop, this.contentWidth, this.scrollBottom - this.scrollTop, BACKGROUND_TEXTURE_SIZE, BACKGROUND_TEXTURE_SIZE);
        drawPreviewCards(graphics);
        graphics.enableScissor(this.panelLeft, this.scrollTop, this.panelLeft + this.panelWidth, this.scrollBottom);
        drawForm(graphics);
        graphics.disableScissor();
        drawValidation(graphics);
        drawField(graphics, this.nameBox);
        drawField(graphics, this.ageBox);
        drawFooterMask(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : this.scrollButtons) {
            drawButton(graphics, button, mouseX, mouseY);
        }
        for (Button button : this.footerButtons) {
            drawButton(graphics, button, mouseX, mouseY);
        }
        drawScrollBar(graphics);
    }

    /**
     * Only scrolls while the cursor is over the form area. Wheel up (positive scrollY) lowers the
     * offset. The boxes are captured first because init rebuilds them from the draft fields, so
     * typed text survives the rebuild.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseY >= this.scrollTop && mouseY <= this.scrollBottom) {
            captureDraftFromWidgets(false);
            this.scrollOffset = Mth.clamp(this.scrollOffset - (int) (scrollY * SCROLL_STEP), 0, this.maxScroll);
            this.init();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Clicks at or below scrollBottom go to the widgets, reaching the footer buttons. Clicks above
     * scrollTop return false without reaching any widget.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (mouseY >= this.scrollBottom) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        if (mouseY < this.scrollTop || mouseY > this.scrollBottom) {
            return false;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * True when the rectangle overlaps the scroll area at all; used for drawing, where the scissor
     * clips the rest.
     */
    private boolean isInsideScroll(int y, int h) {
        return y + h >= this.scrollTop && y <= this.scrollBottom;
    }

    /**
     * True only when the rectangle lies entirely within the scroll area; used to decide which
     * widgets may be clicked.
     */
    private boolean isFullyInsideScroll(int y, int h) {
        return y >= this.scrollTop && y + h <= this.scrollBottom;
    }

    /**
     * Steps forward through all races, skipping HIBRIDO, so a lineage is never set to it.
     */
    private PlayerRace nextLineageRace(PlayerRace current) {
        PlayerRace next = current;
        do {
            next = next(next, PlayerRace.values());
        } while (next == PlayerRace.HIBRIDO);
        return next;
    }

    /**
     * The switch covers all three genders; the draft gender is never null because
     * loadDraftFromProfile defaults it to MALE.
     */
    private String genderLabel(PlayerGender gender) {
        return switch (gender) {
            case MALE -> "Masculino";
            case FEMALE -> "Feminino";
            case ASSEXUADO -> "Assexuado";
        };
    }

    /**
     * For HIBRIDO, shows both lineages, for example "Híbrido: <first> / <second>".
     */
    private String raceLabel() {
        if (this.selectedRace != PlayerRace.HIBRIDO) {
            return this.selectedRace.displayName();
        }
        return "Híbrido: " + this.hybridPrimaryRace.displayName() + " / " + this.hybridSecondaryRace.displayName();
    }

    private String mageLabel() {
        if (this.selectedClass != PlayerClassType.MAGO) {
            return "Escolas: não aplicável";
        }
        return "Escolas: " + this.selectedMageSchoolOne.displayName() + " / " + this.selectedMageSchoolTwo.displayName();
    }

    /**
     * For HIBRIDO, uses the first lineage's first active ability, falling back to its passive when
     * it has none.
     */
    private String abilityOneLabel() {
        PlayerRace race = this.selectedRace == PlayerRace.HIBRIDO ? this.hybridPrimaryRace : this.selectedRace;
        return race.hasActiveAbilityOne() ? race.activeAbilityOne() : race.passiveAbility();
    }

    /**
     * For HIBRIDO, the second slot shows the second lineage's first active ability or passive.
     * Otherwise it shows the race's second active ability or a fixed fallback text.
     */
    private String abilityTwoLabel() {
        if (this.selectedRace == PlayerRace.HIBRIDO) {
            return this.hybridSecondaryRace.hasActiveAbilityOne() ? this.hybridSecondaryRace.activeAbilityOne() : this.hybridSecondaryRace.passiveAbility();
        }
        return this.selectedRace.hasActiveAbilityTwo() ? this.selectedRace.activeAbilityTwo() : "Sem segunda habilidade ativa.";
    }

    /**
     * Returns the element after current, compared by identity and wrapping at the end: for [A, B,
     * C], next(C) is A. When current is not in the array, for example null, the first element is
     * returned.
     */
    private static <T> T next(T current, T[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                return values[(i + 1) % values.length];
            }
        }
        return values[0];
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
