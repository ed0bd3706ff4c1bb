/*
 * Shows an NPC's container menu with a live, mouse-following model of the NPC, the menu's slots
 * drawn over a themed frame, and two hand-drawn buttons. Every NPC lookup goes through currentNpc,
 * which finds the client-side entity from the menu's entity id and UUID each time it is needed, so
 * nothing about the NPC is cached. The back button asks the server to open the NPC editor. The
 * armor toggle flips the flag on the client entity and sends the new value over the network. Each
 * frame, renderBg draws the slots and preview and refreshes the toggle text from the entity, then
 * render paints both buttons on top.
 */
package net.valmera.Client.screen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.valmera.entity.NpcEntity;
import net.valmera.menu.NpcInventoryMenu;
import net.valmera.network.ModNetwork;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class NpcInventoryScreen extends AbstractContainerScreen<NpcInventoryMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/background_gui.png");
    private static final ResourceLocation SLOT_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/slot.png");
    private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/button.png");

    /**
     * Both buttons stay null until init runs, which is why drawButton and setButtonLabel skip null
     * buttons.
     */
    private Button hideArmorButton;
    private Button backButton;
    /**
     * Holds the text drawn for each button, since the buttons' own messages are kept empty. It is
     * cleared in init because init runs again on resize and creates new Button objects.
     */
    private final Map<Button, Component> buttonLabels = new LinkedHashMap<>();

    public NpcInventoryScreen(NpcInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 320;
        this.imageHeight = 256;
        this.titleLabelX = 18;
        this.titleLabelY = 16;
        this.inventoryLabelX = 18;
        this.inventoryLabelY = 132;
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the base class's centering with one that is floored at 0, so on a window
        // narrower than 320 the panel starts at the left edge instead of at a negative offset.
        this.leftPos = ResponsiveLayout.centeredStart(this.width, this.imageWidth);
        this.topPos = ResponsiveLayout.centeredStart(this.height, this.imageHeight);
        this.buttonLabels.clear();

        // Offsets are relative to the panel, so this button spans x 217 to 317, inside the
        // 320-wide image. Without a loaded NPC, a press does nothing.
        this.backButton = addStyledButton("Voltar", 217, 234, 100, 20, button -> {
            NpcEntity npc = currentNpc();
            if (npc != null) {
                ModNetwork.sendOpenNpcEditorRequest(npc.getUUID());
            }
        });

        // Starts with an empty label; updateToggleLabel fills it on the first background pass.
        this.hideArmorButton = addStyledButton("", 200, 130, 110, 20, button -> {
            NpcEntity npc = currentNpc();
            if (npc == null) {
                return;
            }
            // The flag is set on the client entity first so the preview and label change at once,
            // then the same value is sent to the server, keyed by the NPC's UUID.
            boolean next = !npc.hideArmor();
            npc.setHideArmor(next);
            ModNetwork.sendUpdateNpcHideArmor(npc.getUUID(), next);
            setButtonLabel(this.hideArmorButton, hideArmorLabel(next));
        });
    }

    /**
     * Gives the button an empty message and alpha 0 so vanilla draws no visible face, and stores
     * the real text in buttonLabels. addWidget lets it receive clicks without putting it in the
     * renderable list, so render draws it through drawButton.
     */
    private Button addStyledButton(String label, int x, int y, int width, int height, Button.OnPress onPress) {
        Button button = Button.builder(Component.empty(), onPress).bounds(this.leftPos + x, this.topPos + y, width, height).build();
        button.setMessage(Component.empty());
        button.setAlpha(0F);
        setButtonLabel(button, label);
        this.addWidget(button);
        return button;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height, this.leftPos, this.topPos, this.imageWidth, this.imageHeight, this.title.getString(), null);
        // Draws a slot frame under each of the first 69 menu slots, so the menu must hold at least
        // that many. The 18×20 texture is placed one pixel above each slot position.
        for (int slotIndex = 0; slotIndex < 69; slotIndex++) {
            Slot slot = this.menu.getSlot(slotIndex);
            graphics.blit(SLOT_TEXTURE, this.leftPos + slot.x, this.topPos + slot.y - 1, 0.0F, 0.0F, 18, 20, 18, 20);
        }
        drawPreview(graphics, mouseX, mouseY);
        // Runs every frame, so the label follows the entity's flag even when the flag changes from
        // outside this screen.
        updateToggleLabel();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // renderLabels draws in panel-relative coordinates. With no NPC, the header is replaced by
        // a notice 8 pixels below the title position.
        NpcEntity npc = currentNpc();
        if (npc == null) {
            graphics.drawString(this.font, "NPC não carregado", this.titleLabelX, this.titleLabelY + 8, -38037, false);
        } else {
            drawNpcHeader(graphics, npc);
        }

        RpgGuiTheme.drawSectionTitle(graphics, this.font, "Armazenamento", 18, 34, 162);
        RpgGuiTheme.drawSectionTitle(graphics, this.font, this.playerInventoryTitle.getString(), this.inventoryLabelX, this.inventoryLabelY, 162);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        // Buttons are drawn after super.render so their surfaces sit over the slots and preview,
        // and before renderTooltip so item tooltips stay on top.
        drawButton(graphics, this.backButton, mouseX, mouseY);
        drawButton(graphics, this.hideArmorButton, mouseX, mouseY);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    private void drawPreview(GuiGraphics graphics, int mouseX, int mouseY) {
        NpcEntity npc = currentNpc();
        if (npc == null) {
            graphics.drawCenteredString(this.font, "NPC não carregado", this.leftPos + 200, this.topPos + 34, -38037);
            return;
        }
        // The model is fitted into the box from (200,34) to (284,130) relative to the panel, at
        // scale 34, and turns toward the mouse.
        InventoryScreen.renderEntityInInventoryFollowsMouse(graphics, this.leftPos + 200, this.topPos + 34, this.leftPos + 284, this.topPos + 130, 34, 0.0625F, mouseX, mouseY, npc);
    }

    private void updateToggleLabel() {
        NpcEntity npc = currentNpc();
        if (npc != null && this.hideArmorButton != null) {
            setButtonLabel(this.hideArmorButton, hideArmorLabel(npc.hideArmor()));
        }
    }

    /**
     * First tries the entity id stored in the menu and accepts it only if its UUID matches the
     * menu's NPC UUID. Otherwise it scans NpcEntity instances within 64 blocks of the player's
     * bounding box for that UUID. It returns null with no level, no player or no match, and every
     * caller treats null as not loaded.
     */
    private NpcEntity currentNpc() {
        if (this.minecraft == null || this.minecraft.level == null) {
            return null;
        }
        Entity entity = this.minecraft.level.getEntity(this.menu.getNpcEntityId());
        if (entity instanceof NpcEntity npc && npc.getUUID().equals(this.menu.getNpcUuid())) {
            return npc;
        }
        if (this.minecraft.player == null) {
            return null;
        }
        return this.minecraft.level.getEntitiesOfClass(NpcEntity.class,
                        this.minecraft.player.getBoundingBox().inflate(64.0D),
                        candidate -> candidate.getUUID().equals(this.menu.getNpcUuid()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null) {
            return;
        }
        // The surface reflects the hover and active state, and the label is centered on top, 6
        // pixels below the button's top edge. An empty or missing label draws nothing.
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
        Component label = buttonLabels.get(button);
        if (label != null && !label.getString().isEmpty()) {
            graphics.drawCenteredString(this.font, label, button.getX() + button.getWidth() / 2, button.getY() + 6, -790297);
        }
    }

    private void setButtonLabel(Button button, String label) {
        if (button == null) {
            return;
        }
        // The message is cleared again so vanilla never has text to draw, whatever the button held
        // before.
        button.setMessage(Component.empty());
        this.buttonLabels.put(button, Component.literal(label));
    }

    private static String hideArmorLabel(boolean value) {
        return "Armadura: " + (value ? "Oculta" : "Visível");
    }

    private void drawNpcHeader(GuiGraphics graphics, NpcEntity npc) {
        // With titleLabelX 18 this gives 200 - 18 - 12 = 170 pixels, so header text stops before
        // the preview that starts at x 200. The width never drops below 64.
        int maxWidth = Math.max(64, 200 - this.titleLabelX - 12);
        String profession = fitHeaderText(npc.displayedProfession(), maxWidth);
        String name = fitHeaderText(npc.getName().getString(), maxWidth);
        // The profession goes 10 pixels above the title position, and the name goes on it.
        graphics.drawString(this.font, profession, this.titleLabelX, this.titleLabelY - 10, -4677526, false);
        graphics.drawString(this.font, name, this.titleLabelX, this.titleLabelY, -11654, false);
    }

    private String fitHeaderText(String value, int maxWidth) {
        // A null value becomes empty. Longer text is cut to the widest prefix that fits.
        return this.font.plainSubstrByWidth(value == null ? "" : value, maxWidth);
    }
}
