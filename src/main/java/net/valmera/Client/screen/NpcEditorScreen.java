/*
 * Client screen that edits one NPC's identity, behaviour toggles and tool links, then sends the
 * edited state to the server in a single save message. The constructor normalizes and clamps the
 * incoming values into mutable fields. init rebuilds every widget from those fields and from draft
 * strings, so typed text survives each rebuild. Buttons are vanilla widgets made transparent;
 * render redraws them with themed surfaces and with labels kept in buttonLabels. Typing a non-URL
 * into the texture field starts a background skin lookup, and its result is applied only if it
 * still belongs to the latest request.
 */
package net.valmera.Client.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.valmera.dialogue.NpcDialogue;
import net.valmera.entity.NpcProfession;
import net.valmera.network.ModNetwork;
import net.valmera.quest.NpcQuest;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NpcEditorScreen extends Screen {
    /**
     * Per-request timeout for both skin lookup calls; it is separate from the 5 second connect
     * timeout on the shared client below.
     */
    private static final Duration SKIN_REQUEST_TIMEOUT = Duration.ofSeconds(6);
    /**
     * One shared client serves every lookup; NORMAL redirect policy follows redirects except from
     * HTTPS to HTTP.
     */
    private static final HttpClient SKIN_HTTP_CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /**
     * Panel size bounds fed to ResponsiveLayout; the panel grows with the window only between
     * these minimums and maximums.
     */
    private static final int MIN_PANEL_WIDTH = 520;
    private static final int MIN_PANEL_HEIGHT = 360;
    private static final int MAX_PANEL_WIDTH = 760;
    private static final int MAX_PANEL_HEIGHT = 500;
    private static final int OUTER_MARGIN = 12;
    private static final int CONTENT_MARGIN = 24;
    private static final int COLUMN_GAP = 14;
    private static final int TOGGLE_GAP = 8;
    private static final int FIELD_HEIGHT = 20;
    private static final int FIELD_TEXT_HEIGHT = 10;
    private static final int BUTTON_HEIGHT = 22;
    private static final int TITLE_Y_OFFSET = 12;
    private static final int LABEL_START_Y = 42;
    /**
     * Text fields sit 12 px below their labels; the +8 added at use keeps labels and fields
     * aligned with the toggle grid.
     */
    private static final int FIELD_START_Y = LABEL_START_Y + 12;
    private static final int ROW_SPACING = 38;
    /**
     * Toggle rows are one button height plus a 4 px gap apart, for example 22 + 4 = 26 px.
     */
    private static final int TOGGLE_SPACING = BUTTON_HEIGHT + 4;
    private static final int ACTION_START_Y = 196;
    private static final int ACTION_SPACING = BUTTON_HEIGHT + 6;
    private static final int FOOTER_MARGIN_BOTTOM = 34;
    private final UUID npcUuid;
    private final String initialName;
    private final String initialTextureUrl;
    private final float initialScale;
    private final int npcEntityId;
    private final List<NpcDialogue> initialDialogues;
    private final List<NpcQuest> initialQuests;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentWidth;
    private int columnWidth;
    private int leftColumnX;
    private int rightColumnX;
    private int toggleWidth;
    private int toggleRightX;
    /**
     * Last skin URL this screen put into the texture field, so a later lookup may replace it
     * without overwriting a URL the user typed.
     */
    private String autoTextureUrl = "";
    /**
     * Trimmed player name of the most recent lookup; results for any other name are discarded as
     * stale.
     */
    private String latestTextureLookup = "";
    /**
     * Draft strings hold field text across init calls, because init discards and recreates the
     * EditBox widgets.
     */
    private String draftName;
    private String draftProfessionOverride;
    private String draftTextureUrl;
    private String draftScale;
    private EditBox nameField;
    private EditBox professionOverrideField;
    private EditBox textureField;
    private EditBox scaleField;
    /**
     * Every button created through addButton, in creation order; render iterates this list to draw
     * the custom surfaces.
     */
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Visible label per button; button messages stay empty so only these labels are drawn.
     */
    private final Map<Button, Component> buttonLabels = new LinkedHashMap<>();
    private Button cookButton;
    private Button postButton;
    private Button poseButton;
    private Button advancedButton;
    private boolean canWalk;
    private boolean statsEnabled;
    private boolean canTalk;
    private boolean looksAtPlayers;
    private boolean gravityEnabled;
    private boolean intangible;
    private boolean immortal;
    private boolean collisionEnabled;
    private boolean canOpenDoors;
    private boolean nameVisible;
    private boolean hideArmor;
    private NpcProfession profession;
    private String professionOverride;
    private String poseMode;
    private String faction;
    private String aiProfile;
    private int alertRange;
    private int patrolRadius;
    private int mana;

    /**
     * Receives the full NPC state as flat arguments and stores normalized copies. Later edits
     * touch only these fields and the drafts until saveAndClose sends them.
     */
    public NpcEditorScreen(UUID npcUuid, String initialName, boolean initialCanWalk, boolean initialStatsEnabled, boolean initialCanTalk, boolean initialLooksAtPlayers, boolean initialGravityEnabled, boolean initialIntangible, boolean initialImmortal, boolean initialCollisionEnabled, boolean initialCanOpenDoors, boolean initialHideArmor, boolean initialNameVisible, String initialProfession, String professionOverride, String initialTextureUrl, float initialScale, String initialPoseMode, String initialFaction, String initialAiProfile, int initialAlertRange, int initialPatrolRadius, int initialMana, int npcEntityId, List<NpcDialogue> initialDialogues, List<NpcQuest> initialQuests) {
        super(Component.literal("Editor de NPC"));
        this.npcUuid = npcUuid;
        // Null name and texture become empty strings so field setup and comparisons never see
        // null.
        this.initialName = initialName == null ? "" : initialName;
        this.initialTextureUrl = initialTextureUrl == null ? "" : initialTextureUrl;
        this.initialScale = initialScale;
        this.npcEntityId = npcEntityId;
        // List.copyOf takes a snapshot that later changes to the caller's list do not affect; a
        // null list becomes an empty list.
        this.initialDialogues = initialDialogues == null ? List.of() : List.copyOf(initialDialogues);
        this.initialQuests = initialQuests == null ? List.of() : List.copyOf(initialQuests);
        this.canWalk = initialCanWalk;
        this.statsEnabled = initialStatsEnabled;
        this.canTalk = initialCanTalk;
        this.looksAtPlayers = initialLooksAtPlayers;
        this.gravityEnabled = initialGravityEnabled;
        this.intangible = initialIntangible;
        this.immortal = initialImmortal;
        this.collisionEnabled = initialCollisionEnabled;
        this.canOpenDoors = initialCanOpenDoors;
        this.hideArmor = initialHideArmor;
        this.nameVisible = initialNameVisible;
        this.profession = NpcProfession.byName(initialProfession);
        this.professionOverride = professionOverride == null ? "" : professionOverride;
        this.poseMode = normalizePose(initialPoseMode);
        this.faction = initialFaction == null || initialFaction.isBlank() ? "neutral" : initialFaction;
        this.aiProfile = normalizeAiProfile(initialAiProfile);
        // Out-of-range values are clamped: an alert range of 200 becomes 96 and 0 becomes 4;
        // patrol radius stays within 0..64 and mana within 0..1000.
        this.alertRange = Math.max(4, Math.min(96, initialAlertRange));
        this.patrolRadius = Math.max(0, Math.min(64, initialPatrolRadius));
        this.mana = Math.max(0, Math.min(1000, initialMana));
        // Drafts start from the normalized values; scale goes through scaleText, so a non-positive
        // scale is shown as "1.0".
        this.draftName = this.initialName;
        this.draftProfessionOverride = this.professionOverride;
        this.draftTextureUrl = this.initialTextureUrl;
        this.draftScale = this.scaleText();
    }

    /**
     * Runs on first display and again whenever the screen is shown or resized. Drafts are captured
     * first, the old widgets are removed, the layout is recomputed, and then everything is rebuilt
     * in a fixed order.
     */
    protected void init() {
        // Must run before clearScreenState; otherwise the text in the old fields would be lost. On
        // the first call all fields are null, so the draft values set by the constructor are kept.
        this.preserveDraftFields();
        this.clearScreenState();
        this.calculateLayout();
        this.calculateColumns();
        this.createTextFields();
        this.createToggleButtons();
        this.createActionButtons();
        this.createFooterButtons();
        this.setInitialFocus(this.nameField);
    }

    /**
     * Drops the widgets and the custom bookkeeping. The nulled button references keep callbacks
     * from touching buttons of a previous build until they are recreated.
     */
    private void clearScreenState() {
        this.clearWidgets();
        this.buttons.clear();
        this.buttonLabels.clear();
        this.cookButton = null;
        this.postButton = null;
        this.poseButton = null;
        this.advancedButton = null;
    }

    /**
     * Centers a clamped panel in the window; the margin keeps the panel away from the screen edges
     * when the window is small.
     */
    private void calculateLayout() {
        this.panelWidth = ResponsiveLayout.clampedWidth(this.width, MIN_PANEL_WIDTH, MAX_PANEL_WIDTH, OUTER_MARGIN);
        this.panelHeight = ResponsiveLayout.clampedHeight(this.height, MIN_PANEL_HEIGHT, MAX_PANEL_HEIGHT, OUTER_MARGIN);
        this.panelLeft = ResponsiveLayout.centeredStart(this.width, this.panelWidth);
        this.panelTop = ResponsiveLayout.centeredStart(this.height, this.panelHeight);
    }

    /**
     * Splits the panel into two columns, each holding two toggles side by side. Example with a 520
     * px panel: content 472, column (472-14)/2 = 229, toggle (229-8)/2 = 110, so the second toggle
     * starts 118 px after the right column.
     */
    private void calculateColumns() {
        this.contentWidth = Math.max(1, this.panelWidth - CONTENT_MARGIN * 2);
        // The 96 px floor keeps columns usable even if the panel is narrower than expected.
        this.columnWidth = Math.max(96, (this.contentWidth - COLUMN_GAP) / 2);
        this.leftColumnX = this.panelLeft + CONTENT_MARGIN;
        this.rightColumnX = this.leftColumnX + this.columnWidth + COLUMN_GAP;
        this.toggleWidth = Math.max(56, (this.columnWidth - TOGGLE_GAP) / 2);
        this.toggleRightX = this.rightColumnX + this.toggleWidth + TOGGLE_GAP;
    }

    /**
     * Builds the four left-column inputs, one row apart. Their maximum lengths are 32 for the
     * name, 64 for the profession override, 512 for the texture and 8 for the scale.
     */
    private void createTextFields() {
        int y = this.panelTop + FIELD_START_Y + 8;
        this.nameField = this.createField(this.leftColumnX, y, this.columnWidth, 32, this.draftName);
        y += ROW_SPACING;
        this.professionOverrideField = this.createField(this.leftColumnX, y, this.columnWidth, 64, this.draftProfessionOverride);
        this.professionOverrideField.setHint(Component.literal("Profissão falsa opcional"));
        y += ROW_SPACING;
        this.textureField = this.createField(this.leftColumnX, y, this.columnWidth, 512, this.draftTextureUrl);
        this.autoTextureUrl = this.textureField.getValue();
        // The responder is attached after the value is set, so restoring a draft does not start a
        // skin lookup. autoTextureUrl equals the restored value, so a later lookup may replace it.
        this.textureField.setResponder(this::onTextureChanged);
        y += ROW_SPACING;
        // The scale field is fixed at 82 px wide rather than a full column.
        this.scaleField = this.createField(this.leftColumnX, y, 82, 8, this.draftScale);
    }

    /**
     * Five rows of paired toggles in the right column, starting at the same y as the text fields.
     * Each toggle reads and writes one boolean field through the getter and setter lambdas.
     */
    private void createToggleButtons() {
        int y = this.panelTop + FIELD_START_Y + 8;
        this.addToggle(this.rightColumnX, y, "Stats", () -> this.statsEnabled, value -> this.statsEnabled = value, this.toggleWidth);
        this.addToggle(this.toggleRightX, y, "Falar", () -> this.canTalk, value -> this.canTalk = value, this.toggleWidth);
        y += TOGGLE_SPACING;
        this.addToggle(this.rightColumnX, y, "Andar", () -> this.canWalk, value -> this.canWalk = value, this.toggleWidth);
        this.addToggle(this.toggleRightX, y, "Olhar", () -> this.looksAtPlayers, value -> this.looksAtPlayers = value, this.toggleWidth);
        y += TOGGLE_SPACING;
        this.addToggle(this.rightColumnX, y, "Gravidade", () -> this.gravityEnabled, value -> this.gravityEnabled = value, this.toggleWidth);
        this.addToggle(this.toggleRightX, y, "Colisão", () -> this.collisionEnabled, value -> this.collisionEnabled = value, this.toggleWidth);
        y += TOGGLE_SPACING;
        this.addToggle(this.rightColumnX, y, "Intangível", () -> this.intangible, value -> this.intangible = value, this.toggleWidth);
        this.addToggle(this.toggleRightX, y, "Imortal", () -> this.immortal, value -> this.immortal = value, this.toggleWidth);
        y += TOGGLE_SPACING;
        this.addToggle(this.rightColumnX, y, "Portas", () -> this.canOpenDoors, value -> this.canOpenDoors = value, this.toggleWidth);
        this.addToggle(this.toggleRightX, y, "Nome", () -> this.nameVisible, value -> this.nameVisible = value, this.toggleWidth);
    }

    private void createActionButtons() {
        int y = this.panelTop + ACTION_START_Y;
        // Cycling the profession also refreshes the labels that depend on it: the cook button
        // text, and whether the post button is enabled.
        this.addButton("Profissão: " + this.profession.displayName(), this.leftColumnX, y, this.columnWidth, BUTTON_HEIGHT, button -> {
            this.profession = this.profession.next();
            this.setButtonLabel(button, "Profissão: " + this.profession.displayName());
            if (this.cookButton != null) {
                this.setButtonLabel(this.cookButton, this.cookButtonLabel());
            }
            if (this.postButton != null) {
                this.updatePostButtonState();
            }
            UiSoundHelper.playClick();
        });
        this.addButton("Inventário", this.rightColumnX, y, this.columnWidth, BUTTON_HEIGHT, button -> {
            ModNetwork.sendOpenNpcInventory(this.npcUuid);
            UiSoundHelper.playClick();
        });
        y += ACTION_SPACING;
        this.addButton("Definir casa", this.leftColumnX, y, this.columnWidth, BUTTON_HEIGHT, button -> {
            ModNetwork.sendSetNpcHome(this.npcUuid);
            this.setButtonLabel(button, "Casa definida");
            UiSoundHelper.playConfirm();
        });
        // The set and clear post buttons each take half the column, so together they match the
        // toggle grid.
        this.postButton = this.addButton("Definir posto", this.rightColumnX, y, this.toggleWidth, BUTTON_HEIGHT, button -> {
            ModNetwork.sendSetNpcPost(this.npcUuid);
            this.setButtonLabel(button, "Posto definido");
            UiSoundHelper.playConfirm();
        });
        // Clearing sends the request and resets the post button text. updatePostButtonState keeps
        // "Posto definido" only until this resets it.
        this.addButton("Limpar", this.rightColumnX + this.toggleWidth + TOGGLE_GAP, y, this.toggleWidth, BUTTON_HEIGHT, button -> {
            ModNetwork.sendClearNpcPost(this.npcUuid);
            this.setButtonLabel(this.postButton, "Definir posto");
            UiSoundHelper.playConfirm();
        });
        // Called once the post button exists, so its enabled state and label reflect the
        // profession and AI profile from the start.
        this.updatePostButtonState();
        y += ACTION_SPACING;
        int compactGap = 8;
        // Pose and Advanced share the left column; with a 229 px column each is (229-8)/2 = 110 px
        // wide, and never less than 60.
        int compactWidth = Math.max(60, (this.columnWidth - compactGap) / 2);
        this.poseButton = this.addButton(this.poseButtonLabel(), this.leftColumnX, y, compactWidth, BUTTON_HEIGHT, button -> {
            this.openPoseScreen();
            UiSoundHelper.playClick();
        });
        this.advancedButton = this.addButton("Avançado", this.leftColumnX + compactWidth + compactGap, y, compactWidth, BUTTON_HEIGHT, button -> {
            this.openAdvancedScreen();
            UiSoundHelper.playClick();
        });
        this.addButton("Editar diálogos", this.rightColumnX, y, this.columnWidth, BUTTON_HEIGHT, button -> {
            this.openDialogueEditor();
            UiSoundHelper.playClick();
        });
        y += ACTION_SPACING;
        this.addButton("Editar quests", this.leftColumnX, y, this.columnWidth, BUTTON_HEIGHT, button -> {
            this.openQuestEditor();
            UiSoundHelper.playClick();
        });
        // The cook button stays clickable for any profession but only sends the request for COOK;
        // otherwise it plays the error sound.
        this.cookButton = this.addButton(this.cookButtonLabel(), this.rightColumnX, y, this.columnWidth, BUTTON_HEIGHT, button -> {
            if (this.profession != NpcProfession.COOK) {
                UiSoundHelper.playError();
                return;
            }
            ModNetwork.sendOpenNpcCookRequest(this.npcUuid);
            UiSoundHelper.playClick();
        });
    }

    /**
     * Switches to the pose picker, passing this screen and the current pose. The callback
     * normalizes the chosen pose and updates the pose button label.
     */
    private void openPoseScreen() {
        if (this.minecraft == null) {
            return;
        }
        // Drafts are saved before leaving, because the pose screen replaces this one and returning
        // runs init again.
        this.preserveDraftFields();
        this.minecraft.setScreen(new NpcPoseScreen(this, this.npcEntityId, this.poseMode, pose -> {
            this.poseMode = normalizePose(pose);
            if (this.poseButton != null) {
                this.setButtonLabel(this.poseButton, this.poseButtonLabel());
            }
        }));
    }

    private void openAdvancedScreen() {
        if (this.minecraft == null) {
            return;
        }
        this.preserveDraftFields();
        // The advanced screen receives the current values. Its callback copies back faction, AI
        // profile, alert range, patrol radius and armor hiding, then rechecks the post button,
        // since the AI profile can enable it.
        this.minecraft.setScreen(new NpcAdvancedSettingsScreen(this, this.npcUuid, this.npcEntityId, this.faction, this.aiProfile, this.alertRange, this.patrolRadius, this.hideArmor, this.mana, settings -> {
            this.faction = settings.faction();
            this.aiProfile = normalizeAiProfile(settings.aiProfile());
            this.alertRange = settings.alertRange();
            this.patrolRadius = settings.patrolRadius();
            this.hideArmor = settings.hideArmor();
            this.updatePostButtonState();
        }));
    }

    /**
     * Copies the current text of each existing field into its draft string; fields that do not
     * exist yet are skipped.
     */
    private void preserveDraftFields() {
        if (this.nameField != null) {
            this.draftName = this.nameField.getValue();
        }
        if (this.professionOverrideField != null) {
            this.draftProfessionOverride = this.professionOverrideField.getValue();
        }
        if (this.textureField != null) {
            this.draftTextureUrl = this.textureField.getValue();
        }
        if (this.scaleField != null) {
            this.draftScale = this.scaleField.getValue();
        }
    }

    private void createFooterButtons() {
        // The footer sits 34 px above the panel bottom; Save is aligned to the left content margin
        // and Close to the right.
        int footerY = this.panelTop + this.panelHeight - FOOTER_MARGIN_BOTTOM;
        this.addButton("Salvar", this.panelLeft + CONTENT_MARGIN, footerY, 100, BUTTON_HEIGHT, button -> {
            this.saveAndClose();
            UiSoundHelper.playConfirm();
        });
        this.addButton("Fechar", this.panelLeft + this.panelWidth - CONTENT_MARGIN - 100, footerY, 100, BUTTON_HEIGHT, button -> {
            this.onClose();
            UiSoundHelper.playClick();
        });
    }

    /**
     * Setting a post is allowed for the GUARD profession or for the "guard" and "sentinel" AI
     * profiles. While disabled, the label explains why.
     */
    private void updatePostButtonState() {
        if (this.postButton == null) {
            return;
        }
        boolean enabled = this.profession == NpcProfession.GUARD || "guard".equals(this.aiProfile) || "sentinel".equals(this.aiProfile);
        this.postButton.active = enabled;
        if (!enabled) {
            this.setButtonLabel(this.postButton, "Só para Guarda");
        } else if (!"Posto definido".equals(this.postButton.getMessage().getString())) {
            this.setButtonLabel(this.postButton, "Definir posto");
        }
    }

    /**
     * The EditBox is inset 5 px into its slot and drawn without a border, because drawField paints
     * the themed inset behind it.
     */
    private EditBox createField(int x, int y, int width, int maxLength, String value) {
        // Width is reduced by 10 for the insets on both sides, with a 10 px minimum.
        EditBox field = new EditBox(this.font, x + 5, y + 5, Math.max(10, width - 10), FIELD_TEXT_HEIGHT, Component.empty());
        field.setMaxLength(maxLength);
        field.setValue(value == null ? "" : value);
        field.setBordered(false);
        field.setTextColor(0xFFF3F0E7);
        field.setTextColorUneditable(0xFFB8A06A);
        this.addRenderableWidget(field);
        return field;
    }

    /**
     * Generic on/off button. Each press inverts the value through the setter, then reads it back
     * through the getter to rebuild the label, for example "Stats: Ligado".
     */
    private void addToggle(int x, int y, String label, BoolGetter getter, BoolSetter setter, int width) {
        this.addButton(toggleLabel(label, getter.get()), x, y, width, BUTTON_HEIGHT, button -> {
            setter.set(!getter.get());
            this.setButtonLabel(button, toggleLabel(label, getter.get()));
            UiSoundHelper.playClick();
        });
    }

    /**
     * Creates a vanilla button with an empty message, registers it for input and records it for
     * custom drawing.
     */
    private Button addButton(String text, int x, int y, int width, int height, Button.OnPress onPress) {
        Button button = this.addRenderableWidget(Button.builder(Component.empty(), onPress).bounds(x, y, width, height).build());
        // Zero alpha makes vanilla rendering invisible while the button still takes clicks;
        // drawButton supplies the visuals.
        button.setAlpha(0.0f);
        this.buttons.add(button);
        this.setButtonLabel(button, text);
        return button;
    }

    /**
     * Labels are stored rather than set as the message, and are shortened to fit the button width
     * minus 12 px of padding.
     */
    private void setButtonLabel(Button button, String text) {
        button.setMessage(Component.empty());
        this.buttonLabels.put(button, Component.literal(this.fitText(text, button.getWidth() - 12)));
    }

    private void onTextureChanged(String textureInput) {
        this.fetchPlayerTexture(textureInput);
    }

    // Treats non-URL input as a player name and fills in that player's skin URL when it resolves.
    private void fetchPlayerTexture(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            return;
        }
        // Recorded before the async work starts, so only the newest name's result can be applied.
        this.latestTextureLookup = trimmed;
        // Network calls run on the IO pool, off the render thread; a null URL means the lookup
        // failed and nothing changes.
        CompletableFuture.supplyAsync(() -> this.resolvePlayerSkinUrl(trimmed), Util.ioPool()).thenAccept(url -> {
            if (url == null || this.minecraft == null) {
                return;
            }
            // Widget changes are moved back to the client thread through execute.
            this.minecraft.execute(() -> {
                if (this.textureField == null || !trimmed.equals(this.latestTextureLookup)) {
                    return;
                }
                String current = this.textureField.getValue();
                // The field is overwritten only if it is empty, still holds the previous
                // auto-filled URL, or still holds the name that was looked up. Text typed since
                // then is kept.
                if (current.isBlank() || current.equals(this.autoTextureUrl) || current.equals(trimmed)) {
                    this.autoTextureUrl = url;
                    this.textureField.setValue(url);
                }
            });
        });
    }

    /**
     * Resolves a name to a skin URL in two calls: the profile API gives the account id, then the
     * session server's profile gives a textures property. That property is Base64-encoded JSON
     * whose textures.SKIN.url is returned. Every failure path returns null.
     */
    private String resolvePlayerSkinUrl(String playerName) {
        try {
            // The name is concatenated directly; characters not allowed in a URI make URI.create
            // throw, and the catch below turns that into null.
            HttpRequest profileRequest = HttpRequest.newBuilder().uri(URI.create("https://api.mojang.com/users/profiles/minecraft/" + playerName)).timeout(SKIN_REQUEST_TIMEOUT).GET().build();
            HttpResponse<String> profileResponse = SKIN_HTTP_CLIENT.send(profileRequest, HttpResponse.BodyHandlers.ofString());
            if (profileResponse.statusCode() == 200 && profileResponse.body() != null && !profileResponse.body().isBlank()) {
                JsonObject profileJson = JsonParser.parseString(profileResponse.body()).getAsJsonObject();
                String uuid = profileJson.get("id").getAsString();
                if (uuid == null || uuid.isBlank()) {
                    return null;
                }
                HttpRequest skinRequest = HttpRequest.newBuilder().uri(URI.create("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid + "?unsigned=false")).timeout(SKIN_REQUEST_TIMEOUT).GET().build();
                HttpResponse<String> skinResponse = SKIN_HTTP_CLIENT.send(skinRequest, HttpResponse.BodyHandlers.ofString());
                if (skinResponse.statusCode() == 200 && skinResponse.body() != null && !skinResponse.body().isBlank()) {
                    JsonObject skinJson = JsonParser.parseString(skinResponse.body()).getAsJsonObject();
                    JsonArray properties = skinJson.getAsJsonArray("properties");
                    if (properties != null && !properties.isEmpty()) {
                        for (JsonElement element : properties) {
                            JsonObject property = element.getAsJsonObject();
                            // Properties are scanned for the one named "textures"; other entries
                            // are skipped.
                            if (!"textures".equals(property.get("name").getAsString())) {
                                continue;
                            }
                            String encoded = property.get("value").getAsString();
                            // The property value is Base64 text; it is decoded as UTF-8 and parsed
                            // as JSON before the skin URL is read.
                            String decoded = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
                            JsonObject texturesJson = JsonParser.parseString(decoded).getAsJsonObject();
                            // The first textures property ends the search: the method returns its
                            // URL if present and null otherwise.
                            if (!texturesJson.has("textures")) {
                                return null;
                            }
                            JsonObject textures = texturesJson.getAsJsonObject("textures");
                            if (textures != null && textures.has("SKIN")) {
                                JsonObject skin = textures.getAsJsonObject("SKIN");
                                if (skin.has("url")) {
                                    return skin.get("url").getAsString();
                                }
                            }
                        }
                        return null;
                    }
                    return null;
                }
                return null;
            }
            return null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Opens the dialogue editor with the current name field text and the dialogue list captured at
     * construction.
     */
    private void openDialogueEditor() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(new NpcDialogueEditorScreen(this.npcUuid, this.npcEntityId, this.nameField.getValue(), this.initialDialogues));
        }
    }

    private void openQuestEditor() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(new NpcQuestEditorScreen(this.npcUuid, this.npcEntityId, this.nameField.getValue(), this.initialQuests));
        }
    }

    /**
     * Sends every edited value in one message, but only when a player exists; the screen closes
     * either way. The profession goes as its serialized name and the scale as the clamped value
     * from parseScale.
     */
    private void saveAndClose() {
        if (this.minecraft != null && this.minecraft.player != null) {
            ModNetwork.sendNpcEditorSave(this.npcUuid, this.nameField.getValue(), this.canWalk, this.statsEnabled, this.canTalk, this.looksAtPlayers, this.gravityEnabled, this.intangible, this.immortal, this.collisionEnabled, this.canOpenDoors, this.hideArmor, this.nameVisible, this.profession.serializedName(), this.professionOverrideField == null ? "" : this.professionOverrideField.getValue(), this.textureField.getValue(), this.parseScale(), this.poseMode, this.faction, this.aiProfile, this.alertRange, this.patrolRadius);
        }
        this.onClose();
    }

    /**
     * Left empty so no default background is drawn; drawScreenFrame in render handles the
     * backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draw order matters: frame, labels and field insets go first, vanilla widgets next so the
     * edit boxes appear over their insets, and the custom button surfaces last, over the
     * transparent vanilla buttons.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight, this.title.getString(), null);
        this.drawLabels(graphics);
        this.drawFields(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : this.buttons) {
            this.drawButton(graphics, button, mouseX, mouseY);
        }
    }

    /**
     * Label y positions follow the same offsets as the fields: each label is 8 px below
     * LABEL_START_Y plus a multiple of ROW_SPACING.
     */
    private void drawLabels(GuiGraphics graphics) {
        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Identidade", this.leftColumnX, this.panelTop + 34, this.columnWidth);
        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Comportamento", this.rightColumnX, this.panelTop + 34, this.columnWidth);
        graphics.drawString(this.font, "Nome", this.leftColumnX, this.panelTop + LABEL_START_Y + TOGGLE_GAP, 0xFFB8A06A, false);
        graphics.drawString(this.font, "Profissão falsa", this.leftColumnX, this.panelTop + LABEL_START_Y + ROW_SPACING + TOGGLE_GAP, 0xFFB8A06A, false);
        graphics.drawString(this.font, "Textura / jogador", this.leftColumnX, this.panelTop + LABEL_START_Y + ROW_SPACING * 2 + TOGGLE_GAP, 0xFFB8A06A, false);
        graphics.drawString(this.font, "Escala", this.leftColumnX, this.panelTop + LABEL_START_Y + ROW_SPACING * 3 + TOGGLE_GAP, 0xFFB8A06A, false);
        graphics.drawString(this.font, "Opções", this.rightColumnX, this.panelTop + LABEL_START_Y + TOGGLE_GAP, 0xFFB8A06A, false);
        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Ferramentas", this.leftColumnX, this.panelTop + ACTION_START_Y - TITLE_Y_OFFSET - 5, this.contentWidth);
        this.drawStatusText(graphics);
    }

    private void drawStatusText(GuiGraphics graphics) {
        // Shows the override text, trimmed, when it is not blank; otherwise the profession display
        // name, or "NPC" if no profession is set.
        String displayProfession = this.professionOverrideField == null || this.professionOverrideField.getValue().isBlank() ? (this.profession == null ? "NPC" : this.profession.displayName()) : this.professionOverrideField.getValue().trim();
        String npcName = this.nameField == null ? "" : this.nameField.getValue();
        // The status text is capped at a third of the panel width, at least 80 px, and
        // right-aligned 18 px inside the panel edge.
        String status = this.fitText(displayProfession + " • " + npcName, Math.max(80, this.panelWidth / 3));
        graphics.drawString(this.font, status, this.panelLeft + this.panelWidth - 18 - this.font.width(status), this.panelTop + TITLE_Y_OFFSET, 0xFFB8A06A, false);
    }

    private void drawFields(GuiGraphics graphics) {
        this.drawField(graphics, this.nameField);
        this.drawField(graphics, this.professionOverrideField);
        this.drawField(graphics, this.textureField);
        this.drawField(graphics, this.scaleField);
    }

    private void drawField(GuiGraphics graphics, EditBox field) {
        if (field == null || !field.visible) {
            return;
        }
        // The inset extends 4 px past the field on every side; its height is FIELD_HEIGHT and does
        // not follow the text height.
        RpgGuiTheme.drawInset(graphics, field.getX() - 4, field.getY() - 4, field.getWidth() + 8, FIELD_HEIGHT);
    }

    /**
     * Draws the themed surface using the button's active and hover state, then the stored label
     * centered, with a dimmer color when the button is inactive.
     */
    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
        Component label = this.buttonLabels.get(button);
        if (label != null) {
            graphics.drawCenteredString(this.font, label, button.getX() + button.getWidth() / 2, button.getY() + 6, button.active ? 0xFFF3F0E7 : 0xFFB8A06A);
        }
    }

    /**
     * The cook button label follows the current profession; only COOK gets the edit label.
     */
    private String cookButtonLabel() {
        return this.profession == NpcProfession.COOK ? "Editar cozinheiro" : "Cozinheiro indisponível";
    }

    private String poseButtonLabel() {
        return "Pose: " + displayPose(this.poseMode);
    }

    /**
     * Maps a pose to its display text after normalizing, so "crouching" shows as "Sneak" and
     * unknown values show as "None".
     */
    private static String displayPose(String pose) {
        String label;
        switch (normalizePose(pose)) {
            case "sit" -> label = "Sit";
            case "sneak" -> label = "Sneak";
            default -> label = "None";
        }
        return label;
    }

    /**
     * Reduces pose input to "sit", "sneak" or "none", ignoring case and surrounding spaces; for
     * example " Sitting " becomes "sit", and null or anything unrecognized becomes "none".
     */
    private static String normalizePose(String pose) {
        if (pose == null) {
            return "none";
        }
        String normalized;
        switch (pose.trim().toLowerCase(Locale.ROOT)) {
            case "sitting", "sit" -> normalized = "sit";
            case "crouching", "crouch", "sneak" -> normalized = "sneak";
            default -> normalized = "none";
        }
        return normalized;
    }

    /**
     * Non-positive scales are shown as 1.0, so an initial 0 appears as "1.0" and 1.5 as "1.5".
     */
    private String scaleText() {
        return String.valueOf(this.initialScale <= 0.0f ? 1.0f : this.initialScale);
    }

    /**
     * Clamps the typed scale to 0.1..2.0: "3" gives 2.0, "0.05" gives 0.1, and text that is not a
     * number gives 1.0.
     */
    private float parseScale() {
        try {
            return Math.max(0.1f, Math.min(2.0f, Float.parseFloat(this.scaleField.getValue().trim())));
        } catch (NumberFormatException ignored) {
            return 1.0f;
        }
    }

    /**
     * Null or empty text, or a width of zero or less, gives an empty string; otherwise the theme
     * shortens the text to fit maxWidth.
     */
    private String fitText(String text, int maxWidth) {
        if (text == null || text.isEmpty() || maxWidth <= 0) {
            return "";
        }
        return RpgGuiTheme.ellipsize(this.font, text, maxWidth);
    }

    private static String toggleLabel(String name, boolean enabled) {
        return name + ": " + (enabled ? "Ligado" : "Desligado");
    }

    /**
     * Accepts only guard, vendor, passive and sentinel, in trimmed lower case; for example " Guard
     * " becomes "guard", while null or any other value becomes "civilian".
     */
    private static String normalizeAiProfile(String value) {
        if (value == null) {
            return "civilian";
        }
        String normalized;
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "guard", "vendor", "passive", "sentinel" -> normalized = value.trim().toLowerCase(Locale.ROOT);
            default -> normalized = "civilian";
        }
        return normalized;
    }

    /**
     * Returning false keeps the game running while this editor is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Small functional interfaces that let addToggle read and write any boolean field through
     * lambdas.
     */
    private interface BoolSetter {
        void set(boolean value);
    }

    private interface BoolGetter {
        boolean get();
    }
}
