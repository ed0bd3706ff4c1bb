/*
 * Shows a searchable, scrollable list of registered entity types built from a tab-separated server
 * payload, and sends the clicked type's id back to the server as a select action. An "EDIT"
 * payload instead makes init hand over to MobEntityEditorScreen without building any list. Typing
 * into the search box only marks the filter dirty. tick rebuilds filteredEntries from allEntries
 * after a short delay. The scroll handler, the click handler and render all index filteredEntries
 * through scrollRow, so every change to that list is followed by clamping scrollRow.
 */
package net.valmera.client.screen.management.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.valmera.client.ui.ResponsiveLayout;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.management.entity.MobManagerActionPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;

/**
 * allEntries is filled once in the constructor and never changes afterwards; filteredEntries is
 * the subset currently shown.
 */
public final class MobManagerScreen extends Screen {
    private static final int ROW_HEIGHT = 22;
    /**
     * The number of ticks the filter waits after the last keystroke before it runs again.
     */
    private static final int FILTER_DELAY_TICKS = 2;
    private final List<Entry> allEntries = new ArrayList<>();
    private final List<Entry> filteredEntries = new ArrayList<>();
    /**
     * This is non-null only for an "EDIT" payload, and in that case the constructor leaves both
     * entry lists empty.
     */
    private final String pendingEditorPayload;
    private EditBox search;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    private int scrollRow;
    private int filterDelay;
    private boolean filterDirty;

    public MobManagerScreen(String payload) {
        super(Component.translatable("screen.valmera.mob_manager.title"));
        String safePayload = payload == null ? "" : payload;
        // The -1 limit keeps trailing empty fields. parts always has at least one element, because
        // splitting "" yields a single empty string.
        String[] parts = safePayload.split("\t", -1);
        String mode = parts.length > 0 ? parts[0] : "LIST";
        this.pendingEditorPayload = "EDIT".equalsIgnoreCase(mode) && parts.length > 1 ? parts[1] : null;
        if (this.pendingEditorPayload != null) {
            return;
        }
        // With a "LIST" header the ids come from the second field; otherwise the whole payload is
        // read as the list. For example, "LIST\tminecraft:zombie\nmymod:golem" yields two
        // candidate lines.
        String entityList = parts.length > 1 && "LIST".equalsIgnoreCase(mode) ? parts[1] : safePayload;
        for (String line : entityList.split("\n")) {
            String id = line.trim();
            ResourceLocation location = ResourceLocation.tryParse(id);
            // Blank lines, malformed ids and ids missing from the client's entity registry are
            // dropped silently.
            if (location == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(location)) {
                continue;
            }
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(location);
            String name = Component.translatable(type.getDescriptionId()).getString();
            // The lowercase copies are computed once here, so each filter pass only needs
            // substring checks.
            this.allEntries.add(new Entry(id, name, normalize(id), normalize(name), normalize(location.getNamespace())));
        }
        // Sorting is by raw id, ignoring case, so namespaces group together, for example all
        // "minecraft:" ids before a later namespace.
        this.allEntries.sort(Comparator.comparing(Entry::id, String.CASE_INSENSITIVE_ORDER));
        this.filteredEntries.addAll(this.allEntries);
    }

    @Override
    protected void init() {
        this.clearWidgets();
        // For an "EDIT" payload this screen is only a relay to the editor, so no widgets or layout
        // values are set up. render checks the same field for that reason.
        if (this.pendingEditorPayload != null) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new MobEntityEditorScreen(this.pendingEditorPayload));
            }
            return;
        }
        this.panelWidth = ResponsiveLayout.clampedWidth(this.width, 230, 900, 8);
        this.panelHeight = ResponsiveLayout.clampedHeight(this.height, 170, 620, 8);
        this.panelLeft = ResponsiveLayout.centered(this.width, this.panelWidth);
        this.panelTop = ResponsiveLayout.centered(this.height, this.panelHeight);
        int margin = ResponsiveLayout.safeMargin(this.panelWidth, 18);
        int searchY = this.panelTop + 42;
        this.search = new EditBox(this.font, this.panelLeft + margin, searchY, Math.max(40, this.panelWidth - margin * 2), 20, Component.translatable("screen.valmera.mob_manager.search"));
        this.search.setHint(Component.translatable("screen.valmera.mob_manager.search_hint"));
        this.search.setMaxLength(160);
        this.search.setResponder(ignored -> scheduleFilter());
        this.addRenderableWidget(this.search);
        this.listX = this.panelLeft + margin;
        this.listY = searchY + 30;
        this.listWidth = Math.max(40, this.panelWidth - margin * 2);
        // The list fills the panel below the search box and leaves 48 px for the footer. It is
        // never shorter than 34 px, so at least one 22 px row always fits.
        this.listHeight = Math.max(34, this.panelHeight - (listY - panelTop) - 48);
        int closeWidth = Math.min(90, Math.max(54, this.panelWidth / 4));
        this.addRenderableWidget(Button.builder(Component.translatable("screen.valmera.common.close"), ignored -> this.onClose())
                .bounds(this.panelLeft + this.panelWidth - margin - closeWidth, this.panelTop + this.panelHeight - 32, closeWidth, 20)
                .build());
        this.setInitialFocus(this.search);
    }

    /**
     * Every keystroke resets the countdown, so fast typing triggers a single rebuild once input
     * pauses.
     */
    private void scheduleFilter() {
        this.filterDirty = true;
        this.filterDelay = FILTER_DELAY_TICKS;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.filterDirty) {
            return;
        }
        // With a delay of 2, the first tick lowers it to 1, the second to 0, and the third tick
        // after the last edit rebuilds.
        if (this.filterDelay > 0) {
            this.filterDelay--;
            return;
        }
        this.filterDirty = false;
        rebuildFilter();
    }

    private void rebuildFilter() {
        SearchFilter filter = parseFilter(this.search == null ? "" : this.search.getValue());
        this.filteredEntries.clear();
        for (Entry entry : this.allEntries) {
            // "#modded" is a sentinel produced only by a bare "@mod", and it keeps every namespace
            // other than "minecraft". Any other namespace filter is a substring match, so "@mine"
            // also matches "minecraft".
            boolean namespaceMatches = filter.namespace.isBlank()
                    || ("#modded".equals(filter.namespace) && !"minecraft".equals(entry.namespace))
                    || (!"#modded".equals(filter.namespace) && entry.namespace.contains(filter.namespace));
            boolean textMatches = filter.text.isBlank()
                    || entry.normalizedId.contains(filter.text)
                    || entry.normalizedName.contains(filter.text);
            if (namespaceMatches && textMatches) {
                this.filteredEntries.add(entry);
            }
        }
        // The filtered list may have shrunk, so scrollRow is pulled back into range to keep
        // rendering and clicks within bounds.
        this.scrollRow = Mth.clamp(this.scrollRow, 0, maxScrollRow());
    }

    // "@mod" alone matches every non-vanilla namespace; "@mod:ns", "@mod ns" or "@ns" filter by namespace,
    // optionally followed by a space and a text query.
    private static SearchFilter parseFilter(String raw) {
        // The query is trimmed and lowercased, which makes "@MOD" behave like "@mod" and lets it
        // match the normalized entry fields.
        String query = normalize(raw == null ? "" : raw.trim());
        if ("@mod".equals(query)) {
            return new SearchFilter("#modded", "");
        }
        if (query.startsWith("@mod:")) {
            return splitNamespaceFilter(query.substring("@mod:".length()));
        }
        if (query.startsWith("@mod ")) {
            return splitNamespaceFilter(query.substring("@mod ".length()));
        }
        if (query.startsWith("@")) {
            // A lone "@" leaves an empty namespace and empty text, which matches every entry.
            return splitNamespaceFilter(query.substring(1));
        }
        return new SearchFilter("", query);
    }

    /**
     * The text is split at the first space. For example, "create golem" becomes namespace "create"
     * and text "golem", while "create" alone gives no text.
     */
    private static SearchFilter splitNamespaceFilter(String value) {
        String rest = normalize(value.trim());
        int space = rest.indexOf(' ');
        return space < 0
                ? new SearchFilter(rest, "")
                : new SearchFilter(rest.substring(0, space), rest.substring(space + 1).trim());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (insideList(mouseX, mouseY)) {
            // Only the direction of the wheel counts, and each notch moves two rows. Scrolling up
            // (positive scrollY) lowers scrollRow.
            this.scrollRow = Mth.clamp(this.scrollRow - (int) Math.signum(scrollY) * 2, 0, maxScrollRow());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && insideList(mouseX, mouseY)) {
            // The row is the pixel offset divided by the row height. For example, mouseY = listY +
            // 50 gives 50 / 22 = 2, so the click hits entry scrollRow + 2.
            int visibleRow = (int) ((mouseY - this.listY) / ROW_HEIGHT);
            int index = this.scrollRow + visibleRow;
            // The bounds check covers clicks below the last entry, including the partially visible
            // extra row and the inclusive bottom edge of insideList.
            if (index >= 0 && index < this.filteredEntries.size()) {
                // The original id is sent, not its lowercased copy.
                this.send("select\t" + this.filteredEntries.get(index).id);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean insideList(double mouseX, double mouseY) {
        return mouseX >= this.listX && mouseX <= this.listX + this.listWidth && mouseY >= this.listY && mouseY <= this.listY + this.listHeight;
    }

    private int visibleRows() {
        // Always at least 1, so maxScrollRow stays correct even for a very short list area.
        return Math.max(1, this.listHeight / ROW_HEIGHT);
    }

    private int maxScrollRow() {
        return Math.max(0, this.filteredEntries.size() - visibleRows());
    }

    private void send(String action) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a client connection nothing is sent, and the player hears the error sound
        // instead.
        if (minecraft.getConnection() == null) {
            UiSoundHelper.playError();
            return;
        }
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new MobManagerActionPacket(action)));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.pendingEditorPayload != null) {
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        RpgGuiTheme.drawDim(graphics, this.width, this.height);
        RpgGuiTheme.drawPanel(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight);
        RpgGuiTheme.drawCenteredEllipsized(graphics, this.font, "Gerenciador de Entidades", this.width / 2, this.panelTop + 13, this.panelWidth - 30, 0xFFFFD27A);

        RpgGuiTheme.drawInset(graphics, this.listX, this.listY, this.listWidth, this.listHeight);
        graphics.enableScissor(this.listX + 1, this.listY + 1, this.listX + this.listWidth - 1, this.listY + this.listHeight - 1);
        // One extra row is drawn so that a partially visible row at the bottom appears, clipped by
        // the scissor.
        int rows = visibleRows() + 1;
        for (int row = 0; row < rows; row++) {
            int index = this.scrollRow + row;
            if (index >= this.filteredEntries.size()) {
                break;
            }
            Entry entry = this.filteredEntries.get(index);
            int y = this.listY + row * ROW_HEIGHT;
            boolean hovered = mouseX >= this.listX && mouseX <= this.listX + this.listWidth && mouseY >= y && mouseY < y + ROW_HEIGHT;
            RpgGuiTheme.drawListEntry(graphics, this.listX + 2, y + 2, this.listX + this.listWidth - 4, ROW_HEIGHT - 4, hovered);
            int padding = 8;
            int available = Math.max(20, this.listWidth - padding * 2);
            // The id column only appears when the text area is at least 210 px wide. For example,
            // listWidth 300 gives available 284, nameWidth max(70, 136) = 136, and id limit
            // max(60, 284 − 136 − 12) = 136, with the id drawn right-aligned.
            boolean showId = available >= 210;
            int nameWidth = showId ? Math.max(70, (int) (available * 0.48)) : available;
            String name = RpgGuiTheme.ellipsize(this.font, entry.name, nameWidth);
            graphics.drawString(this.font, name, this.listX + padding, y + 5, 0xFFF3F0E7, false);
            if (showId) {
                int idWidthLimit = Math.max(60, available - nameWidth - 12);
                String id = RpgGuiTheme.ellipsize(this.font, entry.id, idWidthLimit);
                graphics.drawString(this.font, id, this.listX + this.listWidth - padding - this.font.width(id), y + 5, 0xFFB8A06A, false);
            }
        }
        graphics.disableScissor();

        String count = this.filteredEntries.size() + " resultado(s) de " + this.allEntries.size();
        graphics.drawString(this.font, RpgGuiTheme.ellipsize(this.font, count, Math.max(30, this.panelWidth - 140)), this.panelLeft + ResponsiveLayout.safeMargin(this.panelWidth, 18), this.panelTop + this.panelHeight - 27, 0xFFB8A06A, false);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private static String normalize(String value) {
        // Locale.ROOT keeps lowercasing independent of the player's system locale.
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * namespace holds the lowercased namespace, so it can be compared directly with the lowercased
     * filter.
     */
    private record Entry(String id, String name, String normalizedId, String normalizedName, String namespace) {
    }

    private record SearchFilter(String namespace, String text) {
    }
}
