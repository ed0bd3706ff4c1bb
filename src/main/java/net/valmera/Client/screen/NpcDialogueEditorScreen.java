/*
 * Edits the list of dialogues stored on one NPC, one dialogue at a time, and sends the whole list
 * to the server. The screen keeps a working copy of the list. The selected dialogue's scalar
 * values live in EditBoxes, its flags and logic live in fields, and its up to four answers live in
 * parallel draft arrays indexed by slot. loadCurrentIntoFields copies the selected entry into
 * fields and drafts. saveCurrentFromFields rebuilds an NpcDialogue from them and puts it back into
 * the list. Navigation, answer switching and opening a sub-screen all save before they change
 * anything. Buttons are drawn with zero alpha, and their surfaces and labels are painted
 * afterwards from the labels map.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueActionEntry;
import net.valmera.dialogue.DialogueActionSequence;
import net.valmera.dialogue.DialogueAnswer;
import net.valmera.dialogue.DialogueCondition;
import net.valmera.dialogue.DialogueConditionSet;
import net.valmera.dialogue.DialogueConditionType;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.network.ModNetwork;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen that does not pause the game. Its widgets are rebuilt on every init, while the dialogue
 * data lives in the fields below and survives those rebuilds.
 */
public class NpcDialogueEditorScreen extends Screen {
    /**
     * Panel size bounds passed to ResponsiveLayout. The actual panel size depends on the window
     * size.
     */
    private static final int MIN_PANEL_WIDTH = 620;
    private static final int MIN_PANEL_HEIGHT = 450;
    private static final int MAX_PANEL_WIDTH = 920;
    private static final int MAX_PANEL_HEIGHT = 610;
    private static final int FIELD_HEIGHT = 20;
    /**
     * Upper bound for the computed side margin in init. render uses it directly for the header
     * text positions.
     */
    private static final int MARGIN = 18;

    private final UUID npcUuid;
    private final int npcEntityId;
    private final String npcName;
    /**
     * Working copy of the dialogues, owned by this screen. It is never empty: the constructor adds
     * an entry when needed, and deleteDialogue replaces the last entry instead of removing it.
     */
    private final List<NpcDialogue> dialogues;
    /**
     * Every button created by addButton, in creation order, so render can paint each one over its
     * invisible vanilla widget.
     */
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Label text per button. It is drawn by drawButton because the button's own message is empty.
     */
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * Index into dialogues. currentDialogue clamps it before each use.
     */
    private int selectedIndex;
    /**
     * Answer slot being edited, always kept in 0..3 by the clamps in switchAnswer,
     * loadCurrentIntoFields and the apply callbacks.
     */
    private int answerIndex;

    /**
     * Toggle state of the selected dialogue. It is set from the entry on load, flipped by the
     * toggle buttons and written back by saveCurrentFromFields.
     */
    private boolean repeatable = true;
    private boolean global;
    private boolean requiresPrevious;
    private boolean canAnswer = true;

    /**
     * Logic of the selected dialogue. It is held here so that label counts and saves use the
     * latest value returned by the sub-screens.
     */
    private DialogueConditionSet dialogueConditions = DialogueConditionSet.NONE;
    private DialogueActionSequence dialogueActions = DialogueActionSequence.NONE;

    private EditBox idField;
    private EditBox nextField;
    private EditBox failField;
    private EditBox delayField;
    private EditBox cooldownField;
    private EditBox textField;
    private EditBox answerTextField;
    private EditBox answerNextField;
    private EditBox answerCooldownField;
    private EditBox answerCooldownMessageField;

    private Button dialogueConditionsButton;
    private Button dialogueActionsButton;
    private Button repeatButton;
    private Button globalButton;
    private Button previousRequiredButton;
    private Button answerEnabledButton;
    private Button answerPrevButton;
    private Button answerNextButton;
    private Button answerConditionsButton;
    private Button answerActionsButton;
    private Button answerCooldownGlobalButton;

    /**
     * Draft arrays for the four answer slots. Index i is both the slot and the answer id written
     * on save. clearAnswerDrafts resets every slot to empty values.
     */
    private final String[] answerTexts = new String[4];
    private final Integer[] answerNextIds = new Integer[4];
    private final DialogueConditionSet[] answerConditionSets = new DialogueConditionSet[4];
    private final DialogueActionSequence[] answerActionSequences = new DialogueActionSequence[4];
    private final int[] answerCooldownSeconds = new int[4];
    private final boolean[] answerCooldownGlobal = new boolean[4];
    private final String[] answerCooldownMessages = new String[4];

    /**
     * The name falls back to "NPC" when null or blank, and a null list is treated as empty. The
     * drafts are cleared here so that every array slot is non-null before the first init.
     */
    public NpcDialogueEditorScreen(UUID npcUuid, int npcEntityId, String npcName, List<NpcDialogue> initialDialogues) {
        super(Component.literal("Editor de Diálogos"));
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;
        this.npcName = npcName == null || npcName.isBlank() ? "NPC" : npcName;
        this.dialogues = new ArrayList<>(initialDialogues == null ? List.of() : initialDialogues);
        if (this.dialogues.isEmpty()) this.dialogues.add(NpcDialogue.empty(0));
        clearAnswerDrafts();
    }

    @Override
    protected void init() {
        // init runs again when the window is resized. A non-null idField means the old widgets
        // hold edits, so they are saved into the list before clearWidgets discards them. On the
        // first call there is nothing to save.
        if (idField != null) saveCurrentFromFields();
        clearWidgets();
        buttons.clear();
        labels.clear();

        panelWidth = ResponsiveLayout.clampedWidth(width, MIN_PANEL_WIDTH, MAX_PANEL_WIDTH, 12);
        panelHeight = ResponsiveLayout.clampedHeight(height, MIN_PANEL_HEIGHT, MAX_PANEL_HEIGHT, 12);
        panelLeft = ResponsiveLayout.centeredStart(width, panelWidth);
        panelTop = ResponsiveLayout.centeredStart(height, panelHeight);
        // The margin is panelWidth/20, clamped to 8..18. Example: a 620 px panel gives min(18,
        // max(8, 31)) = 18, so contentWidth = 620 - 36 = 584, which is below 600 and therefore
        // compact. A 920 px panel gives 884 and the wide layout.
        int margin = Math.min(MARGIN, Math.max(8, panelWidth / 20));
        int left = panelLeft + margin;
        int contentWidth = Math.max(1, panelWidth - margin * 2);
        // The compact layout moves the navigation row under the numeric fields and puts the four
        // toggles in two rows of two.
        boolean compact = contentWidth < 600;

        int row0 = panelTop + 50;
        int navWidth = compact ? contentWidth : 190;
        int fieldAreaWidth = compact ? contentWidth : Math.max(180, contentWidth - navWidth - 10);
        int shortGap = 6;
        // Five fields share the area with four 6 px gaps. Example: contentWidth 884 gives
        // fieldAreaWidth = 884 - 190 - 10 = 684 and shortWidth = (684 - 24) / 5 = 132.
        int shortWidth = Math.max(24, (fieldAreaWidth - shortGap * 4) / 5);
        idField = createField(left, row0, shortWidth, 6, "ID");
        nextField = createField(left + shortWidth + shortGap, row0, shortWidth, 6, "Próx.");
        failField = createField(left + (shortWidth + shortGap) * 2, row0, shortWidth, 6, "Falha");
        delayField = createField(left + (shortWidth + shortGap) * 3, row0, shortWidth, 5, "Atraso");
        // The last field takes whatever width remains, so the rounding from the division above
        // does not leave a gap. Example: 684 - 4 * 138 = 132.
        cooldownField = createField(left + (shortWidth + shortGap) * 4, row0,
                Math.max(24, fieldAreaWidth - (shortWidth + shortGap) * 4), 7, "Cooldown");

        int navY = compact ? row0 + 28 : row0;
        int navX = compact ? left : left + contentWidth - navWidth;
        int navGap = 5;
        // Four navigation buttons with three 5 px gaps. With navWidth 190 each is (190 - 15) / 4 =
        // 43 px, and "Excluir" takes the remaining 190 - 3 * 48 = 46 px.
        int navButton = Math.max(24, (navWidth - navGap * 3) / 4);
        addButton("<", navX, navY, navButton, 20, b -> previousDialogue());
        addButton(">", navX + navButton + navGap, navY, navButton, 20, b -> nextDialogue());
        addButton("Novo", navX + (navButton + navGap) * 2, navY, navButton, 20, b -> newDialogue());
        addButton("Excluir", navX + (navButton + navGap) * 3, navY,
                Math.max(24, navWidth - (navButton + navGap) * 3), 20, b -> deleteDialogue());

        int textY = compact ? row0 + 62 : panelTop + 88;
        // The NPC line accepts up to 65535 characters.
        textField = createField(left, textY, contentWidth, 65535, "Fala do NPC");

        int logicY = textY + 34;
        int logicGap = 8;
        // Two logic buttons split the width around an 8 px gap, and the second one takes the
        // remainder.
        int logicWidth = Math.max(48, (contentWidth - logicGap) / 2);
        dialogueConditionsButton = addButton("", left, logicY, logicWidth, 22, b -> openDialogueConditions());
        dialogueActionsButton = addButton("", left + logicWidth + logicGap, logicY,
                Math.max(48, contentWidth - logicWidth - logicGap), 22, b -> openDialogueActions());

        int toggleY = logicY + 30;
        int toggleGap = 8;
        if (compact) {
            int toggleWidth = Math.max(48, (contentWidth - toggleGap) / 2);
            repeatButton = addButton("", left, toggleY, toggleWidth, 22, b -> { repeatable = !repeatable; refreshLabels(); });
            globalButton = addButton("", left + toggleWidth + toggleGap, toggleY,
                    Math.max(48, contentWidth - toggleWidth - toggleGap), 22, b -> { global = !global; refreshLabels(); });
            previousRequiredButton = addButton("", left, toggleY + 28, toggleWidth, 22,
                    b -> { requiresPrevious = !requiresPrevious; refreshLabels(); });
            answerEnabledButton = addButton("", left + toggleWidth + toggleGap, toggleY + 28,
                    Math.max(48, contentWidth - toggleWidth - toggleGap), 22,
                    b -> { canAnswer = !canAnswer; refreshLabels(); });
        } else {
            // Four toggles in one row. Example: contentWidth 884 gives (884 - 24) / 4 = 215 px
            // each, and the last one takes the remainder.
            int toggleWidth = Math.max(68, (contentWidth - toggleGap * 3) / 4);
            repeatButton = addButton("", left, toggleY, toggleWidth, 22, b -> { repeatable = !repeatable; refreshLabels(); });
            globalButton = addButton("", left + toggleWidth + toggleGap, toggleY, toggleWidth,
                    22, b -> { global = !global; refreshLabels(); });
            previousRequiredButton = addButton("", left + (toggleWidth + toggleGap) * 2, toggleY, toggleWidth,
                    22, b -> { requiresPrevious = !requiresPrevious; refreshLabels(); });
            answerEnabledButton = addButton("", left + (toggleWidth + toggleGap) * 3, toggleY,
                    Math.max(48, contentWidth - (toggleWidth + toggleGap) * 3), 22,
                    b -> { canAnswer = !canAnswer; refreshLabels(); });
        }

        // The answer rows start lower in compact mode because the toggles occupy a second row at
        // toggleY + 28.
        int answerY = toggleY + (compact ? 64 : 58);
        // Width of the answer's next-id field, 50..68 px. With contentWidth 584 or 884 it comes
        // out as 68.
        int nextAnswerWidth = Math.min(68, Math.max(50, contentWidth / 7));
        answerTextField = createField(left, answerY, Math.max(48, contentWidth - nextAnswerWidth - 8),
                160, "Texto da resposta");
        answerNextField = createField(left + contentWidth - nextAnswerWidth, answerY, nextAnswerWidth,
                6, "Próx.");

        int answerToolsY = answerY + 30;
        // The arrows pass an out-of-range index at the ends. switchAnswer clamps it, and
        // loadAnswerIntoFields also disables the arrow at each end.
        answerPrevButton = addButton("<", left, answerToolsY, 26, 22, b -> switchAnswer(answerIndex - 1));
        answerNextButton = addButton(">", left + 32, answerToolsY, 26, 22, b -> switchAnswer(answerIndex + 1));
        // The answer logic buttons start 68 px in, after the two 26 px arrows, and share what is
        // left. The available width is at least 100 px.
        int logicAvailable = Math.max(100, contentWidth - 68);
        int answerLogicWidth = Math.max(48, (logicAvailable - 8) / 2);
        answerConditionsButton = addButton("", left + 68, answerToolsY, answerLogicWidth, 22,
                b -> openAnswerConditions());
        answerActionsButton = addButton("", left + 68 + answerLogicWidth + 8, answerToolsY,
                Math.max(48, logicAvailable - answerLogicWidth - 8), 22, b -> openAnswerActions());

        int cooldownRowY = answerY + 66;
        int cooldownWidth = Math.min(92, Math.max(54, contentWidth / 6));
        int scopeWidth = Math.min(150, Math.max(78, contentWidth / 4));
        answerCooldownField = createField(left, cooldownRowY, cooldownWidth, 7, "Cooldown");
        answerCooldownGlobalButton = addButton("", left + cooldownWidth + 8, cooldownRowY,
                scopeWidth, 22,
                b -> {
                    // Typed answer values are captured into the drafts before the scope flag of
                    // the current slot is flipped.
                    saveAnswerFromFields();
                    answerCooldownGlobal[answerIndex] = !answerCooldownGlobal[answerIndex];
                    refreshLabels();
                });
        // The message field starts after the cooldown field and the scope button and stretches to
        // the right edge, with a 36 px minimum.
        int messageX = left + cooldownWidth + 8 + scopeWidth + 8;
        answerCooldownMessageField = createField(messageX, cooldownRowY, Math.max(36,
                left + contentWidth - messageX), 160, "Mensagem; aceita {seconds}");

        int footerY = panelTop + panelHeight - 34;
        // Sends the list and stays on this screen.
        addButton("Salvar", left, footerY, 88, 20, b -> { saveAll(); UiSoundHelper.playConfirm(); });
        // Sends the list, then asks the server to reopen the NPC editor. This screen does not
        // switch screens itself.
        addButton("Voltar", panelLeft + panelWidth - margin - 88, footerY, 88, 20, b -> {
            saveAll();
            ModNetwork.sendOpenNpcEditorRequest(npcUuid);
        });

        // Repopulates the new widgets from the list entry saved at the top of init, so edits and
        // the current answer slot survive a resize.
        loadCurrentIntoFields();
    }

    /**
     * The EditBox is inset 5 px into the requested box, is 10 px tall and has no border. drawField
     * paints the inset background behind it. The hint doubles as the widget's message.
     */
    private EditBox createField(int x, int y, int width, int maxLength, String hint) {
        EditBox field = new EditBox(font, x + 5, y + 5, Math.max(10, width - 10), 10,
                Component.literal(hint));
        field.setMaxLength(maxLength);
        field.setBordered(false);
        field.setTextColor(0xFFF3F0E7);
        field.setTextColorUneditable(0xFFB8A06A);
        field.setHint(Component.literal(hint));
        addRenderableWidget(field);
        return field;
    }

    private Button addButton(String text, int x, int y, int width, int height,
            Button.OnPress onPress) {
        // Vanilla button rendering is made invisible with alpha 0. The label is stored after the
        // button is built so that fit can use its final width.
        Button button = Button.builder(Component.empty(), onPress).bounds(x, y, width, height).build();
        button.setAlpha(0f);
        addRenderableWidget(button);
        buttons.add(button);
        setButtonLabel(button, text);
        return button;
    }

    private void setButtonLabel(Button button, String text) {
        // Labels are cut to the button width minus 10 px.
        labels.put(button, Component.literal(fit(text, button.getWidth() - 10)));
    }

    /**
     * Copies the selected entry into every field and draft. Null next or fail ids become empty
     * text, and the conditions and actions come from the effective accessors.
     */
    private void loadCurrentIntoFields() {
        NpcDialogue dialogue = currentDialogue();
        idField.setValue(String.valueOf(dialogue.id()));
        nextField.setValue(dialogue.nextDialogueId() == null ? "" : String.valueOf(dialogue.nextDialogueId()));
        failField.setValue(dialogue.failDialogueId() == null ? "" : String.valueOf(dialogue.failDialogueId()));
        delayField.setValue(String.valueOf(dialogue.delaySeconds()));
        cooldownField.setValue(String.valueOf(dialogue.cooldownSeconds()));
        textField.setValue(dialogue.text());
        dialogueConditions = dialogue.effectiveConditions();
        dialogueActions = dialogue.effectiveActions();
        repeatable = dialogue.repeatable();
        global = dialogue.global();
        requiresPrevious = dialogue.requiresPreviousCompleted();
        canAnswer = dialogue.canAnswer();
        clearAnswerDrafts();
        // An answer whose id is in 0..3 goes to that slot. Any other id uses its position in the
        // list. Example: ids 7 then 1 land in slots 0 and 1. Two answers that map to the same slot
        // leave only the later one.
        int fallbackSlot = 0;
        for (DialogueAnswer answer : dialogue.answers()) {
            int slot = answer.id() >= 0 && answer.id() < 4 ? answer.id() : fallbackSlot;
            fallbackSlot++;
            answerTexts[slot] = answer.text();
            answerNextIds[slot] = answer.nextDialogueId();
            answerConditionSets[slot] = answer.effectiveConditions();
            answerActionSequences[slot] = answer.effectiveActions();
            answerCooldownSeconds[slot] = answer.cooldownSeconds();
            answerCooldownGlobal[slot] = answer.cooldownGlobal();
            answerCooldownMessages[slot] = answer.cooldownMessage();
        }
        // The current slot is kept when switching dialogues internally, but it is clamped to the
        // four slots.
        answerIndex = Math.max(0, Math.min(answerIndex, 3));
        loadAnswerIntoFields();
        refreshLabels();
    }

    private void clearAnswerDrafts() {
        for (int i = 0; i < 4; i++) {
            answerTexts[i] = "";
            answerNextIds[i] = null;
            answerConditionSets[i] = DialogueConditionSet.NONE;
            answerActionSequences[i] = DialogueActionSequence.NONE;
            answerCooldownSeconds[i] = 0;
            answerCooldownGlobal[i] = false;
            answerCooldownMessages[i] = "";
        }
    }

    /**
     * Does nothing before init creates the fields. Only the text, next id, cooldown and message of
     * the current slot come from the fields. Conditions, actions and the scope flag are written
     * directly by their own callbacks.
     */
    private void saveAnswerFromFields() {
        if (answerTextField == null) return;
        answerTexts[answerIndex] = answerTextField.getValue();
        answerNextIds[answerIndex] = parseOptionalInt(answerNextField.getValue());
        // Text that does not parse gives 0 seconds, and negative values are raised to 0.
        answerCooldownSeconds[answerIndex] = parseNonNegativeInt(answerCooldownField.getValue(), 0);
        answerCooldownMessages[answerIndex] = answerCooldownMessageField.getValue();
    }

    private void loadAnswerIntoFields() {
        answerTextField.setValue(answerTexts[answerIndex] == null ? "" : answerTexts[answerIndex]);
        answerNextField.setValue(answerNextIds[answerIndex] == null ? "" : String.valueOf(answerNextIds[answerIndex]));
        answerCooldownField.setValue(String.valueOf(answerCooldownSeconds[answerIndex]));
        answerCooldownMessageField.setValue(answerCooldownMessages[answerIndex] == null ? ""
                : answerCooldownMessages[answerIndex]);
        // The null checks cover the first load in init, which runs after these buttons exist but
        // keeps the guard for other callers.
        if (answerPrevButton != null) answerPrevButton.active = answerIndex > 0;
        if (answerNextButton != null) answerNextButton.active = answerIndex < 3;
        refreshLabels();
    }

    /**
     * Saves before changing answerIndex. Without this, the typed values would be lost, or written
     * into the new slot.
     */
    private void switchAnswer(int index) {
        saveAnswerFromFields();
        answerIndex = Math.max(0, Math.min(index, 3));
        loadAnswerIntoFields();
        UiSoundHelper.playClick();
    }

    /**
     * Saving first makes currentDialogue hold the latest edits before its conditions are handed to
     * the list screen. The screen gets this screen as parent and applyDialogueConditions as its
     * callback.
     */
    private void openDialogueConditions() {
        saveCurrentFromFields();
        if (minecraft != null)
            minecraft.setScreen(new NpcConditionListScreen(this, "Condições da fala",
                    currentDialogue().effectiveConditions(), this::applyDialogueConditions));
    }

    private void openDialogueActions() {
        saveCurrentFromFields();
        if (minecraft != null)
            minecraft.setScreen(new NpcActionListScreen(this, "Ações da fala",
                    currentDialogue().effectiveActions(), this::applyDialogueActions));
    }

    /**
     * The slot is copied into a local so that the callback writes to the slot that was open when
     * the sub-screen started, whatever answerIndex is by then.
     */
    private void openAnswerConditions() {
        saveCurrentFromFields();
        DialogueConditionSet current = answerConditionSets[answerIndex] == null
                ? DialogueConditionSet.NONE : answerConditionSets[answerIndex];
        if (minecraft != null) {
            int slot = answerIndex;
            minecraft.setScreen(new NpcConditionListScreen(this, "Condições da resposta " + (slot + 1),
                    current, set -> applyAnswerConditions(slot, set)));
        }
    }

    private void openAnswerActions() {
        saveCurrentFromFields();
        DialogueActionSequence current = answerActionSequences[answerIndex] == null
                ? DialogueActionSequence.NONE : answerActionSequences[answerIndex];
        if (minecraft != null) {
            int slot = answerIndex;
            minecraft.setScreen(new NpcActionListScreen(this, "Ações da resposta " + (slot + 1),
                    current, sequence -> applyAnswerActions(slot, sequence)));
        }
    }

    /**
     * A null result becomes NONE. replaceCurrentLogic updates only the logic of the stored entry.
     * The entry already carries the field edits because the open method saved before leaving.
     */
    private void applyDialogueConditions(DialogueConditionSet set) {
        dialogueConditions = set == null ? DialogueConditionSet.NONE : set;
        replaceCurrentLogic(dialogueConditions, dialogueActions);
    }

    private void applyDialogueActions(DialogueActionSequence sequence) {
        dialogueActions = sequence == null ? DialogueActionSequence.NONE : sequence;
        replaceCurrentLogic(dialogueConditions, dialogueActions);
    }

    /**
     * Clamps the slot, selects it, then rebuilds the current entry so the new conditions are
     * stored in the dialogue list right away.
     */
    private void applyAnswerConditions(int index, DialogueConditionSet set) {
        int safe = Math.max(0, Math.min(index, 3));
        answerConditionSets[safe] = set == null ? DialogueConditionSet.NONE : set;
        answerIndex = safe;
        saveCurrentFromFields();
    }

    private void applyAnswerActions(int index, DialogueActionSequence sequence) {
        int safe = Math.max(0, Math.min(index, 3));
        answerActionSequences[safe] = sequence == null ? DialogueActionSequence.NONE : sequence;
        answerIndex = safe;
        saveCurrentFromFields();
    }

    /** Replaces the answer's conditions with a single condition. */
    void applyAnswerCondition(int index, DialogueCondition condition) {
        applyAnswerConditions(index, DialogueConditionSet.of(condition));
    }

    /**
     * Rebuilds the selected entry from its stored values, replacing only the logic. The
     * single-value condition and action parameters are filled from the first entries, alongside
     * the full set and sequence.
     */
    private void replaceCurrentLogic(DialogueConditionSet conditions,
            DialogueActionSequence actions) {
        NpcDialogue old = currentDialogue();
        dialogues.set(selectedIndex, new NpcDialogue(old.id(), old.text(), old.delaySeconds(),
                firstCondition(conditions), firstAction(actions), firstActionTarget(actions),
                firstActionAmount(actions), old.nextDialogueId(), old.failDialogueId(),
                old.requiresPreviousCompleted(), "", old.repeatable(), old.cooldownSeconds(),
                old.global(), firstActionGlobal(actions), firstActionOnce(actions), old.canAnswer(),
                old.answers(), conditions, actions));
    }

    /**
     * Turns fields and drafts into a new NpcDialogue at selectedIndex. A slot whose trimmed text
     * is blank is dropped, and a kept slot's index becomes its answer id. Example: slots "Sim",
     * "", "Não", "" give answers with ids 0 and 2. An unparseable id or delay keeps the old value,
     * while an unparseable cooldown becomes 0.
     */
    private void saveCurrentFromFields() {
        saveAnswerFromFields();
        List<DialogueAnswer> answers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            String text = answerTexts[i] == null ? "" : answerTexts[i].trim();
            if (text.isBlank()) continue;
            DialogueConditionSet conditions = answerConditionSets[i] == null
                    ? DialogueConditionSet.NONE : answerConditionSets[i];
            DialogueActionSequence actions = answerActionSequences[i] == null
                    ? DialogueActionSequence.NONE : answerActionSequences[i];
            answers.add(new DialogueAnswer(text, answerNextIds[i], firstCondition(conditions), i,
                    conditions, actions, answerCooldownSeconds[i], answerCooldownGlobal[i],
                    answerCooldownMessages[i]));
        }
        NpcDialogue old = currentDialogue();
        dialogues.set(selectedIndex, new NpcDialogue(parseNonNegativeInt(idField.getValue(), old.id()),
                textField.getValue(), parseNonNegativeInt(delayField.getValue(), old.delaySeconds()),
                firstCondition(dialogueConditions), firstAction(dialogueActions),
                firstActionTarget(dialogueActions), firstActionAmount(dialogueActions),
                parseOptionalInt(nextField.getValue()), parseOptionalInt(failField.getValue()),
                requiresPrevious, "", repeatable,
                parseNonNegativeInt(cooldownField.getValue(), 0), global,
                firstActionGlobal(dialogueActions), firstActionOnce(dialogueActions), canAnswer,
                answers, dialogueConditions, dialogueActions));
    }

    /**
     * Clamps selectedIndex as a side effect. This relies on dialogues never being empty.
     */
    private NpcDialogue currentDialogue() {
        selectedIndex = Math.max(0, Math.min(selectedIndex, dialogues.size() - 1));
        return dialogues.get(selectedIndex);
    }

    /**
     * Stops at the first dialogue and resets to answer slot 1.
     */
    private void previousDialogue() {
        saveCurrentFromFields();
        selectedIndex = Math.max(0, selectedIndex - 1);
        answerIndex = 0;
        loadCurrentIntoFields();
    }

    /**
     * Stops at the last dialogue and resets to answer slot 1.
     */
    private void nextDialogue() {
        saveCurrentFromFields();
        selectedIndex = Math.min(dialogues.size() - 1, selectedIndex + 1);
        answerIndex = 0;
        loadCurrentIntoFields();
    }

    /**
     * Saves first so an edited id counts. The new id is one above the highest id in the list.
     * Example: ids 0 and 3 give 4.
     */
    private void newDialogue() {
        saveCurrentFromFields();
        int nextId = dialogues.stream().mapToInt(NpcDialogue::id).max().orElse(-1) + 1;
        dialogues.add(NpcDialogue.empty(nextId));
        selectedIndex = dialogues.size() - 1;
        answerIndex = 0;
        loadCurrentIntoFields();
    }

    /**
     * Does not save first, so unsaved edits to the deleted entry are dropped. With one entry left,
     * that entry is replaced by an empty dialogue 0. Otherwise the entry is removed and the
     * selection moves one back. Example: deleting index 0 of 3 keeps index 0.
     */
    private void deleteDialogue() {
        if (dialogues.size() <= 1) dialogues.set(0, NpcDialogue.empty(0));
        else {
            dialogues.remove(selectedIndex);
            selectedIndex = Math.max(0, selectedIndex - 1);
        }
        answerIndex = 0;
        loadCurrentIntoFields();
    }

    /**
     * Sends the full list, including entries that were never selected, with the NPC's UUID and
     * entity id.
     */
    private void saveAll() {
        saveCurrentFromFields();
        ModNetwork.sendSaveNpcDialogues(npcUuid, npcEntityId, dialogues);
    }

    /**
     * Recomputes every dynamic label from the current state. The null checks allow calls before
     * init creates the buttons.
     */
    private void refreshLabels() {
        if (dialogueConditionsButton != null)
            setButtonLabel(dialogueConditionsButton,
                    "Condições da fala (" + dialogueConditions.conditions().size() + ")");
        if (dialogueActionsButton != null)
            setButtonLabel(dialogueActionsButton,
                    "Ações da fala (" + dialogueActions.actions().size() + ")");
        if (repeatButton != null) setButtonLabel(repeatButton, toggle("Repetível", repeatable));
        if (globalButton != null) setButtonLabel(globalButton, toggle("Entre NPCs", global));
        if (previousRequiredButton != null)
            setButtonLabel(previousRequiredButton, toggle("Exige anterior", requiresPrevious));
        if (answerEnabledButton != null)
            setButtonLabel(answerEnabledButton, toggle("Respostas", canAnswer));
        // The answer labels read the slot at answerIndex, so they must be refreshed after each
        // slot switch.
        if (answerConditionsButton != null) {
            DialogueConditionSet set = answerConditionSets[answerIndex] == null
                    ? DialogueConditionSet.NONE : answerConditionSets[answerIndex];
            setButtonLabel(answerConditionsButton, "Condições (" + set.conditions().size() + ")");
        }
        if (answerActionsButton != null) {
            DialogueActionSequence sequence = answerActionSequences[answerIndex] == null
                    ? DialogueActionSequence.NONE : answerActionSequences[answerIndex];
            setButtonLabel(answerActionsButton, "Ações (" + sequence.actions().size() + ")");
        }
        if (answerCooldownGlobalButton != null)
            setButtonLabel(answerCooldownGlobalButton,
                    toggle("Entre NPCs", answerCooldownGlobal[answerIndex]));
    }

    /**
     * Delegates the display name of a condition type to the condition list screen.
     */
    static String conditionDisplay(DialogueConditionType type) {
        return NpcConditionListScreen.conditionDisplay(type);
    }

    /**
     * A null or empty set gives DialogueCondition.NONE.
     */
    private static DialogueCondition firstCondition(DialogueConditionSet set) {
        return set == null || set.conditions().isEmpty()
                ? DialogueCondition.NONE : set.conditions().get(0);
    }

    /**
     * Returns null for a null or empty sequence. The helpers below map that null to NONE, "", 0 or
     * false.
     */
    private static DialogueActionEntry firstActionEntry(DialogueActionSequence sequence) {
        return sequence == null || sequence.actions().isEmpty()
                ? null : sequence.actions().get(0);
    }

    private static DialogueAction firstAction(DialogueActionSequence sequence) {
        DialogueActionEntry entry = firstActionEntry(sequence);
        return entry == null ? DialogueAction.NONE : entry.type();
    }

    private static String firstActionTarget(DialogueActionSequence sequence) {
        DialogueActionEntry entry = firstActionEntry(sequence);
        return entry == null ? "" : entry.target();
    }

    private static int firstActionAmount(DialogueActionSequence sequence) {
        DialogueActionEntry entry = firstActionEntry(sequence);
        return entry == null ? 0 : entry.amount();
    }

    private static boolean firstActionOnce(DialogueActionSequence sequence) {
        DialogueActionEntry entry = firstActionEntry(sequence);
        return entry != null && entry.once();
    }

    private static boolean firstActionGlobal(DialogueActionSequence sequence) {
        DialogueActionEntry entry = firstActionEntry(sequence);
        return entry != null && entry.globalOnce();
    }

    /**
     * Left empty so the default background is not drawn. render paints the frame itself.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(graphics, font, width, height, panelLeft, panelTop, panelWidth,
                panelHeight, "Editor de Diálogos", null);
        graphics.drawString(font, "NPC: " + npcName, panelLeft + MARGIN, panelTop + 25,
                0xFFFFD27A, false);
        String count = "Diálogo " + (selectedIndex + 1) + "/" + dialogues.size();
        graphics.drawString(font, count, panelLeft + panelWidth - MARGIN - font.width(count),
                panelTop + 25, 0xFFB8A06A, false);

        // The field labels are skipped if render runs before init has created the widgets.
        if (idField != null) {
            drawLabel(graphics, "ID / Próx. / Falha / Atraso(s) / Cooldown(s)", idField.getX() - 5,
                    idField.getY() - 15);
            drawLabel(graphics, "Fala do NPC", textField.getX() - 5, textField.getY() - 15);
            drawLabel(graphics, "Lógica da fala", dialogueConditionsButton.getX(),
                    dialogueConditionsButton.getY() - 10);
            drawLabel(graphics, "Resposta " + (answerIndex + 1) + " de 4",
                    answerTextField.getX() - 5, answerTextField.getY() - 15);
            drawLabel(graphics, "Próx.", answerNextField.getX() - 5, answerNextField.getY() - 15);
        }
        if (answerCooldownField != null) {
            drawLabel(graphics, "Cooldown (s)", answerCooldownField.getX() - 5,
                    answerCooldownField.getY() - 15);
            drawLabel(graphics, "Mensagem ao bloquear", answerCooldownMessageField.getX() - 5,
                    answerCooldownMessageField.getY() - 15);
        }
        drawAllFields(graphics);

        super.render(graphics, mouseX, mouseY, partialTick);
        for (Button button : buttons) drawButton(graphics, button, mouseX, mouseY);
    }

    private void drawAllFields(GuiGraphics graphics) {
        drawField(graphics, idField);
        drawField(graphics, nextField);
        drawField(graphics, failField);
        drawField(graphics, delayField);
        drawField(graphics, cooldownField);
        drawField(graphics, textField);
        drawField(graphics, answerTextField);
        drawField(graphics, answerNextField);
        drawField(graphics, answerCooldownField);
        drawField(graphics, answerCooldownMessageField);
    }

    private void drawLabel(GuiGraphics graphics, String text, int x, int y) {
        graphics.drawString(font, text, x, y, 0xFFB8A06A, false);
    }

    private void drawField(GuiGraphics graphics, EditBox field) {
        if (field == null || !field.visible) { return; }
        // The inset starts 4 px left of and above the text box and is a fixed 20 px tall, matching
        // the row height used in init.
        RpgGuiTheme.drawInset(graphics, field.getX() - 4, field.getY() - 4, field.getWidth() + 8, 20);
    }

    private void drawButton(GuiGraphics graphics, Button button, int mouseX, int mouseY) {
        if (button == null || !button.visible) { return; }
        RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(),
                button.getHeight(), button.active, button.isMouseOver(mouseX, mouseY));
        Component label = labels.get(button);
        if (label != null) {
            // Inactive buttons, such as an end arrow, get the dimmer label colour.
            graphics.drawCenteredString(font, label, button.getX() + button.getWidth() / 2,
                    button.getY() + 6, button.active ? 0xFFF3F0E7 : 0xFFB8A06A);
        }
    }

    /**
     * Any parse failure, including a null value, returns the fallback. A negative number is raised
     * to 0 rather than falling back. Example: "-5" gives 0, while "abc" gives the fallback.
     */
    private int parseNonNegativeInt(String value, int fallback) {
        try { return Math.max(0, Integer.parseInt(value.trim())); } catch (Exception e) { return fallback; }
    }

    /**
     * Blank text, text that does not parse and negative numbers all give null. Example: " 12 "
     * gives 12, and "-1" gives null.
     */
    private Integer parseOptionalInt(String value) {
        if (value == null || value.isBlank()) { return null; }
        try {
            int parsed = Integer.parseInt(value.trim());
            return parsed < 0 ? null : parsed;
        } catch (Exception e) { return null; }
    }

    private static String toggle(String label, boolean value) {
        return label + ": " + (value ? "Sim" : "Não");
    }

    /**
     * Cuts text to the pixel width, with null treated as empty and a minimum width of 1.
     */
    private String fit(String text, int width) {
        return font.plainSubstrByWidth(text == null ? "" : text, Math.max(1, width));
    }

    /**
     * The game keeps running while the editor is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
