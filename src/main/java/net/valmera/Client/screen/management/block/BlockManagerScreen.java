/*
 * Builds a scrollable block-editing form from a BlockManagerOpenPacket and sends the user's edits
 * back to the server as one tab-separated action string. init lays out the panel, creates the edit
 * boxes and toggle buttons at fixed row steps, and records each content widget's unscrolled y in
 * baseY. applyScroll then moves every content widget by scrollOffset, and mouseScrolled changes
 * that offset only while the pointer is over the content area. render draws the labels at the same
 * row steps minus scrollOffset, so labels and widgets stay aligned. The footer buttons call send,
 * either with "list" or, through save, with the form's values in a fixed field order.
 */
package net.valmera.client.screen.management.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.management.block.BlockManagerActionPacket;
import net.valmera.network.packet.management.block.BlockManagerOpenPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;

public class BlockManagerScreen extends Screen {
    
    /**
     * Height of every edit box, toggle and footer button; contentHeight and the footer position
     * both depend on it.
     */
    private static final int BUTTON_HEIGHT = 22;
    
    private final BlockManagerOpenPacket packet;
    private final boolean globalMode;
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Holds each content widget's y from layout time, before any scroll. Keying by instance means
     * widget equals/hashCode play no part, and applyScroll always offsets from this original y, so
     * repeated scrolls do not add up.
     */
    private final Map<AbstractWidget, Integer> baseY = new IdentityHashMap<>();
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;
    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int columnWidth;
    private int rightX;
    private int viewportBottom;
    /**
     * Not reset in init, so a re-layout keeps the current scroll; init clamps it to the new
     * maxScroll.
     */
    private int scrollOffset;
    private int contentHeight;
    
    private EditBox nameBox;
    private EditBox hardnessBox;
    private EditBox resistanceBox;
    private EditBox lightLevelBox;
    private EditBox frictionBox;
    private EditBox speedFactorBox;
    private EditBox jumpFactorBox;
    private EditBox tagsBox;
    private EditBox propertiesBox;
    private EditBox dropsBox;
    private EditBox toolBox;
    
    private Button placementButton;
    private Button breakButton;
    private Button dropsButton;
    private Button interactionButton;
    private Button solidButton;
    private Button opaqueButton;
    
    /**
     * The values save sends; the toggle callbacks created in init write them, and on a re-layout
     * the toggles start from them again, so user changes survive.
     */
    private boolean placementAllowed;
    private boolean breakAllowed;
    private boolean dropsAllowed;
    private boolean interactionAllowed;
    private boolean solid;
    private boolean opaque;
    
    public BlockManagerScreen(BlockManagerOpenPacket packet) {
        super(Component.translatable("screen.valmera.block_manager.title"));
        this.packet = packet;
        this.globalMode = packet.title().startsWith("[GLOBAL] ");
        this.placementAllowed = packet.placementAllowed();
        this.breakAllowed = packet.breakAllowed();
        this.dropsAllowed = packet.dropsAllowed();
        this.interactionAllowed = packet.interactionAllowed();
        // solid and opaque always start true; unlike the four permission flags, they are not read
        // from the packet.
        solid = true;
        opaque = true;
    }
    
    @Override protected void init() {
        // Only this layout's widgets may be tracked; a stale entry would keep being shifted by
        // applyScroll.
        contentWidgets.clear(); baseY.clear();
        // Example for a 400x300 screen: panelWidth 380, left 10, contentLeft 26, contentTop 70,
        // contentWidth 348, columnWidth (348-10)/2 = 169, rightX 26+169+10 = 205, viewportBottom
        // 10+280-42 = 248. The max(1, ...) guards keep widths positive on tiny screens.
        panelWidth = Math.max(1, width - 20);
        panelHeight = Math.max(1, height - 20);
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;
        contentLeft = left + 16;
        contentTop = top + 60;
        contentWidth = Math.max(1, panelWidth - 32);
        columnWidth = Math.max(1, (contentWidth - 10) / 2);
        rightX = contentLeft + columnWidth + 10;
        viewportBottom = top + panelHeight - 42;
        // Widgets start 14 pixels below each row's top, because render draws the row label at the
        // top of the row.
        int y = contentTop + 14;
        nameBox = addContent(textBox(contentLeft, y, contentWidth, 64, Component.translatable("screen.valmera.block_manager.block_name")));
        nameBox.setValue(cleanTitle(packet.title())); y += 44;
        hardnessBox = addContent(decimalBox(contentLeft, y, columnWidth, Component.translatable("screen.valmera.block_manager.hardness")));
        hardnessBox.setHint(Component.translatable("screen.valmera.block_manager.range_0_50"));
        resistanceBox = addContent(decimalBox(rightX, y, columnWidth, Component.translatable("screen.valmera.block_manager.explosion_resistance")));
        resistanceBox.setHint(Component.translatable("screen.valmera.block_manager.range_0_3600")); y += 44;
        lightLevelBox = addContent(decimalBox(contentLeft, y, columnWidth, Component.translatable("screen.valmera.block_manager.light_level")));
        lightLevelBox.setHint(Component.translatable("screen.valmera.block_manager.range_0_15"));
        frictionBox = addContent(decimalBox(rightX, y, columnWidth, Component.translatable("screen.valmera.block_manager.friction")));
        frictionBox.setHint(Component.translatable("screen.valmera.block_manager.range_0_1")); y += 44;
        speedFactorBox = addContent(decimalBox(contentLeft, y, columnWidth, Component.translatable("screen.valmera.block_manager.speed_factor")));
        speedFactorBox.setHint(Component.translatable("screen.valmera.block_manager.range_0_1"));
        jumpFactorBox = addContent(decimalBox(rightX, y, columnWidth, Component.translatable("screen.valmera.block_manager.jump_factor")));
        jumpFactorBox.setHint(Component.translatable("screen.valmera.block_manager.range_0_2")); y += 44;
        tagsBox = addContent(textBox(contentLeft, y, contentWidth, 512, Component.translatable("screen.valmera.block_manager.tags")));
        tagsBox.setHint(Component.literal("#minecraft:logs")); y += 44;
        propertiesBox = addContent(textBox(contentLeft, y, contentWidth, 512, Component.translatable("screen.valmera.block_manager.properties")));
        propertiesBox.setHint(Component.literal("facing=north")); y += 44;
        dropsBox = addContent(textBox(contentLeft, y, contentWidth, 512, Component.translatable("screen.valmera.block_manager.drops")));
        dropsBox.setHint(Component.literal("minecraft:stone")); y += 44;
        toolBox = addContent(textBox(contentLeft, y, contentWidth, 128, Component.translatable("screen.valmera.block_manager.required_tool")));
        toolBox.setHint(Component.literal("minecraft:pickaxe")); y += 48;
        placementButton = addContent(toggleButton("screen.valmera.common.placement", placementAllowed, value -> placementAllowed = value, contentLeft, y));
        breakButton = addContent(toggleButton("screen.valmera.common.breaking", breakAllowed, value -> breakAllowed = value, rightX, y)); y += 42;
        dropsButton = addContent(toggleButton("screen.valmera.common.drops", dropsAllowed, value -> dropsAllowed = value, contentLeft, y));
        interactionButton = addContent(toggleButton("screen.valmera.common.interaction", interactionAllowed, value -> interactionAllowed = value, rightX, y)); y += 42;
        solidButton = addContent(toggleButton("screen.valmera.block_manager.solid", solid, value -> solid = value, contentLeft, y));
        opaqueButton = addContent(toggleButton("screen.valmera.block_manager.opaque", opaque, value -> opaque = value, rightX, y));
        // Row steps after the start offset of 14 add up to 44*7 + 48 + 42 + 42 = 440.
        // contentHeight is therefore 14 + 440 + 22 + 12 = 488, whatever the screen size.
        contentHeight = y + BUTTON_HEIGHT - contentTop + 12;
        // The three footer buttons share the panel width minus margins and two gaps, with a floor
        // of 48. Example: panelWidth 380 gives (380-16-12)/3 = 117.
        int footerGap = 6; int footerWidth = Math.max(48, (panelWidth - 16 - footerGap * 2) / 3); int footerX = left + 8; int footerY = top + panelHeight - 30;
        addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.search"), ignored -> send("list")).bounds(footerX, footerY, footerWidth, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.save"), ignored -> save()).bounds(footerX + footerWidth + footerGap, footerY, footerWidth, BUTTON_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.close"), ignored -> onClose()).bounds(footerX + (footerWidth + footerGap) * 2, footerY, footerWidth, BUTTON_HEIGHT).build());
        // Re-clamp after layout, because a resize can shrink maxScroll below the kept offset.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll()); applyScroll();
    }
    
    /**
     * Registers the widget with the screen and remembers its layout-time y, so applyScroll can
     * move it.
     */
    private <T extends AbstractWidget> T addContent(T widget) { contentWidgets.add(widget); baseY.put(widget, widget.getY()); return addRenderableWidget(widget); }

    private EditBox textBox(int x, int y, int width, int max, Component title) {
        EditBox box = new EditBox(font, x, y, width, BUTTON_HEIGHT, title);
        box.setMaxLength(max);
        return box;
    }

    private EditBox decimalBox(int x, int y, int width, Component title) {
        EditBox box = textBox(x, y, width, 16, title);
        // The empty string is allowed so the box can be cleared. Only digits and dots pass, so no
        // sign or exponent can be typed, while text such as "1.2.3" still passes the filter. The
        // length cap is 16.
        box.setFilter(value -> value.isEmpty() || value.matches("[0-9.]*"));
        return box;
    }

    private Button toggleButton(String labelKey, boolean initial, Consumer<Boolean> setter, int x, int y) {
        // A one-element array gives each button its own mutable copy that the press lambda can
        // flip; the setter then pushes the new value to the screen field read by save.
        boolean[] value = { initial };
        return Button.builder(toggleLabel(labelKey, value[0]), button -> {
            value[0] = !value[0]; setter.accept(value[0]); button.setMessage(toggleLabel(labelKey, value[0]));
        }).bounds(x, y, columnWidth, BUTTON_HEIGHT).build();
    }

    private void applyScroll() {
        // A widget stays visible while any part of it overlaps the band from contentTop to
        // viewportBottom. Example: with scrollOffset 22, a widget whose base y is 84 moves to 62.
        // Its bottom edge of 84 is still at or below contentTop 70, so it is still shown.
        for (AbstractWidget widget : contentWidgets) { int y = baseY.getOrDefault(widget, widget.getY()) - scrollOffset; widget.setY(y); widget.visible = y + widget.getHeight() >= contentTop && y <= viewportBottom; }
    }
    /**
     * Scroll range is content height minus the visible band. With the 400x300 example, 488 -
     * (248-70) = 310; the result is 0 when everything fits.
     */
    private int maxScroll() { return Math.max(0, contentHeight - (viewportBottom - contentTop)); }
    @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Outside the content rectangle, scrolling falls through to the default Screen handling.
        if (mouseX < contentLeft || mouseX > contentLeft + contentWidth || mouseY < contentTop || mouseY > viewportBottom) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // signum ignores the wheel's size, so each event moves exactly 22 pixels. A positive
        // scrollY lowers the offset, and the result is clamped to 0..maxScroll.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * 22, 0, maxScroll()); applyScroll(); return true;
    }
    
    // Fields are sent tab-separated, so tabs and line breaks are stripped from each value.
    private void save() {
        // Field order: "save", the eleven text values from name to tool, then the six flags from
        // placement to opaque. Each value's meaning comes from its position, so inserting or
        // reordering fields shifts every later one.
        StringBuilder action = new StringBuilder("save");
        action.append('\t').append(clean(nameBox.getValue()));
        action.append('\t').append(clean(hardnessBox.getValue()));
        action.append('\t').append(clean(resistanceBox.getValue()));
        action.append('\t').append(clean(lightLevelBox.getValue()));
        action.append('\t').append(clean(frictionBox.getValue()));
        action.append('\t').append(clean(speedFactorBox.getValue()));
        action.append('\t').append(clean(jumpFactorBox.getValue()));
        action.append('\t').append(clean(tagsBox.getValue()));
        action.append('\t').append(clean(propertiesBox.getValue()));
        action.append('\t').append(clean(dropsBox.getValue()));
        action.append('\t').append(clean(toolBox.getValue()));
        action.append('\t').append(placementAllowed ? "true" : "false");
        action.append('\t').append(breakAllowed ? "true" : "false");
        action.append('\t').append(dropsAllowed ? "true" : "false");
        action.append('\t').append(interactionAllowed ? "true" : "false");
        action.append('\t').append(solid ? "true" : "false");
        action.append('\t').append(opaque ? "true" : "false");
        send(action.toString());
    }
    /**
     * A null value becomes an empty field, so the field count never changes.
     */
    private String clean(String value) { return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' '); }
    private void send(String action) {
        Minecraft minecraft = this.minecraft;
        // The action travels as a BlockManagerActionPacket wrapped in a custom payload on the
        // client connection. With no client or no connection, nothing is sent and only an error
        // sound plays.
        if (minecraft != null && minecraft.getConnection() != null) minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new BlockManagerActionPacket(action)));
        else UiSoundHelper.playError();
    }
    
    private static Component toggleLabel(String labelKey, boolean value) {
        // The translated label key is followed by a literal yes/no suffix, rebuilt on each toggle
        // press.
        return Component.translatable(labelKey).copy().append(Component.literal(": " + (value ? "Sim" : "Não")));
    }
    
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: dimming, panel and the two title lines come first, so the inset
        // and labels paint over them.
        RpgGuiTheme.drawDim(graphics, width, height); RpgGuiTheme.drawPanel(graphics, left, top, panelWidth, panelHeight); RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Gerenciador de Blocos", width / 2, top + 10, panelWidth - 40, 0xFFFFD27A); RpgGuiTheme.drawCenteredEllipsized(graphics, font, packet.title(), width / 2, top + 30, panelWidth - 40, 0xFFF3F0E7);
        RpgGuiTheme.drawInset(graphics, contentLeft - 4, contentTop - 8, contentWidth + 8, viewportBottom - contentTop + 12);
        // The scissor clips the labels to the content band while they scroll.
        graphics.enableScissor(contentLeft, contentTop, contentLeft + contentWidth, viewportBottom);
        // These row steps (44 seven times, then 48, 42) must match init's layout steps, or labels
        // and widgets drift apart; labels sit 14 pixels above their widgets.
        int y = contentTop - scrollOffset; label(graphics, "Nome", contentLeft, y); y += 44;
        label(graphics, "Dureza", contentLeft, y); label(graphics, "Resistência", rightX, y); y += 44;
        label(graphics, "Nível de luz", contentLeft, y); label(graphics, "Atrito", rightX, y); y += 44;
        label(graphics, "Fator de velocidade", contentLeft, y); label(graphics, "Fator de pulo", rightX, y); y += 44;
        label(graphics, "Tags", contentLeft, y); y += 44;
        label(graphics, "Propriedades", contentLeft, y); y += 44;
        label(graphics, "Drops", contentLeft, y); y += 44;
        label(graphics, "Ferramenta", contentLeft, y); y += 48;
        label(graphics, "Permissões", contentLeft, y); y += 42;
        label(graphics, "Propriedades físicas", contentLeft, y);
        // The scissor is turned off before super.render, so widgets are drawn unclipped and
        // applyScroll's visibility test alone hides them. The scrollbar is drawn last, on top of
        // the widgets.
        graphics.disableScissor(); super.render(graphics, mouseX, mouseY, partialTick); drawScrollbar(graphics);
    }
    
    /**
     * Uses the same rectangle as the inset in render, so the scrollbar lines up with the content
     * frame.
     */
    private void drawScrollbar(GuiGraphics graphics) { RpgGuiTheme.drawScrollbar(graphics, contentLeft - 4, contentTop - 8, contentWidth + 8, viewportBottom - contentTop + 12, scrollOffset, maxScroll(), contentHeight); }
    private void label(GuiGraphics graphics, String text, int x, int y) { graphics.drawString(font, Component.literal(text), x, y, 0xFFB8A06A, false); }
    
    /**
     * Left empty because render does its own dimming with drawDim; the default background would
     * otherwise be painted as well.
     */
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    
    @Override public void onClose() { super.onClose(); }
    
    private static String cleanTitle(String title) {
        if (title == null) return "";
        // Only a single leading bracketed marker and the whitespace after it are removed; for
        // example "[GLOBAL] Stone" becomes "Stone", and a title with no marker is returned
        // unchanged.
        return title.replaceFirst("^\\[(?:GLOBAL|NA MIRA)\\]\\s*", "");
    }
}
