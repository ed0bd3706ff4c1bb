/*
 * Edits an ordered list of dialogue action entries and hands the result back through a callback.
 * The constructor copies the starting sequence into a working list, and `index` selects the entry
 * shown in the fields. Every navigation or edit first calls `saveCurrent` to write the fields and
 * toggles back into the list, then calls `loadCurrent` to fill them from the newly selected entry.
 * Saving validates every entry that is not NONE, stops at the first error, and otherwise passes
 * the non-NONE entries to the callback and reopens the parent screen. Buttons are drawn invisibly,
 * and `render` paints their surfaces and text from the `labels` map.
 */
package net.valmera.Client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.valmera.dialogue.DialogueAction;
import net.valmera.dialogue.DialogueActionEntry;
import net.valmera.dialogue.DialogueActionSequence;
import net.valmera.rpg.UiSoundHelper;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class NpcActionListScreen extends Screen {
    private static final int GAP = 6;
    /**
     * Matches a lowercase `namespace:path` id where only the path may contain '/', so
     * "minecraft:diamond" matches and "diamond" does not; `validId` lowercases first, so
     * "Minecraft:Stone" also passes.
     */
    private static final Pattern ID_PATTERN = Pattern.compile("[a-z0-9_.-]+:[a-z0-9_./-]+");

    private final Screen parent;
    private final Consumer<DialogueActionSequence> callback;
    private final String contextTitle;
    private final List<DialogueActionEntry> actions = new ArrayList<>();
    /**
     * Holds the text `render` draws on each button, because the buttons themselves carry an empty
     * message; insertion order makes the draw order follow creation order.
     */
    private final Map<Button, Component> labels = new LinkedHashMap<>();

    /**
     * Position of the entry being edited; `switchAction`, `deleteAction` and `moveAction` keep it
     * within 0 to size-1.
     */
    private int index;
    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * These four values and the four fields are the unsaved copy of the selected entry; they reach
     * the list only through `saveCurrent`.
     */
    private DialogueAction type = DialogueAction.NONE;
    private boolean once;
    private boolean globalOnce;
    private boolean stopOnFailure = true;
    /**
     * Text shown near the footer; `validationOk` chooses its colour.
     */
    private String validationMessage = "";
    private boolean validationOk = true;

    private EditBox targetField;
    private EditBox amountField;
    private EditBox chanceField;
    private EditBox delayField;
    private Button prevButton;
    private Button nextButton;
    private Button typeButton;
    private Button onceButton;
    private Button globalButton;
    private Button failureButton;
    private Button moveUpButton;
    private Button moveDownButton;

    public NpcActionListScreen(Screen parent, String contextTitle,
                               DialogueActionSequence initial, Consumer<DialogueActionSequence> callback) {
        super(Component.literal("Ações"));
        this.parent = parent;
        this.contextTitle = contextTitle == null ? "Ações" : contextTitle;
        this.callback = callback;

        // A null sequence becomes NONE, and a placeholder NONE entry is added when no entries come
        // through, so `actions.get(index)` at index 0 always has an entry.
        DialogueActionSequence safe = initial == null
                ? DialogueActionSequence.NONE
                : initial;
        actions.addAll(safe.actions());
        if (actions.isEmpty()) {
            actions.add(DialogueActionEntry.of(DialogueAction.NONE, "", 0));
        }
    }

    @Override
    protected void init() {
        // `init` runs again when the window is resized, so old widgets and their label keys are
        // dropped before the layout is rebuilt.
        clearWidgets();
        labels.clear();

        // The panel is at most 720x490 and otherwise the window minus 8 px, then centred; a
        // 400-wide window gives panelWidth 392 and panelLeft 4.
        panelWidth = Math.min(720, Math.max(1, this.width - 8));
        panelHeight = Math.min(490, Math.max(1, this.height - 8));
        panelLeft = (this.width - panelWidth) / 2;
        panelTop = (this.height - panelHeight) / 2;
        // Margin is one twentieth of the panel width, clamped to 8..20; for 392 this gives 392/20
        // = 19.
        int margin = Math.min(20, Math.max(8, panelWidth / 20));
        int left = panelLeft + margin;
        int contentWidth = Math.max(1, panelWidth - margin * 2);
        int y = panelTop + 48;

        // Each third is (contentWidth - two gaps) / 3, and the last button takes whatever width
        // remains, so rounding leftovers land on it; for contentWidth 354 the thirds are 114, 114
        // and 354 - 240 = 114.
        int third = Math.max(44, (contentWidth - GAP * 2) / 3);
        addButton("Adicionar", left, y, third, 22, button -> addAction());
        addButton("Duplicar", left + third + GAP, y, third, 22, button -> duplicateAction());
        addButton("Excluir", left + (third + GAP) * 2, y,
                Math.max(44, contentWidth - (third + GAP) * 2), 22, button -> deleteAction());
        y += 34;

        prevButton = addButton("<", left, y, 28, 22, button -> switchAction(index - 1));
        nextButton = addButton(">", left + 34, y, 28, 22, button -> switchAction(index + 1));
        // Cycles the type through every enum constant; the old validation text is cleared because
        // it applied to the previous type.
        typeButton = addButton("", left + 68, y, Math.max(48, contentWidth - 68), 22, button -> {
            type = next(type);
            validationMessage = "";
            refreshLabels();
        });
        y += 38;

        // The box is borderless and set 5 px inside its slot; `drawField` paints the inset 4 px
        // around it.
        targetField = new EditBox(font, left + 5, y + 5,
                Math.max(20, contentWidth - 10), 12, Component.literal("Alvo"));
        targetField.setMaxLength(512);
        targetField.setBordered(false);
        targetField.setHint(Component.literal("item / quest / flag / comando / efeito / coordenadas"));
        addRenderableWidget(targetField);
        y += 36;

        // Splits the width into four equal slots for the three numeric fields and the Validar
        // button, which takes the remainder.
        int quarter = Math.max(44, (contentWidth - GAP * 3) / 4);
        amountField = field(left, y, quarter, "Quantidade");
        chanceField = field(left + quarter + GAP, y, quarter, "Chance %");
        delayField = field(left + (quarter + GAP) * 2, y, quarter, "Atraso s");
        addButton("Validar", left + (quarter + GAP) * 3, y,
                Math.max(44, contentWidth - (quarter + GAP) * 3), 22, button -> validateCurrent(true));
        y += 32;

        int toggle = Math.max(44, (contentWidth - GAP * 2) / 3);
        onceButton = addButton("", left, y, toggle, 22, button -> {
            once = !once;
            refreshLabels();
        });
        globalButton = addButton("", left + toggle + GAP, y, toggle, 22, button -> {
            // The global flag only changes while "once" is on, and `refreshLabels` resets it to
            // false whenever "once" is off.
            if (once) globalOnce = !globalOnce;
            refreshLabels();
        });
        failureButton = addButton("", left + (toggle + GAP) * 2, y,
                Math.max(44, contentWidth - (toggle + GAP) * 2), 22, button -> {
            stopOnFailure = !stopOnFailure;
            refreshLabels();
        });
        y += 30;

        int actionThird = Math.max(44, (contentWidth - GAP * 2) / 3);
        moveUpButton = addButton("Mover acima", left, y, actionThird, 22, button -> moveAction(-1));
        moveDownButton = addButton("Mover abaixo", left + actionThird + GAP, y, actionThird, 22, button -> moveAction(1));
        addButton("Limpar", left + (actionThird + GAP) * 2, y,
                Math.max(44, contentWidth - (actionThird + GAP) * 2), 22, button -> clearCurrent());

        // The footer row sits 34 px above the panel bottom; Salvar is aligned left and Cancelar
        // right, inside the margin.
        int footerY = panelTop + panelHeight - 34;
        addButton("Salvar", left, footerY, 96, 22, button -> saveAndReturn());
        addButton("Cancelar", panelLeft + panelWidth - margin - 96, footerY, 96, 22, button -> returnToParent());

        // Must come after all widgets exist, because it writes into the fields and `refreshLabels`
        // relies on the buttons.
        loadCurrent();
    }

    /**
     * Builds a borderless numeric box inset 5 px within a slot of the given width, limited to 12
     * characters, and registers it for rendering.
     */
    private EditBox field(int x, int y, int width, String hint) {
        EditBox box = new EditBox(font, x + 5, y + 5, Math.max(16, width - 10), 12, Component.literal(hint));
        box.setMaxLength(12);
        box.setBordered(false);
        box.setHint(Component.literal(hint));
        addRenderableWidget(box);
        return box;
    }

    private void addAction() {
        // Saving first keeps edits to the current entry even when the 32-entry limit then rejects
        // the addition with an error sound.
        saveCurrent();
        if (actions.size() >= 32) {
            UiSoundHelper.playError();
            return;
        }
        actions.add(DialogueActionEntry.of(DialogueAction.NONE, "", 0));
        index = actions.size() - 1;
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void duplicateAction() {
        saveCurrent();
        if (actions.size() >= 32) {
            UiSoundHelper.playError();
            return;
        }
        // Inserts the entry just saved directly after the current one and selects the copy.
        actions.add(index + 1, actions.get(index));
        index++;
        loadCurrent();
        UiSoundHelper.playClick();
    }

    /**
     * Does not save the fields first, so edits to the removed entry are discarded. With only one
     * entry left, that entry is reset to a blank NONE entry instead, so the list never becomes
     * empty. Deleting the last entry moves the selection to the new last entry.
     */
    private void deleteAction() {
        if (actions.size() <= 1) {
            actions.set(0, DialogueActionEntry.of(DialogueAction.NONE, "", 0));
            index = 0;
        } else {
            actions.remove(index);
            index = Math.max(0, Math.min(index, actions.size() - 1));
        }
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void moveAction(int direction) {
        saveCurrent();
        int target = index + direction;
        // An out-of-range move still saves the fields but does nothing else and plays no sound;
        // `refreshLabels` also disables the buttons at either end.
        if (target < 0 || target >= actions.size()) return;
        DialogueActionEntry current = actions.remove(index);
        actions.add(target, current);
        index = target;
        loadCurrent();
        UiSoundHelper.playClick();
    }

    /**
     * Resets only the fields and toggles; the list entry changes at the next `saveCurrent`, so
     * Cancelar still discards the reset.
     */
    private void clearCurrent() {
        type = DialogueAction.NONE;
        targetField.setValue("");
        amountField.setValue("0");
        chanceField.setValue("100");
        delayField.setValue("0");
        once = false;
        globalOnce = false;
        stopOnFailure = true;
        validationMessage = "Entrada limpa.";
        validationOk = true;
        refreshLabels();
    }

    private void switchAction(int newIndex) {
        saveCurrent();
        index = Math.max(0, Math.min(newIndex, actions.size() - 1));
        loadCurrent();
        UiSoundHelper.playClick();
    }

    private void loadCurrent() {
        DialogueActionEntry action = actions.get(index);
        type = action.type();
        targetField.setValue(action.target());
        amountField.setValue(String.valueOf(action.amount()));
        chanceField.setValue(String.valueOf(action.chancePercent()));
        // Delay is stored in ticks and shown in seconds through `formatSeconds`.
        delayField.setValue(formatSeconds(action.delayTicks()));
        once = action.once();
        globalOnce = action.globalOnce();
        stopOnFailure = action.stopOnFailure();
        validationMessage = "";
        validationOk = true;
        refreshLabels();
    }

    private void saveCurrent() {
        // Returns without writing while the fields have not been built yet.
        if (targetField == null) return;
        // Unparsable amount becomes 0 and unparsable chance becomes 100. A '%' sign is stripped,
        // and chance is clamped to 0..100, so "150%" is stored as 100.
        actions.set(index, new DialogueActionEntry(type, targetField.getValue(),
                parseInt(amountField.getValue(), 0),
                Math.max(0, Math.min(100, parseInt(chanceField.getValue().replace("%", ""), 100))),
                parseDelayTicks(delayField.getValue()), once, globalOnce, stopOnFailure));
    }

    private void saveAndReturn() {
        saveCurrent();
        // Checks entries in list order. The first invalid one becomes selected and gets the
        // message "Ação n: error", and the screen stays open.
        for (int i = 0; i < actions.size(); i++) {
            DialogueActionEntry action = actions.get(i);
            if (action == null || action.isNone()) continue;
            String error = validate(action);
            if (error != null) {
                index = i;
                loadCurrent();
                validationMessage = "Ação " + (i + 1) + ": " + error;
                validationOk = false;
                UiSoundHelper.playError();
                return;
            }
        }

        // Null and NONE entries are dropped, so a list containing only NONE entries is saved as an
        // empty sequence.
        java.util.List<DialogueActionEntry> safe = actions.stream()
                .filter(action -> action != null && !action.isNone())
                .toList();
        callback.accept(new DialogueActionSequence(safe));
        UiSoundHelper.playConfirm();
        returnToParent();
    }

    private void validateCurrent(boolean playSound) {
        // Saves first so the check sees what is currently typed in the fields.
        saveCurrent();
        String error = validate(actions.get(index));
        validationOk = error == null;
        validationMessage = error == null ? "Formato válido." : error;
        if (playSound) {
            if (validationOk) UiSoundHelper.playConfirm();
            else UiSoundHelper.playError();
        }
    }

    private String validate(DialogueActionEntry action) {
        if (action == null || action.isNone()) return null;
        String target = action.target() == null ? "" : action.target().trim();
        // Checked before the type rules, so any non-NONE entry with chance 0 fails, whatever its
        // target.
        if (action.chancePercent() <= 0) return "chance 0% impede a execução.";

        // Types not listed here pass with only the chance check.
        return switch (action.type()) {
            case GIVE_ITEM, TAKE_ITEM, CLEAR_EFFECT, PLAY_SOUND ->
                    validId(target) ? null : "use um ID válido no formato namespace:id.";
            case GIVE_EFFECT ->
                    validEffect(target)
                            ? null
                            : "efeito: namespace:id:segundos:nível:hide (partes finais opcionais).";
            case SET_FLAG, CLEAR_FLAG, START_QUEST, COMPLETE_QUEST, ADD_PLAYER_TAG, REMOVE_PLAYER_TAG, SEND_MESSAGE, RUN_COMMAND ->
                    target.isBlank() ? "o campo Alvo/valor não pode ficar vazio." : null;
            case TELEPORT_PLAYER, TELEPORT_NPC ->
                    validCoordinates(target) ? null : "use três coordenadas, por exemplo: ~ ~1 ~.";
            case HEAL_PLAYER, DAMAGE_PLAYER, ADD_EXPERIENCE, ADD_LEVELS ->
                    action.amount() == 0 ? "a quantidade não pode ser 0." : null;
            default -> null;
        };
    }

    private static boolean validId(String target) {
        return target != null && ID_PATTERN.matcher(target.trim().toLowerCase()).matches();
    }

    /**
     * Only the first two colon-separated parts must form a valid id; the optional duration, level
     * and hide parts are not checked. For "minecraft:resistance:30:2:hide" only
     * "minecraft:resistance" is tested.
     */
    private static boolean validEffect(String target) {
        if (target == null || target.isBlank()) return false;
        String[] parts = target.trim().split(":");
        return parts.length >= 2 && validId(parts[0] + ":" + parts[1]);
    }

    /**
     * Requires exactly three whitespace-separated tokens, each "~", "~" followed by a number, or a
     * plain number; "~ ~1 ~" passes, "~ ~1" fails on the count, and "~a" fails to parse.
     */
    private static boolean validCoordinates(String target) {
        if (target == null) return false;
        String[] parts = target.trim().split("\\s+");
        if (parts.length != 3) return false;
        for (String part : parts) {
            try {
                if (!part.equals("~")) Double.parseDouble(part.startsWith("~") ? part.substring(1) : part);
            } catch (Exception ignored) {
                return false;
            }
        }
        return true;
    }

    private void returnToParent() {
        if (minecraft != null) minecraft.setScreen(parent);
    }

    // Buttons are transparent; their surface and label are drawn by render().
    private Button addButton(String text, int x, int y, int width, int height, Button.OnPress press) {
        // The button keeps an empty message so the widget draws no text of its own; its label is
        // stored in `labels` instead.
        Button button = Button.builder(Component.empty(), press)
                .bounds(x, y, Math.max(1, width), height)
                .build();
        button.setAlpha(0f);
        addRenderableWidget(button);
        labels.put(button, Component.literal(text));
        return button;
    }

    private void refreshLabels() {
        // Skips work before `init` has created the buttons. Besides relabelling, it forces
        // `globalOnce` off when "once" is off, and disables prev/next and move up/down at the list
        // ends.
        if (typeButton == null) return;
        setLabel(typeButton, "Tipo: " + type.displayName());
        setLabel(onceButton, "Executar 1x: " + yesNo(once));
        if (!once) globalOnce = false;
        globalButton.active = once;
        setLabel(globalButton, once ? "1x entre NPCs: " + yesNo(globalOnce) : "1x entre NPCs: —");
        setLabel(failureButton, "Parar se falhar: " + yesNo(stopOnFailure));
        prevButton.active = index > 0;
        nextButton.active = index < actions.size() - 1;
        moveUpButton.active = index > 0;
        moveDownButton.active = index < actions.size() - 1;
    }

    private void setLabel(Button button, String text) {
        // Cuts the text to the button width minus 8 px so it fits between the edges of the drawn
        // surface.
        labels.put(button, Component.literal(font.plainSubstrByWidth(text, Math.max(1, button.getWidth() - 8))));
    }

    private DialogueAction next(DialogueAction current) {
        DialogueAction[] values = DialogueAction.values();
        // Wraps from the last constant back to the first; a null type counts as ordinal 0, so the
        // result is the second constant.
        return values[((current == null ? 0 : current.ordinal()) + 1) % values.length];
    }

    /**
     * Any failure, including a null value, returns the fallback; parsed values are clamped to
     * ±100000.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Math.max(-100_000, Math.min(100_000, Integer.parseInt(value.trim())));
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Accepts a comma as the decimal separator and converts seconds to ticks at 20 per second,
     * rounded and clamped to 0..72000; "1,5" gives 30 ticks, and bad input gives 0.
     */
    private static int parseDelayTicks(String value) {
        try {
            double seconds = Double.parseDouble(value.trim().replace(',', '.'));
            return Math.max(0, Math.min(72_000, (int) Math.round(seconds * 20.0)));
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Whole seconds print without a decimal part: 40 ticks shows as "2", while 30 ticks shows as
     * "1.5".
     */
    private static String formatSeconds(int ticks) {
        double seconds = ticks / 20.0;
        return seconds == Math.rint(seconds) ? String.valueOf((int) seconds) : String.valueOf(seconds);
    }

    private static String yesNo(boolean value) {
        return value ? "Sim" : "Não";
    }

    /**
     * Left empty so no default background is painted; `render` draws the themed frame itself.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RpgGuiTheme.drawScreenFrame(graphics, font, width, height, panelLeft, panelTop,
                panelWidth, panelHeight, contextTitle, null);
        int margin = Math.min(20, Math.max(8, panelWidth / 20));
        int left = panelLeft + margin;
        graphics.drawString(font, "Até 32 ações em ordem, com chance, atraso, execução única e falha controlada.",
                left, panelTop + 27, -4677526, false);
        graphics.drawString(font, "Ação " + (index + 1) + " de " + actions.size(),
                left, panelTop + 104, -11654, false);
        if (targetField != null) {
            graphics.drawString(font, "Alvo / valor", targetField.getX() - 5, targetField.getY() - 15, -4677526, false);
            graphics.drawString(font, "Quantidade", amountField.getX() - 5, amountField.getY() - 15, -4677526, false);
            graphics.drawString(font, "Chance %", chanceField.getX() - 5, chanceField.getY() - 15, -4677526, false);
            graphics.drawString(font, "Atraso s", delayField.getX() - 5, delayField.getY() - 15, -4677526, false);
        }
        drawHelp(graphics, left);
        if (!validationMessage.isBlank()) {
            graphics.drawString(font, font.plainSubstrByWidth(validationMessage, Math.max(40, panelWidth - margin * 2)),
                    left, panelTop + panelHeight - 78, validationOk ? -790297 : -38037, false);
        }
        drawField(graphics, targetField);
        drawField(graphics, amountField);
        drawField(graphics, chanceField);
        drawField(graphics, delayField);
        // Runs after the insets are painted so the edit boxes appear on top of them. The loop
        // after it paints each visible button's surface and centred label over the transparent
        // button, with the colour depending on whether the button is active.
        super.render(graphics, mouseX, mouseY, partialTick);
        for (Map.Entry<Button, Component> entry : labels.entrySet()) {
            Button button = entry.getKey();
            if (!button.visible) continue;
            RpgGuiTheme.drawButtonSurface(graphics, button.getX(), button.getY(), button.getWidth(), button.getHeight(),
                    button.active, button.isMouseOver(mouseX, mouseY));
            graphics.drawCenteredString(font, entry.getValue(), button.getX() + button.getWidth() / 2,
                    button.getY() + 7, button.active ? -790297 : -4677526);
        }
    }

    private void drawHelp(GuiGraphics graphics, int left) {
        // Chooses a format hint for the selected type, or a general note for types without their
        // own hint, and trims it to the content width.
        String help = switch (type) {
            case GIVE_ITEM, TAKE_ITEM -> "Alvo: minecraft:item_id | Quantidade: número de itens";
            case CLEAR_EFFECT, PLAY_SOUND -> "Alvo: namespace:id";
            case GIVE_EFFECT -> "Alvo: minecraft:resistance:30:2:hide | duração/nível/visibilidade opcionais";
            case SEND_MESSAGE -> "Texto; aceita {player}, {npc} e {npc_uuid}";
            case RUN_COMMAND -> "Comando sem /; aceita {player}, {npc}, {npc_uuid} e @p";
            case TELEPORT_PLAYER, TELEPORT_NPC -> "Alvo: x y z; aceita coordenadas relativas, como ~ ~1 ~";
            case HEAL_PLAYER, DAMAGE_PLAYER, ADD_EXPERIENCE, ADD_LEVELS -> "Quantidade define o valor aplicado";
            case NEXT_TALK, REPEAT_TALK, CLOSE, CLEAR_NPC_TARGET -> "Esta ação não exige Alvo/valor.";
            default -> "Chance é independente; atraso é em segundos; Parar se falhar torna a sequência segura.";
        };
        graphics.drawString(font, font.plainSubstrByWidth(help, Math.max(40, panelWidth - (left - panelLeft) * 2)),
                left, panelTop + panelHeight - 64, -4677526, false);
    }

    private void drawField(GuiGraphics graphics, EditBox field) {
        // Draws a 22 px tall inset behind each visible box, extending 4 px beyond it on every
        // side.
        if (field == null || !field.visible) return;
        RpgGuiTheme.drawInset(graphics, field.getX() - 4, field.getY() - 4, field.getWidth() + 8, 22);
    }

    /**
     * Escape goes back to the parent the same way Cancelar does, without calling the callback.
     */
    @Override
    public void onClose() {
        returnToParent();
    }

    /**
     * Keeps the game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
