/*
 * Lets the player preview and pick a pose for an NPC, then hands the choice back through a
 * callback and returns to the screen that opened it. Choosing None, Sit or Sneak writes the pose
 * straight onto the client-side entity, so the mouse-following preview shows it at once. The pose
 * given at construction is kept so it can be restored. Aplicar marks the choice as applied, passes
 * it to onSelected and reopens the parent. Voltar goes through onClose, which puts the original
 * pose back unless Aplicar ran first. Every pose string passes through normalize, so only "none",
 * "sit" and "sneak" are stored or passed on.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.valmera.entity.NpcEntity;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class NpcPoseScreen extends Screen {
    private static final int PANEL_WIDTH = 360;
    private static final int PANEL_HEIGHT = 300;
    private static final int BUTTON_HEIGHT = 22;

    private final Screen parent;
    private final int npcEntityId;
    private final Consumer<String> onSelected;
    /**
     * Pose at construction, restored when the screen closes without Aplicar.
     */
    private final String originalPose;
    private final List<Button> buttons = new ArrayList<>();
    private final Map<Button, Component> labels = new LinkedHashMap<>();
    private String selectedPose;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Set only by applyAndClose; it tells onClose not to revert the entity's pose.
     */
    private boolean applied;

    public NpcPoseScreen(Screen parent, int npcEntityId, String initialPose, Consumer<String> onSelected) {
        super(Component.literal("Pose do NPC"));
        this.parent = parent;
        this.npcEntityId = npcEntityId;
        this.originalPose = normalize(initialPose);
        this.selectedPose = this.originalPose;
        this.onSelected = onSelected;
    }

    @Override
    protected void init() {
        // init runs again when the window is resized, so the widgets and both lists are emptied
        // before rebuilding to avoid duplicate buttons.
        this.clearWidgets();
        this.buttons.clear();
        this.labels.clear();

        // Example with a 400×300 window: the width caps at 360, the height at min(300, 300 - 24) =
        // 276, and the panel starts at x 20, y 12.
        this.panelWidth = ResponsiveLayout.clampedWidth(this.width, 280, PANEL_WIDTH, 12);
        this.panelHeight = ResponsiveLayout.clampedHeight(this.height, 260, PANEL_HEIGHT, 12);
        this.panelLeft = ResponsiveLayout.centeredStart(this.width, this.panelWidth);
        this.panelTop = ResponsiveLayout.centeredStart(this.height, this.panelHeight);

        int buttonMargin = 18;
        int buttonGap = 8;
        int usableWidth = this.panelWidth - buttonMargin * 2;
        // For a 360-wide panel, usable width is 324 and (324 - 16) / 3 = 102 per button, giving
        // left edges at 18, 128 and 238. The width never drops below 62.
        int smallButtonWidth = Math.max(62, (usableWidth - buttonGap * 2) / 3);
        // The pose row sits 86 pixels above the panel bottom and the footer 34 above it. Both are
        // measured from the bottom, so they follow the clamped height.
        int rowY = this.panelTop + this.panelHeight - 86;
        addButton("None", this.panelLeft + buttonMargin, rowY, smallButtonWidth, 22, button -> select("none"));
        addButton("Sit", this.panelLeft + buttonMargin + smallButtonWidth + buttonGap, rowY, smallButtonWidth, 22, button -> select("sit"));
        addButton("Sneak", this.panelLeft + buttonMargin + (smallButtonWidth + buttonGap) * 2, rowY, smallButtonWidth, 22, button -> select("sneak"));

        int footerY = this.panelTop + this.panelHeight - 34;
        // Aplicar sits at the left margin, and Voltar is right-aligned to the same 18-pixel
        // margin.
        addButton("Aplicar", this.panelLeft + buttonMargin, footerY, 96, 22, button -> applyAndClose());
        addButton("Voltar", this.panelLeft + this.panelWidth - buttonMargin - 96, footerY, 96, 22, button -> onClose());

        // Writes the current selection to the entity on every init, so after a resize the preview
        // still shows the chosen pose.
        updatePreviewEntity();
    }

    /**
     * Registers a renderable button with an empty message and alpha 0, so vanilla draws no visible
     * face. Its text, shortened by RpgGuiTheme.ellipsize to the width minus 10, goes into labels,
     * and render paints the surface and label itself.
     */
    private Button addButton(String label, int left, int top, int width, int height, Button.OnPress pressAction) {
        Button button = addRenderableWidget(Button.builder(Component.empty(), pressAction)
                .bounds(left, top, width, height)
                .build());
        button.setMessage(Component.empty());
        button.setAlpha(0F);
        this.buttons.add(button);
        this.labels.put(button, Component.literal(RpgGuiTheme.ellipsize(this.font, label, width - 10)));
        return button;
    }

    private void select(String pose) {
        this.selectedPose = normalize(pose);
        // This only changes the preview; nothing reaches onSelected until Aplicar.
        updatePreviewEntity();
        UiSoundHelper.playClick();
    }

    private void applyAndClose() {
        // Set before the callback and the close, so if onClose runs afterward it leaves the
        // applied pose on the entity.
        this.applied = true;
        if (this.onSelected != null) {
            this.onSelected.accept(this.selectedPose);
        }
        UiSoundHelper.playConfirm();
        closeToParent();
    }

    private void updatePreviewEntity() {
        Entity entity = getNpcEntity();
        if (entity instanceof NpcEntity npc) {
            npc.setPoseMode(this.selectedPose);
        }
    }

    /**
     * Looks the NPC up by its entity id each time. It returns null when there is no client or
     * level, or when the id is not present.
     */
    private Entity getNpcEntity() {
        return this.minecraft != null && this.minecraft.level != null
                ? this.minecraft.level.getEntity(this.npcEntityId)
                : null;
    }

    /**
     * Left empty so neither this screen's explicit call nor any call from the base class draws the
     * default backdrop behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        RpgGuiTheme.drawScreenFrame(
                graphics,
                this.font,
                this.width,
                this.height,
                this.panelLeft,
                this.panelTop,
                this.panelWidth,
                this.panelHeight,
                this.title.getString(),
                "Escolha uma pose e confirme em Aplicar"
        );

        // The preview inset is inset 22 pixels from each side and runs from 50 pixels below the
        // top to 96 pixels above the bottom. For a 300-high panel that makes it 154 pixels tall.
        int previewLeft = this.panelLeft + 22;
        int previewTop = this.panelTop + 50;
        int previewWidth = this.panelWidth - 44;
        int previewHeight = this.panelHeight - 146;
        RpgGuiTheme.drawSoftInset(graphics, previewLeft, previewTop, previewWidth, previewHeight);

        Entity entity = getNpcEntity();
        if (entity instanceof NpcEntity npc) {
            // The model is drawn 12 pixels in from the inset's sides and 6 from its top and
            // bottom, at scale 48, turning toward the mouse.
            InventoryScreen.renderEntityInInventoryFollowsMouse(graphics,
                    previewLeft + 12, previewTop + 6,
                    previewLeft + previewWidth - 12, previewTop + previewHeight - 6,
                    48, 0.0625F, mouseX, mouseY, npc);
        } else {
            graphics.drawCenteredString(this.font, "NPC não carregado", this.panelLeft + this.panelWidth / 2, previewTop + previewHeight / 2, -38037);
        }

        graphics.drawCenteredString(this.font, "Selecionada: " + displayName(this.selectedPose),
                this.panelLeft + this.panelWidth / 2,
                this.panelTop + this.panelHeight - 108,
                -4677526);

        // super.render draws the registered widgets, which are invisible at alpha 0. The loop then
        // draws each themed surface and centered label over them, using a different text color for
        // inactive buttons.
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : this.buttons) {
            RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
            Component label = this.labels.get(button);
            if (label != null) {
                graphics.drawCenteredString(this.font, label, button.getX() + button.getWidth() / 2, button.getY() + 6, button.active ? -790297 : -4677526);
            }
        }
    }

    @Override
    public void onClose() {
        // Reached from Voltar and from the base class's close handling; only an unapplied
        // selection is rolled back to the original pose.
        if (!this.applied) {
            Entity entity = getNpcEntity();
            if (entity instanceof NpcEntity npc) {
                npc.setPoseMode(this.originalPose);
            }
        }
        closeToParent();
    }

    private void closeToParent() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Matching trims the value and ignores case in a locale-independent way. Null and unknown
     * values become "none", so " Crouching " yields "sneak" and "stand" yields "none".
     */
    private static String normalize(String value) {
        if (value == null) {
            return "none";
        }
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "sit", "sitting" -> "sit";
            case "sneak", "crouch", "crouching" -> "sneak";
            default -> "none";
        };
    }

    /**
     * Normalizes first, so any input maps to one of the three button captions.
     */
    private static String displayName(String value) {
        return switch (normalize(value)) {
            case "sit" -> "Sit";
            case "sneak" -> "Sneak";
            default -> "None";
        };
    }
}
