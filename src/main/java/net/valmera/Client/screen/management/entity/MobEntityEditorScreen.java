/*
 * Client-side editor for a mob's attributes, equipment, custom attributes and spawn effects,
 * filled from a tab-separated payload whose positions map to fixed fields. init builds the edit
 * boxes for all four tabs at once and records each tab's content height. updateTabVisibility then
 * shows only the boxes of the selected tab that fit the scrolled viewport. The footer buttons send
 * tab-joined action strings to the server in a custom payload packet, and Save writes the fields
 * back in the same positional order the payload used.
 */
package net.valmera.client.screen.management.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.valmera.client.ui.ResponsiveLayout;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.management.entity.MobManagerActionPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.util.Mth;

public final class MobEntityEditorScreen extends Screen {
    /**
     * Vertical step between stacked fields: 13 px for the label above the box, the 20 px box, and
     * 6 px of spacing; the wide layouts hard-code the same multiples (0, 39, 78…).
     */
    private static final int ROW_HEIGHT = 39;
    private final String entityId;
    /**
     * Payload positions: 0 entity id, 1–11 attribute values, 12 custom attributes, 13–18 equipment
     * slots, 19 effects, 20 mode, 21 display name.
     */
    private final String[] values;
    private final String mode;
    private final String selectedName;
    private final List<LabeledField> fields = new ArrayList<>();
    private final Map<FieldKey, EditBox> byKey = new EnumMap<>(FieldKey.class);
    /**
     * Never cleared in init, so each tab keeps its scroll offset across resizes; it is re-clamped
     * whenever visibility is recomputed.
     */
    private final Map<Tab, Integer> scrollByTab = new EnumMap<>(Tab.class);
    /**
     * Rebuilt on every init because the heights of the attribute and equipment tabs depend on the
     * compact or wide layout.
     */
    private final Map<Tab, Integer> contentHeightByTab = new EnumMap<>(Tab.class);
    private final Map<Tab, Button> tabButtons = new EnumMap<>(Tab.class);
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int contentLeft;
    private int contentTop;
    private int contentBottom;
    private int contentWidth;
    private boolean compact;
    private Tab tab = Tab.ATTRIBUTES;

    public MobEntityEditorScreen(String payload) {
        super(Component.literal("Editar Entidade"));
        // The -1 limit keeps trailing empty strings, so empty trailing fields still hold their
        // index. A null payload becomes one empty element, which makes index 0 an empty id rather
        // than the fallback.
        this.values = (payload == null ? "" : payload).split("\t", -1);
        this.entityId = value(0, "minecraft:pig");
        this.mode = value(20, "GLOBAL");
        // Falls back to the entity id when the payload carries no name at index 21.
        this.selectedName = value(21, entityId);
    }

    @Override
    protected void init() {
        // Runs on first open and on every resize, so all widgets and per-layout state are
        // discarded and rebuilt; only the scroll offsets survive.
        clearWidgets();
        fields.clear();
        byKey.clear();
        tabButtons.clear();
        contentHeightByTab.clear();
        for (Tab value : Tab.values()) {
            scrollByTab.putIfAbsent(value, 0);
        }

        panelWidth = ResponsiveLayout.clampedWidth(width, 240, 900, 8);
        panelHeight = ResponsiveLayout.clampedHeight(height, 190, 570, 8);
        panelLeft = ResponsiveLayout.centered(width, panelWidth);
        panelTop = ResponsiveLayout.centered(height, panelHeight);
        // Compact mode switches tabs to a two-by-two grid and fields to a single stacked column.
        compact = ResponsiveLayout.compact(panelWidth, 560);
        int margin = ResponsiveLayout.safeMargin(panelWidth, 24);
        contentLeft = panelLeft + margin;
        contentWidth = Math.max(50, panelWidth - margin * 2);

        createTabs(margin);
        // In compact mode the two tab rows occupy panelTop+48 to +94, so content starts lower
        // (126) than below the single tab row (100).
        contentTop = panelTop + (compact ? 126 : 100);
        // Leaves 44 px at the bottom for the footer buttons, which sit 32 px above the panel
        // bottom.
        contentBottom = panelTop + panelHeight - 44;
        createAllFields();
        createFooter(margin);
        updateTabVisibility();
    }

    private void createTabs(int margin) {
        int gap = 6;
        if (compact) {
            // Two columns sharing one gap, for example panelWidth 400 with margin 24 gives (400 -
            // 48 - 6) / 2 = 173 px per tab.
            int tabWidth = Math.max(54, (panelWidth - margin * 2 - gap) / 2);
            for (int i = 0; i < Tab.values().length; i++) {
                Tab target = Tab.values()[i];
                // Index 0–3 maps to (column, row) as (0,0), (1,0), (0,1), (1,1), with rows 26 px
                // apart.
                int column = i % 2;
                int row = i / 2;
                addTabButton(target, panelLeft + margin + column * (tabWidth + gap),
                        panelTop + 48 + row * 26, tabWidth);
            }
        } else {
            // Four tabs on one row need three gaps between them; the width never drops below 62
            // even if the row then overflows the margins.
            int tabWidth = Math.max(62, (panelWidth - margin * 2 - gap * 3) / 4);
            for (int i = 0; i < Tab.values().length; i++) {
                Tab target = Tab.values()[i];
                addTabButton(target, panelLeft + margin + i * (tabWidth + gap), panelTop + 48, tabWidth);
            }
        }
    }

    private void addTabButton(Tab target, int x, int y, int width) {
        // Switching tab re-runs the visibility pass, which also disables the newly selected tab's
        // button so it cannot be clicked again.
        Button button = Button.builder(Component.literal(target.label), ignored -> {
            tab = target;
            updateTabVisibility();
            UiSoundHelper.playClick();
        }).bounds(x, y, width, 20).build();
        tabButtons.put(target, addRenderableWidget(button));
    }

    private void createFooter(int margin) {
        int gap = 8;
        int available = panelWidth - margin * 2;
        // Three buttons share the width between the margins, clamped to 52–110 px; with 852 px
        // available, (852 - 16) / 3 = 278 is capped at 110, giving a 346 px row centred in the
        // panel.
        int buttonWidth = Math.max(52, Math.min(110, (available - gap * 2) / 3));
        int total = buttonWidth * 3 + gap * 2;
        int x = panelLeft + (panelWidth - total) / 2;
        int y = panelTop + panelHeight - 32;
        addRenderableWidget(Button.builder(Component.literal("Salvar"), ignored -> save()).bounds(x, y, buttonWidth, 20).build());
        // Reset and list carry only the action word, plus the entity id for reset, with the same
        // tab separator as save.
        addRenderableWidget(Button.builder(Component.literal("Restaurar"), ignored -> send("reset\t" + entityId)).bounds(x + buttonWidth + gap, y, buttonWidth, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Entidades"), ignored -> send("list")).bounds(x + (buttonWidth + gap) * 2, y, buttonWidth, 20).build());
    }

    private void createAllFields() {
        if (compact) {
            createCompactAttributeFields();
            createCompactEquipmentFields();
        } else {
            createWideAttributeFields();
            createWideEquipmentFields();
        }
        // Custom attributes and effects each use one full-width box at offset 12, with a fixed
        // content height of 62, so these tabs normally never scroll.
        addField(FieldKey.CUSTOM_ATTRIBUTES, Tab.CUSTOM, "Atributos customizados", value(12, ""), contentLeft, 12, contentWidth, 4096);
        contentHeightByTab.put(Tab.CUSTOM, 62);
        addField(FieldKey.EFFECTS, Tab.EFFECTS, "Efeitos de spawn", value(19, ""), contentLeft, 12, contentWidth, 8192);
        contentHeightByTab.put(Tab.EFFECTS, 62);
    }

    private void createCompactAttributeFields() {
        // Each call places a field at the running offset and advances it by one row; the 11
        // attributes end at 11 × 39 = 429, which becomes the scrollable height.
        int y = 0;
        y = addAttribute(FieldKey.MAX_HEALTH, "Vida máxima", value(1, "0"), y);
        y = addAttribute(FieldKey.ATTACK_DAMAGE, "Dano", value(2, "0"), y);
        y = addAttribute(FieldKey.ARMOR, "Defesa / armadura", value(3, "0"), y);
        y = addAttribute(FieldKey.ARMOR_TOUGHNESS, "Resistência da armadura", value(4, "0"), y);
        y = addAttribute(FieldKey.MOVEMENT_SPEED, "Velocidade de movimento", value(5, "0"), y);
        y = addAttribute(FieldKey.FOLLOW_RANGE, "Alcance de perseguição", value(6, "0"), y);
        y = addAttribute(FieldKey.KNOCKBACK_RESISTANCE, "Resistência a knockback", value(7, "0"), y);
        y = addAttribute(FieldKey.ATTACK_SPEED, "Velocidade de ataque", value(8, "0"), y);
        y = addAttribute(FieldKey.ATTACK_KNOCKBACK, "Knockback do ataque", value(9, "0"), y);
        y = addAttribute(FieldKey.POWER, "Poder", value(10, "0"), y);
        y = addAttribute(FieldKey.MAX_POWER, "Poder máximo", value(11, "0"), y);
        contentHeightByTab.put(Tab.ATTRIBUTES, y);
    }

    private int addAttribute(FieldKey key, String label, String fieldValue, int y) {
        addField(key, Tab.ATTRIBUTES, label, fieldValue, contentLeft, y, contentWidth, 32);
        return y + ROW_HEIGHT;
    }

    private void createWideAttributeFields() {
        int gap = 18;
        // Two columns with an 18 px gap: six fields on the left and five on the right, so the
        // height is the taller column, 6 × 39 = 234.
        int columnWidth = Math.max(110, (contentWidth - gap) / 2);
        int rightX = contentLeft + columnWidth + gap;
        addField(FieldKey.MAX_HEALTH, Tab.ATTRIBUTES, "Vida máxima", value(1, "0"), contentLeft, 0, columnWidth, 32);
        addField(FieldKey.ATTACK_DAMAGE, Tab.ATTRIBUTES, "Dano", value(2, "0"), contentLeft, 39, columnWidth, 32);
        addField(FieldKey.ARMOR, Tab.ATTRIBUTES, "Defesa / armadura", value(3, "0"), contentLeft, 78, columnWidth, 32);
        addField(FieldKey.ARMOR_TOUGHNESS, Tab.ATTRIBUTES, "Resistência da armadura", value(4, "0"), contentLeft, 117, columnWidth, 32);
        addField(FieldKey.MOVEMENT_SPEED, Tab.ATTRIBUTES, "Velocidade de movimento", value(5, "0"), contentLeft, 156, columnWidth, 32);
        addField(FieldKey.FOLLOW_RANGE, Tab.ATTRIBUTES, "Alcance de perseguição", value(6, "0"), contentLeft, 195, columnWidth, 32);
        addField(FieldKey.KNOCKBACK_RESISTANCE, Tab.ATTRIBUTES, "Resistência a knockback", value(7, "0"), rightX, 0, columnWidth, 32);
        addField(FieldKey.ATTACK_SPEED, Tab.ATTRIBUTES, "Velocidade de ataque", value(8, "0"), rightX, 39, columnWidth, 32);
        addField(FieldKey.ATTACK_KNOCKBACK, Tab.ATTRIBUTES, "Knockback do ataque", value(9, "0"), rightX, 78, columnWidth, 32);
        addField(FieldKey.POWER, Tab.ATTRIBUTES, "Poder", value(10, "0"), rightX, 117, columnWidth, 32);
        addField(FieldKey.MAX_POWER, Tab.ATTRIBUTES, "Poder máximo", value(11, "0"), rightX, 156, columnWidth, 32);
        contentHeightByTab.put(Tab.ATTRIBUTES, 234);
    }

    private void createCompactEquipmentFields() {
        int y = 0;
        y = addEquipment(FieldKey.MAIN_HAND, "Mão principal", value(13, ""), y);
        y = addEquipment(FieldKey.OFF_HAND, "Mão secundária", value(14, ""), y);
        y = addEquipment(FieldKey.HEAD, "Cabeça", value(15, ""), y);
        y = addEquipment(FieldKey.CHEST, "Peitoral", value(16, ""), y);
        y = addEquipment(FieldKey.LEGS, "Calças", value(17, ""), y);
        y = addEquipment(FieldKey.FEET, "Botas", value(18, ""), y);
        // Six stacked slots give 6 × 39 = 234 px of content.
        contentHeightByTab.put(Tab.EQUIPMENT, y);
    }

    private int addEquipment(FieldKey key, String label, String fieldValue, int y) {
        addField(key, Tab.EQUIPMENT, label, fieldValue, contentLeft, y, contentWidth, 1024);
        return y + ROW_HEIGHT;
    }

    private void createWideEquipmentFields() {
        int gap = 18;
        int columnWidth = Math.max(110, (contentWidth - gap) / 2);
        int rightX = contentLeft + columnWidth + gap;
        addField(FieldKey.MAIN_HAND, Tab.EQUIPMENT, "Mão principal", value(13, ""), contentLeft, 0, columnWidth, 1024);
        addField(FieldKey.OFF_HAND, Tab.EQUIPMENT, "Mão secundária", value(14, ""), contentLeft, 39, columnWidth, 1024);
        addField(FieldKey.HEAD, Tab.EQUIPMENT, "Cabeça", value(15, ""), contentLeft, 78, columnWidth, 1024);
        addField(FieldKey.CHEST, Tab.EQUIPMENT, "Peitoral", value(16, ""), rightX, 0, columnWidth, 1024);
        addField(FieldKey.LEGS, Tab.EQUIPMENT, "Calças", value(17, ""), rightX, 39, columnWidth, 1024);
        addField(FieldKey.FEET, Tab.EQUIPMENT, "Botas", value(18, ""), rightX, 78, columnWidth, 1024);
        // Three rows per column, so 3 × 39 = 117.
        contentHeightByTab.put(Tab.EQUIPMENT, 117);
    }

    private void addField(FieldKey key, Tab owner, String label, String fieldValue, int x, int baseY, int fieldWidth, int maxLength) {
        // The box sits 13 px below its row offset so render can draw the label 11 px above it; the
        // initial y is overwritten by the scroll-aware visibility pass.
        EditBox box = new EditBox(font, x, contentTop + baseY + 13, Math.max(30, fieldWidth), 20, Component.literal(label));
        // The length limit is set before the value so it also governs the text loaded from the
        // payload.
        box.setMaxLength(maxLength);
        box.setValue(fieldValue == null ? "" : fieldValue);
        box.setHint(Component.literal(hintFor(key)));
        addRenderableWidget(box);
        // Registered both in the ordered list used for layout and label drawing, and in the key
        // map used by save; a duplicate key would replace the map entry.
        fields.add(new LabeledField(key, owner, label, box, baseY));
        byKey.put(key, box);
    }

    private String hintFor(FieldKey key) {
        // The default branch covers the six equipment slots, the only keys not listed.
        return switch (key) {
            case MAX_HEALTH, ATTACK_DAMAGE, ARMOR, ARMOR_TOUGHNESS,
                    MOVEMENT_SPEED, FOLLOW_RANGE, KNOCKBACK_RESISTANCE,
                    ATTACK_SPEED, ATTACK_KNOCKBACK, POWER, MAX_POWER -> "0, -1, +2, 25% ou -50%";
            case CUSTOM_ATTRIBUTES -> "dodge:5%,attackspeed:+0.3,knockback_res:10";
            case EFFECTS -> "50%minecraft:resistance:infinity,2,hide";
            default -> "10%minecraft:iron_sword,minecraft:diamond_sword";
        };
    }

    private void updateTabVisibility() {
        // Re-clamps the stored offset because a resize can shrink the content or enlarge the
        // viewport, lowering the maximum scroll.
        int scroll = Mth.clamp(scrollByTab.getOrDefault(tab, 0), 0, maxScrollFor(tab));
        scrollByTab.put(tab, scroll);
        for (Map.Entry<Tab, Button> entry : tabButtons.entrySet()) {
            entry.getValue().active = entry.getKey() != tab;
        }
        for (LabeledField field : fields) {
            // Boxes of other tabs are hidden and deactivated so they neither draw nor take clicks
            // or focus.
            if (field.owner != tab) {
                field.box.visible = false;
                field.box.active = false;
                continue;
            }
            // Example: contentTop 100, baseY 39, scroll 24 gives y = 100 + 39 + 13 - 24 = 128.
            int y = contentTop + field.baseY + 13 - scroll;
            field.box.setY(y);
            // A box is shown only when it lies entirely between 8 px below the content top, which
            // leaves room for its label, and the content bottom; partially visible boxes are
            // hidden rather than clipped.
            boolean inside = y >= contentTop + 8 && y + field.box.getHeight() <= contentBottom;
            field.box.visible = inside;
            field.box.active = inside;
        }
    }

    private int maxScrollFor(Tab target) {
        int contentHeight = contentHeightByTab.getOrDefault(target, 0);
        // Maximum scroll is the content height minus the viewport height, floored at 0; for
        // example, 429 px of compact attributes in a 300 px viewport allows 129 px of scroll.
        return Math.max(0, contentHeight - Math.max(1, contentBottom - contentTop));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only wheel events over the content rectangle scroll the fields; everything else goes to
        // the default handling.
        if (mouseX >= contentLeft && mouseX <= contentLeft + contentWidth
                && mouseY >= contentTop && mouseY <= contentBottom) {
            int current = scrollByTab.getOrDefault(tab, 0);
            // Each wheel event moves 24 px regardless of magnitude, because signum reduces scrollY
            // to -1, 0 or 1; a positive value scrolls toward the top.
            int next = Mth.clamp(current - (int) Math.signum(scrollY) * 24, 0, maxScrollFor(tab));
            // Returns true only when the offset actually changed, so a wheel event at the limit
            // still reaches the superclass.
            if (next != current) {
                scrollByTab.put(tab, next);
                updateTabVisibility();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private String value(int index, String fallback) {
        // Any index past the end of the split payload yields the fallback instead of throwing.
        return index < values.length ? values[index] : fallback;
    }

    private void save() {
        // Values follow the entity id in the same order as payload positions 1–19, so the server
        // can read them by the same indices; mode and name are not sent back.
        StringBuilder action = new StringBuilder("save\t").append(entityId);
        append(action, FieldKey.MAX_HEALTH);
        append(action, FieldKey.ATTACK_DAMAGE);
        append(action, FieldKey.ARMOR);
        append(action, FieldKey.ARMOR_TOUGHNESS);
        append(action, FieldKey.MOVEMENT_SPEED);
        append(action, FieldKey.FOLLOW_RANGE);
        append(action, FieldKey.KNOCKBACK_RESISTANCE);
        append(action, FieldKey.ATTACK_SPEED);
        append(action, FieldKey.ATTACK_KNOCKBACK);
        append(action, FieldKey.POWER);
        append(action, FieldKey.MAX_POWER);
        append(action, FieldKey.CUSTOM_ATTRIBUTES);
        append(action, FieldKey.MAIN_HAND);
        append(action, FieldKey.OFF_HAND);
        append(action, FieldKey.HEAD);
        append(action, FieldKey.CHEST);
        append(action, FieldKey.LEGS);
        append(action, FieldKey.FEET);
        append(action, FieldKey.EFFECTS);
        send(action.toString());
    }

    private void append(StringBuilder action, FieldKey key) {
        EditBox box = byKey.get(key);
        // A key with no box contributes an empty field, so the number of separators stays fixed.
        action.append('\t').append(clean(box == null ? "" : box.getValue()));
    }

    private static String clean(String value) {
        // Tabs and line breaks are turned into spaces so typed text can never add or split fields
        // in the tab-separated message.
        return value == null ? "" : value.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    private void send(String action) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a server connection nothing is sent and only an error sound plays.
        if (minecraft.getConnection() == null) {
            UiSoundHelper.playError();
            return;
        }
        minecraft.getConnection().getConnection()
                .send(new ServerboundCustomPayloadPacket(new MobManagerActionPacket(action)));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        // Mode is compared case-insensitively; any value other than SPECIFIC, including the GLOBAL
        // default, shows the global-registry title.
        String scope = "SPECIFIC".equalsIgnoreCase(mode) ? "ENTIDADE NA MIRA" : "REGISTRO GLOBAL";
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, "Editor de Entidade — " + scope,
                width / 2, panelTop + 9, panelWidth - 30, -11654);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, selectedName + "  [" + entityId + "]",
                width / 2, panelTop + 27, panelWidth - 30, -790297);
        renderTabHelp(graphics);

        RpgGuiTheme.drawInset(graphics, contentLeft - 4, contentTop - 4, contentWidth + 8, Math.max(16, contentBottom - contentTop + 8));
        // Clipping to the content rectangle keeps labels from spilling over the tabs or footer;
        // labels are drawn only for boxes the visibility pass left visible.
        graphics.enableScissor(contentLeft, contentTop, contentLeft + contentWidth, contentBottom);
        for (LabeledField field : fields) {
            if (field.owner == tab && field.box.visible) {
                graphics.drawString(font, RpgGuiTheme.ellipsize(font, field.label, field.box.getWidth()),
                        field.box.getX(), field.box.getY() - 11, -4677526, false);
            }
        }
        graphics.disableScissor();
        // Widgets are drawn after the panel and labels so the edit boxes appear on top.
        super.render(graphics, mouseX, mouseY, partialTick);

        int currentScroll = scrollByTab.getOrDefault(tab, 0);
        int contentHeight = contentHeightByTab.getOrDefault(tab, 0);
        // The scrollbar uses the same inset rectangle as the content frame and is drawn last, over
        // the widgets.
        RpgGuiTheme.drawScrollbar(graphics, contentLeft - 4, contentTop - 4, contentWidth + 8,
                Math.max(16, contentBottom - contentTop + 8),
                currentScroll, maxScrollFor(tab), contentHeight);
    }

    private void renderTabHelp(GuiGraphics graphics) {
        String help = switch (tab) {
            case ATTRIBUTES -> "0 = padrão | -1 remove | +2 adiciona | -50% reduz metade | limite 100000";
            case EQUIPMENT -> "Sem % = 100% | alternativas: 10%minecraft:iron_sword,20%minecraft:diamond_axe";
            case CUSTOM -> "atributo:modificador | exemplo: dodge:5%,attackspeed:+0.3,knockback_res:10";
            case EFFECTS -> "chance%mod:efeito:duração,nível,hide|show";
        };
        // Places the help line between the tab rows and the content: below the second compact row,
        // or below the single wide row.
        int y = panelTop + (compact ? 105 : 76);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, help, width / 2, y, panelWidth - 32, -4677526);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // RpgGuiTheme desenha o dim no render().
    }

    private enum Tab {
        ATTRIBUTES("Atributos"), EQUIPMENT("Equipamentos"), CUSTOM("Custom"), EFFECTS("Efeitos");
        private final String label;
        Tab(String label) { this.label = label; }
    }

    private enum FieldKey {
        MAX_HEALTH, ATTACK_DAMAGE, ARMOR, ARMOR_TOUGHNESS, MOVEMENT_SPEED, FOLLOW_RANGE,
        KNOCKBACK_RESISTANCE, ATTACK_SPEED, ATTACK_KNOCKBACK, POWER, MAX_POWER,
        CUSTOM_ATTRIBUTES, MAIN_HAND, OFF_HAND, HEAD, CHEST, LEGS, FEET, EFFECTS
    }

    /**
     * baseY is the unscrolled offset of the row from contentTop; the box's on-screen y is derived
     * from it on every visibility pass.
     */
    private record LabeledField(FieldKey key, Tab owner, String label, EditBox box, int baseY) {}
}
