/*
 * Shows one NPC dialogue received as an OpenNpcDialogPacket and sends the player's reply back as
 * an NpcDialogueResponsePacket. init lays out a centred panel with an optional NPC model column, a
 * scrollable message box and a scrollable list of answer buttons, plus a typed-answer row when the
 * packet allows answers. Vanilla widgets are made fully transparent, and render repaints them in
 * the RpgGuiTheme style, clipping the answer buttons to their box. Replies leave only through
 * sendAnswer or onClose, and onClose checks responseSent so it sends no close packet once an
 * answer has gone out.
 */
package net.valmera.client.screen.npc;

import java.util.ArrayList;
import java.util.List;

import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.entity.NpcEntity;
import net.valmera.npc.DialogueAnswer;
import net.valmera.npc.NpcDialogueResponsePacket;
import net.valmera.npc.OpenNpcDialogPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public class NpcDialogueScreen extends Screen {

    /**
     * Upper bounds for the panel; in smaller windows init makes the panel 20 px narrower and
     * shorter than the window instead.
     */
    private static final int MAX_WIDTH = 650;
    private static final int MAX_HEIGHT = 420;
    /**
     * Pixels moved per wheel notch in either box, whatever the wheel's magnitude.
     */
    private static final int SCROLL_STEP = 20;

    /**
     * Vertical step between wrapped message lines; init uses it to size the content and render
     * uses it to draw, so the two stay in step.
     */
    private static final int LINE_HEIGHT = 11;
    /**
     * Together with NPC_GAP, this is the width the message and answer boxes give up when the model
     * column is shown.
     */
    private static final int NPC_AREA_WIDTH = 104;

    private static final int NPC_GAP = 12;

    private static final ResourceLocation QUEST_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "valmera",
                    "textures/gui/quest_journal_button.png"
            );


    private static final ResourceLocation INFO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "valmera",
                    "textures/gui/info_button.png"
            );
    private final OpenNpcDialogPacket packet;

    private final List<Button> answerButtons = new ArrayList<>();
    /**
     * Unscrolled y of each answer button, at the same index as answerButtons; applyAnswerScroll
     * subtracts answerScroll from it.
     */
    private final List<Integer> answerBaseY = new ArrayList<>();

    private EditBox answerBox;

    /**
     * Layout rectangles computed in init and read by render and mouseScrolled, so they only hold
     * meaningful values after init has run.
     */
    private int left;
    private int top;
    private int panelWidth;
    private int panelHeight;

    private int npcX;
    private int npcY;
    private int npcWidth;
    private int npcHeight;

    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;

    private int answersX;
    private int answersY;
    private int answersWidth;
    private int answersHeight;

    /**
     * Scroll offsets in pixels, kept between 0 and maxTextScroll or maxAnswerScroll.
     */
    private int textScroll;
    private int answerScroll;

    private int textContentHeight;
    private int answerContentHeight;

    private boolean showNpcRender;
    /**
     * Set once a response packet has been sent, so onClose does not send its own.
     */
    private boolean responseSent;

    private Button typedAnswerButton;
    private Button closeButton;

    public NpcDialogueScreen(OpenNpcDialogPacket packet) {
        super(Component.literal(packet.npcName()));
        this.packet = packet;
    }

    @Override
    protected void init() {
        // init runs again after every resize, so the lists are emptied before new buttons are
        // built; answerScroll is kept and re-clamped further down.
        answerButtons.clear();
        answerBaseY.clear();

        // Example: an 854 x 480 window gives a 650 x 420 panel at left 102, top 30; Math.max(1,
        // ...) keeps the sizes positive in a tiny window.
        panelWidth = Math.min(MAX_WIDTH, Math.max(1, width - 20));
        panelHeight = Math.min(MAX_HEIGHT, Math.max(1, height - 20));
        left = (width - panelWidth) / 2;
        top = (height - panelHeight) / 2;

        // The model column appears only when the panel is at least 520 wide; otherwise sideWidth
        // is 0 and the boxes start at left + 16.
        showNpcRender = panelWidth >= 520;

        int sideWidth = showNpcRender ? NPC_AREA_WIDTH + NPC_GAP : 0;

        npcX = left + 16;
        npcY = top + 38;
        npcWidth = NPC_AREA_WIDTH;
        npcHeight = Math.min(130, panelHeight - 82);

        textX = left + 16 + sideWidth;
        textY = top + 38;
        // With the model shown on a 650-wide panel, this is 650 - 32 - 116 = 502.
        textWidth = Math.max(1, panelWidth - 32 - sideWidth);
        // A quarter of the panel height, held between 56 and 96; a 420-high panel gives 105, which
        // is clamped to 96.
        textHeight = Math.min(96, Math.max(56, panelHeight / 4));

        // Wraps at the same width render uses. For example, 12 lines give 12 * 11 + 8 = 140, so
        // maxTextScroll becomes 140 - 96 + 6 = 50.
        textContentHeight = Math.max(
                LINE_HEIGHT,
                font.split(Component.literal(packet.text()), Math.max(1, textWidth - 12)).size() * LINE_HEIGHT + 8
        );

        // Reserves room at the bottom for the input row (52 px above the bottom) and the close
        // button (27 px above), or only for the close button when answering is off.
        int footerSpace = packet.canAnswer() ? 76 : 34;

        answersX = textX;
        answersY = textY + textHeight + 10;
        answersWidth = textWidth;
        // Fills the space left above the footer but never less than 28; with top 30, a 420-high
        // panel and answers allowed, it is 420 - 76 - 144 = 200.
        answersHeight = Math.max(
                28,
                top + panelHeight - footerSpace - answersY
        );

        // Buttons are stacked 26 px apart (22 px high plus a 4 px gap), starting 4 px below the
        // box top.
        int y = answersY + 4;

        for (int i = 0; i < packet.answers().size(); i++) {
            DialogueAnswer answer = packet.answers().get(i);
            // Copies the loop index into an effectively final variable so the lambda can capture
            // it; a click sends this index with empty typed text.
            int index = i;

            Button button = addRenderableWidget(
                    Button.builder(
                                    Component.literal(answer.text()),
                                    ignored -> sendAnswer(index, "")
                            )
                            .bounds(
                                    answersX + 4,
                                    y,
                                    Math.max(1, answersWidth - 8),
                                    22
                            )
                            .build()
            );

            // Alpha 0 hides vanilla's button art; drawButton repaints the button in render while
            // the widget still handles clicks.
            button.setAlpha(0.0F);
            answerButtons.add(button);
            answerBaseY.add(y);

            y += 26;
        }

        // Three answers end at y = answersY + 82, giving 86; with a 200-high box, maxAnswerScroll
        // is then 0.
        answerContentHeight = Math.max(0, y - answersY + 4);
        // Keeps an offset carried over from the previous layout inside the new range.
        answerScroll = Mth.clamp(answerScroll, 0, maxAnswerScroll());

        applyAnswerScroll();

        // When answering is off, answerBox and typedAnswerButton are never created here;
        // sendTypedAnswer and drawButton check for null.
        if (packet.canAnswer()) {
            int inputY = top + panelHeight - 52;

            answerBox = addRenderableWidget(
                    new EditBox(
                            font,
                            left + 14,
                            inputY,
                            Math.max(1, panelWidth - 132),
                            20,
                            Component.literal("Resposta")
                    )
            );

            answerBox.setMaxLength(160);
            answerBox.setHint(Component.literal("Digite uma resposta"));

            typedAnswerButton = addRenderableWidget(
                    Button.builder(
                                    Component.literal("Responder"),
                                    ignored -> sendTypedAnswer()
                            )
                            .bounds(
                                    left + panelWidth - 108,
                                    inputY,
                                    94,
                                    20
                            )
                            .build()
            );

            typedAnswerButton.setAlpha(0.0F);
            // Starts disabled; the responder below enables it only while the box holds non-blank
            // text.
            typedAnswerButton.active = false;

            answerBox.setResponder(value -> typedAnswerButton.active = !value.trim().isEmpty());
        }

        closeButton = addRenderableWidget(
                Button.builder(
                                Component.literal(packet.canAnswer()
                                        ? "Fechar"
                                        : "Continuar"),
                                ignored -> {
                                    // When answers are allowed, the button goes through onClose,
                                    // which sends index -3; otherwise it sends -2 through
                                    // sendAnswer.
                                    if (packet.canAnswer()) {
                                        onClose();
                                    } else {
                                        sendAnswer(-2, "");
                                    }
                                }
                        )
                        .bounds(
                                left + panelWidth / 2 - 50,
                                top + panelHeight - 27,
                                100,
                                20
                        )
                        .build()
        );

        closeButton.setAlpha(0.0F);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the sign of scrollY is used; scrolling up (positive) lowers the offset to show
        // earlier content.
        int delta = (int) Math.signum(scrollY) * SCROLL_STEP;

        // The message box is tested first; a wheel event over neither box falls through to Screen.
        if (RpgGuiTheme.isInside(mouseX, mouseY, textX, textY, textWidth, textHeight)) {
            textScroll = Mth.clamp(textScroll - delta, 0, maxTextScroll());
            return true;
        }

        if (RpgGuiTheme.isInside(mouseX, mouseY, answersX, answersY, answersWidth, answersHeight)) {
            answerScroll = Mth.clamp(answerScroll - delta, 0, maxAnswerScroll());
            applyAnswerScroll();
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Moves each answer button to its base y minus the offset and hides any button not wholly
     * inside the answer box, so partly scrolled buttons are not shown.
     */
    private void applyAnswerScroll() {
        for (int i = 0; i < answerButtons.size(); i++) {
            Button button = answerButtons.get(i);
            int y = answerBaseY.get(i) - answerScroll;

            button.setY(y);
            button.visible = y >= answersY && y + button.getHeight() <= answersY + answersHeight;
        }
    }

    private int maxTextScroll() {
        // The extra 6 px lets the last line scroll clear of the box's bottom edge; the result is
        // never negative, so short text gives 0 and cannot scroll.
        return Math.max(0, textContentHeight - textHeight + 6);
    }

    private int maxAnswerScroll() {
        return Math.max(0, answerContentHeight - answersHeight);
    }

    /**
     * Sends index -1 with the trimmed text; blank or whitespace-only input sends nothing.
     */
    private void sendTypedAnswer() {
        if (answerBox == null) {
            return;
        }

        String typed = answerBox.getValue().trim();

        if (!typed.isEmpty()) {
            sendAnswer(-1, typed);
        }
    }

    /**
     * Sends the chosen index and text for this entity and dialogue, then clears the screen; with
     * no connection it returns early and the screen stays open.
     */
    private void sendAnswer(int answerIndex, String typed) {
        if (minecraft == null || minecraft.getConnection() == null) {
            return;
        }

        // Set before sending so onClose cannot add a second packet for this dialogue.
        responseSent = true;

        minecraft.getConnection().getConnection().send(
                new ServerboundCustomPayloadPacket(
                        new NpcDialogueResponsePacket(
                                packet.entityId(),
                                packet.dialogueId(),
                                answerIndex,
                                typed
                        )
                )
        );

        minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        // Closing without an answer while answers are allowed sends index -3; when answering is
        // off, no packet is sent here.
        if (!responseSent && packet.canAnswer()) {
            if (minecraft != null && minecraft.getConnection() != null) {
                responseSent = true;

                minecraft.getConnection().getConnection().send(
                        new ServerboundCustomPayloadPacket(
                                new NpcDialogueResponsePacket(
                                        packet.entityId(),
                                        packet.dialogueId(),
                                        -3,
                                        ""
                                )
                        )
                );
            }
        }

        super.onClose();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(
                graphics,
                font,
                width,
                height,
                left,
                top,
                panelWidth,
                panelHeight,
                packet.npcName(),
                packet.canAnswer()
                        ? Component.translatable("screen.valmera.npc_dialogue.subtitles.can_answer").getString()
                        : Component.translatable("screen.valmera.npc_dialogue.subtitles.continue").getString()
        );

        if (showNpcRender) {
            drawNpc(graphics, mouseX, mouseY);
        }

        RpgGuiTheme.drawInset(graphics, textX, textY, textWidth, textHeight);
        RpgGuiTheme.drawInset(graphics, answersX, answersY, answersWidth, answersHeight);

        graphics.drawString(
                font,
                Component.translatable("screen.valmera.npc_dialogue.message"),
                textX + 4,
                textY - 11,
                -4677526,
                false
        );

        graphics.drawString(
                font,
                Component.translatable("screen.valmera.npc_dialogue.answers"),
                answersX + 4,
                answersY - 11,
                -4677526,
                false
        );

        // Clips the message text to the inside of its box, so lines scrolled past either edge are
        // cut off.
        graphics.enableScissor(
                textX + 1,
                textY + 1,
                textX + textWidth - 1,
                textY + textHeight - 1
        );

        // Lines start 5 px inside the box and move up by textScroll.
        int y = textY + 5 - textScroll;

        for (FormattedCharSequence line : font.split(
                Component.literal(packet.text()),
                Math.max(1, textWidth - 12)
        )) {
            graphics.drawString(font, line, textX + 6, y, -790297);
            y += LINE_HEIGHT;
        }

        graphics.disableScissor();

        // Draws every widget, including the edit box; the transparent buttons leave no art, so the
        // custom button drawing follows.
        super.render(graphics, mouseX, mouseY, partialTick);

        // Answer buttons are repainted under a clip that matches the inside of the answer box.
        graphics.enableScissor(
                answersX + 1,
                answersY + 1,
                answersX + answersWidth - 1,
                answersY + answersHeight - 1
        );

        for (Button button : answerButtons) {
            drawButton(graphics, button, mouseX, mouseY);
        }

        graphics.disableScissor();

        // These two are drawn outside the clip; typedAnswerButton is null when answering is off,
        // and drawButton skips it.
        drawButton(graphics, typedAnswerButton, mouseX, mouseY);
        drawButton(graphics, closeButton, mouseX, mouseY);

        RpgGuiTheme.drawScrollbar(
                graphics,
                textX,
                textY,
                textWidth,
                textHeight,
                textScroll,
                maxTextScroll(),
                textContentHeight
        );

        RpgGuiTheme.drawScrollbar(
                graphics,
                answersX,
                answersY,
                answersWidth,
                answersHeight,
                answerScroll,
                maxAnswerScroll(),
                answerContentHeight
        );
    }

    /**
     * Looks up the entity every frame; if it is not loaded in the client world or is not an
     * NpcEntity, a placeholder label takes the model's place.
     */
    private void drawNpc(GuiGraphics graphics, int mouseX, int mouseY) {
        RpgGuiTheme.drawInset(graphics, npcX, npcY, npcWidth, npcHeight);

        NpcEntity npc = currentNpc();

        if (npc == null) {
            graphics.drawCenteredString(
                    font,
                    "NPC",
                    npcX + npcWidth / 2,
                    npcY + npcHeight / 2 - 4,
                    -4677526
            );

            return;
        }

        // The model fills the column inset by 8 px on each side and turns to follow the mouse.
        InventoryScreen.renderEntityInInventoryFollowsMouse(
                graphics,
                npcX + 8,
                npcY + 8,
                npcX + npcWidth - 8,
                npcY + npcHeight - 8,
                38,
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

        Entity entity = minecraft.level.getEntity(packet.entityId());

        return entity instanceof NpcEntity npc ? npc : null;
    }

    /**
     * Skips null and hidden buttons, then draws a themed box, a 16 x 16 icon and the label cut to
     * fit.
     */
    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) {
            return;
        }

        RpgGuiTheme.drawSoftInset(
                graphics,
                button.getX(),
                button.getY(),
                button.getWidth(),
                button.getHeight()
        );

        String label = button.getMessage().getString();

        // The icon is chosen by label text: the close/continue and typed-answer buttons get the
        // info icon, and answer options get the quest icon.
        ResourceLocation icon =
                isCloseButton(label) || isTypedAnswerButton(label)
                        ? INFO_TEXTURE
                        : QUEST_TEXTURE;

        graphics.blit(
                icon,
                button.getX() + 4,
                button.getY() + 2,
                0.0F,
                0.0F,
                16,
                16,
                16,
                16
        );

        // 28 px of the width is kept free for the icon at x + 4 and a margin; the label is
        // truncated to the rest.
        graphics.drawCenteredString(
                font,
                Component.literal(fit(label, button.getWidth() - 28)),
                button.getX() + button.getWidth() / 2,
                button.getY() + 6,
                -790297
        );
    }
    private static boolean isCloseButton(String label) {
        return "Fechar".equals(label) || "Continuar".equals(label);
    }

    private static boolean isTypedAnswerButton(String label) {
        return "Responder".equals(label);
    }
    /**
     * Cuts the text to what fits in width pixels; null becomes an empty string.
     */
    private String fit(String text, int width) {
        return font.plainSubstrByWidth(text == null ? "" : text, width);
    }

    /**
     * Left empty so Screen draws no default background behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // Resizing rebuilds the edit box through init, so its text is saved first and restored
        // afterwards.
        String typed = answerBox != null ? answerBox.getValue() : "";

        super.resize(minecraft, width, height);

        if (answerBox != null) {
            answerBox.setValue(typed);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
