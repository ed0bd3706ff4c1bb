/*
 * Client screen for one NPC dialogue node from an OpenNpcDialoguePayload: the NPC model in a left
 * box, the text in a scrollable box, up to four answer buttons beneath it, and a close button.
 * init calls calculateLayout, builds the buttons and locks the answers for the node's delay; tick
 * counts that delay down and unlocks them. Choosing an answer sends its index, or -1 when the node
 * has no answers, through ModNetwork and closes; the close button closes without sending. The
 * vanilla rendering of the buttons is hidden, and render paints them from the labels map.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.valmera.dialogue.DialogueAnswer;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.entity.NpcEntity;
import net.valmera.network.ModNetwork;
import net.valmera.network.OpenNpcDialoguePayload;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class NpcDialogueScreen extends Screen {
    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 196;

    private static final int NPC_BOX_X = 12;
    private static final int NPC_BOX_Y = 34;
    private static final int NPC_BOX_W = 96;
    private static final int NPC_BOX_H = 130;
    private static final int TEXT_BOX_X = 126;
    private static final int TEXT_BOX_Y = 34;
    private static final int TEXT_BOX_W = 188;
    private static final int TEXT_BOX_H = 70;
    private static final int ANSWER_X = 138;
    private static final int ANSWER_Y = 112;
    private static final int ANSWER_W = 164;
    private static final int ANSWER_H = 20;
    private static final int ANSWER_GAP = 22;
    /**
     * Texts shorter than this many characters never scroll, even if their wrapped lines overflow
     * the box; drawScrollableText and mouseScrolled both apply this threshold.
     */
    private static final int TEXT_SCROLL_MIN_CHARS = 184;
    private static final int TEXT_LINE_HEIGHT = 10;

    private final OpenNpcDialoguePayload payload;
    /**
     * buttons holds every button for painting, responseButtons only those locked during the delay,
     * and labels maps each button to its width-trimmed caption, because the buttons' own messages
     * are empty.
     */
    private final List<Button> buttons = new ArrayList<>();
    private final List<Button> responseButtons = new ArrayList<>();
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    /**
     * Offsets relative to panelLeft/panelTop, recomputed by calculateLayout on each init.
     */
    private int npcBoxX;
    private int npcBoxY;
    private int npcBoxW;
    private int npcBoxH;
    private int textBoxX;
    private int textBoxY;
    private int textBoxW;
    private int textBoxH;
    private int answerX;
    private int answerY;
    private int answerW;
    private int answerH;
    private int answerGap;
    /**
     * Index of the first visible wrapped line; reset in init and clamped whenever the text is
     * drawn.
     */
    private int textScroll;

    /**
     * Client ticks left before the answers unlock; 0 means they are unlocked.
     */
    private int unlockTicks;

    public NpcDialogueScreen(OpenNpcDialoguePayload payload) {
        super(Component.literal(payload.npcProfession() + " • " + payload.npcName()));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // init runs again on resize, so widgets, lists, labels and scroll are cleared first to
        // avoid duplicates; the unlock delay below also restarts.
        clearWidgets();
        buttons.clear();
        responseButtons.clear();
        labels.clear();
        textScroll = 0;

        calculateLayout();

        NpcDialogue dialogue = payload.dialogue();
        // At 20 ticks per second, a 3 s delay gives 60 ticks; negative delays become 0.
        unlockTicks = Math.max(0, dialogue.delaySeconds() * 20);

        List<DialogueAnswer> answers = dialogue.answers();
        int buttonX = panelLeft + answerX;
        int buttonY = panelTop + answerY;

        if (answers.isEmpty()) {
            // A node without answers gets a single button whose label depends on whether a next
            // dialogue id exists; either way it sends index -1 and closes.
            String label = dialogue.nextDialogueId() == null ? "Fechar" : "Continuar";
            Button response = addButton(label, buttonX, buttonY, answerW, answerH, button -> {
                UiSoundHelper.playClick();
                ModNetwork.sendNpcDialogueResponse(payload.npcUuid(), payload.npcEntityId(), dialogue.id(), -1);
                onClose();
            });
            responseButtons.add(response);
        } else {
            // Only the first four answers get buttons, stacked answerGap apart; answerIndex is an
            // effectively final copy so the lambda can capture it.
            for (int i = 0; i < Math.min(answers.size(), 4); i++) {
                int answerIndex = i;
                DialogueAnswer answer = answers.get(i);
                Button response = addButton(answer.text(), buttonX, buttonY + i * answerGap, answerW, answerH, button -> {
                    UiSoundHelper.playClick();
                    ModNetwork.sendNpcDialogueResponse(payload.npcUuid(), payload.npcEntityId(), dialogue.id(), answerIndex);
                    onClose();
                });
                responseButtons.add(response);
            }
        }

        for (Button response : responseButtons) {
            response.active = unlockTicks <= 0;
        }

        // The close width is panelWidth minus 28, clamped to 52..70; e.g. a 340 px panel gives 70,
        // placed 18 px from the right edge and 28 px from the bottom.
        int closeWidth = Math.min(70, Math.max(52, panelWidth - 28));
        addButton("Fechar", panelLeft + panelWidth - 18 - closeWidth, panelTop + panelHeight - 28, closeWidth, 20, button -> {
            UiSoundHelper.playClick();
            onClose();
        });
    }

    @Override
    public void tick() {
        super.tick();
        // On the tick the countdown reaches 0, every response button is activated and the confirm
        // sound plays once.
        if (unlockTicks > 0) {
            unlockTicks--;
            if (unlockTicks == 0) {
                for (Button response : responseButtons) {
                    response.active = true;
                }
                UiSoundHelper.playConfirm();
            }
        }
    }

    private void calculateLayout() {
        // Example for a 340x196 panel: contentWidth 316 is at least 270, so npcBoxW = min(96,
        // max(72, 105)) = 96, textBoxX = 12+96+18 = 126, textBoxW = max(72, 190) = 190, textBoxH =
        // min(70, 78) = 70, answerY = 34+70+8 = 112 and answerW = min(164, 166) = 164.
        panelWidth = ResponsiveLayout.fitWidth(this.width, PANEL_WIDTH);
        panelHeight = ResponsiveLayout.fitHeight(this.height, PANEL_HEIGHT);
        panelLeft = ResponsiveLayout.centeredStart(this.width, panelWidth);
        panelTop = ResponsiveLayout.centeredStart(this.height, panelHeight);

        int contentWidth = Math.max(1, panelWidth - 24);
        npcBoxY = NPC_BOX_Y;
        npcBoxH = Math.max(72, Math.min(NPC_BOX_H, panelHeight - 66));

        // Narrow panels drop the NPC box by setting its width to 0 and move the text box to the
        // left margin; render and drawNpc skip the box when npcBoxW is 0.
        if (contentWidth >= 270) {
            npcBoxX = NPC_BOX_X;
            npcBoxW = Math.min(NPC_BOX_W, Math.max(72, contentWidth / 3));
            textBoxX = npcBoxX + npcBoxW + 18;
        } else {
            npcBoxX = 12;
            npcBoxW = 0;
            textBoxX = 12;
        }

        textBoxY = TEXT_BOX_Y;
        textBoxW = Math.max(72, panelWidth - textBoxX - 24);
        textBoxH = Math.max(42, Math.min(TEXT_BOX_H, panelHeight - 118));

        answerX = textBoxX + 12;
        answerY = textBoxY + textBoxH + 8;
        answerW = Math.max(70, Math.min(ANSWER_W, textBoxW - 24));
        // Panels under 170 px tall use 18 px answers; the gap between them stays 2 px.
        answerH = panelHeight < 170 ? 18 : ANSWER_H;
        answerGap = answerH + 2;
    }

    /**
     * Registered with addWidget rather than addRenderableWidget, so it receives clicks but
     * super.render does not draw it; its empty message and zero alpha leave the visuals to
     * drawButton, and fit trims the caption to the width minus 12 px.
     */
    private Button addButton(String text, int x, int y, int width, int height, Button.OnPress onPress) {
        Button button = Button.builder(Component.empty(), onPress)
                .bounds(x, y, width, height)
                .build();
        button.setMessage(Component.empty());
        button.setAlpha(0.0F);
        addWidget(button);
        buttons.add(button);
        labels.put(button, Component.literal(fit(text, width - 12)));
        return button;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // render draws the themed frame itself.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(graphics, this.font, this.width, this.height, panelLeft, panelTop, panelWidth, panelHeight, payload.npcName(), null);

        if (npcBoxW > 0) {
            RpgGuiTheme.drawInset(graphics, panelLeft + npcBoxX, panelTop + npcBoxY, npcBoxW, npcBoxH);
        }
        RpgGuiTheme.drawInset(graphics, panelLeft + textBoxX, panelTop + textBoxY, textBoxW, textBoxH);

        graphics.drawString(this.font, payload.npcProfession(), panelLeft + 18, panelTop + 20, -4677526, false);
        drawNpc(graphics, mouseX, mouseY);
        drawScrollableText(graphics, payload.dialogue().text(), panelLeft + textBoxX + 6, panelTop + textBoxY + 10, textBoxW - 12, textBoxH - 16, -790297);

        if (unlockTicks > 0) {
            // (ticks + 19) / 20 rounds up to whole seconds, e.g. 41 ticks gives 3 s and 40 gives 2
            // s; Math.max keeps the display at least 1.
            String waiting = "Aguarde " + Math.max(1, (unlockTicks + 19) / 20) + "s";
            graphics.drawCenteredString(this.font, waiting, panelLeft + answerX + answerW / 2, panelTop + answerY - 10, -4677526);
        }

        // renderBackground is overridden empty, so this call does not paint over the frame and
        // text drawn above; the buttons are painted after it.
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : buttons) {
            drawButton(graphics, button, mouseX, mouseY);
        }
    }

    private void drawNpc(GuiGraphics graphics, int mouseX, int mouseY) {
        if (npcBoxW <= 0) {
            return;
        }
        // If the entity cannot be found on the client, a plain "NPC" placeholder is centred in the
        // box instead.
        NpcEntity npc = currentNpc();
        if (npc == null) {
            graphics.drawCenteredString(this.font, "NPC", panelLeft + npcBoxX + npcBoxW / 2, panelTop + npcBoxY + npcBoxH / 2, -4677526);
            return;
        }
        // The model fills the box inset 8 px left, 4 px right and 2 px top and bottom, with its
        // scale set to npcBoxH/3 clamped to 24..42, e.g. 130 gives 42.
        InventoryScreen.renderEntityInInventoryFollowsMouse(
                graphics,
                panelLeft + npcBoxX + 8,
                panelTop + npcBoxY + 2,
                panelLeft + npcBoxX + npcBoxW - 4,
                panelTop + npcBoxY + npcBoxH - 2,
                Math.max(24, Math.min(42, npcBoxH / 3)),
                0.0625F,
                mouseX,
                mouseY,
                npc
        );
    }

    private NpcEntity currentNpc() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return null;
        }
        // The payload's entity id is tried first but is only accepted when the UUID matches;
        // otherwise the NPCs within 64 blocks of the player are searched by UUID.
        Entity byId = minecraft.level.getEntity(payload.npcEntityId());
        if (byId instanceof NpcEntity npc && npc.getUUID().equals(payload.npcUuid())) {
            return npc;
        }
        if (minecraft.player == null) {
            return null;
        }
        return minecraft.level.getEntitiesOfClass(NpcEntity.class, minecraft.player.getBoundingBox().inflate(64.0), candidate -> candidate.getUUID().equals(payload.npcUuid()))
                .stream()
                .findFirst()
                .orElse(null);
    }

    private void drawScrollableText(GuiGraphics graphics, String text, int x, int y, int width, int height, int color) {
        String safeText = text == null ? "" : text;
        // Wraps the text to width and shows height/10 lines starting at textScroll, e.g. a 190x70
        // box gives width 178 and height 54, so 5 lines; long text that wraps to 8 lines gives
        // maxScroll 3.
        List<FormattedCharSequence> lines = font.split(Component.literal(safeText), width);
        int visibleLines = Math.max(1, height / TEXT_LINE_HEIGHT);
        int maxScroll = safeText.length() >= TEXT_SCROLL_MIN_CHARS ? Math.max(0, lines.size() - visibleLines) : 0;
        // Keeps textScroll inside the current range before it is used as a line index.
        textScroll = Mth.clamp(textScroll, 0, maxScroll);

        for (int i = 0; i < visibleLines && (i + textScroll) < lines.size(); i++) {
            graphics.drawString(font, lines.get(i + textScroll), x, y + i * TEXT_LINE_HEIGHT, color, false);
        }

        if (maxScroll > 0) {
            // Shows the position as top line out of positions, e.g. 1/4 when maxScroll is 3,
            // right-aligned at the bottom of the box.
            String indicator = (textScroll + 1) + "/" + (maxScroll + 1);
            graphics.drawString(font, indicator, x + width - font.width(indicator), y + height - 8, -4677526, false);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int boxX = panelLeft + textBoxX;
        int boxY = panelTop + textBoxY;
        // Hit-tests the same box that render draws and recomputes the scroll range with the same
        // width and height insets as drawScrollableText, so both agree on maxScroll.
        boolean insideTextBox = mouseX >= boxX && mouseX <= boxX + textBoxW && mouseY >= boxY && mouseY <= boxY + textBoxH;

        if (insideTextBox) {
            String safeText = payload.dialogue().text() == null ? "" : payload.dialogue().text();
            if (safeText.length() < TEXT_SCROLL_MIN_CHARS) {
                // Short text never scrolls, but the event is still consumed.
                return true;
            }
            List<FormattedCharSequence> lines = font.split(Component.literal(safeText), textBoxW - 12);
            int visibleLines = Math.max(1, (textBoxH - 16) / TEXT_LINE_HEIGHT);
            int maxScroll = Math.max(0, lines.size() - visibleLines);
            // A positive scrollY moves one line toward the start; any other value, 0 included,
            // moves one line down.
            int direction = scrollY > 0.0D ? -1 : 1;
            int oldScroll = textScroll;
            textScroll = Mth.clamp(textScroll + direction, 0, maxScroll);
            // The hover sound plays only when the position actually changed, so nothing sounds at
            // either end.
            if (oldScroll != textScroll) {
                UiSoundHelper.playHover();
            }
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        Component label = labels.get(button);
        // Only buttons made by addButton have a label; anything else is skipped.
        if (label == null || !button.visible) {
            return;
        }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
        graphics.drawCenteredString(this.font, label, button.getX() + button.getWidth() / 2, button.getY() + 6, button.active ? -790297 : -4677526);
    }

    private String fit(String text, int width) {
        // plainSubstrByWidth keeps the longest prefix that fits the width, without an ellipsis;
        // null becomes an empty string.
        return font.plainSubstrByWidth(text == null ? "" : text, width);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer world running while the dialogue is open.
        return false;
    }
}
