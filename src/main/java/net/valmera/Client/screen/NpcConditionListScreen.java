/*
 * A Minecraft client screen that edits a dialogue condition set: a group operator, a group
 * negation flag and an ordered list of up to 32 conditions, shown one at a time. loadCurrent
 * unpacks the selected condition into editing fields and widgets. saveCurrent packs them back into
 * the list, and most actions that move the index or reshape the list call it first. Buttons are
 * built invisible, and their text lives in a separate label map that render paints over them with
 * the theme surfaces. Saving drops empty rules, passes a new set to the callback and returns to
 * the parent screen.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.valmera.dialogue.DialogueComparison;
import net.valmera.dialogue.DialogueCondition;
import net.valmera.dialogue.DialogueConditionOperator;
import net.valmera.dialogue.DialogueConditionSet;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Subtela de condições do diálogo editável; navega uma regra por vez.
 */
public final class NpcConditionListScreen extends Screen {
    /**
     * Horizontal spacing in pixels between widgets that share a row; every width split in init
     * subtracts it.
     */
    private static final int GAP = 6;

    private final Screen parent;
    private final Consumer<DialogueConditionSet> callback;
    private final String contextTitle;
    /**
     * Working copy of the rules. The constructor and deleteCondition both keep at least one entry
     * here, so conditions.get(index) always has something to return.
     */
    private final List<DialogueCondition> conditions = new ArrayList<>();
    /**
     * Insertion-ordered so render paints labels in the order the buttons were added. init clears
     * it because the buttons are rebuilt each time.
     */
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    private DialogueConditionOperator operator;
    private boolean groupNegated;
    /**
     * Selected rule; every method that changes it keeps it within 0..conditions.size()-1.
     */
    private int index;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;

    /**
     * Editing state for the rule at index; it reaches the list only through saveCurrent.
     */
    private DialogueConditionType type = DialogueConditionType.NONE;
    private DialogueComparison comparison = DialogueComparison.AT_LEAST;
    private boolean required = true;
    private boolean consume;
    private boolean entryNegated;

    /**
     * Null until init first runs, which is why saveCurrent and render check them before use.
     */
    private EditBox valueField;
    private EditBox amountField;

    private Button prevButton;
    private Button nextButton;
    private Button typeButton;
    private Button operatorButton;
    private Button groupNegateButton;
    private Button requiredButton;
    private Button consumeButton;
    private Button comparisonButton;
    private Button entryNegateButton;
    private Button moveUpButton;
    private Button moveDownButton;

    public NpcConditionListScreen(Screen parent, String contextTitle,
                                  DialogueConditionSet initial,
                                  Consumer<DialogueConditionSet> callback) {
        super(Component.literal("Condições"));
        this.parent = parent;
        // A null title falls back to the same text used for the screen title.
        this.contextTitle = contextTitle == null ? "Condições" : contextTitle;
        this.callback = callback;
        // A null initial set is treated as DialogueConditionSet.NONE, and an empty list gets one
        // NONE placeholder so there is always a rule to show.
        DialogueConditionSet safe = initial == null ? DialogueConditionSet.NONE : initial;
        this.operator = safe.operator();
        this.groupNegated = safe.negated();
        this.conditions.addAll(safe.conditions());
        if (conditions.isEmpty()) conditions.add(DialogueCondition.NONE);
    }

    @Override
    protected void init() {
        // init runs again on every resize, so widgets and labels are rebuilt from scratch and
        // loadCurrent at the end refills them from the list entry at index.
        clearWidgets();
        labels.clear();
        // Caps the panel at 680x470 and keeps 4 px free on each side of small windows. For
        // example, width 600 gives panelWidth 592 and panelLeft 4.
        panelWidth = Math.min(680, Math.max(1, width - 8));
        panelHeight = Math.min(470, Math.max(1, height - 8));
        panelLeft = (width - panelWidth) / 2;
        panelTop = (height - panelHeight) / 2;

        // Margin is panelWidth/20 clamped to 8..20: 680 gives 34, clamped to 20, and 300 gives 15.
        int margin = Math.min(20, Math.max(8, panelWidth / 20));
        int left = panelLeft + margin;
        int contentWidth = Math.max(1, panelWidth - margin * 2);
        int y = panelTop + 48;
        // The second button takes the remainder so the row ends flush. For example, contentWidth
        // 640 gives half (640-6)/2 = 317 and a second width of 640-317-6 = 317.
        int half = Math.max(56, (contentWidth - GAP) / 2);
        operatorButton = addButton("", left, y, half, 22,
                ignored -> {
                    // Toggles between ALL and ANY only; any other operator value also becomes ALL
                    // on the first press.
                    operator = operator == DialogueConditionOperator.ALL
                            ? DialogueConditionOperator.ANY : DialogueConditionOperator.ALL;
                    refreshLabels();
                });
        groupNegateButton = addButton("", left + half + GAP, y, Math.max(56, contentWidth - half - GAP), 22,
                ignored -> {
                    groupNegated = !groupNegated;
                    refreshLabels();
                });

        y += 28;
        // Three equal columns; the last button gets whatever width is left so rounding does not
        // leave a gap.
        int third = Math.max(44, (contentWidth - GAP * 2) / 3);
        addButton("Adicionar", left, y, third, 22, ignored -> addCondition());
        addButton("Duplicar", left + third + GAP, y, third, 22, ignored -> duplicateCondition());
        addButton("Excluir", left + (third + GAP) * 2, y, Math.max(44, contentWidth - (third + GAP) * 2), 22,
                ignored -> deleteCondition());

        y += 34;
        // These pass unclamped indices; switchCondition clamps them, and refreshLabels disables
        // the buttons at the ends.
        prevButton = addButton("<", left, y, 28, 22, ignored -> switchCondition(index - 1));
        nextButton = addButton(">", left + 34, y, 28, 22, ignored -> switchCondition(index + 1));
        // Cycles the type with wraparound. Reaching NONE clears the flags. Any other type turns
        // the rule on, drops consume unless the type is ITEM, and resets non-numeric types to
        // their default comparison.
        typeButton = addButton("", left + 68, y, Math.max(48, contentWidth - 68), 22, ignored -> {
            type = next(type);
            if (type == DialogueConditionType.NONE) {
                required = false;
                consume = false;
                entryNegated = false;
            } else {
                required = true;
                if (type != DialogueConditionType.ITEM) consume = false;
                if (!isNumeric(type)) comparison = DialogueCondition.defaultComparison(type);
            }
            refreshLabels();
        });

        y += 38;
        // contentWidth/5 clamped to 58..84; contentWidth 640 gives 128, clamped to 84.
        int amountWidth = Math.min(84, Math.max(58, contentWidth / 5));
        valueField = new EditBox(font, left + 5, y + 5,
                Math.max(20, contentWidth - amountWidth - GAP - 10), 12, Component.literal("Valor"));
        valueField.setMaxLength(128);
        valueField.setBordered(false);
        valueField.setHint(Component.literal("item / quest / flag / dimensão / horário"));
        addRenderableWidget(valueField);

        int amountX = left + contentWidth - amountWidth;
        amountField = new EditBox(font, amountX + 5, y + 5, Math.max(20, amountWidth - 10), 12,
                Component.literal("Qtd"));
        // Nine characters keep any all-digit entry within int range, since 999999999 is below
        // Integer.MAX_VALUE, so parseAmount only fails on non-digits.
        amountField.setMaxLength(9);
        amountField.setBordered(false);
        amountField.setHint(Component.literal("Qtd/%"));
        addRenderableWidget(amountField);

        y += 36;
        // Four columns, with the last one absorbing the rounding remainder as in the other rows.
        int quarter = Math.max(42, (contentWidth - GAP * 3) / 4);
        requiredButton = addButton("", left, y, quarter, 22,
                ignored -> {
                    required = !required;
                    refreshLabels();
                });
        consumeButton = addButton("", left + quarter + GAP, y, quarter, 22,
                ignored -> {
                    // Toggles only for ITEM; refreshLabels also sets the button inactive for other
                    // types.
                    if (type == DialogueConditionType.ITEM) consume = !consume;
                    refreshLabels();
                });
        comparisonButton = addButton("", left + (quarter + GAP) * 2, y, quarter, 22,
                ignored -> {
                    // Only numeric types advance the comparison; for the others the stored value
                    // is left as it is.
                    if (isNumeric(type)) comparison = comparison.next();
                    refreshLabels();
                });
        entryNegateButton = addButton("", left + (quarter + GAP) * 3,
                y, Math.max(42, contentWidth - (quarter + GAP) * 3), 22,
                ignored -> {
                    entryNegated = !entryNegated;
                    refreshLabels();
                });

        y += 30;
        int moveThird = Math.max(44, (contentWidth - GAP * 2) / 3);
        moveUpButton = addButton("Mover acima", left, y, moveThird, 22,
                ignored -> moveCondition(-1));
        moveDownButton = addButton("Mover abaixo", left + moveThird + GAP, y, moveThird, 22,
                ignored -> moveCondition(1));
        addButton("Limpar", left + (moveThird + GAP) * 2, y,
                Math.max(44, contentWidth - (moveThird + GAP) * 2), 22, ignored -> clearCurrent());

        // Footer row sits 34 px above the panel bottom, below the help line drawn 66 px above it.
        int footerY = panelTop + panelHeight - 34;
        addButton("Salvar", left, footerY, 96, 22, ignored -> saveAndReturn());
        addButton("Cancelar", panelLeft + panelWidth - margin - 96, footerY, 96, 22,
                ignored -> returnToParent());
        // Runs after every widget exists, because it writes to both fields and refreshLabels
        // touches each button.
        loadCurrent();
    }

    private void addCondition() {
        // Saving first stores edits to the current rule before index moves to the new entry.
        saveCurrent();
        // The limit of 32 matches the header text. At the limit the edits are still saved, but an
        // error sound plays and nothing is added.
        if (conditions.size() >= 32) {
            UiSoundHelper.playError();
            return;
        }
        conditions.add(DialogueCondition.NONE);
        index = conditions.size() - 1;
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void duplicateCondition() {
        saveCurrent();
        if (conditions.size() >= 32) {
            UiSoundHelper.playError();
            return;
        }
        // Inserts the just-saved rule right after the current one and selects the copy, so the
        // original keeps its position.
        conditions.add(index + 1, conditions.get(index));
        index++;
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void deleteCondition() {
        // Deleting the only rule resets it to NONE instead of emptying the list.
        if (conditions.size() <= 1) {
            conditions.set(0, DialogueCondition.NONE);
            index = 0;
        } else {
            conditions.remove(index);
            // Clamps after removal. For example, with size 3 and index 2, removal leaves size 2
            // and index min(2,1) = 1, the new last rule.
            index = Math.max(0, Math.min(index, conditions.size() - 1));
        }
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void moveCondition(int direction) {
        saveCurrent();
        int target = index + direction;
        // Moving the first rule up or the last rule down stops here silently, after the save has
        // already happened.
        if (target < 0 || target >= conditions.size()) return;
        // Remove-then-insert at target swaps adjacent rules, since direction is always ±1.
        DialogueCondition current = conditions.remove(index);
        conditions.add(target, current);
        index = target;
        loadCurrent();
        UiSoundHelper.playClick();
    }

    /**
     * Resets only the editing state and fields. The list entry becomes DialogueCondition.NONE at
     * the next saveCurrent, because the type is NONE.
     */
    private void clearCurrent() {
        type = DialogueConditionType.NONE;
        comparison = DialogueComparison.AT_LEAST;
        required = false;
        consume = false;
        entryNegated = false;
        valueField.setValue("");
        amountField.setValue("0");
        refreshLabels();
    }

    private void switchCondition(int newIndex) {
        saveCurrent();
        // Clamps out-of-range requests from the prev and next buttons. With 3 rules, index -1
        // becomes 0 and index 3 becomes 2.
        index = Math.max(0, Math.min(newIndex, conditions.size() - 1));
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void loadCurrent() {
        DialogueCondition condition = conditions.get(index);
        type = condition.type();
        comparison = condition.comparison();
        // A NONE rule always shows as inactive, whatever its stored required flag says.
        required = !condition.isNone() && condition.required();
        consume = condition.consume();
        entryNegated = condition.negated();
        valueField.setValue(condition.value());
        amountField.setValue(String.valueOf(condition.amount()));
        refreshLabels();
    }

    private void saveCurrent() {
        if (valueField == null || amountField == null) return;
        // A rule whose type is NONE or that is switched off is stored as DialogueCondition.NONE,
        // discarding its value and amount. Otherwise required is stored as true and consume only
        // for ITEM.
        conditions.set(index, type == DialogueConditionType.NONE || !required
                ? DialogueCondition.NONE
                : new DialogueCondition(type, valueField.getValue(), parseAmount(),
                type == DialogueConditionType.ITEM && consume, true, comparison, entryNegated));
    }

    private void saveAndReturn() {
        saveCurrent();
        // Removes NONE and null entries, including rules switched off, so the saved list may be
        // empty.
        List<DialogueCondition> safe = conditions.stream()
                .filter(c -> c != null && !c.isNone()).toList();
        callback.accept(new DialogueConditionSet(operator, groupNegated, safe));
        UiSoundHelper.playConfirm();
        returnToParent();
    }

    private void returnToParent() {
        // minecraft is only set once the screen has been shown, so this does nothing before that.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    /**
     * Strips surrounding spaces and every '%', then clamps to 0..100000. "25%" gives 25, "-5"
     * gives 0, and "abc" hits the catch and gives 0.
     */
    private int parseAmount() {
        try {
            return Math.max(0, Math.min(100_000,
                    Integer.parseInt(amountField.getValue().trim().replace("%", ""))));
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * The vanilla button gets an empty message and alpha 0, so it only handles clicks. Its visible
     * text is kept in labels and drawn in render, and its width is forced to at least 1.
     */
    private Button addButton(String text, int x, int y, int width, int height, Button.OnPress press) {
        Button button = Button.builder(Component.empty(), press)
                .bounds(x, y, Math.max(1, width), height).build();
        button.setAlpha(0.0F);
        addRenderableWidget(button);
        labels.put(button, Component.literal(text));
        return button;
    }

    private void refreshLabels() {
        // Returns early when called before init has created the buttons.
        if (operatorButton == null) return;
        setLabel(operatorButton, "Grupo: " + operator.displayName());
        setLabel(groupNegateButton, "Negar grupo: " + yesNo(groupNegated));
        setLabel(typeButton, "Tipo: " + conditionDisplay(type));
        setLabel(requiredButton, "Ativa: " + yesNo(required));
        // Consume only applies to ITEM and comparison only to numeric types; otherwise the button
        // is disabled and shows a dash.
        consumeButton.active = type == DialogueConditionType.ITEM;
        setLabel(consumeButton, type == DialogueConditionType.ITEM
                ? "Consumir: " + yesNo(consume) : "Consumir: —");
        comparisonButton.active = isNumeric(type);
        setLabel(comparisonButton, isNumeric(type)
                ? "Comparar: " + comparison.symbol() : "Comparar: —");
        setLabel(entryNegateButton, "Negar regra: " + yesNo(entryNegated));
        // Navigation and move buttons are disabled at the list ends, matching the bounds checks in
        // switchCondition and moveCondition.
        prevButton.active = index > 0;
        nextButton.active = index < conditions.size() - 1;
        moveUpButton.active = index > 0;
        moveDownButton.active = index < conditions.size() - 1;
    }

    /**
     * Truncates text to the button width minus 8 px of padding, with at least 1 px, so labels
     * never spill over the edges.
     */
    private void setLabel(Button button, String text) {
        labels.put(button, Component.literal(font.plainSubstrByWidth(
                text, Math.max(1, button.getWidth() - 8))));
    }

    /**
     * Package-visible label for each type, with null treated as NONE. The switch expression has no
     * default, so it must list every DialogueConditionType constant to compile.
     */
    static String conditionDisplay(DialogueConditionType type) {
        return switch (type == null ? DialogueConditionType.NONE : type) {
            case NONE -> "Nenhuma";
            case ITEM -> "Possui item";
            case NOT_ITEM -> "Não possui item";
            case HOLDING_ITEM -> "Segurando item";
            case NOT_HOLDING_ITEM -> "Não segurando item";
            case PROFILE_CLASS -> "Classe";
            case PROFILE_RACE -> "Raça";
            case PROFILE_LEVEL -> "Nível";
            case STRENGTH -> "Força";
            case DEXTERITY -> "Destreza";
            case HEALTH -> "Vida do perfil";
            case HEALTH_PERCENT -> "Vida atual (%)";
            case DEFENSE -> "Defesa";
            case STAMINA -> "Stamina";
            case INTELLIGENCE -> "Inteligência";
            case FLAG -> "Possui flag";
            case NOT_FLAG -> "Não possui flag";
            case PLAYER_TAG -> "Possui tag";
            case NOT_PLAYER_TAG -> "Não possui tag";
            case PERMISSION -> "Permissão";
            case QUEST_STARTED -> "Quest iniciada";
            case QUEST_NOT_STARTED -> "Quest não iniciada";
            case QUEST_COMPLETED -> "Quest concluída";
            case QUEST_NOT_COMPLETED -> "Quest não concluída";
            case QUEST_CAN_COMPLETE -> "Quest pode concluir";
            case QUEST_AVAILABLE -> "Quest disponível";
            case DIMENSION -> "Dimensão";
            case BIOME -> "Bioma";
            case TIME_RANGE -> "Horário (0-23999)";
            case WEATHER -> "Clima";
            case GAME_MODE -> "Modo de jogo";
            case HAS_EFFECT -> "Possui efeito";
            case NOT_EFFECT -> "Não possui efeito";
            case DISTANCE_TO_NPC -> "Distância do NPC";
            case RANDOM_CHANCE -> "Chance diária (%)";
            case TALK_COMPLETED -> "Diálogo concluído (legado)";
            case TALK_NOT_COMPLETED -> "Diálogo não concluído (legado)";
            case HAS_ITEM -> "Possui item (legado)";
            case MISSING_ITEM -> "Não possui item (legado)";
            case CHAT_MESSAGE -> "Mensagem de chat (legado)";
            case QUEST_DONE -> "Quest concluída (legado)";
            case QUEST_NOT_DONE -> "Quest não concluída (legado)";
            case HAS_FLAG -> "Possui flag (legado)";
        };
    }

    private DialogueConditionType next(DialogueConditionType current) {
        DialogueConditionType[] values = DialogueConditionType.values();
        // Steps to the next constant by ordinal and wraps the last one back to the first. A null
        // input yields values[1].
        return values[((current == null ? 0 : current.ordinal()) + 1) % values.length];
    }

    /**
     * Types whose amount is compared with the selected operator; they enable the comparison button
     * and the numeric help text.
     */
    private static boolean isNumeric(DialogueConditionType type) {
        return switch (type == null ? DialogueConditionType.NONE : type) {
            case PROFILE_LEVEL, STRENGTH, DEXTERITY, HEALTH, HEALTH_PERCENT, DEFENSE,
                    STAMINA, INTELLIGENCE, DISTANCE_TO_NPC -> true;
            default -> false;
        };
    }

    private static String yesNo(boolean value) {
        return value ? "Sim" : "Não";
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Paint order matters: frame and text first, then field insets, then super.render for the
        // edit boxes and transparent buttons, and finally the themed button surfaces and labels on
        // top.
        RpgGuiTheme.drawScreenFrame(graphics, font, width, height, panelLeft, panelTop,
                panelWidth, panelHeight, contextTitle, null);
        int margin = Math.min(20, Math.max(8, panelWidth / 20));
        int left = panelLeft + margin;
        graphics.drawString(font, "Até 32 regras; o grupo usa E/OU e aceita negação geral ou individual.",
                left, panelTop + 27, 0xFFB8A06A, false);
        graphics.drawString(font, "Condição " + (index + 1) + " de " + conditions.size(),
                left, panelTop + 104, 0xFFFFD27A, false);
        // Skips the field captions while init has not yet created the fields.
        if (valueField != null) {
            graphics.drawString(font, "Valor", valueField.getX() - 5, valueField.getY() - 15, 0xFFB8A06A, false);
            graphics.drawString(font, "Qtd/%", amountField.getX() - 5, amountField.getY() - 15, 0xFFB8A06A, false);
        }
        drawHelp(graphics, left);
        drawField(graphics, valueField);
        drawField(graphics, amountField);
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Map.Entry<Button, Component> entry : labels.entrySet()) {
            Button button = entry.getKey();
            // Hidden buttons still have label entries, so they are skipped here.
            if (!button.visible) continue;
            RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(),
                    button.getWidth(), button.getHeight(), button.active,
                    button.isMouseOver(mouseX, mouseY));
            // A y offset of 7 roughly centres the text in the 22 px button height. Inactive
            // buttons use the muted colour.
            graphics.drawCenteredString(font, entry.getValue(), button.getX() + button.getWidth() / 2,
                    button.getY() + 7, button.active ? 0xFFF3F0E7 : 0xFFB8A06A);
        }
    }

    private void drawHelp(GuiGraphics graphics, int left) {
        // Item, namespace, time, weather, distance and chance types get specific hints. Other
        // numeric types get the generic comparison hint, and everything else explains disabling
        // and negation.
        String help = switch (type) {
            case ITEM, NOT_ITEM, HOLDING_ITEM, NOT_HOLDING_ITEM -> "Valor: minecraft:item_id | Qtd: quantidade mínima";
            case HEALTH_PERCENT -> "Qtd/%: porcentagem de vida; escolha >=, <=, =, !=, > ou <";
            case DIMENSION, BIOME, HAS_EFFECT, NOT_EFFECT -> "Valor: namespace:id";
            case TIME_RANGE -> "Valor: 0-5999 manhã, 6000-11999 tarde, 12000-23999 noite";
            case WEATHER -> "Valor: clear, rain ou thunder";
            case DISTANCE_TO_NPC -> "Qtd: distância em blocos; por padrão usa <=";
            case RANDOM_CHANCE -> "Qtd/%: chance estável por jogador/NPC durante o mesmo dia";
            default -> isNumeric(type)
                    ? "Quantidade é comparada usando o operador selecionado."
                    : "Regras desativadas são ignoradas. Use Negar regra para inverter apenas esta entrada.";
        };
        // Truncated to the content width between the margins, with a floor of 40 px.
        graphics.drawString(font, font.plainSubstrByWidth(help, Math.max(40, panelWidth - (left - panelLeft) * 2)),
                left, panelTop + panelHeight - 66, 0xFFB8A06A, false);
    }

    private void drawField(GuiGraphics graphics, EditBox field) {
        if (field == null || !field.visible) return;
        // Draws a 22 px tall inset 4 px outside each borderless edit box, which gives it a visible
        // frame.
        RpgGuiTheme.drawInset(graphics, field.getX() - 4, field.getY() - 4, field.getWidth() + 8, 22);
    }

    @Override
    public void onClose() {
        // Escape leaves without calling the callback, so edits are discarded just as with
        // Cancelar.
        returnToParent();
    }

    /**
     * Left empty so the default background is not drawn; the frame drawn in render covers the
     * screen instead.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * The game keeps running while this editor is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
