/*
 * Builds a client screen that edits nine numeric multipliers for one dimension, read from the
 * tab-separated payload of the open packet and shown as labelled edit boxes in a scrollable panel.
 * `init` lays out the panel and creates the fields in one or two columns depending on panel width.
 * It also adds Save, Restore and Close buttons. Each field keeps its unscrolled row offset, so
 * scrolling only moves and hides the existing boxes. Save joins the box texts into a tab-separated
 * "save" action for the server, and Restore sends "reset".
 */
package net.valmera.client.screen.management.entity;

import java.util.ArrayList;
import java.util.List;

import net.valmera.client.ui.ResponsiveLayout;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.management.entity.DimensionManagerActionPacket;
import net.valmera.network.packet.management.entity.DimensionManagerOpenPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;

public final class DimensionManagerScreen extends Screen {
    private static final int ROW_HEIGHT = 43;
    private final String dimensionId;
    private final String[] values;
    private final List<LabeledField> fields = new ArrayList<>();
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int contentBottom;
    private int contentLeft;
    private int contentWidth;
    private int scrollOffset;
    private int contentHeight;
    private boolean compact;

    public DimensionManagerScreen(DimensionManagerOpenPacket data) {
        super(Component.literal("Gerenciador da Dimensão"));
        dimensionId = data.dimensionId();
        // The limit of -1 keeps trailing empty entries, so "2\t\t" yields three values rather than
        // one; empty values later show as "1".
        values = data.payload().split("\t", -1);
    }

    @Override protected void init() {
        // `init` runs again when the window is resized, so old widgets and field records are
        // dropped first to avoid duplicates; `scrollOffset` survives and is re-clamped once the
        // new content height is known.
        clearWidgets();
        fields.clear();
        panelWidth = ResponsiveLayout.clampedWidth(width, 230, 700, 8);
        panelHeight = ResponsiveLayout.clampedHeight(height, 180, 520, 8);
        panelLeft = ResponsiveLayout.centered(width, panelWidth);
        panelTop = ResponsiveLayout.centered(height, panelHeight);
        compact = ResponsiveLayout.compact(panelWidth, 520);
        int margin = ResponsiveLayout.safeMargin(panelWidth, 22);
        contentLeft = panelLeft + margin;
        contentWidth = Math.max(40, panelWidth - margin * 2);
        contentTop = panelTop + 76;
        contentBottom = panelTop + panelHeight - 44;
        if (compact) createCompactFields(); else createWideFields();

        int gap = 8;
        int desiredWidth = panelWidth - margin * 2;
        // Example: with `panelWidth` 300 and a margin of 22, the desired width is 256, and (256 -
        // 16) / 3 gives buttons 80 wide, inside the 52 to 110 range.
        int buttonWidth = Math.max(52, Math.min(110, (desiredWidth - gap * 2) / 3));
        int groupWidth = buttonWidth * 3 + gap * 2;
        int startX = panelLeft + (panelWidth - groupWidth) / 2;
        int y = panelTop + panelHeight - 32;
        addRenderableWidget(Button.builder(Component.literal("Salvar"), button -> save()).bounds(startX, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Restaurar"), button -> send("reset")).bounds(startX + buttonWidth + gap, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Fechar"), button -> onClose()).bounds(startX + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
        // This must follow field creation, because `maxScroll` depends on the `contentHeight`
        // those methods set.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
        updateFieldPositions();
    }

    private void createCompactFields() {
        int y = 0;
        int index = 0;
        for (String label : labels()) {
            // The row offset `y` is passed twice: once added to `contentTop` for the first
            // placement, and once raw as the offset that scrolling is applied to.
            addField(label, value(index++), contentLeft, contentTop + y, contentWidth, y);
            y += ROW_HEIGHT;
        }
        contentHeight = y;
    }

    private void createWideFields() {
        int gap = 18;
        int columnWidth = Math.max(80, (contentWidth - gap) / 2);
        int right = contentLeft + columnWidth + gap;
        String[] labels = labels();
        // Labels 0 to 4 fill the left column and 5 to 8 the right, so the content is max(5, 4) *
        // 43 = 215 pixels tall.
        int split = 5;
        for (int i = 0; i < split; i++) {
            int y = i * ROW_HEIGHT;
            addField(labels[i], value(i), contentLeft, contentTop + y, columnWidth, y);
        }
        for (int i = split; i < labels.length; i++) {
            int row = i - split;
            int y = row * ROW_HEIGHT;
            addField(labels[i], value(i), right, contentTop + y, columnWidth, y);
        }
        contentHeight = Math.max(split, labels.length - split) * ROW_HEIGHT;
    }

    private static String[] labels() {
        return new String[]{"Vida máxima", "Dano de ataque", "Armadura", "Resistência da armadura", "Velocidade", "Alcance de perseguição", "Resistência a knockback", "Knockback de ataque", "Alcance de interação"};
    }

    private void addField(String label, String value, int x, int y, int editWidth, int baseY) {
        // The box sits 13 pixels below its row top, which leaves room for the label that `render`
        // draws 11 pixels above it.
        EditBox box = new EditBox(font, x, y + 13, Math.max(30, editWidth), 20, Component.literal(label));
        box.setMaxLength(24);
        box.setValue(value.isBlank() ? "1" : value);
        box.setHint(Component.literal("1 = padrão"));
        addRenderableWidget(box);
        fields.add(new LabeledField(label, box, baseY));
    }

    private String value(int index) {
        // A payload with fewer than nine values falls back to "1" for each missing position.
        return index < values.length ? values[index] : "1";
    }

    private void updateFieldPositions() {
        for (LabeledField field : fields) {
            // Example: a field with `baseY` 86 and `scrollOffset` 24 lands at `contentTop` + 75.
            int y = contentTop + field.baseY - scrollOffset + 13;
            field.box.setY(y);
            // A box that sticks out of the viewport is hidden and made inactive, so it can't be
            // clicked or typed into; the extra 8 at the top keeps its label inside the clipped
            // area.
            boolean visible = y >= contentTop + 8 && y + field.box.getHeight() <= contentBottom;
            field.box.visible = visible;
            field.box.active = visible;
        }
    }

    private int maxScroll() {
        // Example: in compact mode the nine rows are 387 tall, and with a 60-pixel viewport the
        // maximum scroll is 327.
        return Math.max(0, contentHeight - Math.max(1, contentBottom - contentTop));
    }

    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= contentLeft && mouseX <= contentLeft + contentWidth && mouseY >= contentTop && mouseY <= contentBottom) {
            // Only the sign of the wheel delta is used, so each event moves 24 pixels; a positive
            // `scrollY` lowers the offset and scrolls the content toward its top.
            int next = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * 24, 0, maxScroll());
            if (next != scrollOffset) {
                scrollOffset = next;
                updateFieldPositions();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void save() {
        StringBuilder action = new StringBuilder("save");
        // Fields were added in label order in both layouts, so the values go out in the same order
        // as the incoming payload; commas become dots and surrounding spaces are trimmed.
        for (LabeledField field : fields) action.append('\t').append(field.box.getValue().replace(',', '.').trim());
        send(action.toString());
    }

    private void send(String action) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no connection to the server, an error sound plays and the action is dropped.
        if (minecraft.getConnection() == null) {
            UiSoundHelper.playError();
            return;
        }
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new DimensionManagerActionPacket(action)));
    }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Multiplicadores da Dimensão", width / 2, panelTop + 10, panelWidth - 28, 0xFFFFD27A);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, dimensionId, width / 2, panelTop + 28, panelWidth - 28, 0xFFF3F0E7);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "1 = normal • 2 = dobro • 0.5 = metade • jogadores não são alterados", width / 2, panelTop + 48, panelWidth - 24, 0xFFB8A06A);
        RpgGuiTheme.drawInset(graphics, contentLeft - 4, contentTop - 4, contentWidth + 8, Math.max(16, contentBottom - contentTop + 8));
        // Clipping keeps label text from spilling outside the content inset.
        graphics.enableScissor(contentLeft, contentTop, contentLeft + contentWidth, contentBottom);
        for (LabeledField field : fields) {
            if (field.box.visible) graphics.drawString(font, RpgGuiTheme.ellipsize(font, field.label, field.box.getWidth()), field.box.getX(), field.box.getY() - 11, 0xFFB8A06A, false);
        }
        graphics.disableScissor();
        // Widgets are drawn after the labels, and the scrollbar is drawn last so it sits on top of
        // them.
        super.render(graphics, mouseX, mouseY, partialTick);
        RpgGuiTheme.drawScrollbar(graphics, contentLeft - 4, contentTop - 4, contentWidth + 8, Math.max(16, contentBottom - contentTop + 8), scrollOffset, maxScroll(), contentHeight);
    }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // O painel RPG já controla o fundo.
    }

    /**
     * `baseY` is the row's offset inside the content area before scrolling.
     */
    private record LabeledField(String label, EditBox box, int baseY) {}
}
