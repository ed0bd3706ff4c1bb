/*
 * Client screen that edits the visibility condition of one dialogue answer (index 0..3) for
 * NpcDialogueEditorScreen. The constructor copies a DialogueCondition into mutable type, required
 * and consume state and into seed text for the two fields. The type button steps through
 * DialogueConditionType constants and resets required and consume to fit the new type, and
 * refreshLabels must run after each such change. "Salvar" builds a new condition, or NONE, passes
 * it to parent.applyAnswerCondition and returns. "Cancelar" and closing return without applying
 * anything.
 */
package net.valmera.Client.screen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.valmera.dialogue.DialogueCondition;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NpcAnswerConditionScreen extends Screen {
    private final NpcDialogueEditorScreen parent;
    /**
     * Clamped to 0..3, so 7 becomes 3 and -1 becomes 0; the title shows it one-based.
     */
    private final int answerIndex;
    /**
     * Insertion-ordered text for each themed button; render draws surfaces and labels by iterating
     * this map.
     */
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    private DialogueConditionType type;
    private boolean required;
    private boolean consume;
    private String initialValue;
    private int initialAmount;

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    private EditBox valueField;
    private EditBox amountField;
    private Button typeButton;
    private Button requiredButton;
    private Button consumeButton;

    public NpcAnswerConditionScreen(
            NpcDialogueEditorScreen parent,
            int answerIndex,
            DialogueCondition condition
    ) {
        super(Component.literal("Condição da resposta"));
        this.parent = parent;
        this.answerIndex = Math.max(0, Math.min(answerIndex, 3));
        DialogueCondition safe = condition == null
                ? DialogueCondition.NONE
                : condition;
        type = safe.type();
        // A NONE condition never starts as required, whatever its stored flag says.
        required = safe.type() != DialogueConditionType.NONE
                && safe.required();
        consume = safe.consume();
        initialValue = safe.value();
        // Amounts below 1 are shown as 1.
        initialAmount = Math.max(1, safe.amount());
    }

    @Override
    protected void init() {
        clearWidgets();
        labels.clear();
        // Width is width-24 kept within 300..520, then capped to width-8. A 280 px screen gives
        // 300, then min(300, 272) = 272; height follows the same steps with 230..300.
        panelWidth = Math.min(
                520,
                Math.max(300, width - 24)
        );
        panelHeight = Math.min(
                300,
                Math.max(230, height - 24)
        );
        panelWidth = Math.min(
                panelWidth,
                Math.max(1, width - 8)
        );
        panelHeight = Math.min(
                panelHeight,
                Math.max(1, height - 8)
        );
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;

        int left = panelLeft + 24;
        int contentWidth = panelWidth - 48;

        typeButton = addThemedButton(
                "",
                left,
                panelTop + 58,
                contentWidth,
                22,
                unused -> {
                    // Choosing NONE clears both flags, and any other type becomes required;
                    // consume survives only for ITEM.
                    type = next(type);
                    if (type == DialogueConditionType.NONE) {
                        required = false;
                        consume = false;
                    } else {
                        required = true;
                        if (type != DialogueConditionType.ITEM) {
                            consume = false;
                        }
                    }
                    refreshLabels();
                }
        );

        // Leaves 82 px on the right for the amount field, which starts 67 px before the content
        // edge and is 62 px wide.
        valueField = new EditBox(
                font,
                left + 5,
                panelTop + 101,
                Math.max(20, contentWidth - 82),
                12,
                Component.literal("Valor da condição")
        );
        valueField.setMaxLength(128);
        valueField.setValue(initialValue == null ? "" : initialValue);
        valueField.setBordered(false);
        valueField.setHint(
                Component.literal(
                        "minecraft:honey_cookie / quest_id / flag"
                )
        );
        addRenderableWidget(valueField);

        amountField = new EditBox(
                font,
                left + contentWidth - 67,
                panelTop + 101,
                62,
                12,
                Component.literal("Quantidade")
        );
        amountField.setMaxLength(8);
        amountField.setValue(String.valueOf(initialAmount));
        amountField.setBordered(false);
        amountField.setHint(Component.literal("Qtd"));
        addRenderableWidget(amountField);

        // The two toggles split the content width in half around an 8 px gap.
        requiredButton = addThemedButton(
                "",
                left,
                panelTop + 132,
                (contentWidth - 8) / 2,
                22,
                unused -> {
                    required = !required;
                    refreshLabels();
                }
        );

        consumeButton = addThemedButton(
                "",
                left + (contentWidth - 8) / 2 + 8,
                panelTop + 132,
                (contentWidth - 8) / 2,
                22,
                unused -> {
                    // Consume flips only for ITEM conditions; refreshLabels also marks the button
                    // inactive for other types.
                    if (type == DialogueConditionType.ITEM) {
                        consume = !consume;
                    }
                    refreshLabels();
                }
        );

        addThemedButton(
                "Salvar",
                left,
                panelTop + panelHeight - 38,
                92,
                22,
                unused -> saveAndReturn()
        );
        addThemedButton(
                "Cancelar",
                panelLeft + panelWidth - 116,
                panelTop + panelHeight - 38,
                92,
                22,
                unused -> returnToParent()
        );
        // Runs after all three buttons exist, because refreshLabels skips any that are still null.
        refreshLabels();
    }

    private void saveAndReturn() {
        // The value is saved as typed, untrimmed. Consume is forced false unless the type is ITEM,
        // and required is kept even when toggled off.
        DialogueCondition condition = type == DialogueConditionType.NONE
                ? DialogueCondition.NONE
                : new DialogueCondition(
                type,
                valueField.getValue(),
                parseAmount(),
                type == DialogueConditionType.ITEM && consume,
                required
        );
        parent.applyAnswerCondition(answerIndex, condition);
        UiSoundHelper.playConfirm();
        returnToParent();
    }

    private void returnToParent() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Non-numeric text gives 1, and values below 1 rise to 1, so "0" and "-5" both save as 1.
     */
    private int parseAmount() {
        try {
            return Math.max(
                    1,
                    Integer.parseInt(amountField.getValue().trim())
            );
        } catch (Exception ignored) {
            return 1;
        }
    }

    /**
     * Registers a transparent vanilla button for clicks and stores its text in labels for render.
     * Buttons made with an empty text get their label later from refreshLabels.
     */
    private Button addThemedButton(
            String text,
            int x,
            int y,
            int width,
            int height,
            Button.OnPress handler
    ) {
        Button button = Button.builder(
                        Component.empty(),
                        handler
                )
                .bounds(x, y, width, height)
                .build();
        button.setAlpha(0.0F);
        addRenderableWidget(button);
        labels.put(button, Component.literal(text));
        return button;
    }

    private void refreshLabels() {
        if (typeButton != null) {
            labels.put(
                    typeButton,
                    Component.literal(
                            "Tipo: "
                                    + NpcDialogueEditorScreen.conditionDisplay(type)
                    )
            );
        }
        if (requiredButton != null) {
            labels.put(
                    requiredButton,
                    Component.literal(
                            "Ativa: " + (required ? "Sim" : "Não")
                    )
            );
        }
        if (consumeButton != null) {
            // Inactive unless the type is ITEM, which also dims its surface and label in render.
            consumeButton.active = type == DialogueConditionType.ITEM;
            labels.put(
                    consumeButton,
                    Component.literal(
                            type == DialogueConditionType.ITEM
                                    ? "Consumir item: " + (consume ? "Sim" : "Não")
                                    : "Consumir: indisponível"
                    )
            );
        }
    }

    /**
     * Steps to the next constant and wraps the last one back to the first. A null current counts
     * as ordinal 0, so it returns the second constant.
     */
    private DialogueConditionType next(DialogueConditionType current) {
        DialogueConditionType[] values = DialogueConditionType.values();
        return values[
                ((current == null ? 0 : current.ordinal()) + 1)
                        % values.length
                ];
    }

    @Override
    public void render(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float delta
    ) {
        RpgGuiTheme.drawScreenFrame(
                graphics,
                font,
                width,
                height,
                panelLeft,
                panelTop,
                panelWidth,
                panelHeight,
                "Condição da resposta " + (answerIndex + 1),
                null
        );
        graphics.drawString(
                font,
                "A resposta só aparece quando esta condição for verdadeira.",
                panelLeft + 24,
                panelTop + 34,
                0xFFB8A06A,
                false
        );
        graphics.drawString(
                font,
                "Valor",
                panelLeft + 24,
                panelTop + 88,
                0xFFB8A06A,
                false
        );
        // The caption x equals the amount field's x (panelLeft+24+contentWidth-67 =
        // panelLeft+panelWidth-91), so the two line up.
        graphics.drawString(
                font,
                "Qtd",
                panelLeft + panelWidth - 91,
                panelTop + 88,
                0xFFB8A06A,
                false
        );
        if (type == DialogueConditionType.NOT_ITEM) {
            graphics.drawString(
                    font,
                    "Ex.: Sim aparece somente se o jogador NÃO tiver "
                            + "minecraft:honey_cookie.",
                    panelLeft + 24,
                    panelTop + 168,
                    0xFFF3F0E7,
                    false
            );
        } else if (type == DialogueConditionType.ITEM) {
            graphics.drawString(
                    font,
                    "Ex.: a resposta aparece somente se o jogador possuir "
                            + "o item e a quantidade.",
                    panelLeft + 24,
                    panelTop + 168,
                    0xFFF3F0E7,
                    false
            );
        }
        // Insets are drawn before super.render so the field text appears on top of them.
        drawField(graphics, valueField);
        drawField(graphics, amountField);
        super.render(graphics, mouseX, mouseY, delta);
        // Buttons are painted after super.render so the themed surfaces and labels cover the
        // transparent vanilla widgets.
        for (Map.Entry<Button, Component> entry : labels.entrySet()) {
            Button button = entry.getKey();
            if (!button.visible) {
                continue;
            }
            RpgGuiTheme.drawButtonSurface(
                    graphics,
                    button.getX(),
                    button.getY(),
                    button.getWidth(),
                    button.getHeight(),
                    button.active,
                    button.isMouseOver(mouseX, mouseY)
            );
            graphics.drawCenteredString(
                    font,
                    entry.getValue(),
                    button.getX() + button.getWidth() / 2,
                    button.getY() + 7,
                    button.active
                            ? 0xFFF3F0E7
                            : 0xFFB8A06A
            );
        }
    }

    @Override
    public void renderBackground(
            GuiGraphics guiGraphics,
            int mouseX,
            int mouseY,
            float delta
    ) {
        // Intencionalmente vazio: sem fundo padrão.
    }

    /**
     * A 22 px inset starting 4 px above and left of the 12 px field frames it with padding.
     */
    private void drawField(
            GuiGraphics graphics,
            EditBox field
    ) {
        if (field == null || !field.visible) {
            return;
        }
        RpgGuiTheme.drawInset(
                graphics,
                field.getX() - 4,
                field.getY() - 4,
                field.getWidth() + 8,
                22
        );
    }

    /**
     * Closing the screen goes back to the parent without applying the condition.
     */
    @Override
    public void onClose() {
        returnToParent();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
