/*
 * Edits one item definition described by an ItemManagerOpenPacket and sends the edits to the
 * server as a tab-separated "save" action, or a "list" action from the search button. Form widgets
 * sit in a scrollable viewport: addContent records each widget's unscrolled Y in baseY, and
 * applyScroll moves every widget from that origin by scrollOffset and hides those outside the
 * viewport. The toggle buttons copy their state into the permission fields that save reads. render
 * draws the field captions at the same vertical steps init uses, so changes to spacing must be
 * made in both places.
 */
package net.valmera.client.screen.management.item;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.management.item.ItemManagerActionPacket;
import net.valmera.network.packet.management.item.ItemManagerOpenPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemManagerScreen extends Screen {
    private static final int ROW_HEIGHT = 22;
    /**
     * Supplies the initial name, the permission flags and the preview item for the form.
     */
    private final ItemManagerOpenPacket packet;
    private final boolean globalMode;
    private final ItemStack previewStack;
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    /**
     * Identity keys make each widget instance map to its own unscrolled Y, whatever its equals
     * does.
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
    private int scrollOffset;
    private int contentHeight;

    private EditBox nameBox;
    private EditBox loreBox;
    private EditBox maxStackSizeBox;
    private EditBox durabilityBox;
    private EditBox enchantmentsBox;
    private EditBox attributesBox;
    private EditBox nbtBox;
    private Button unbreakableButton;
    private Button rightClickButton;
    private Button attackButton;
    private Button placementButton;

    private boolean unbreakable;
    private boolean rightClickAllowed;
    private boolean attackAllowed;
    private boolean placementAllowed;

    public ItemManagerScreen(ItemManagerOpenPacket packet) {
        super(Component.translatable("screen.valmera.item_manager.title"));
        this.packet = packet;
        this.globalMode = packet.title().startsWith("[GLOBAL] ");
        this.previewStack = resolvePreviewStack(packet.body());
        this.rightClickAllowed = packet.rightClickAllowed();
        this.attackAllowed = packet.attackAllowed();
        this.placementAllowed = packet.placementAllowed();
    }

    @Override
    protected void init() {
        // Screen init runs again on every resize, so the scroll bookkeeping is cleared before the
        // widgets are recreated.
        contentWidgets.clear();
        baseY.clear();

        // The panel is 20 px smaller than the screen in each direction and centred. For example,
        // width 400 gives panelWidth 380, left 10, contentLeft 26, contentWidth 348, columnWidth
        // 169 and rightX 205.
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

        // Each field sits 14 px below the caption that render draws at the start of its 44 px
        // step.
        int y = contentTop + 14;
        nameBox = addContent(textBox(contentLeft, y, contentWidth, 64, Component.translatable("screen.valmera.item_manager.item_name")));
        // The name field is refilled from the packet title with its leading bracketed tag removed.
        nameBox.setValue(cleanTitle(packet.title()));

        y += 44;
        loreBox = addContent(textBox(contentLeft, y, contentWidth, 512, Component.translatable("screen.valmera.item_manager.lore")));
        loreBox.setHint(Component.translatable("screen.valmera.item_manager.description_hint"));

        y += 44;
        maxStackSizeBox = addContent(numberBox(contentLeft, y, columnWidth, 6, Component.translatable("screen.valmera.item_manager.max_stack")));
        maxStackSizeBox.setValue("64");
        maxStackSizeBox.setHint(Component.translatable("screen.valmera.item_manager.min_1"));

        y += 44;
        durabilityBox = addContent(numberBox(contentLeft, y, columnWidth, 6, Component.translatable("screen.valmera.item_manager.max_durability")));
        durabilityBox.setHint(Component.translatable("screen.valmera.item_manager.no_durability"));

        y += 44;
        enchantmentsBox = addContent(textBox(contentLeft, y, contentWidth, 512, Component.translatable("screen.valmera.item_manager.enchantments")));
        enchantmentsBox.setHint(Component.literal("minecraft:sharpness,5"));

        y += 44;
        attributesBox = addContent(textBox(contentLeft, y, contentWidth, 512, Component.translatable("screen.valmera.item_manager.attributes")));
        attributesBox.setHint(Component.literal("generic.attack_damage,10"));

        y += 44;
        nbtBox = addContent(textBox(contentLeft, y, contentWidth, 1024, Component.translatable("screen.valmera.item_manager.nbt")));
        nbtBox.setHint(Component.translatable("screen.valmera.item_manager.nbt_hint"));

        // The gap before the permission toggles is 48 px instead of 44, matching the extra space
        // render leaves before the "Permissões" caption.
        y += 48;
        unbreakableButton = addContent(toggleButton("screen.valmera.item_manager.unbreakable", false, value -> unbreakable = value, contentLeft, y));
        rightClickButton = addContent(toggleButton("screen.valmera.item_manager.right_click", rightClickAllowed, value -> rightClickAllowed = value, rightX, y));
        y += 42;
        attackButton = addContent(toggleButton("screen.valmera.common.attack", attackAllowed, value -> attackAllowed = value, contentLeft, y));
        placementButton = addContent(toggleButton("screen.valmera.common.placement", placementAllowed, value -> placementAllowed = value, rightX, y));
        // The sum of the steps puts y at contentTop + 368, so contentHeight is 368 + 22 + 12 =
        // 402.
        contentHeight = (y + ROW_HEIGHT - contentTop) + 12;

        int footerGap = 6;
        // The three footer buttons share the panel width equally. For example, panelWidth 380
        // gives (380 − 16 − 12) / 3 = 117 px each, with a minimum of 48.
        int footerWidth = Math.max(48, (panelWidth - 16 - footerGap * 2) / 3);
        int footerX = left + 8;
        int footerY = top + panelHeight - 30;
        addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.search"), ignored -> send("list"))
                .bounds(footerX, footerY, footerWidth, 22)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.save"), ignored -> save())
                .bounds(footerX + footerWidth + footerGap, footerY, footerWidth, 22)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.close"), ignored -> onClose())
                .bounds(footerX + (footerWidth + footerGap) * 2, footerY, footerWidth, 22)
                .build());
        // A resize can shrink the viewport and so change maxScroll; the offset is clamped before
        // widgets are positioned from their recorded base Y.
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
        applyScroll();
    }

    /**
     * The base Y must be recorded before any scroll is applied, because applyScroll always works
     * from this unscrolled value.
     */
    private <T extends AbstractWidget> T addContent(T widget) {
        contentWidgets.add(widget);
        baseY.put(widget, widget.getY());
        return addRenderableWidget(widget);
    }

    private EditBox textBox(int x, int y, int width, int max, Component title) {
        EditBox box = new EditBox(font, x, y, width, 22, title);
        box.setMaxLength(max);
        return box;
    }

    private EditBox numberBox(int x, int y, int width, int max, Component title) {
        EditBox box = textBox(x, y, width, max, title);
        // Only digits or an empty value are accepted, so signs and decimals cannot be typed. With
        // a maximum length of 6, the largest value is 999999.
        box.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        return box;
    }

    private Button toggleButton(String labelKey, boolean initial, Consumer<Boolean> setter, int x, int y) {
        // The one-element array holds state that the click lambda can change. The setter mirrors
        // it into the screen field that save reads.
        boolean[] value = {initial};
        return Button.builder(toggleLabel(labelKey, value[0]), button -> {
            value[0] = !value[0];
            setter.accept(value[0]);
            button.setMessage(toggleLabel(labelKey, value[0]));
        }).bounds(x, y, columnWidth, 22).build();
    }

    private void applyScroll() {
        for (AbstractWidget widget : contentWidgets) {
            // The position is recomputed from the base each time rather than shifted, so repeated
            // scrolling never accumulates drift.
            int y = baseY.getOrDefault(widget, widget.getY()) - scrollOffset;
            widget.setY(y);
            // A widget stays visible if any part of it overlaps the viewport. Hidden widgets are
            // neither drawn nor clicked.
            widget.visible = y + widget.getHeight() >= contentTop && y <= viewportBottom;
        }
    }

    private int maxScroll() {
        // Scrolling is only possible when the content is taller than the viewport. For example,
        // height 300 gives panelHeight 280, a viewport of 178 px and maxScroll 402 − 178 = 224.
        return Math.max(0, contentHeight - (viewportBottom - contentTop));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX < contentLeft || mouseX > contentLeft + contentWidth || mouseY < contentTop || mouseY > viewportBottom) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // Each wheel notch scrolls one 22 px row, whatever the wheel's magnitude.
        scrollOffset = Mth.clamp(scrollOffset - (int) Math.signum(scrollY) * ROW_HEIGHT, 0, maxScroll());
        applyScroll();
        return true;
    }

    private void save() {
        // The action is "save" followed by seven text fields and four true/false flags, all
        // tab-separated. Its position order defines what each value means, so reordering these
        // lines changes the message.
        StringBuilder action = new StringBuilder("save");
        action.append('\t').append(clean(nameBox.getValue()));
        action.append('\t').append(clean(loreBox.getValue()));
        action.append('\t').append(clean(maxStackSizeBox.getValue()));
        action.append('\t').append(clean(durabilityBox.getValue()));
        action.append('\t').append(clean(enchantmentsBox.getValue()));
        action.append('\t').append(clean(attributesBox.getValue()));
        action.append('\t').append(clean(nbtBox.getValue()));
        action.append('\t').append(unbreakable ? "true" : "false");
        action.append('\t').append(rightClickAllowed ? "true" : "false");
        action.append('\t').append(attackAllowed ? "true" : "false");
        action.append('\t').append(placementAllowed ? "true" : "false");
        send(action.toString());
    }

    private String clean(String value) {
        // Tabs and line breaks in user text become spaces, so typed text cannot add or shift
        // fields in the tab-separated action.
        return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    private void send(String action) {
        Minecraft minecraft = this.minecraft;
        // When the screen has no client or there is no connection, the error sound plays and
        // nothing is sent.
        if (minecraft == null || minecraft.getConnection() == null) {
            UiSoundHelper.playError();
            return;
        }
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new ItemManagerActionPacket(action)));
    }

    private static Component toggleLabel(String labelKey, boolean value) {
        // The translated label is followed by a literal state suffix built from the current value.
        return Component.translatable(labelKey).copy().append(Component.literal(": " + (value ? "Sim" : "Não")));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, left, top, panelWidth, panelHeight);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Gerenciador de Itens", width / 2, top + 10, panelWidth - 40, 0xFFFFD27A);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, packet.title(), width / 2, top + 30, panelWidth - 40, 0xFFF3F0E7);
        RpgGuiTheme.drawInset(graphics, contentLeft - 4, contentTop - 8, contentWidth + 8, viewportBottom - contentTop + 12);
        graphics.enableScissor(contentLeft, contentTop, contentLeft + contentWidth, viewportBottom);
        // The captions scroll with the widgets, and their offsets repeat the 44/48 steps from init
        // so each caption stays above its field.
        int y = contentTop - scrollOffset;
        label(graphics, "Nome", contentLeft, y); y += 44;
        label(graphics, "Lore", contentLeft, y); y += 44;
        label(graphics, "Tamanho máximo da pilha", contentLeft, y); y += 44;
        label(graphics, "Durabilidade máxima", contentLeft, y); y += 44;
        label(graphics, "Encantamentos", contentLeft, y); y += 44;
        label(graphics, "Atributos", contentLeft, y); y += 44;
        label(graphics, "NBT/Data Components", contentLeft, y); y += 48;
        label(graphics, "Permissões", contentLeft, y);
        graphics.disableScissor();
        // When the body names no known item, the preview falls back to whatever the local player
        // holds in the main hand.
        ItemStack stack = previewStack.isEmpty() && Minecraft.getInstance().player != null
                ? Minecraft.getInstance().player.getMainHandItem()
                : previewStack;
        if (!stack.isEmpty()) {
            graphics.renderFakeItem(stack, left + panelWidth - 43, top + 24);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        // The scrollbar is drawn after the widgets so it appears on top of them.
        drawScrollbar(graphics);
    }

    private void drawScrollbar(GuiGraphics graphics) {
        RpgGuiTheme.drawScrollbar(graphics, contentLeft - 4, contentTop - 8, contentWidth + 8, viewportBottom - contentTop + 12,
                scrollOffset, maxScroll(), contentHeight);
    }

    private void label(GuiGraphics graphics, String text, int x, int y) {
        graphics.drawString(font, Component.literal(text), x, y, 0xFFB8A06A, false);
    }

    private static ItemStack resolvePreviewStack(String body) {
        if (body == null) {
            return ItemStack.EMPTY;
        }
        // Only the first "ID: " line naming a registered item is used, such as "ID:
        // minecraft:diamond_sword". Otherwise the result is an empty stack.
        for (String line : body.split("\n")) {
            if (line.startsWith("ID: ")) {
                ResourceLocation id = ResourceLocation.tryParse(line.substring("ID: ".length()).trim());
                if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                    return new ItemStack((ItemLike) BuiltInRegistries.ITEM.get(id));
                }
            }
        }
        return ItemStack.EMPTY;
    }

    private static String cleanTitle(String title) {
        if (title == null) {
            return "";
        }
        // Exactly one leading bracketed tag and the whitespace after it are removed. For example,
        // "[GLOBAL] Blade" becomes "Blade".
        return title.replaceFirst("^\\[(?:GLOBAL|NA MÃO)\\]\\s*", "");
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void onClose() {
        super.onClose();
    }
}
