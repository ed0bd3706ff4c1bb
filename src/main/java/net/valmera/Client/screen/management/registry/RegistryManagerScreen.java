/*
 * Lists every entry of one game registry (items, blocks or entity types) in a scrollable panel,
 * filters it by text and namespace as the player types, and sends the clicked id to the server.
 * The constructor fixes the kind and fills allEntries once, sorted by id. init lays out the panel,
 * list and search box, and each edit only marks the filter dirty. tick then rebuilds
 * filteredEntries after a short delay. Rendering, scrolling and clicking all share scrollRow and
 * the list bounds set in init.
 */
package net.valmera.client.screen.management.registry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.valmera.client.ui.ResponsiveLayout;
import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.valmera.network.packet.management.registry.RegistryManagerSelectPacket;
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
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;

public final class RegistryManagerScreen extends Screen {
    private static final int ROW_HEIGHT = 24;
    /**
     * Each edit resets the countdown to 2, so the filter runs on the third tick after the last
     * keystroke (2 → 1 → 0 → rebuild); fast typing triggers only one rebuild.
     */
    private static final int FILTER_DELAY_TICKS = 2;

    /**
     * Always ITEM, BLOCK or ENTITY after normalizeKind; it picks the registry, the title and the
     * kind sent with a selection.
     */
    private final String kind;
    private final List<Entry> allEntries = new ArrayList<>();
    /**
     * Subset of allEntries in the same sorted order; it holds every entry until the first filter
     * runs.
     */
    private final List<Entry> filteredEntries = new ArrayList<>();

    private EditBox search;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private int listX;
    private int listY;
    private int listWidth;
    private int listHeight;
    /**
     * Index of the first shown entry, kept within 0..maxScrollRow().
     */
    private int scrollRow;
    private int filterDelay;
    private boolean filterDirty;

    /**
     * Entries are loaded here rather than in init, so a resize, which calls init again, does not
     * reload the registry.
     */
    public RegistryManagerScreen(String rawKind) {
        super(Component.literal("Pesquisa global"));
        this.kind = normalizeKind(rawKind);
        populate();
    }

    private void populate() {
        switch (kind) {
            case "ITEM" -> BuiltInRegistries.ITEM.entrySet().forEach(entry -> {
                ResourceLocation id = entry.getKey().location();
                // Air is skipped because it has no useful item stack or name to show.
                if ("minecraft:air".equals(id.toString())) return;
                ItemStack stack = new ItemStack(entry.getValue());
                allEntries.add(entry(id.toString(), stack.getHoverName().getString(), stack));
            });
            case "BLOCK" -> BuiltInRegistries.BLOCK.entrySet().forEach(entry -> {
                ResourceLocation id = entry.getKey().location();
                if ("minecraft:air".equals(id.toString())) return;
                // A block with no item form gives an empty stack, so render draws no icon for it
                // and the name starts further left.
                ItemStack icon = new ItemStack(entry.getValue().asItem());
                allEntries.add(entry(id.toString(), entry.getValue().getName().getString(), icon));
            });
            case "ENTITY" -> BuiltInRegistries.ENTITY_TYPE.entrySet().forEach(entry -> {
                ResourceLocation id = entry.getKey().location();
                // Players and MISC-category types are left out; entities get ItemStack.EMPTY, so
                // their rows have no icon.
                if ("minecraft:player".equals(id.toString()) || entry.getValue().getCategory() == MobCategory.MISC) return;
                allEntries.add(entry(id.toString(), Component.translatable(entry.getValue().getDescriptionId()).getString(), ItemStack.EMPTY));
            });
            default -> {
            }
        }
        // Case-insensitive id order, so "minecraft:Stone" and "minecraft:stone" sort next to each
        // other.
        allEntries.sort(Comparator.comparing(Entry::id, String.CASE_INSENSITIVE_ORDER));
        filteredEntries.addAll(allEntries);
    }

    @Override
    protected void init() {
        // Removes the old widgets so a resize does not stack duplicate search boxes and buttons.
        clearWidgets();
        panelWidth = ResponsiveLayout.clampedWidth(width, 230, 900, 8);
        panelHeight = ResponsiveLayout.clampedHeight(height, 170, 620, 8);
        panelLeft = ResponsiveLayout.centered(width, panelWidth);
        panelTop = ResponsiveLayout.centered(height, panelHeight);
        int margin = 18;
        search = new EditBox(font, panelLeft + margin, panelTop + 44, panelWidth - margin * 2, 22, Component.literal("Pesquisar"));
        search.setHint(Component.literal("Nome/ID | @mod namespace | @minecraft"));
        search.setMaxLength(160);
        search.setResponder(value -> scheduleFilter());
        addRenderableWidget(search);
        listX = panelLeft + margin;
        listY = panelTop + 76;
        listWidth = panelWidth - margin * 2;
        // The list starts 76 px below the panel top and leaves 52 px at the bottom for the count
        // and the close button; at the minimum 170 px panel it is 42 px, one row.
        listHeight = panelHeight - 128;
        addRenderableWidget(Button.builder(Component.literal("Fechar"), ignored -> onClose()).bounds(panelLeft + panelWidth - 98, panelTop + panelHeight - 36, 80, 20).build());
        setInitialFocus(search);
    }

    private void scheduleFilter() {
        filterDirty = true;
        filterDelay = FILTER_DELAY_TICKS;
    }

    @Override
    public void tick() {
        super.tick();
        // Nothing happens until scheduleFilter has marked a change.
        if (!filterDirty) return;
        if (filterDelay > 0) {
            filterDelay--;
            return;
        }
        filterDirty = false;
        rebuildFilter();
    }

    private void rebuildFilter() {
        // search is null before the first init.
        String rawQuery = search == null ? "" : normalize(search.getValue());
        SearchFilter filter = parseFilter(rawQuery);
        filteredEntries.clear();
        for (Entry entry : allEntries) {
            // "#modded" matches any namespace except minecraft; any other namespace term is a
            // substring test, so "@cre" matches "create".
            boolean namespaceMatches = filter.namespace().isBlank()
                    || ("#modded".equals(filter.namespace()) && !"minecraft".equals(entry.namespace()))
                    || (!"#modded".equals(filter.namespace()) && entry.namespace().contains(filter.namespace()));
            boolean textMatches = filter.text().isBlank()
                    || entry.normalizedId().contains(filter.text())
                    || entry.normalizedName().contains(filter.text());
            if (namespaceMatches && textMatches) filteredEntries.add(entry);
        }
        // The list may have shrunk, so the scroll position is pulled back to stay in range.
        scrollRow = Mth.clamp(scrollRow, 0, maxScrollRow());
    }

    private static SearchFilter parseFilter(String raw) {
        String query = normalize(raw);
        if ("@mod".equals(query)) return new SearchFilter("#modded", "");
        if (query.startsWith("@mod:")) {
            String rest = query.substring(5).trim();
            int space = rest.indexOf(' ');
            return space < 0 ? new SearchFilter(rest, "") : new SearchFilter(rest.substring(0, space), rest.substring(space + 1).trim());
        }
        if (query.startsWith("@mod ")) {
            String rest = query.substring(5).trim();
            int space = rest.indexOf(' ');
            return space < 0 ? new SearchFilter(rest, "") : new SearchFilter(rest.substring(0, space), rest.substring(space + 1).trim());
        }
        if (query.startsWith("@")) {
            String rest = query.substring(1).trim();
            int space = rest.indexOf(' ');
            return space < 0 ? new SearchFilter(rest, "") : new SearchFilter(rest.substring(0, space), rest.substring(space + 1).trim());
        }
        return new SearchFilter("", query);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (insideList(mouseX, mouseY)) {
            // Only the sign of the wheel delta counts, so each notch moves 2 rows, and scrolling
            // up (positive) lowers scrollRow.
            scrollRow = Mth.clamp(scrollRow - (int) Math.signum(scrollY) * 2, 0, maxScrollRow());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && insideList(mouseX, mouseY)) {
            // Row under the cursor, for example mouseY = listY + 50 gives row 2 with 24 px rows.
            int row = (int) ((mouseY - listY) / (double) ROW_HEIGHT);
            int index = scrollRow + row;
            // Clicks below the last entry fall through to the default handling.
            if (index >= 0 && index < filteredEntries.size()) {
                sendSelection(filteredEntries.get(index).id());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean insideList(double mouseX, double mouseY) {
        // Edges are inclusive, so a click on the bottom border maps to the row just past the last
        // full one.
        return mouseX >= listX && mouseX <= listX + listWidth && mouseY >= listY && mouseY <= listY + listHeight;
    }

    private int visibleRows() {
        // At least 1, so a list shorter than one row still shows and scrolls a single entry.
        return Math.max(1, listHeight / ROW_HEIGHT);
    }

    private int maxScrollRow() {
        // For example 100 matches with 10 visible rows gives 90; fewer matches than rows gives 0.
        return Math.max(0, filteredEntries.size() - visibleRows());
    }

    private void sendSelection(String id) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a server connection nothing is sent and an error sound plays instead.
        if (minecraft.getConnection() == null) {
            UiSoundHelper.playError();
            return;
        }
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new RegistryManagerSelectPacket(kind, id)));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawDim(graphics, width, height);
        RpgGuiTheme.drawPanel(graphics, panelLeft, panelTop, panelWidth, panelHeight);
        RpgGuiTheme.drawCenteredEllipsized(graphics, font, titleForKind(), width / 2, panelTop + 13, panelWidth - 40, -11654);
        RpgGuiTheme.drawInset(graphics, listX, listY, listWidth, listHeight);

        // Clips drawing to the inset interior, so the extra partial row drawn below is cut off.
        graphics.enableScissor(listX + 1, listY + 1, listX + listWidth - 1, listY + listHeight - 1);
        // Uses <= so that one more row is drawn, filling the space below the last full row.
        for (int row = 0; row <= visibleRows(); row++) {
            int index = scrollRow + row;
            if (index >= filteredEntries.size()) break;
            Entry entry = filteredEntries.get(index);
            int y = listY + row * ROW_HEIGHT;
            boolean hovered = mouseX >= listX && mouseX <= listX + listWidth && mouseY >= y && mouseY < y + ROW_HEIGHT;
            RpgGuiTheme.drawListEntry(graphics, listX + 2, y + 2, listX + listWidth - 4, ROW_HEIGHT - 4, hovered);
            int textX = listX + 8;
            if (!entry.icon().isEmpty()) {
                graphics.renderFakeItem(entry.icon(), listX + 5, y + 4);
                textX += 21;
            }
            int available = Math.max(20, listX + listWidth - 8 - textX);
            // The id column shows only when at least 210 px remain; the name then gets 48% (at
            // least 60), for example 300 px gives 144 for the name and 144 for the right-aligned
            // id.
            boolean showId = available >= 210;
            int nameWidth = showId ? Math.max(60, (int) (available * 0.48)) : available;
            String name = RpgGuiTheme.ellipsize(font, entry.name(), nameWidth);
            graphics.drawString(font, name, textX, y + 7, -790297, false);
            if (showId) {
                int idLimit = Math.max(60, available - nameWidth - 12);
                String id = RpgGuiTheme.ellipsize(font, entry.id(), idLimit);
                graphics.drawString(font, id, listX + listWidth - font.width(id) - 8, y + 7, -4677526, false);
            }
        }
        graphics.disableScissor();
        // Shows matches against the full registry size, for example "12 resultado(s) de 1300".
        String count = filteredEntries.size() + " resultado(s) de " + allEntries.size();
        graphics.drawString(font, RpgGuiTheme.ellipsize(font, count, Math.max(30, panelWidth - 140)), panelLeft + 18, panelTop + panelHeight - 31, -4677526, false);
        // Called last so the search box and the close button draw over the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private String titleForKind() {
        return switch (kind) {
            case "ITEM" -> "Itens — pesquisa global";
            case "BLOCK" -> "Blocos — pesquisa global";
            case "ENTITY" -> "Entidades — pesquisa global";
            default -> "Pesquisa global";
        };
    }

    private static String normalizeKind(String value) {
        String normalized = value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "ITEM", "BLOCK", "ENTITY" -> normalized;
            // Unknown or null kinds fall back to ITEM.
            default -> "ITEM";
        };
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Left empty because render draws its own dim layer with RpgGuiTheme.drawDim.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private static Entry entry(String id, String name, ItemStack icon) {
        // An id that does not parse gets an empty namespace, which matches only a blank or
        // "#modded" namespace filter.
        ResourceLocation location = ResourceLocation.tryParse(id);
        String namespace = location == null ? "" : normalize(location.getNamespace());
        return new Entry(id, name, icon, normalize(id), normalize(name), namespace);
    }

    /**
     * The lowercased id, name and namespace are computed once here, so a filter pass does no case
     * conversion.
     */
    private record Entry(String id, String name, ItemStack icon, String normalizedId, String normalizedName, String namespace) {}

    /**
     * namespace is blank for no namespace filter, "#modded" for non-minecraft entries, or else a
     * substring to match; text is blank when no text filter is given.
     */
    private record SearchFilter(String namespace, String text) {}
}
