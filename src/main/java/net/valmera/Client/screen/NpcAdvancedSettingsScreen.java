/*
 * Builds a client-side panel for editing an NPC's faction, AI profile, alert range, patrol radius
 * and armor visibility, with a row of one-shot admin actions. init lays out the text fields and
 * buttons from the panel size, and render paints the themed frame, labels, NPC preview and
 * hand-drawn buttons around them. The buttons are registered invisibly, and their captions live in
 * a side map that drawButton paints after the widgets. Admin actions go straight to the network by
 * NPC UUID. Apply sanitizes and clamps the field values into a Settings record for the onSave
 * callback, then returns to the parent screen.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.valmera.entity.NpcEntity;
import net.valmera.network.ModNetwork;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/**
 * The cached layout positions are set by init and then read by render, so render depends on init
 * having run at least once for the current size.
 */
public final class NpcAdvancedSettingsScreen extends Screen {
    private static final int MIN_WIDTH = 480;
    private static final int MAX_WIDTH = 650;
    private static final int MIN_HEIGHT = 350;
    private static final int MAX_HEIGHT = 430;
    private static final int BUTTON_HEIGHT = 22;
    private static final int FIELD_HEIGHT = 20;

    /**
     * Holds the values handed to onSave, which saveAndReturn has already normalized: a lowercase
     * faction of at most 32 characters, a known profile name, an alert range of 4–96 and a patrol
     * radius of 0–64.
     */
    public record Settings(
            String faction,
            String aiProfile,
            int alertRange,
            int patrolRadius,
            boolean hideArmor
    ) {
    }

    private final Screen parent;
    private final UUID npcUuid;
    private final int npcEntityId;
    private final Consumer<Settings> onSave;

    /**
     * Every button created through addButton, in creation order; render walks this list to paint
     * each one by hand.
     */
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Maps each button to its already-ellipsized caption, because the widgets themselves carry an
     * empty message.
     */
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int previewLeft;
    private int settingsLeft;
    private int settingsWidth;
    private boolean compactLayout;

    private EditBox factionField;
    private EditBox alertRangeField;
    private EditBox patrolRadiusField;

    private Button aiProfileButton;
    private Button hideArmorButton;

    private String aiProfile;
    private boolean hideArmor;
    /**
     * Mana is shown locally only: it is clamped to 0–1000 and set to 1000 after a restore action,
     * without waiting for the server.
     */
    private int shownMana;
    /**
     * Stays blank until an admin action runs; render skips drawing it while blank.
     */
    private String statusMessage = "";

    /**
     * These starting values are re-applied to the text fields each time init runs, so typed edits
     * do not survive a re-layout, while aiProfile and hideArmor keep their current state.
     */
    private final String initialFaction;
    private final int initialAlertRange;
    private final int initialPatrolRadius;

    public NpcAdvancedSettingsScreen(
            Screen parent,
            UUID npcUuid,
            int npcEntityId,
            String faction,
            String aiProfile,
            int alertRange,
            int patrolRadius,
            boolean hideArmor,
            int mana,
            Consumer<Settings> onSave
    ) {
        super(Component.literal("Configurações avançadas do NPC"));

        this.parent = parent;
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;
        // Any unknown or null profile becomes "civilian" here, so the label and cycle helpers
        // always start from a known value.
        this.aiProfile = normalizeAiProfile(aiProfile);
        this.hideArmor = hideArmor;
        this.shownMana = Math.max(0, Math.min(1000, mana));
        this.onSave = onSave;

        this.initialFaction = faction == null ? "neutral" : faction;
        // The ranges are stored as given; they are clamped only when init fills the fields.
        this.initialAlertRange = alertRange;
        this.initialPatrolRadius = patrolRadius;
    }

    @Override
    protected void init() {
        // Clearing first lets init run again on a resize without leaving duplicate widgets or
        // stale entries in the buttons list and labels map.
        clearWidgets();
        buttons.clear();
        labels.clear();

        panelWidth = ResponsiveLayout.clampedWidth(width, MIN_WIDTH, MAX_WIDTH, 12);
        panelHeight = ResponsiveLayout.clampedHeight(height, MIN_HEIGHT, MAX_HEIGHT, 12);

        panelLeft = ResponsiveLayout.centeredStart(width, panelWidth);
        panelTop = ResponsiveLayout.centeredStart(height, panelHeight);

        int margin = 20;
        int gap = 16;

        // Below 440 px the preview column is dropped and the settings take the full inner width
        // starting at the left margin.
        compactLayout = panelWidth < 440;

        // The preview takes a third of the panel, held between 132 and 180; for panelWidth 600,
        // 600/3=200 is capped to 180.
        int previewWidth = compactLayout
                ? 0
                : Math.max(132, Math.min(180, panelWidth / 3));

        previewLeft = panelLeft + margin;

        settingsLeft = compactLayout
                ? previewLeft
                : previewLeft + previewWidth + gap;

        // Settings fill what is left inside the right margin, never less than 120; with panelWidth
        // 600 and a 180 preview this is 600-20-180-16-20=364.
        settingsWidth = Math.max(
                120,
                panelLeft + panelWidth - margin - settingsLeft
        );

        int y = panelTop + 76;

        factionField = createField(
                settingsLeft,
                y,
                settingsWidth,
                32,
                initialFaction
        );

        // Each row is 42 px below the one before, which matches the label offsets in render (64,
        // 106, 148) sitting 12 px above each row.
        y += 42;

        aiProfileButton = addButton(
                aiProfileLabel(),
                settingsLeft,
                y,
                settingsWidth,
                BUTTON_HEIGHT,
                button -> {
                    // Only the local field changes here; the chosen profile is sent nowhere until
                    // Apply passes it to onSave.
                    aiProfile = nextAiProfile(aiProfile);
                    setButtonLabel(button, aiProfileLabel());
                    UiSoundHelper.playClick();
                }
        );

        y += 42;

        int halfGap = 10;
        // The two numeric fields share one row; with settingsWidth 364 each is (364-10)/2=177
        // wide, and the patrol field starts at settingsLeft+187.
        int halfWidth = Math.max(
                80,
                (settingsWidth - halfGap) / 2
        );

        alertRangeField = createField(
                settingsLeft,
                y,
                halfWidth,
                3,
                String.valueOf(clamp(initialAlertRange, 4, 96))
        );

        patrolRadiusField = createField(
                settingsLeft + halfWidth + halfGap,
                y,
                halfWidth,
                3,
                String.valueOf(clamp(initialPatrolRadius, 0, 64))
        );

        y += 42;

        hideArmorButton = addButton(
                hideArmorLabel(),
                settingsLeft,
                y,
                settingsWidth,
                BUTTON_HEIGHT,
                button -> {
                    hideArmor = !hideArmor;
                    setButtonLabel(button, hideArmorLabel());
                    UiSoundHelper.playClick();
                }
        );

        // The two action rows sit 122 and 94 px above the panel bottom, and the footer buttons sit
        // 34 px above it.
        int actionsTop = panelTop + panelHeight - 122;
        int actionGap = 8;

        // Three equal columns with two 8 px gaps; for panelWidth 600 each is (600-40-16)/3=181,
        // and never narrower than 76.
        int actionWidth = Math.max(
                76,
                (panelWidth - margin * 2 - actionGap * 2) / 3
        );

        int x = panelLeft + margin;

        addActionButton(
                "Curar",
                "heal",
                x,
                actionsTop,
                actionWidth
        );

        addActionButton(
                "Restaurar mana",
                "restore_mana",
                x + actionWidth + actionGap,
                actionsTop,
                actionWidth
        );

        addActionButton(
                "Parar combate",
                "stop_combat",
                x + (actionWidth + actionGap) * 2,
                actionsTop,
                actionWidth
        );

        int secondRowY = actionsTop + 28;

        addActionButton(
                "Trazer até mim",
                "teleport_to_player",
                x,
                secondRowY,
                actionWidth
        );

        addActionButton(
                "Limpar casa",
                "clear_home",
                x + actionWidth + actionGap,
                secondRowY,
                actionWidth
        );

        addActionButton(
                "Limpar posto",
                "clear_post",
                x + (actionWidth + actionGap) * 2,
                secondRowY,
                actionWidth
        );

        int footerY = panelTop + panelHeight - 34;

        addButton(
                "Aplicar",
                panelLeft + margin,
                footerY,
                96,
                BUTTON_HEIGHT,
                button -> saveAndReturn()
        );

        addButton(
                "Voltar",
                panelLeft + panelWidth - margin - 96,
                footerY,
                96,
                BUTTON_HEIGHT,
                button -> onClose()
        );
    }

    /**
     * The editable text is inset 5 px on each side and drawn borderless, because drawField paints
     * the themed box behind it during render.
     */
    private EditBox createField(
            int x,
            int y,
            int width,
            int maxLength,
            String value
    ) {
        EditBox field = new EditBox(
                font,
                x + 5,
                y + 5,
                Math.max(10, width - 10),
                10,
                Component.empty()
        );

        field.setMaxLength(maxLength);
        field.setValue(value == null ? "" : value);
        field.setBordered(false);
        field.setTextColor(0xFFF3F0E7);
        field.setTextColorUneditable(0xFFB8A06A);

        addRenderableWidget(field);

        return field;
    }

    private Button addButton(
            String text,
            int x,
            int y,
            int width,
            int height,
            Button.OnPress onPress
    ) {
        // The vanilla button is kept for click handling and hover checks, but it is made fully
        // transparent with an empty message so that only drawButton's themed surface and label
        // appear.
        Button button = addRenderableWidget(
                Button.builder(Component.empty(), onPress)
                        .bounds(x, y, width, height)
                        .build()
        );

        button.setAlpha(0.0F);
        button.setMessage(Component.empty());

        buttons.add(button);
        // The caption is stored after the button is built, since the ellipsis width depends on the
        // button's width.
        setButtonLabel(button, text);

        return button;
    }

    private void addActionButton(
            String text,
            String action,
            int x,
            int y,
            int width
    ) {
        addButton(
                text,
                x,
                y,
                width,
                BUTTON_HEIGHT,
                button -> {
                    // The server is addressed by the NPC's UUID, while the client preview looks
                    // the entity up by its numeric id.
                    ModNetwork.sendNpcAdminAction(
                            npcUuid,
                            action
                    );

                    // Restore mana is the only action mirrored locally; the other actions change
                    // nothing on this screen except the status text.
                    if ("restore_mana".equals(action)) {
                        shownMana = 1000;
                    }

                    statusMessage = text
                            + " executado";

                    UiSoundHelper.playConfirm();
                }
        );
    }

    private void setButtonLabel(
            Button button,
            String text
    ) {
        // Putting the label again replaces the caption, which is how the profile and armor toggles
        // refresh their text.
        labels.put(
                button,
                Component.literal(
                        RpgGuiTheme.ellipsize(
                                font,
                                text,
                                Math.max(
                                        1,
                                        button.getWidth() - 10
                                )
                        )
                )
        );
    }

    private void saveAndReturn() {
        // Parsing happens only here, so out-of-range or non-numeric text is corrected on Apply
        // instead of while typing.
        Settings settings = new Settings(
                sanitizeFaction(
                        factionField.getValue()
                ),
                normalizeAiProfile(aiProfile),
                parseInt(
                        alertRangeField,
                        32,
                        4,
                        96
                ),
                parseInt(
                        patrolRadiusField,
                        8,
                        0,
                        64
                ),
                hideArmor
        );

        // Without a callback, Apply still plays the confirm sound and closes, but the edited
        // values are discarded.
        if (onSave != null) {
            onSave.accept(settings);
        }

        UiSoundHelper.playConfirm();
        onClose();
    }

    /**
     * Left empty because Screen.render also calls renderBackground; without this override, the
     * background would be drawn again over the panel during super.render.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTick
    ) {
        super.renderBackground(
                graphics,
                mouseX,
                mouseY,
                partialTick
        );

        RpgGuiTheme.drawScreenFrame(
                graphics,
                font,
                width,
                height,
                panelLeft,
                panelTop,
                panelWidth,
                panelHeight,
                title.getString(),
                "Comportamento, facção e ferramentas administrativas"
        );

        // This equals the preview width that init computed, since settingsLeft was set to
        // previewLeft plus that width plus the 16 px gap.
        int previewWidth = settingsLeft - previewLeft - 16;

        if (!compactLayout) {
            RpgGuiTheme.drawSectionTitle(
                    graphics,
                    font,
                    "Prévia",
                    previewLeft,
                    panelTop + 46,
                    previewWidth
            );

            RpgGuiTheme.drawSoftInset(
                    graphics,
                    previewLeft,
                    panelTop + 62,
                    previewWidth,
                    160
            );

            drawNpcPreview(
                    graphics,
                    mouseX,
                    mouseY,
                    previewWidth
            );
        }

        RpgGuiTheme.drawSectionTitle(
                graphics,
                font,
                "Comportamento",
                settingsLeft,
                panelTop + 46,
                settingsWidth
        );

        drawField(
                graphics,
                factionField
        );

        drawField(
                graphics,
                alertRangeField
        );

        drawField(
                graphics,
                patrolRadiusField
        );

        graphics.drawString(
                font,
                "Facção",
                settingsLeft,
                panelTop + 64,
                0xFFB8A06A,
                false
        );

        graphics.drawString(
                font,
                "Perfil de IA",
                settingsLeft,
                panelTop + 106,
                0xFFB8A06A,
                false
        );

        graphics.drawString(
                font,
                "Alerta",
                settingsLeft,
                panelTop + 148,
                0xFFB8A06A,
                false
        );

        // The label x repeats init's half-width formula so the text lines up with the patrol
        // field.
        graphics.drawString(
                font,
                "Patrulha",
                settingsLeft + Math.max(
                        80,
                        (settingsWidth - 10) / 2
                ) + 10,
                panelTop + 148,
                0xFFB8A06A,
                false
        );

        if (!compactLayout) {
            Entity entity = getNpcEntity();

            // The health line is drawn only while the entity is loaded on the client, while the
            // mana line is always shown from the local copy.
            if (entity instanceof NpcEntity npc) {
                String health = Math.round(
                        npc.getHealth()
                ) + "/" + Math.round(
                        npc.getMaxHealth()
                );

                graphics.drawString(
                        font,
                        "Vida: " + health,
                        previewLeft + 10,
                        panelTop + 192,
                        0xFFF3F0E7,
                        false
                );
            }

            graphics.drawString(
                    font,
                    "Mana: " + shownMana + "/1000",
                    previewLeft + 10,
                    panelTop + 206,
                    0xFFF3F0E7,
                    false
            );
        }

        if (!statusMessage.isBlank()) {
            graphics.drawCenteredString(
                    font,
                    statusMessage,
                    panelLeft + panelWidth / 2,
                    panelTop + panelHeight - 146,
                    0xFF8FE388
            );
        }

        // Widgets are drawn after the insets so the text fields appear on top of their boxes; the
        // invisible buttons are then covered by drawButton.
        super.render(
                graphics,
                mouseX,
                mouseY,
                partialTick
        );

        // Buttons are painted last, so their surfaces sit above everything else drawn on the
        // panel.
        for (Button button : buttons) {
            drawButton(
                    graphics,
                    button,
                    mouseX,
                    mouseY
            );
        }
    }

    private void drawNpcPreview(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            int previewWidth
    ) {
        Entity entity = getNpcEntity();

        if (entity instanceof NpcEntity npc) {
            // The model is drawn inside the inset box between 68 and 188 px below the panel top,
            // and it turns to follow the mouse.
            InventoryScreen.renderEntityInInventoryFollowsMouse(
                    graphics,
                    previewLeft + 8,
                    panelTop + 68,
                    previewLeft + previewWidth - 8,
                    panelTop + 188,
                    42,
                    0.0625F,
                    mouseX,
                    mouseY,
                    npc
            );
        } else {
            graphics.drawCenteredString(
                    font,
                    "NPC não carregado",
                    previewLeft + previewWidth / 2,
                    panelTop + 142,
                    0xFFFF6B6B
            );
        }
    }

    /**
     * This returns null when no level is loaded or the id is not present in the client world, and
     * the callers then show fallbacks.
     */
    private Entity getNpcEntity() {
        return minecraft != null && minecraft.level != null
                ? minecraft.level.getEntity(npcEntityId)
                : null;
    }

    private void drawField(
            GuiGraphics graphics,
            EditBox field
    ) {
        if (field == null || !field.visible) {
            return;
        }

        // The box starts 4 px left of the field and 4 px above it, and it is always FIELD_HEIGHT
        // tall, because the field itself is only 10 px high.
        RpgGuiTheme.drawInset(
                graphics,
                field.getX() - 4,
                field.getY() - 4,
                field.getWidth() + 8,
                FIELD_HEIGHT
        );
    }

    private void drawButton(
            GuiGraphics graphics,
            Button button,
            int mouseX,
            int mouseY
    ) {
        if (button == null || !button.visible) {
            return;
        }

        // Hover is read from the hidden vanilla widget, so the themed surface highlights in the
        // same area that receives the click.
        RpgGuiTheme.drawButtonSurface(
                graphics,
                button.getX(),
                button.getY(),
                button.getWidth(),
                button.getHeight(),
                button.active,
                button.isMouseOver(mouseX, mouseY)
        );

        Component label = labels.get(button);

        if (label != null) {
            // The label sits 6 px below the button top and is drawn in a muted color when the
            // button is inactive.
            graphics.drawCenteredString(
                    font,
                    label,
                    button.getX() + button.getWidth() / 2,
                    button.getY() + 6,
                    button.active
                            ? 0xFFF3F0E7
                            : 0xFFB8A06A
            );
        }
    }

    @Override
    public void onClose() {
        // This returns to the screen that opened the panel; if parent is null, setScreen(null)
        // closes the GUI instead.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the panel is open.
        return false;
    }

    private String aiProfileLabel() {
        // Normalizing first means the default branch covers "civilian", which is the only
        // normalized value with no case of its own.
        return "Perfil: "
                + switch (normalizeAiProfile(aiProfile)) {
            case "passive" -> "Passivo";
            case "guard" -> "Guarda";
            case "sentinel" -> "Sentinela";
            case "vendor" -> "Vendedor";
            default -> "Civil";
        };
    }

    private String hideArmorLabel() {
        return "Ocultar armadura: "
                + (hideArmor
                ? "Ligado"
                : "Desligado");
    }

    /**
     * Cycles civilian → passive → guard → sentinel → vendor and back to civilian; any unknown
     * input also restarts at civilian.
     */
    private static String nextAiProfile(String current) {
        return switch (normalizeAiProfile(current)) {
            case "civilian" -> "passive";
            case "passive" -> "guard";
            case "guard" -> "sentinel";
            case "sentinel" -> "vendor";
            default -> "civilian";
        };
    }

    private static String normalizeAiProfile(String value) {
        if (value == null) {
            return "civilian";
        }

        // Comparison is trimmed and locale-independent, so " Guard " becomes "guard", while any
        // name outside the five known profiles becomes "civilian".
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "civilian",
            "passive",
            "guard",
            "sentinel",
            "vendor" ->
                    value.trim().toLowerCase(Locale.ROOT);
            default -> "civilian";
        };
    }

    private static String sanitizeFaction(String value) {
        String clean = value == null
                ? "neutral"
                : value.trim()
                .toLowerCase(Locale.ROOT)
                .replaceAll(
                        "[^a-z0-9_\\-]",
                        "_"
                );

        // Empty or all-space input falls back to "neutral" rather than producing an empty faction.
        if (clean.isBlank()) {
            return "neutral";
        }

        // The result is cut to 32 characters, matching the faction field's maximum length.
        return clean.substring(
                0,
                Math.min(
                        32,
                        clean.length()
                )
        );
    }

    private static int parseInt(
            EditBox field,
            int fallback,
            int min,
            int max
    ) {
        try {
            return clamp(
                    Integer.parseInt(
                            field.getValue().trim()
                    ),
                    min,
                    max
            );
        } catch (Exception ignored) {
            return clamp(
                    fallback,
                    min,
                    max
            );
        }
    }

    private static int clamp(
            int value,
            int min,
            int max
    ) {
        // The upper bound is applied first and then the lower one, so for clamp(200, 4, 96),
        // Math.min gives 96 and Math.max keeps 96.
        return Math.max(
                min,
                Math.min(
                        max,
                        value
                )
        );
    }
}
